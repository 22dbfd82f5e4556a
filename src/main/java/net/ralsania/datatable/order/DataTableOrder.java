package net.ralsania.datatable.order;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * The columns a table's rows are sorted by, most significant first.
 */
public final class DataTableOrder {

    private final List<DataTableColumnOrder> orders;

    public DataTableOrder(List<DataTableColumnOrder> aOrders) {
        orders = List.copyOf(aOrders);
    }

    /**
     * Returns true for a non-null order of at least one column.
     */
    public static boolean isRealOrder(@Nullable DataTableOrder aOrder) {
        return aOrder != null && aOrder.getOrderCount() > 0;
    }

    public int getOrderCount() {
        return orders.size();
    }

    public DataTableColumnOrder getOrder(int aIndex) {
        return orders.get(aIndex);
    }
}
