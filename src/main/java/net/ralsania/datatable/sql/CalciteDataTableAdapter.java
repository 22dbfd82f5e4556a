/*
 * Exposes one data table to Calcite as a scannable table. getRowType builds the row type from the
 * table's column metadata in column order, mapping each column type through CalciteTypeMapping.
 * getStatistic reports the current row count and, when the table declares a real sort order, that
 * order as a field collation. scan hands out a new DataTableEnumerator for each enumeration.
 * Nothing is cached, so every call reads the table's metadata, row count or rows afresh.
 */
package net.ralsania.datatable.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.ralsania.datatable.DataTableColumnMeta;
import net.ralsania.datatable.DataTableMeta;
import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.order.DataTableColumnOrder;
import net.ralsania.datatable.order.DataTableOrder;
import net.ralsania.datatable.order.OrderDirection;

import org.apache.calcite.DataContext;
import org.apache.calcite.linq4j.AbstractEnumerable;
import org.apache.calcite.linq4j.Enumerable;
import org.apache.calcite.linq4j.Enumerator;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.schema.ScannableTable;
import org.apache.calcite.schema.Statistic;
import org.apache.calcite.schema.Statistics;
import org.apache.calcite.schema.impl.AbstractTable;
import org.apache.calcite.sql.type.SqlTypeName;
import org.jspecify.annotations.Nullable;

/**
 * Adapts an {@link IDataTable} to a Calcite {@link ScannableTable}.
 * Supports full table scans and exposes the table's sort order via
 * {@link Statistic#getCollations()}.
 */
public class CalciteDataTableAdapter extends AbstractTable implements ScannableTable {

    /**
     * Wrapped table; metadata, row count and rows are always read from it live.
     */
    private final IDataTable dataTable;

    public CalciteDataTableAdapter(IDataTable aDataTable) {
        super();
        dataTable = aDataTable;
    }

    /**
     * Returns the wrapped DataTable.
     */
    IDataTable getDataTable() {
        return dataTable;
    }

    @Override
    public RelDataType getRowType(RelDataTypeFactory aTypeFactory) {
        var builder = aTypeFactory.builder();
        DataTableMeta meta = dataTable.getMetaData();

        for (DataTableColumnMeta col : meta.getAllColumns().toList()) {
            SqlTypeName sqlType = CalciteTypeMapping.toSqlType(col.getType());
            RelDataType type = aTypeFactory.createSqlType(sqlType);
            // Every column is declared nullable, since cell conversion yields null for missing or
            // invalid values.
            type = aTypeFactory.createTypeWithNullability(type, true);
            builder.add(col.getName(), type);
        }
        return builder.build();
    }

    @Override
    public Statistic getStatistic() {
        DataTableMeta meta = dataTable.getMetaData();
        double rowCount = dataTable.getRowCount();
        DataTableOrder maybeOrder = meta.getOrder();
        // Without a real order, the statistic carries only the row count and no collation.
        if (!DataTableOrder.isRealOrder(maybeOrder)) {
            return Statistics.of(rowCount, List.of());
        }
        DataTableOrder order = Objects.requireNonNull(maybeOrder);

        List<RelFieldCollation> fields = new ArrayList<>();
        for (int i = 0; i < order.getOrderCount(); i++) {
            DataTableColumnOrder colOrder = order.getOrder(i);
            int colIdx = meta.getColumnIndex(colOrder.getColumn());
            // Stop at the first order column missing from the metadata: rows sorted by (A, X, B)
            // are not sorted by (A, B), so only the prefix before the unknown column is valid. For
            // example, order A asc, X desc, B asc with X missing gives a collation on A alone.
            if (colIdx < 0) {
                break;
            }
            // Any direction other than DESCENDING is reported as ascending.
            RelFieldCollation.Direction dir = colOrder.getDirection() == OrderDirection.DESCENDING
                    ? RelFieldCollation.Direction.DESCENDING
                    : RelFieldCollation.Direction.ASCENDING;
            fields.add(new RelFieldCollation(colIdx, dir));
        }

        // If even the first order column was unknown, fields is empty and no collation is
        // reported.
        List<RelCollation> collations = fields.isEmpty()
                ? List.of()
                : List.of(RelCollations.of(fields));
        return Statistics.of(rowCount, List.of(), collations);
    }

    @Override
    public Enumerable<@Nullable Object[]> scan(DataContext aRoot) {
        return new AbstractEnumerable<>() {
            @Override
            public Enumerator<@Nullable Object[]> enumerator() {
                // Each enumerator() call builds a fresh enumerator, so repeated scans share no
                // cursor state.
                return new DataTableEnumerator(dataTable);
            }
        };
    }

}
