package net.ralsania.datatable.formats;

/**
 * A named format in which values are shown.
 */
public interface IDataFormat {

    String getName();
}
