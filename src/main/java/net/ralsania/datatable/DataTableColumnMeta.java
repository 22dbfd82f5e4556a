package net.ralsania.datatable;

import net.ralsania.datatable.values.DataValueType;

import org.jspecify.annotations.Nullable;

/**
 * A column's name, type and the name of the format its values are shown in, if any.
 */
public final class DataTableColumnMeta {

    private final String name;
    private final DataValueType type;
    private final @Nullable String formatName;

    public DataTableColumnMeta(String aName, DataValueType aType, @Nullable String aFormatName) {
        name = aName;
        type = aType;
        formatName = aFormatName;
    }

    public String getName() {
        return name;
    }

    public DataValueType getType() {
        return type;
    }

    public @Nullable String getFormatName() {
        return formatName;
    }
}
