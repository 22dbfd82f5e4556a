package net.ralsania.datatable;

import java.util.List;
import java.util.stream.Stream;

import net.ralsania.datatable.order.DataTableOrder;

import org.jspecify.annotations.Nullable;

/**
 * The columns of a table, in order, and the order its rows are sorted in, if any.
 */
public final class DataTableMeta {

    private final List<DataTableColumnMeta> columns;
    private final @Nullable DataTableOrder order;

    public DataTableMeta(List<DataTableColumnMeta> aColumns, @Nullable DataTableOrder aOrder) {
        columns = List.copyOf(aColumns);
        order = aOrder;
    }

    public Stream<DataTableColumnMeta> getAllColumns() {
        return columns.stream();
    }

    /**
     * Returns the index of the column with exactly this name, or -1 if there is none.
     */
    public int getColumnIndex(String aName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equals(aName)) {
                return i;
            }
        }
        return -1;
    }

    public @Nullable DataTableOrder getOrder() {
        return order;
    }
}
