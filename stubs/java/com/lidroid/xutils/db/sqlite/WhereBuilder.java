// Stand-in for xUtils' WhereBuilder: a WHERE clause built from (column, operator, value) terms, values bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    /** Appends a nested clause, joined by AND. */
    public WhereBuilder and(WhereBuilder where) {
        return appendGroup("AND", where);
    }

    public WhereBuilder or(WhereBuilder where) {
        return appendGroup("OR", where);
    }

    public int getWhereItemSize() {
        // Gives only 0 or 1 in this stub, unlike xUtils, which counts the terms; here it only
        // tells whether any term was added.
        return sql.length() == 0 ? 0 : 1;
    }

    /** The clause with ? placeholders. */
    public String toSql() {
        return sql.toString();
    }

    /** The values for the placeholders of toSql, in order. */
    public List<String> getArgs() {
        return args;
    }

    private WhereBuilder appendGroup(String join, WhereBuilder where) {
        if (where == null || where.sql.length() == 0) {
            return this;
        }
        if (sql.length() > 0) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append('(').append(where.sql).append(')');
        args.addAll(where.args);
        return this;
    }

    private WhereBuilder append(String join, String columnName, String op, Object value) {
        if (sql.length() > 0 && join != null) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append('"').append(columnName).append('"');
        String o = op.trim().toUpperCase();
        if ("==".equals(o)) {
            o = "=";
        } else if ("<>".equals(o)) {
            o = "!=";
        }
        // With a null value, "=" gives IS NULL and every other operator gives IS NOT NULL, so "<"
        // with null becomes IS NOT NULL; xUtils instead keeps other operators as "op NULL".
        if (value == null) {
            sql.append("=".equals(o) ? " IS NULL" : " IS NOT NULL");
            return this;
        }
        if ("IN".equals(o) || "NOT IN".equals(o)) {
            List<Object> items = items(value);
            sql.append(' ').append(o).append(" (");
            for (int i = 0; i < items.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(toArg(items.get(i)));
            }
            sql.append(')');
        } else if ("BETWEEN".equals(o) || "NOT BETWEEN".equals(o)) {
            List<Object> items = items(value);
            if (items.size() != 2) {
                throw new IllegalArgumentException("value must have two items for " + op);
            }
            sql.append(' ').append(o).append(" ? AND ?");
            args.add(toArg(items.get(0)));
            args.add(toArg(items.get(1)));
        } else {
            sql.append(' ').append(o).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    private static List<Object> items(Object value) {
        List<Object> items = new ArrayList<Object>();
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value.getClass().isArray()) {
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }

    /** A value as the database stores it: booleans as 1/0, dates as milliseconds. */
    public static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }
}
