package net.ralsania.datatable.sql;

import net.ralsania.datatable.IDataTable;
import net.ralsania.datatable.manager.IDataTableLibraryRef;
import net.ralsania.datatable.manager.IDataTableManager;

import org.apache.calcite.DataContext;
import org.apache.calcite.linq4j.Enumerable;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.schema.ScannableTable;
import org.apache.calcite.schema.Statistic;
import org.apache.calcite.schema.impl.AbstractTable;
import org.jspecify.annotations.Nullable;

/**
 * One table of a library that asks the manager for its {@link IDataTable} only when Calcite
 * first needs it, so a query loads just the tables it names.
 */
class LazyCalciteTable extends AbstractTable implements ScannableTable {

    private final IDataTableManager manager;
    private final IDataTableLibraryRef library;
    private final String tableName;
    private @Nullable CalciteDataTableAdapter adapter;

    LazyCalciteTable(IDataTableManager aManager, IDataTableLibraryRef aLibrary, String aTableName) {
        manager = aManager;
        library = aLibrary;
        tableName = aTableName;
    }

    private CalciteDataTableAdapter adapter() {
        CalciteDataTableAdapter loaded = adapter;
        if (loaded == null) {
            loaded = new CalciteDataTableAdapter(manager.getDataTable(library, tableName));
            adapter = loaded;
        }
        return loaded;
    }

    /**
     * Returns the table if a query has loaded it, else null.
     */
    @Nullable IDataTable getDataTableIfLoaded() {
        CalciteDataTableAdapter loaded = adapter;
        return loaded == null ? null : loaded.getDataTable();
    }

    @Override
    public RelDataType getRowType(RelDataTypeFactory aTypeFactory) {
        return adapter().getRowType(aTypeFactory);
    }

    @Override
    public Statistic getStatistic() {
        return adapter().getStatistic();
    }

    @Override
    public Enumerable<@Nullable Object[]> scan(DataContext aRoot) {
        return adapter().scan(aRoot);
    }
}
