/*
 * Builds a CalciteDataTableAdapter over a one-row table with three LONG columns, a, b and c, and
 * checks the Statistic it gives the planner: the row count, and a collation derived from the
 * table's sort order by column position.
 */
package net.ralsania.datatable.sql;

import static net.ralsania.datatable.sql.SqlExecutorTest.col;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.ralsania.datatable.impl.formats.RootFormatCatalog;
import net.ralsania.datatable.order.DataTableColumnOrder;
import net.ralsania.datatable.order.DataTableOrder;
import net.ralsania.datatable.order.OrderDirection;
import net.ralsania.datatable.values.DataValueType;

import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.schema.Statistic;
import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;

/**
 * The row count and sort order that the adapter reports to the planner.
 */
class CalciteDataTableAdapterTest {

    private static Statistic statistic(@Nullable DataTableOrder aOrder) {
        return new CalciteDataTableAdapter(SqlExecutorTest.table(
                List.of(col("a", DataValueType.LONG), col("b", DataValueType.LONG), col("c", DataValueType.LONG)),
                aOrder, RootFormatCatalog.getInstance(), new Object[] {1L, 2L, 3L})).getStatistic();
    }

    /**
     * Column "c" is ordered descending; every other name is ordered ascending.
     */
    private static DataTableOrder order(String... aColumns) {
        return new DataTableOrder(List.of(aColumns).stream()
                .map(c -> new DataTableColumnOrder(c, c.equals("c") ? OrderDirection.DESCENDING : OrderDirection.ASCENDING))
                .toList());
    }

    @Test
    void collationStopsAtTheFirstUnknownColumn() {
        // Order a, c, x, b: x is not a column, so the expected collation is a ascending at
        // position 0, then c descending at position 2. b is dropped because it comes after x.
        Statistic stat = statistic(order("a", "c", "x", "b"));
        assertEquals(1.0, stat.getRowCount());
        List<RelFieldCollation> fields = stat.getCollations().get(0).getFieldCollations();
        assertEquals(List.of(new RelFieldCollation(0, RelFieldCollation.Direction.ASCENDING),
                new RelFieldCollation(2, RelFieldCollation.Direction.DESCENDING)), fields);
    }

    @Test
    void noRealOrderGivesNoCollation() {
        // Calcite reports no collations as null or as an empty list.
        for (DataTableOrder none : Arrays.asList(null, order(), order("x", "a"))) {
            assertEquals(List.of(), Objects.requireNonNullElse(statistic(none).getCollations(), List.of()));
        }
    }
}
