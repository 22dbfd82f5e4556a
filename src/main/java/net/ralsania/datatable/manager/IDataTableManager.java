package net.ralsania.datatable.manager;

import java.util.Collection;

import net.ralsania.datatable.IDataTable;

/**
 * Gives the tables of a library by name. Implemented by the library's caller.
 */
public interface IDataTableManager {

    Collection<String> getTableNames(IDataTableLibraryRef aLibrary);

    IDataTable getDataTable(IDataTableLibraryRef aLibrary, String aTableName);
}
