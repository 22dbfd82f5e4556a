package net.ralsania.datatable.values;

/**
 * The marker that a row buffer holds for a missing cell.
 */
public enum MissingValue {
    MIS
}
