package net.ralsania.datatable.sql;

import java.util.Map;

import net.ralsania.datatable.IDataTable;

/**
 * The tables that one query loaded from one library, by table name, under the library's schema
 * alias.
 */
record SqlSourceGroup(String alias, Map<String, IDataTable> tables) {
}
