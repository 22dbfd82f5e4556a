package net.ralsania.datatable.formats;

import java.util.List;

import net.ralsania.datatable.values.DataValueType;

import org.jspecify.annotations.Nullable;

/**
 * Resolves format names to formats.
 */
public interface IFormatCatalog {

    /**
     * Returns the format with the given name for values of the given type; a null name asks for
     * the type's default. Null if the catalog has none.
     */
    @Nullable IDataFormat getFormatFor(@Nullable String aName, DataValueType aType);

    List<IDataFormat> getFormats();
}
