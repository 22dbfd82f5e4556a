package net.ralsania.datatable.manager;

/**
 * A reference to a library of tables. Implemented by the library's caller.
 */
public interface IDataTableLibraryRef {

    String getName();
}
