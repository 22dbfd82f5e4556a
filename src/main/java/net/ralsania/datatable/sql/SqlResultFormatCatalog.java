package net.ralsania.datatable.sql;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.ralsania.datatable.formats.IDataFormat;
import net.ralsania.datatable.formats.IFormatCatalog;
import net.ralsania.datatable.impl.formats.RootFormatCatalog;
import net.ralsania.datatable.values.DataValueType;

import org.jspecify.annotations.Nullable;

/**
 * A {@link IFormatCatalog} mixing per-format-name catalog bindings with
 * fallback catalogs for formats that have no binding.
 *
 * <p>Format resolution order for {@code (aName, aType)}:
 * <ol>
 *   <li>If {@code aName} is bound to a catalog, return that catalog's format
 *       for the name, or else the {@link RootFormatCatalog} format for it
 *       (which may be {@code null}).</li>
 *   <li>Otherwise, iterate the fallbacks in order and return the first
 *       non-null result.</li>
 * </ol>
 *
 * <p>Format names are normalised for the lookup map by trimming and
 * upper-casing: entries like {@code "YEAR"} bind regardless of whether
 * SQL preserved the source's lowercase or case-folded it.
 */
final class SqlResultFormatCatalog implements IFormatCatalog {

    private final Map<String, IFormatCatalog> byFormatName;
    private final List<IFormatCatalog> fallbacks;

    SqlResultFormatCatalog(Map<String, IFormatCatalog> aByFormatName, List<IFormatCatalog> aFallbacks) {
        // The map and list are copied, so later caller changes have no effect. Map keys are looked
        // up through key(), so they must already be trimmed and upper-cased.
        byFormatName = new LinkedHashMap<>(aByFormatName);
        fallbacks = new ArrayList<>(aFallbacks);
    }

    static String key(String aFormatName) {
        // Locale.ROOT keeps keys stable under locales with special case rules, such as a Turkish
        // dotted or dotless i.
        return aFormatName.trim().toUpperCase(Locale.ROOT);
    }

    public String getName() { return "SQL result"; }

    public @Nullable URI getUri() { return null; }

    @Override
    public @Nullable IDataFormat getFormatFor(@Nullable String aName, DataValueType aType) {
        if (aName != null) {
            IFormatCatalog bound = byFormatName.get(key(aName));
            if (bound != null) {
                // The bound catalog is queried with the original name, not the normalised key.
                IDataFormat format = bound.getFormatFor(aName, aType);
                // A bound name never reaches the fallbacks. Only RootFormatCatalog backs it up.
                return format != null ? format : RootFormatCatalog.getInstance().getFormatFor(aName, aType);
            }
        }
        // A null name skips the bindings and goes straight to the fallbacks.
        for (IFormatCatalog catalog : fallbacks) {
            IDataFormat format = catalog.getFormatFor(aName, aType);
            if (format != null) {
                return format;
            }
        }
        return null;
    }

    @Override
    public List<IDataFormat> getFormats() {
        // Only fallback formats are listed. Formats from bound catalogs do not appear unless a
        // fallback also provides them.
        List<IDataFormat> formats = new ArrayList<>();
        for (IFormatCatalog catalog : fallbacks) {
            formats.addAll(catalog.getFormats());
        }
        return formats;
    }
}
