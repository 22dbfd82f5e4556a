/*
 * Tests the static conversions in CalciteTypeMapping. toJavaValue is checked both with a column
 * type and with only the cell's own type. toBufferValue turns query result objects into row buffer
 * values. Type mapping is checked from JDBC types to DataValueType and from DataValueType to
 * Calcite SqlTypeName.
 */
package net.ralsania.datatable.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.sql.Types;

import net.ralsania.datatable.values.DataValue;
import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.MissingValue;

import org.apache.calcite.sql.type.SqlTypeName;
import org.junit.jupiter.api.Test;

/**
 * The conversions between table values and SQL values.
 */
class CalciteTypeMappingTest {

    private static Object toJava(Object aRaw, DataValueType aColumnType) {
        return CalciteTypeMapping.toJavaValue(new DataValue(aRaw), aColumnType);
    }

    @Test
    void cellsConvertByColumnType() {
        assertEquals(42L, toJava("42", DataValueType.LONG));
        // "3.9" gives 3 and -3.9 gives -3, so a LONG column drops the fraction toward zero instead
        // of rounding.
        assertEquals(3L, toJava("3.9", DataValueType.LONG));
        assertEquals(-3L, toJava(-3.9, DataValueType.LONG));
        // Text that is not a number, NaN, and positive infinity become SQL null, not a number.
        assertNull(toJava("abc", DataValueType.LONG));
        assertNull(toJava(Double.NaN, DataValueType.LONG));
        assertEquals(2.5, toJava("2.5", DataValueType.DOUBLE));
        assertNull(toJava(Double.POSITIVE_INFINITY, DataValueType.DOUBLE));
        // "TRUE" gives true, while "yes" and 0L give false rather than null.
        assertEquals(true, toJava("TRUE", DataValueType.BOOLEAN));
        assertEquals(false, toJava("yes", DataValueType.BOOLEAN));
        assertEquals(false, toJava(0L, DataValueType.BOOLEAN));
        assertEquals("34", toJava(34L, DataValueType.STRING));
        assertNull(toJava(MissingValue.MIS, DataValueType.STRING));
    }

    @Test
    void cellsConvertByOwnType() {
        // With no column type, NaN becomes null, but negative infinity passes through unchanged. A
        // null cell gives null.
        assertNull(CalciteTypeMapping.toJavaValue(new DataValue(Double.NaN)));
        assertEquals(Double.NEGATIVE_INFINITY, CalciteTypeMapping.toJavaValue(new DataValue(Double.NEGATIVE_INFINITY)));
        assertEquals(7L, CalciteTypeMapping.toJavaValue(new DataValue(7L)));
        assertNull(CalciteTypeMapping.toJavaValue(null));
    }

    @Test
    void resultValuesConvertToBufferValues() {
        assertEquals(MissingValue.MIS, CalciteTypeMapping.toBufferValue(null, DataValueType.LONG));
        // The number 3.5 into a LONG column drops its fraction to 3, and BigDecimal 1.5 becomes a
        // Double.
        assertEquals(3L, CalciteTypeMapping.toBufferValue(3.5, DataValueType.LONG));
        assertEquals(1.5, CalciteTypeMapping.toBufferValue(new BigDecimal("1.5"), DataValueType.DOUBLE));
        assertEquals(true, CalciteTypeMapping.toBufferValue("true", DataValueType.BOOLEAN));
        // The string "3.5" into a LONG column is not cut to 3. The conversion throws
        // NumberFormatException instead.
        assertThrows(NumberFormatException.class, () -> CalciteTypeMapping.toBufferValue("3.5", DataValueType.LONG));
    }

    @Test
    void typesMapBothWays() {
        // DECIMAL reads as DOUBLE and DATE falls back to STRING. Going the other way, MISSING is
        // declared as VARCHAR.
        assertEquals(DataValueType.DOUBLE, CalciteTypeMapping.fromJdbcType(Types.DECIMAL));
        assertEquals(DataValueType.LONG, CalciteTypeMapping.fromJdbcType(Types.INTEGER));
        assertEquals(DataValueType.MISSING, CalciteTypeMapping.fromJdbcType(Types.NULL));
        assertEquals(DataValueType.STRING, CalciteTypeMapping.fromJdbcType(Types.DATE));
        assertEquals(SqlTypeName.BIGINT, CalciteTypeMapping.toSqlType(DataValueType.LONG));
        assertEquals(SqlTypeName.VARCHAR, CalciteTypeMapping.toSqlType(DataValueType.MISSING));
    }
}
