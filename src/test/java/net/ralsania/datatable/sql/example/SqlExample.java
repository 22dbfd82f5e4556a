/*
 * Builds two small in-memory libraries, serves them through a map-backed IDataTableManager, runs
 * one query with SqlExecutor and prints the result as tab-separated text. "people" is the default
 * library, so its tables need no prefix, while tables in "places" are qualified. The header line
 * of column names comes first, then one line per row.
 */
package net.ralsania.datatable.sql.example;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.impl.InMemoryDataTable;
import net.ralsania.datatable.impl.formats.RootFormatCatalog;
import net.ralsania.datatable.manager.IDataTableLibraryRef;
import net.ralsania.datatable.manager.IDataTableManager;
import net.ralsania.datatable.sql.SqlExecutionException;
import net.ralsania.datatable.sql.SqlExecutor;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.MissingValue;

/**
 * Runs one SQL query, the first argument or a sample join, over two small libraries: "people"
 * (the default, table adult) and "places" (alias PLACES, table city), and prints the result.
 */
public final class SqlExample {

    /**
     * adult is unqualified and resolves in the default library, while city is reached through
     * places. Against the rows below this gives Ann, Bob and Eva with France, Austria and France,
     * and Bob's age prints as "?".
     */
    private static final String SAMPLE = "SELECT a.name, a.age, c.country FROM adult a "
            + "JOIN places.city c ON a.city = c.name ORDER BY a.name";

    private SqlExample() {
    }

    /**
     * Wraps the rows as an in-memory table whose formats come from the root catalog. The
     * metadata's second argument is left null.
     */
    private static IDataTable table(List<DataTableColumnMeta> aColumns, Object[]... aRows) {
        return new InMemoryDataTable(new DataTableMeta(aColumns, null), List.of(aRows),
                RootFormatCatalog.getInstance());
    }

    public static void main(String[] aArgs) {
        // Bob's age is MissingValue.MIS, which exercises the "?" branch when printing.
        IDataTable adult = table(List.of(new DataTableColumnMeta("name", DataValueType.STRING, null),
                        new DataTableColumnMeta("age", DataValueType.LONG, null),
                        new DataTableColumnMeta("city", DataValueType.STRING, null)),
                new Object[] {"Ann", 34L, "Lyon"}, new Object[] {"Bob", MissingValue.MIS, "Graz"},
                new Object[] {"Eva", 27L, "Lyon"});
        IDataTable city = table(List.of(new DataTableColumnMeta("name", DataValueType.STRING, null),
                        new DataTableColumnMeta("country", DataValueType.STRING, null)),
                new Object[] {"Lyon", "France"}, new Object[] {"Graz", "Austria"});
        // Maps each library name to its tables, keyed by table name.
        Map<String, Map<String, IDataTable>> libraries =
                Map.of("people", Map.of("adult", adult), "places", Map.of("city", city));
        // The caller's manager: here a map from library name to its tables.
        IDataTableManager manager = new IDataTableManager() {
            @Override
            public Collection<String> getTableNames(IDataTableLibraryRef aLibrary) {
                return libraries.get(aLibrary.getName()).keySet();
            }

            @Override
            public IDataTable getDataTable(IDataTableLibraryRef aLibrary, String aTableName) {
                return libraries.get(aLibrary.getName()).get(aTableName);
            }
        };
        IDataTableLibraryRef people = () -> "people";
        IDataTableLibraryRef places = () -> "places";

        // try-with-resources closes the executor whether the query succeeds or throws.
        try (SqlExecutor executor = new SqlExecutor()) {
            // The list names the libraries the query may reach, and people is passed again as the
            // default for unqualified table names. A first command-line argument replaces the
            // sample query.
            IDataTable result = executor.execute(manager, List.of(people, places), people,
                    aArgs.length > 0 ? aArgs[0] : SAMPLE);
            List<DataTableColumnMeta> columns = result.getMetaData().getAllColumns().toList();
            System.out.println(String.join("\t", columns.stream().map(DataTableColumnMeta::getName).toList()));
            for (long row = 0; row < result.getRowCount(); row++) {
                List<String> cells = new ArrayList<>();
                for (int col = 0; col < columns.size(); col++) {
                    var value = result.getValue(row, col);
                    // Missing or invalid cells print as "?" rather than their string form.
                    cells.add(value.isMissingOrInvalid() ? "?" : value.getValueAsString());
                }
                System.out.println(String.join("\t", cells));
            }
        } catch (SqlExecutionException ex) {
            System.err.println(ex.getMessage());
            // Exit status 1 reports the failed query after its message goes to standard error.
            System.exit(1);
        }
    }
}
