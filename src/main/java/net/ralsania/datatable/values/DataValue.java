package net.ralsania.datatable.values;

import java.math.BigDecimal;

import org.jspecify.annotations.Nullable;

/**
 * An {@link IDataValue} over a buffer value: a String, Long, Double, Boolean or
 * {@link MissingValue#MIS}. Its type follows the Java value, not the column.
 */
public final class DataValue implements IDataValue {

    private final @Nullable Object value;

    public DataValue(@Nullable Object aValue) {
        value = aValue;
    }

    @Override
    public DataValueType getType() {
        if (isMissingOrInvalid()) {
            return DataValueType.MISSING;
        }
        if (value instanceof String) {
            return DataValueType.STRING;
        }
        if (value instanceof Double || value instanceof Float) {
            return DataValueType.DOUBLE;
        }
        if (value instanceof Number) {
            return DataValueType.LONG;
        }
        return value instanceof Boolean ? DataValueType.BOOLEAN : DataValueType.OTHER;
    }

    @Override
    public @Nullable Object getValue() {
        return value;
    }

    @Override
    public boolean isMissingOrInvalid() {
        return value == null || value instanceof MissingValue;
    }

    @Override
    public String getValueAsString() {
        return String.valueOf(value);
    }

    @Override
    public @Nullable Number getValueAsNumber() {
        if (value instanceof Number n) {
            return n;
        }
        if (!(value instanceof String s)) {
            return null;
        }
        // BigDecimal keeps a whole number exact and parses "3.9" as well.
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    @Override
    public double getValueAsDouble() {
        Number n = getValueAsNumber();
        return n == null ? Double.NaN : n.doubleValue();
    }
}
