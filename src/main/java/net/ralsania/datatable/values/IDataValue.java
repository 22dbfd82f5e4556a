package net.ralsania.datatable.values;

import org.jspecify.annotations.Nullable;

/**
 * One cell of a table.
 */
public interface IDataValue {

    DataValueType getType();

    @Nullable Object getValue();

    boolean isMissingOrInvalid();

    String getValueAsString();

    /**
     * Returns the value as a number, parsing a string, or null when it is not numeric.
     */
    @Nullable Number getValueAsNumber();

    /**
     * Returns the value as a double, or NaN when it is not numeric.
     */
    double getValueAsDouble();
}
