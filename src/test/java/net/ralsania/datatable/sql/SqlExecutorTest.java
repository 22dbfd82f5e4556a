/*
 * Runs SqlExecutor end to end, the way a caller would. An anonymous IDataTableManager serves
 * in-memory tables from a map of library name to table name, and logs each table it loads in
 * asked. Results are read back through IDataTable with rows(). The tests cover loading only the
 * tables a query names, reaching several libraries by default and by alias, error reporting and
 * reuse of the executor, planner use of a table's declared order, and keeping a source column's
 * format.
 */
package net.ralsania.datatable.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.formats.IDataFormat;
import net.ralsania.datatable.formats.IFormatCatalog;
import net.ralsania.datatable.impl.InMemoryDataTable;
import net.ralsania.datatable.impl.formats.RootFormatCatalog;
import net.ralsania.datatable.manager.IDataTableLibraryRef;
import net.ralsania.datatable.manager.IDataTableManager;
import net.ralsania.datatable.order.DataTableColumnOrder;
import net.ralsania.datatable.order.DataTableOrder;
import net.ralsania.datatable.order.OrderDirection;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.MissingValue;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;

/**
 * Runs queries through {@link SqlExecutor} as a caller does, over tables handed in by a manager.
 */
class SqlExecutorTest {

    /**
     * Each getDataTable call adds "library.table" here. JUnit makes a new instance for each test
     * method, so each test starts with an empty list.
     */
    private final List<String> asked = new ArrayList<>();
    /**
     * One executor runs all of a test's queries, including after a failed query and after close.
     */
    private final SqlExecutor executor = new SqlExecutor();

    /**
     * Shared with CalciteDataTableAdapterTest. Each varargs array is one row buffer, holding one
     * value per column in column order.
     */
    static IDataTable table(List<DataTableColumnMeta> aColumns, @Nullable DataTableOrder aOrder,
                            IFormatCatalog aCatalog, Object[]... aRows) {
        return new InMemoryDataTable(new DataTableMeta(aColumns, aOrder), List.of(aRows), aCatalog);
    }

    static DataTableColumnMeta col(String aName, DataValueType aType) {
        return new DataTableColumnMeta(aName, aType, null);
    }

    /**
     * Three rows. The third has a missing name, which lets tests follow MIS through a query and
     * through a join on name.
     */
    private static IDataTable adult() {
        return table(List.of(col("name", DataValueType.STRING), col("age", DataValueType.LONG)), null,
                RootFormatCatalog.getInstance(),
                new Object[] {"Ann", 34L}, new Object[] {"Bob", 19L}, new Object[] {MissingValue.MIS, 52L});
    }

    /** A manager over library name to tables, recording which tables it was asked for. */
    private IDataTableManager manager(Map<String, Map<String, IDataTable>> aLibraries) {
        // getTableNames is not logged, so listing a library's names does not count as loading any
        // table. Only getDataTable is logged.
        return new IDataTableManager() {
            @Override
            public Collection<String> getTableNames(IDataTableLibraryRef aLibrary) {
                return aLibraries.get(aLibrary.getName()).keySet();
            }

            @Override
            public IDataTable getDataTable(IDataTableLibraryRef aLibrary, String aTableName) {
                asked.add(aLibrary.getName() + "." + aTableName);
                return aLibraries.get(aLibrary.getName()).get(aTableName);
            }
        };
    }

    /**
     * Collects the raw buffer values through getValue(...).getValue(), so a missing cell appears
     * as MissingValue.MIS, not null.
     */
    private static List<List<Object>> rows(IDataTable aTable) {
        List<List<Object>> rows = new ArrayList<>();
        int cols = (int) aTable.getMetaData().getAllColumns().count();
        for (long r = 0; r < aTable.getRowCount(); r++) {
            List<Object> row = new ArrayList<>();
            for (int c = 0; c < cols; c++) {
                row.add(aTable.getValue(r, c).getValue());
            }
            rows.add(row);
        }
        return rows;
    }

    @Test
    void queryOverOneLibraryLoadsOnlyTheNamedTable() throws Exception {
        IDataTableLibraryRef lib = () -> "science";
        IDataTableManager manager = manager(Map.of("science", Map.of("adult", adult(), "other", adult())));

        IDataTable result = executor.execute(manager, lib,
                "SELECT name, age, age * 2 AS a2 FROM adult WHERE age > 20");

        // age > 20 keeps Ann (34) and the nameless row (52) and drops Bob (19). a2 doubles the
        // age, so 34 gives 68 and 52 gives 104.
        assertEquals(List.of(List.of("Ann", 34L, 68L), List.of(MissingValue.MIS, 52L, 104L)), rows(result));
        assertEquals(List.of("name", "age", "a2"),
                result.getMetaData().getAllColumns().map(DataTableColumnMeta::getName).toList());
        assertEquals(List.of(DataValueType.STRING, DataValueType.LONG, DataValueType.LONG),
                result.getMetaData().getAllColumns().map(DataTableColumnMeta::getType).toList());
        assertTrue(result.getValue(1, 0).isMissingOrInvalid());
        // The library also holds "other", but only adult was fetched. This shows that listing
        // names does not load the tables.
        assertEquals(List.of("science.adult"), asked);
    }

    @Test
    void librariesResolveByDefaultAndByAlias() throws Exception {
        IDataTableLibraryRef science = () -> "science";
        IDataTableLibraryRef myLib = () -> "my lib";
        IDataTableLibraryRef myLibDash = () -> "MY-LIB";
        IDataTableManager manager = manager(Map.of("science", Map.of("adult", adult()),
                "my lib", Map.of("Adult", adult()), "MY-LIB", Map.of("kid", adult())));

        // Passes the list of visible libraries, then the default library. Unqualified ADULT
        // resolves in science. The test expects "my lib" to be reachable as my_lib and "MY-LIB" as
        // MY_LIB_2, with table and column names matched regardless of case.
        IDataTable result = executor.execute(manager, List.of(science, myLib, myLibDash), science,
                "SELECT a.NAME, k.age FROM ADULT a JOIN my_lib.adult b ON a.name = b.name "
                        + "JOIN MY_LIB_2.Kid k ON k.name = b.name WHERE a.age < 40");

        // a.age < 40 keeps Ann and Bob. The nameless row drops out of the joins because a missing
        // STRING cell becomes SQL null, and null never equals null in a join.
        assertEquals(List.of(List.of("Ann", 34L), List.of("Bob", 19L)), rows(result));
    }

    @Test
    void failedQueryRaisesAndTheExecutorGoesOn() throws Exception {
        IDataTableLibraryRef lib = () -> "science";
        IDataTableManager manager = manager(Map.of("science", Map.of("adult", adult())));

        // An unknown column fails validation. The error comes back as SqlExecutionException, and
        // its message still carries Calcite's text.
        SqlExecutionException ex = assertThrows(SqlExecutionException.class,
                () -> executor.execute(manager, lib, "SELECT height FROM adult"));
        assertTrue(ex.getMessage().contains("Column 'height' not found"), ex.getMessage());

        // The same executor still answers after a failed query, and again after close.
        assertEquals(3, executor.execute(manager, lib, "SELECT name FROM adult").getRowCount());
        executor.close();
        assertEquals(1, executor.execute(manager, lib, "SELECT COUNT(*) FROM adult").getRowCount());
    }

    @Test
    void tableOrderSparesTheSort() throws Exception {
        IDataTableLibraryRef lib = () -> "science";
        DataTableOrder byAge = new DataTableOrder(List.of(new DataTableColumnOrder("age", OrderDirection.ASCENDING)));
        // Same columns as adult, declared sorted by age ascending, with the rows given in that
        // order.
        IDataTable sorted = table(adult().getMetaData().getAllColumns().toList(), byAge,
                RootFormatCatalog.getInstance(), new Object[] {"Bob", 19L}, new Object[] {"Ann", 34L});
        IDataTableManager manager = manager(Map.of("science", Map.of("t", sorted)));

        // EXPLAIN PLAN returns the plan as table rows. Turning them into a string lets the test
        // search for operator names.
        String byOrder = rows(executor.execute(manager, lib, "EXPLAIN PLAN FOR SELECT * FROM t ORDER BY age")).toString();
        String byName = rows(executor.execute(manager, lib, "EXPLAIN PLAN FOR SELECT * FROM t ORDER BY name")).toString();

        // Ordering by the declared sort column needs no EnumerableSort, while ordering by name
        // still does.
        assertFalse(byOrder.contains("EnumerableSort"), byOrder);
        assertTrue(byName.contains("EnumerableSort"), byName);
    }

    @Test
    void resultColumnKeepsItsSourceFormat() throws Exception {
        IDataFormat year = () -> "YEAR";
        IFormatCatalog catalog = new IFormatCatalog() {
            @Override
            public @Nullable IDataFormat getFormatFor(@Nullable String aName, DataValueType aType) {
                return "YEAR".equalsIgnoreCase(aName) ? year : null;
            }

            @Override
            public List<IDataFormat> getFormats() {
                return List.of(year);
            }
        };
        // The column's format name is lower-case "year", and the catalog above matches it ignoring
        // case.
        IDataTable births = table(List.of(new DataTableColumnMeta("born", DataValueType.LONG, "year")), null,
                catalog, new Object[] {1990L});
        IDataTableLibraryRef lib = () -> "science";

        IDataTable result = executor.execute(manager(Map.of("science", Map.of("births", births))), lib,
                "SELECT born, born + 1 AS later FROM births");

        List<DataTableColumnMeta> cols = result.getMetaData().getAllColumns().toList();
        // The plain column keeps "year", and the result catalog resolves it to the same format
        // object the source catalog holds. The computed born + 1 column gets no format name.
        assertEquals("year", cols.get(0).getFormatName());
        assertSame(year, result.getFormatCatalog().getFormatFor(cols.get(0).getFormatName(), DataValueType.LONG));
        assertNull(cols.get(1).getFormatName());
    }
}
