/*
 * Copies a query's JDBC ResultSet into an InMemoryDataTable with no sort order. First it builds
 * one column description per result column, taking the type from the JDBC type and copying the
 * format name when the column traces back to a loaded source table. Then it reads every row into
 * buffer values. Last, it wraps the source catalogs, keyed by format, together with fallback
 * catalogs into a SqlResultFormatCatalog.
 */
package net.ralsania.datatable.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.formats.IFormatCatalog;
import net.ralsania.datatable.impl.InMemoryDataTable;
import net.ralsania.datatable.impl.formats.RootFormatCatalog;
import net.ralsania.datatable.values.DataValueType;

import org.jspecify.annotations.Nullable;

/**
 * Reads a query's result set into an in-memory table.
 */
final class SqlResultMaterializer {

    private static final System.Logger LOGGER = System.getLogger(SqlResultMaterializer.class.getName());

    private SqlResultMaterializer() {
    }

    /**
     * Reads every row of {@code aResultSet}. A result column that Calcite traces to a source column
     * keeps that column's format name, resolved through the source table's catalog; the loaded
     * tables' catalogs, then the root catalog, serve as fallbacks.
     */
    static IDataTable materialize(ResultSet aResultSet, String aSql, List<SqlSourceGroup> aSourceGroups)
            throws SQLException {
        LOGGER.log(System.Logger.Level.DEBUG, "Materializing result of SQL: {0}", aSql);
        ResultSetMetaData rsMeta = aResultSet.getMetaData();
        int columnCount = rsMeta.getColumnCount();
        List<DataTableColumnMeta> columns = new ArrayList<>();
        // Maps the key of each copied format name to the catalog of the table that supplied it.
        // When two columns yield the same key, the later column's catalog replaces the earlier
        // one.
        Map<String, IFormatCatalog> byFormatName = new LinkedHashMap<>();
        // JDBC metadata numbers columns from 1. The row loop below uses 0-based indexes and adds 1
        // when calling getObject.
        for (int i = 1; i <= columnCount; i++) {
            @Nullable String formatName = null;
            // A column whose schema or table does not name a loaded table gets no source, so its
            // format name stays null.
            IDataTable source = findSource(aSourceGroups, rsMeta.getSchemaName(i), rsMeta.getTableName(i));
            if (source != null) {
                // The source column is matched by getColumnName, while the new column below is
                // named by getColumnLabel, the name that an AS alias sets.
                String sourceColumn = rsMeta.getColumnName(i);
                formatName = source.getMetaData().getAllColumns()
                        .filter(col -> col.getName().equals(sourceColumn))
                        .findFirst().map(DataTableColumnMeta::getFormatName).orElse(null);
                if (formatName != null) {
                    byFormatName.put(SqlResultFormatCatalog.key(formatName), source.getFormatCatalog());
                }
            }
            columns.add(new DataTableColumnMeta(rsMeta.getColumnLabel(i),
                    CalciteTypeMapping.fromJdbcType(rsMeta.getColumnType(i)), formatName));
        }

        List<Object[]> rows = new ArrayList<>();
        while (aResultSet.next()) {
            Object[] row = new Object[columnCount];
            for (int i = 0; i < columnCount; i++) {
                // Each value is converted by its column's mapped type. A SQL null becomes
                // MissingValue.MIS, as the type-mapping test expects.
                row[i] = CalciteTypeMapping.toBufferValue(aResultSet.getObject(i + 1), columns.get(i).getType());
            }
            rows.add(row);
        }

        // Fallback order: each loaded table's catalog, group by group, with the root catalog
        // always added last.
        List<IFormatCatalog> fallbacks = new ArrayList<>();
        for (SqlSourceGroup group : aSourceGroups) {
            for (IDataTable table : group.tables().values()) {
                fallbacks.add(table.getFormatCatalog());
            }
        }
        fallbacks.add(RootFormatCatalog.getInstance());
        return new InMemoryDataTable(new DataTableMeta(columns, null), rows,
                new SqlResultFormatCatalog(byFormatName, fallbacks));
    }

    /**
     * Returns the table from the first group whose alias equals the schema name, or null when no
     * alias matches or that group has no such table. A null schema never equals an alias.
     */
    private static @Nullable IDataTable findSource(List<SqlSourceGroup> aGroups, @Nullable String aSchema,
                                                   @Nullable String aTable) {
        for (SqlSourceGroup group : aGroups) {
            if (group.alias().equals(aSchema)) {
                return group.tables().get(aTable);
            }
        }
        return null;
    }
}
