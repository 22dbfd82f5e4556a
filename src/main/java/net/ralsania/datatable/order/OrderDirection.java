package net.ralsania.datatable.order;

/**
 * The direction a column is sorted in.
 */
public enum OrderDirection {
    ASCENDING, DESCENDING
}
