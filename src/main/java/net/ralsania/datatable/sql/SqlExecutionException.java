package net.ralsania.datatable.sql;

/**
 * Thrown when a SQL query cannot be parsed, validated or executed.
 */
public class SqlExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public SqlExecutionException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
