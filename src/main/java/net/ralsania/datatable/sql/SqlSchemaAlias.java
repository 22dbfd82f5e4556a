package net.ralsania.datatable.sql;

import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * Derives Calcite schema aliases from library names for SQL queries that
 * span multiple libraries.
 *
 * <p>Rules:
 * <ul>
 *   <li>A {@code null} or empty library name yields {@code "LIB_1"}.</li>
 *   <li>Uppercase library name, replacing every character other than
 *       ASCII letters, digits and {@code '_'} with {@code '_'}.</li>
 *   <li>If the result is empty or starts with a digit, prefix with
 *       {@code "LIB_"}.</li>
 *   <li>If a collision occurs (e.g. two libraries derive to the
 *       same alias), append {@code "_2"}, {@code "_3"}, … until unique.</li>
 * </ul>
 */
public final class SqlSchemaAlias {

    private SqlSchemaAlias() {
    }

    /**
     * Returns an alias derived from {@code aRawName} that does not collide
     * with {@code aTaken}. Caller is responsible for tracking the resulting
     * set across multiple derive() calls.
     */
    public static String derive(@Nullable String aRawName, Set<String> aTaken) {
        String base = sanitise(aRawName);
        // aTaken is only read. The caller must add the returned alias itself.
        if (!aTaken.contains(base)) {
            return base;
        }
        int n = 2;
        // Suffixes start at 2 and take the first free one. With {A, A_2} taken, the result is A_3.
        while (aTaken.contains(base + "_" + n)) {
            n++;
        }
        return base + "_" + n;
    }

    /**
     * Sanitise a library name to a valid, uppercased SQL alias without
     * considering collisions.
     */
    public static String sanitise(@Nullable String aRawName) {
        if (aRawName == null || aRawName.isEmpty()) {
            // A null or empty name gives the same alias as "1" does, since "1" becomes LIB_1. A
            // later one of the two is resolved by derive to LIB_1_2.
            return "LIB_1";
        }
        StringBuilder sb = new StringBuilder(aRawName.length());
        for (int i = 0; i < aRawName.length(); i++) {
            char c = aRawName.charAt(i);
            if (isAlnum(c) || c == '_') {
                // Only ASCII letters count. Others become underscores, so "Café" gives "CAF_" and
                // "a b" gives "A_B".
                sb.append(Character.toUpperCase(c));
            } else {
                sb.append('_');
            }
        }
        // A leading digit would not form a valid unquoted identifier. For example, "2024data"
        // becomes LIB_2024DATA.
        if (sb.isEmpty() || (sb.charAt(0) >= '0' && sb.charAt(0) <= '9')) {
            sb.insert(0, "LIB_");
        }
        return sb.toString();
    }

    private static boolean isAlnum(char aChar) {
        return (aChar >= 'A' && aChar <= 'Z')
                || (aChar >= 'a' && aChar <= 'z')
                || (aChar >= '0' && aChar <= '9');
    }
}
