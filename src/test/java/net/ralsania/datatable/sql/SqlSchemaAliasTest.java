/*
 * Pins down SqlSchemaAlias: sanitise upper-cases names, turns characters such as '-' and 'é' into
 * '_', prefixes "LIB_" to a leading digit and gives "LIB_1" for null or empty, and derive avoids
 * taken aliases.
 */
package net.ralsania.datatable.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The rules that turn library names into schema aliases.
 */
class SqlSchemaAliasTest {

    @Test
    void namesSanitise() {
        assertEquals("LIB_1", SqlSchemaAlias.sanitise(null));
        assertEquals("LIB_1", SqlSchemaAlias.sanitise(""));
        assertEquals("LIB_2024DATA", SqlSchemaAlias.sanitise("2024data"));
        assertEquals("CAF_", SqlSchemaAlias.sanitise("Café"));
        assertEquals("MY_LIB_X", SqlSchemaAlias.sanitise("my-lib_x"));
    }

    @Test
    void collisionsTakeTheFirstFreeSuffix() {
        assertEquals("A", SqlSchemaAlias.derive("a", Set.of("B")));
        // With "A" and "A_2" taken, suffixes start at 2, so "A_3" is first free.
        assertEquals("A_3", SqlSchemaAlias.derive("a", Set.of("A", "A_2")));
    }
}
