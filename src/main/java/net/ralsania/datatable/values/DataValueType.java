package net.ralsania.datatable.values;

/**
 * The type of a column or of a single value.
 */
public enum DataValueType {
    STRING, LONG, DOUBLE, BOOLEAN, MISSING, VARIABLE, COMPLEX, OTHER
}
