package net.ralsania.datatable.sql;

import java.sql.Types;

import net.ralsania.datatable.values.DataValueType;
import net.ralsania.datatable.values.IDataValue;
import net.ralsania.datatable.values.MissingValue;

import org.apache.calcite.sql.type.SqlTypeName;
import org.jspecify.annotations.Nullable;

/**
 * Maps between IDataTable data types and Calcite SQL types.
 * Null-propagating: missing or invalid values are mapped to {@code null}
 * in SQL output.
 */
public final class CalciteTypeMapping {

    private CalciteTypeMapping() {
        // utility class
    }

    /**
     * Maps a DataTable type to the corresponding Calcite SQL type.
     *
     * @param aType the DataTable value type
     * @return the Calcite SQL type name
     */
    public static SqlTypeName toSqlType(DataValueType aType) {
        // This switch has no default, so adding a DataValueType constant will not compile until it
        // is mapped here.
        return switch (aType) {
            case STRING -> SqlTypeName.VARCHAR;
            case LONG -> SqlTypeName.BIGINT;
            case DOUBLE -> SqlTypeName.DOUBLE;
            case BOOLEAN -> SqlTypeName.BOOLEAN;
            // MISSING, VARIABLE, COMPLEX and OTHER are all exposed as VARCHAR. Their cells reach
            // SQL through the string branch of toJavaValue.
            case MISSING -> SqlTypeName.VARCHAR;
            case VARIABLE -> SqlTypeName.VARCHAR;
            case COMPLEX -> SqlTypeName.VARCHAR;
            case OTHER -> SqlTypeName.VARCHAR;
        };
    }

    /**
     * Infers a DataTable type from a JDBC column type code.
     *
     * @param aJdbcType the {@code java.sql.Types} constant
     * @return the corresponding DataTable value type
     */
    public static DataValueType fromJdbcType(int aJdbcType) {
        return switch (aJdbcType) {
            case Types.BIGINT, Types.INTEGER, Types.SMALLINT, Types.TINYINT -> DataValueType.LONG;
            case Types.DOUBLE, Types.FLOAT, Types.REAL, Types.DECIMAL, Types.NUMERIC -> DataValueType.DOUBLE;
            case Types.BOOLEAN, Types.BIT -> DataValueType.BOOLEAN;
            case Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR,
                    Types.CLOB -> DataValueType.STRING;
            // A Types.NULL column becomes MISSING, which toSqlType turns back into VARCHAR.
            case Types.NULL -> DataValueType.MISSING;
            default -> DataValueType.STRING; // safe fallback for DATE, TIMESTAMP, BLOB, etc.
        };
    }

    /**
     * Converts an IDataValue to its Java representation for Calcite.
     * Returns {@code null} for missing and invalid values (null propagation).
     *
     * @param aValue the DataTable value, may be null
     * @return the Java object representation
     */
    public static @Nullable Object toJavaValue(@Nullable IDataValue aValue) {
        if (aValue == null || aValue.isMissingOrInvalid()) {
            return null;
        }

        return switch (aValue.getType()) {
            case STRING -> aValue.getValueAsString();
            case LONG -> aValue.getValueAsNumber().longValue();
            case DOUBLE -> {
                double d = aValue.getValueAsDouble();
                // NaN becomes SQL null. Infinities pass through here, unlike in the column-typed
                // overload.
                yield Double.isNaN(d) ? null : d;
            }
            case BOOLEAN -> aValue.getValue();
            default -> aValue.getValueAsString();
        };
    }

    /**
     * Converts an IDataValue to its Java representation using an explicit
     * column type rather than the value's own type, so that e.g. a STRING
     * cell in a LONG column still produces a Long.
     *
     * @param aValue     the DataTable value, may be null
     * @param aColumnType the declared column type
     * @return the Java object representation matching the column type
     */
    public static @Nullable Object toJavaValue(@Nullable IDataValue aValue, DataValueType aColumnType) {
        if (aValue == null || aValue.isMissingOrInvalid()) {
            return null;
        }

        Object raw = aValue.getValue();
        // A value not flagged as missing can still hold a null or MissingValue payload, so it is
        // checked again.
        if (raw == null || raw instanceof MissingValue) {
            return null;
        }

        return switch (aColumnType) {
            case STRING -> aValue.getValueAsString();
            case LONG -> {
                if (raw instanceof Number num) {
                    double d = num.doubleValue();
                    // NaN and infinities are rejected before longValue. Otherwise NaN would become
                    // 0 and infinities would clamp to Long.MIN_VALUE or Long.MAX_VALUE. Fractions
                    // truncate toward zero, so 3.9 gives 3 and -3.9 gives -3.
                    yield Double.isNaN(d) || Double.isInfinite(d) ? null : num.longValue();
                }
                // Raw is not a number — try numeric conversion
                Number n = aValue.getValueAsNumber();
                if (n == null) {
                    yield null;
                }
                double d = n.doubleValue();
                yield Double.isNaN(d) || Double.isInfinite(d) ? null : n.longValue();
            }
            case DOUBLE -> {
                if (raw instanceof Number num) {
                    double d = num.doubleValue();
                    yield Double.isNaN(d) || Double.isInfinite(d) ? null : d;
                }
                // Raw is not a number — try numeric conversion
                double d = aValue.getValueAsDouble();
                yield Double.isNaN(d) || Double.isInfinite(d) ? null : d;
            }
            case BOOLEAN -> {
                if (raw instanceof Boolean b) {
                    yield b;
                }
                if (raw instanceof Number num) {
                    // Any nonzero number is true, including NaN. Only 0 and -0.0 are false.
                    yield num.doubleValue() != 0;
                }
                // Only "true", ignoring case, gives true. "1", "yes" and every other string give
                // false.
                yield Boolean.parseBoolean(aValue.getValueAsString());
            }
            default -> aValue.getValueAsString();
        };
    }

    /**
     * Converts a Java object from a Calcite result set to a value for buffer storage.
     *
     * @param aValue     the Java value, may be null
     * @param aTargetType the target column type in the output buffer
     * @return the converted value, or {@link MissingValue#MIS} for {@code null}
     */
    public static Object toBufferValue(@Nullable Object aValue, DataValueType aTargetType) {
        if (aValue == null) {
            // Null is stored as the MissingValue.MIS marker, never as a Java null.
            return MissingValue.MIS;
        }
        return switch (aTargetType) {
            case STRING -> aValue.toString();
            // A non-numeric string throws NumberFormatException, and so does a decimal string such
            // as "3.5" for LONG. A Double 3.5 truncates to 3.
            case LONG -> (aValue instanceof Number n)
                    ? n.longValue() : Long.parseLong(aValue.toString());
            case DOUBLE -> (aValue instanceof Number n)
                    ? n.doubleValue() : Double.parseDouble(aValue.toString());
            case BOOLEAN -> (aValue instanceof Boolean b)
                    ? b : Boolean.parseBoolean(aValue.toString());
            default -> aValue.toString();
        };
    }
}
