// Stand-in for xUtils' DbModelSelector: a Selector that reads chosen columns into DbModel rows.
package com.lidroid.xutils.db.sqlite;

public class DbModelSelector extends Selector {
    private String[] columns;

    private DbModelSelector(Class<?> entityType) {
        super(entityType);
    }

    public static DbModelSelector from(Class<?> entityType) {
        return new DbModelSelector(entityType);
    }

    public DbModelSelector select(String... columnExpressions) {
        this.columns = columnExpressions;
        return this;
    }

    @Override
    public DbModelSelector where(String columnName, String op, Object value) {
        super.where(columnName, op, value);
        return this;
    }

    @Override
    public DbModelSelector and(String columnName, String op, Object value) {
        super.and(columnName, op, value);
        return this;
    }

    @Override
    public DbModelSelector orderBy(String columnName, boolean desc) {
        super.orderBy(columnName, desc);
        return this;
    }

    /** The selected column list, "*" when none was chosen. */
    public String columnsSql() {
        if (columns == null || columns.length == 0) {
            return "*";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sb.append(i == 0 ? "" : ",").append(columns[i]);
        }
        return sb.toString();
    }

}
