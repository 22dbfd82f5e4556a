package net.ralsania.datatable.order;

/**
 * One column of a table's sort order, by column name.
 */
public final class DataTableColumnOrder {

    private final String column;
    private final OrderDirection direction;

    public DataTableColumnOrder(String aColumn, OrderDirection aDirection) {
        column = aColumn;
        direction = aDirection;
    }

    public String getColumn() {
        return column;
    }

    public OrderDirection getDirection() {
        return direction;
    }
}
