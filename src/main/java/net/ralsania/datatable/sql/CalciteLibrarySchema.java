package net.ralsania.datatable.sql;

import java.util.LinkedHashMap;
import java.util.Map;

import net.ralsania.datatable.manager.IDataTableLibraryRef;
import net.ralsania.datatable.manager.IDataTableManager;

import org.apache.calcite.schema.Table;
import org.apache.calcite.schema.impl.AbstractSchema;
import org.jspecify.annotations.Nullable;

/**
 * A Calcite schema over one library, with a {@link LazyCalciteTable} per table name.
 */
class CalciteLibrarySchema extends AbstractSchema {

    private final IDataTableManager manager;
    private final IDataTableLibraryRef library;
    private @Nullable Map<String, Table> tableMap;

    CalciteLibrarySchema(IDataTableManager aManager, IDataTableLibraryRef aLibrary) {
        manager = aManager;
        library = aLibrary;
    }

    /**
     * Builds the map once, so that the executor reads the same table instances after the query.
     */
    @Override
    protected Map<String, Table> getTableMap() {
        Map<String, Table> map = tableMap;
        if (map == null) {
            map = new LinkedHashMap<>();
            for (String name : manager.getTableNames(library)) {
                map.put(name, new LazyCalciteTable(manager, library, name));
            }
            tableMap = map;
        }
        return map;
    }
}
