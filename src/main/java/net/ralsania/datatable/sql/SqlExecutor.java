package net.ralsania.datatable.sql;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.manager.IDataTableLibraryRef;
import net.ralsania.datatable.manager.IDataTableManager;

import org.apache.calcite.jdbc.CalciteConnection;
import org.apache.calcite.jdbc.CalciteSchema;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.schema.Table;
import org.apache.calcite.schema.lookup.LikePattern;
import org.jspecify.annotations.Nullable;

/**
 * Executes SQL queries across one or more IDataTable libraries. The FROM clause
 * references tables of the default library directly (e.g. {@code SELECT … FROM Adult});
 * tables from other libraries are addressable by their library alias as schema
 * qualifier (e.g. {@code FROM SCIENCE_2.Adult}). See {@link SqlSchemaAlias} for the
 * alias rules.
 *
 * <h3>Connection management</h3>
 * A Calcite JDBC connection is cached and reused across {@code execute()} calls;
 * the root schema is repopulated for each call. The connection is closed by
 * {@link #close()} or after a failed execution.
 */
public class SqlExecutor implements AutoCloseable {

    private static final System.Logger LOGGER = System.getLogger(SqlExecutor.class.getName());

    /**
     * Null until the first execute and again after close or a failed query. The root schema on
     * this connection is cleared and refilled on every call, so calls on one executor must not
     * overlap.
     */
    private @Nullable CalciteConnection cachedConnection;

    /**
     * Executes a SQL query using a single library as the default schema.
     * Equivalent to {@link #execute(IDataTableManager, Collection,
     * IDataTableLibraryRef, String)} with a single-element library
     * collection.
     *
     * @param aManager     the DataTable manager for table resolution
     * @param aLibraryRef  the library group containing the tables
     * @param aSql         the SQL query string
     * @return an in-memory IDataTable containing the query results
     * @throws SqlExecutionException if SQL parsing, validation, or execution fails
     */
    public IDataTable execute(IDataTableManager aManager, IDataTableLibraryRef aLibraryRef, String aSql)
            throws SqlExecutionException {
        // The default library is also the only library exposed.
        return execute(aManager, List.of(aLibraryRef), aLibraryRef, aSql);
    }

    /**
     * Executes a SQL query across multiple libraries with an explicit
     * default schema. Every library is registered under its
     * {@link SqlSchemaAlias derived alias}; the default library's alias
     * is set as the connection schema so unqualified table names resolve
     * against it.
     *
     * @param aManager         the DataTable manager
     * @param aLibraries       all libraries to expose
     * @param aDefaultLibrary  the library whose tables resolve as bare names
     * @param aSql             the SQL query string
     * @return an in-memory IDataTable containing the query results
     * @throws SqlExecutionException if SQL parsing, validation, or execution fails
     */
    public IDataTable execute(IDataTableManager aManager,
                              Collection<? extends IDataTableLibraryRef> aLibraries,
                              IDataTableLibraryRef aDefaultLibrary,
                              String aSql)
            throws SqlExecutionException {
        // Insertion order fixes the registration order, and with it the order of source groups in
        // the result.
        Map<String, CalciteLibrarySchema> bySchemaAlias = new LinkedHashMap<>();
        // Default library is registered first so it gets its undecorated alias.
        String defaultAlias = SqlSchemaAlias.derive(aDefaultLibrary.getName(), bySchemaAlias.keySet());
        // The taken set is still empty here, so the default alias is just the sanitised name with
        // no suffix.
        bySchemaAlias.put(defaultAlias, new CalciteLibrarySchema(aManager, aDefaultLibrary));

        for (IDataTableLibraryRef lib : aLibraries) {
            // This is an identity check. A different ref object for the same library would be
            // registered again under a suffixed alias.
            if (lib == aDefaultLibrary) continue;
            // Names that sanitise to the same alias get suffixes in iteration order. For example,
            // "my lib" then "MY-LIB" become MY_LIB and MY_LIB_2.
            String alias = SqlSchemaAlias.derive(lib.getName(), bySchemaAlias.keySet());
            if (bySchemaAlias.containsKey(alias)) {
                // Name clash with an already registered library — skip the
                // later one (first wins).
                LOGGER.log(System.Logger.Level.DEBUG,
                        "Skipping library ''{0}'' for SQL: alias ''{1}'' already used (first-wins)",
                        lib.getName(), alias);
                continue;
            }
            bySchemaAlias.put(alias, new CalciteLibrarySchema(aManager, lib));
        }

        return executeWithLibrarySchemas(bySchemaAlias, defaultAlias, aSql);
    }

    /**
     * Closes the cached JDBC connection. A new connection is created on
     * the next execute() call.
     */
    @Override
    public void close() {
        // The field is cleared before closing, so a close that throws still leaves the executor
        // ready to open a new connection.
        CalciteConnection conn = cachedConnection;
        cachedConnection = null;
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException ex) {
                LOGGER.log(System.Logger.Level.DEBUG, "Error closing Calcite connection", ex);
            }
        }
    }

    /**
     * Gets the cached JDBC connection or creates one if needed.
     * Callers must set up the root schema before use.
     */
    private CalciteConnection getOrCreateConnection() throws SQLException {
        CalciteConnection conn = cachedConnection;
        // A connection closed from outside is replaced as well.
        if (conn == null || conn.isClosed()) {
            LOGGER.log(System.Logger.Level.DEBUG, "Creating new Calcite JDBC connection");
            Properties info = new Properties();
            // MySQL lexical conventions with ANSI quoting
            info.setProperty("lex", "MYSQL_ANSI");
            // Case-insensitive resolution for all identifiers
            info.setProperty("caseSensitive", "false");
            // The Calcite-specific interface is needed for getRootSchema.
            conn = DriverManager.getConnection("jdbc:calcite:", info).unwrap(CalciteConnection.class);
            cachedConnection = conn;
        }
        return conn;
    }

    private IDataTable executeWithLibrarySchemas(Map<String, CalciteLibrarySchema> aSchemas,
                                                  String aDefaultAlias,
                                                  String aSql)
            throws SqlExecutionException {
        // Any exception, checked or runtime, discards the connection and is rethrown as
        // SqlExecutionException with the original as its cause.
        try {
            CalciteConnection conn = getOrCreateConnection();
            SchemaPlus rootSchema = conn.getRootSchema();
            // Remove schemas registered by previous queries on this connection.
            clearRootSubSchemas(rootSchema);
            // Register each library's schema under its alias.
            for (Map.Entry<String, CalciteLibrarySchema> e : aSchemas.entrySet()) {
                rootSchema.add(e.getKey(), e.getValue());
            }
            // Set default schema so SQL can reference tables without schema prefix.
            conn.setSchema(aDefaultAlias);

            // Execute — the connection stays open for reuse.
            try (Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery(aSql)) {
                // collectSourceGroups runs after executeQuery returns and before materialize reads
                // rows, so it reports only tables loaded by that point.
                return SqlResultMaterializer.materialize(rs, aSql, collectSourceGroups(aSchemas));
            }
        } catch (Exception ex) {
            // Close connection on error so next execute() creates a fresh one
            close();
            LOGGER.log(System.Logger.Level.ERROR, "SQL execution failed: " + ex.getMessage(), ex);
            throw new SqlExecutionException("SQL execution failed: " + ex.getMessage(), ex);
        }
    }

    /**
     * Remove all top-level subschemas registered under {@code aRootSchema},
     * operating on the underlying {@link CalciteSchema}.
     */
    private static void clearRootSubSchemas(SchemaPlus aRootSchema) {
        CalciteSchema cs = CalciteSchema.from(aRootSchema);
        // The names are copied first so removal does not modify the collection being iterated.
        List<String> names = new ArrayList<>(aRootSchema.subSchemas().getNames(LikePattern.any()));
        for (String name : names) {
            cs.removeSubSchema(name);
        }
    }

    /**
     * Walks every schema registered for this query and returns a
     * {@link SqlSourceGroup} per schema containing the IDataTables that
     * were actually loaded. Schemas none of whose tables were loaded
     * yield no group.
     */
    private static List<SqlSourceGroup> collectSourceGroups(Map<String, CalciteLibrarySchema> aSchemas) {
        List<SqlSourceGroup> groups = new ArrayList<>();
        for (Map.Entry<String, CalciteLibrarySchema> schemaEntry : aSchemas.entrySet()) {
            Map<String, IDataTable> loaded = new LinkedHashMap<>();
            for (Map.Entry<String, Table> tableEntry
                    : schemaEntry.getValue().getTableMap().entrySet()) {
                // Only lazy tables report what was loaded. A null result means the query never
                // loaded that table.
                if (tableEntry.getValue() instanceof LazyCalciteTable lazy) {
                    IDataTable dt = lazy.getDataTableIfLoaded();
                    if (dt != null) {
                        loaded.put(tableEntry.getKey(), dt);
                    }
                }
            }
            // A schema with no loaded tables contributes no group.
            if (!loaded.isEmpty()) {
                groups.add(new SqlSourceGroup(schemaEntry.getKey(), loaded));
            }
        }
        return groups;
    }

}
