/*
 * Streams the rows of an IDataTable to Calcite as arrays of Java values. moveNext advances a row
 * cursor, and current builds a new array for the cursor's row, converting each cell through
 * CalciteTypeMapping with its column's declared type. The column types and the row count are read
 * once, in the constructor.
 */
package net.ralsania.datatable.sql;

import java.util.List;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.values.DataValueType;

import org.apache.calcite.linq4j.Enumerator;
import org.jspecify.annotations.Nullable;

/**
 * Enumerates the rows of an {@link IDataTable}, each cell converted by its column's type.
 */
class DataTableEnumerator implements Enumerator<@Nullable Object[]> {

    private final IDataTable dataTable;
    private final List<DataValueType> columnTypes;
    private final long rowCount;
    /**
     * The cursor starts at -1, before the first row, so current is only valid after moveNext has
     * returned true; reset puts it back here.
     */
    private long row = -1;

    DataTableEnumerator(IDataTable aDataTable) {
        dataTable = aDataTable;
        columnTypes = aDataTable.getMetaData().getAllColumns().map(DataTableColumnMeta::getType).toList();
        rowCount = aDataTable.getRowCount();
    }

    @Override
    public @Nullable Object[] current() {
        @Nullable Object[] cells = new Object[columnTypes.size()];
        for (int col = 0; col < cells.length; col++) {
            cells[col] = CalciteTypeMapping.toJavaValue(dataTable.getValue(row, col), columnTypes.get(col));
        }
        return cells;
    }

    @Override
    public boolean moveNext() {
        // The cursor never moves past rowCount, so extra calls keep returning false and the
        // counter cannot creep upward.
        if (row < rowCount) {
            row++;
        }
        return row < rowCount;
    }

    @Override
    public void reset() {
        row = -1;
    }

    @Override
    public void close() {
        // Nothing is held open.
    }
}
