package net.ralsania.datatable;

import net.ralsania.datatable.formats.IFormatCatalog;
import net.ralsania.datatable.values.IDataValue;

/**
 * A table of typed cells with column metadata and the catalog that resolves its formats.
 */
public interface IDataTable {

    DataTableMeta getMetaData();

    long getRowCount();

    /**
     * Returns the cell at the given row and column, both zero-based.
     */
    IDataValue getValue(long aRow, int aColumn);

    IFormatCatalog getFormatCatalog();
}
