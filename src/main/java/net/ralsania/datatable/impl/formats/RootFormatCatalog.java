package net.ralsania.datatable.impl.formats;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.ralsania.datatable.formats.IDataFormat;
import net.ralsania.datatable.formats.IFormatCatalog;
import net.ralsania.datatable.values.DataValueType;

import org.jspecify.annotations.Nullable;

/**
 * The built-in formats: one for each of STRING, LONG, DOUBLE and BOOLEAN, named after its type.
 */
public final class RootFormatCatalog implements IFormatCatalog {

    private static final RootFormatCatalog INSTANCE = new RootFormatCatalog();

    private final Map<DataValueType, IDataFormat> formats = new EnumMap<>(DataValueType.class);

    private RootFormatCatalog() {
        for (DataValueType type : List.of(DataValueType.STRING, DataValueType.LONG,
                DataValueType.DOUBLE, DataValueType.BOOLEAN)) {
            formats.put(type, type::name);
        }
    }

    public static RootFormatCatalog getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the type's format when the name is null or names it, ignoring case; else null.
     */
    @Override
    public @Nullable IDataFormat getFormatFor(@Nullable String aName, DataValueType aType) {
        return aName == null || aName.equalsIgnoreCase(aType.name()) ? formats.get(aType) : null;
    }

    @Override
    public List<IDataFormat> getFormats() {
        return new ArrayList<>(formats.values());
    }
}
