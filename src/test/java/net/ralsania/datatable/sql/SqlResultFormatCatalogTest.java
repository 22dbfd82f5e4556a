/*
 * Checks how SqlResultFormatCatalog resolves a format name. A name bound in its map goes to that
 * catalog and then to the root catalog, while an unbound name tries the fallback list in order.
 * Each test builds small stub catalogs with knowing and compares the returned formats by identity.
 */
package net.ralsania.datatable.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Map;

import net.ralsania.datatable.formats.IDataFormat;
import net.ralsania.datatable.formats.IFormatCatalog;
import net.ralsania.datatable.impl.formats.RootFormatCatalog;
import net.ralsania.datatable.values.DataValueType;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;

/**
 * The order in which a result table's catalog resolves formats.
 */
class SqlResultFormatCatalogTest {

    /** A catalog that knows one format, by name, for any type. */
    private static IFormatCatalog knowing(IDataFormat aFormat) {
        // The stub matches names case-insensitively and ignores the type. A null name never
        // matches, since equalsIgnoreCase(null) is false, so it returns null.
        return new IFormatCatalog() {
            @Override
            public @Nullable IDataFormat getFormatFor(@Nullable String aName, DataValueType aType) {
                return aFormat.getName().equalsIgnoreCase(aName) ? aFormat : null;
            }

            @Override
            public List<IDataFormat> getFormats() {
                return List.of(aFormat);
            }
        };
    }

    @Test
    void boundNamesResolveInTheirCatalogThenTheRoot() {
        IDataFormat year = () -> "year";
        IDataFormat otherLong = () -> "long";
        // The " year " key is built through SqlResultFormatCatalog.key, so "Year" below must
        // normalise to the same key. "LONG" is bound to a catalog that only knows "none", so
        // "long" finds nothing there.
        IFormatCatalog catalog = new SqlResultFormatCatalog(
                Map.of(SqlResultFormatCatalog.key(" year "), knowing(year), "LONG", knowing(() -> "none")),
                List.of(knowing(otherLong)));

        assertSame(year, catalog.getFormatFor("Year", DataValueType.LONG));
        // A bound name never reaches the fallbacks, only the root catalog.
        assertSame(RootFormatCatalog.getInstance().getFormatFor(null, DataValueType.LONG),
                catalog.getFormatFor("long", DataValueType.LONG));
    }

    @Test
    void unboundNamesResolveInTheFallbacksInOrder() {
        IDataFormat first = () -> "x";
        IFormatCatalog catalog = new SqlResultFormatCatalog(Map.of(),
                List.of(knowing(first), knowing(() -> "x"), RootFormatCatalog.getInstance()));

        // Both of the first two fallbacks know "x", so getting the first one's instance shows the
        // fallbacks are tried in list order.
        assertSame(first, catalog.getFormatFor("X", DataValueType.STRING));
        assertEquals("STRING", catalog.getFormatFor(null, DataValueType.STRING).getName());
        assertNull(catalog.getFormatFor("y", DataValueType.STRING));
        // Six counts the formats listed by every fallback catalog, the root catalog included.
        assertEquals(6, catalog.getFormats().size());
    }
}
