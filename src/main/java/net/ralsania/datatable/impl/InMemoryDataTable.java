package net.ralsania.datatable.impl;

import java.util.List;

import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.formats.IFormatCatalog;
import net.ralsania.datatable.values.DataValue;
import net.ralsania.datatable.values.IDataValue;

/**
 * An {@link IDataTable} held in memory. Each row is an {@code Object[]} buffer, one buffer value
 * per column, with {@link net.ralsania.datatable.values.MissingValue#MIS} for a missing cell.
 */
public final class InMemoryDataTable implements IDataTable {

    private final DataTableMeta meta;
    private final List<Object[]> rows;
    private final IFormatCatalog formatCatalog;

    public InMemoryDataTable(DataTableMeta aMeta, List<Object[]> aRows, IFormatCatalog aFormatCatalog) {
        meta = aMeta;
        rows = List.copyOf(aRows);
        formatCatalog = aFormatCatalog;
    }

    @Override
    public DataTableMeta getMetaData() {
        return meta;
    }

    @Override
    public long getRowCount() {
        return rows.size();
    }

    @Override
    public IDataValue getValue(long aRow, int aColumn) {
        return new DataValue(rows.get(Math.toIntExact(aRow))[aColumn]);
    }

    @Override
    public IFormatCatalog getFormatCatalog() {
        return formatCatalog;
    }
}
