// Stand-in for xUtils' DbUtils: stores beans in SQLite (a table per bean class, a column per field, the id field as key).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        /** A plain name goes to the app's database folder; a path starting with "/" is used as it is. */
        public void setDbName(String dbName) {
            if (dbName != null && dbName.length() > 0) {
                this.dbName = dbName;
            }
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    private static final Map<String, DbUtils> DAOS = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase database;
    /** The tables seen in this database (two databases may hold a table for one class). */
    private final Set<String> existing = new HashSet<String>();
    private boolean allowTransaction = false;

    private DbUtils(DaoConfig config) {
        String name = config.getDbName();
        if (name.startsWith("/")) {
            File file = new File(name);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            this.database = SQLiteDatabase.openOrCreateDatabase(file, null);
        } else {
            this.database = config.getContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        }
    }

    public static synchronized DbUtils create(DaoConfig daoConfig) {
        DbUtils dao = DAOS.get(daoConfig.getDbName());
        if (dao == null) {
            dao = new DbUtils(daoConfig);
            DAOS.put(daoConfig.getDbName(), dao);
        }
        int oldVersion = dao.database.getVersion();
        int newVersion = daoConfig.getDbVersion();
        if (oldVersion != newVersion) {
            // When the version changes and no upgrade listener is set, this stub only stores the
            // new version and keeps every table. xUtils' DbUtils drops the database's tables in
            // that case.
            if (oldVersion != 0 && daoConfig.getDbUpgradeListener() != null) {
                daoConfig.getDbUpgradeListener().onUpgrade(dao, oldVersion, newVersion);
            }
            dao.database.setVersion(newVersion);
        }
        return dao;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    // ---------------------------------------------------------------- tables

    /** A bean class's table: its name and its stored fields, the id first when there is one. */
    static final class Table {
        final String name;
        final Field id;
        final boolean autoIncrement;
        final LinkedHashMap<String, Field> columns = new LinkedHashMap<String, Field>();
        /** The bean's setter of each column that has one. */
        final HashMap<String, Method> setters = new HashMap<String, Method>();

        Table(Class<?> type) {
            // This stub reads no @Table or @Column annotation, so the table name is always the
            // class name with dots turned to underscores, and each column takes the field's own
            // name. xUtils takes those names from the annotations when they are present.
            this.name = type.getName().replace('.', '_');
            Field idField = null;
            Field named = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || sqlType(f.getType()) == null || columns.containsKey(f.getName())) {
                        continue;
                    }
                    try {
                        f.setAccessible(true);
                    } catch (RuntimeException e) {
                        continue;
                    }
                    columns.put(f.getName(), f);
                    Method setter = setter(type, f);
                    if (setter != null) {
                        setters.put(f.getName(), setter);
                    }
                    if (idField == null && f.isAnnotationPresent(Id.class)) {
                        idField = f;
                    }
                    if (named == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
                        named = f;
                    }
                }
            }
            this.id = idField != null ? idField : named;
            Class<?> t = id == null ? null : id.getType();
            // Any int or long id counts as auto-increment here, because this stub reads no
            // @NoAutoIncrement annotation. In xUtils that annotation turns auto-increment off.
            this.autoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        Object idValue(Object entity) throws DbException {
            if (id == null) {
                throw new DbException("no id field in " + name);
            }
            Object v = get(id, entity);
            if (autoIncrement && v != null && ((Number) v).longValue() == 0) {
                return null;
            }
            return v;
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || Date.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static synchronized Table table(Class<?> type) {
        Table table = TABLES.get(type);
        if (table == null) {
            table = new Table(type);
            TABLES.put(type, table);
        }
        return table;
    }

    private static Object get(Field f, Object entity) throws DbException {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        if (existing.contains(table.name)) {
            return true;
        }
        Cursor cursor = database.rawQuery(
                "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table.name});
        try {
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            if (exists) {
                existing.add(table.name);
            }
            return exists;
        } finally {
            cursor.close();
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            return;
        }
        Table table = table(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
        boolean first = true;
        if (table.id != null) {
            sql.append('"').append(table.id.getName()).append('"').append(table.autoIncrement
                    ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + sqlType(table.id.getType()) + " PRIMARY KEY");
            first = false;
        }
        for (Field f : table.columns.values()) {
            if (f == table.id) {
                continue;
            }
            sql.append(first ? "" : ",").append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
            first = false;
        }
        sql.append(')');
        execNonQuery(sql.toString());
        existing.add(table.name);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        Table table = table(entityType);
        execNonQuery("DROP TABLE IF EXISTS \"" + table.name + "\"");
        existing.remove(table.name);
    }

    // ---------------------------------------------------------------- writes

    private interface Work {
        void run() throws DbException;
    }

    private synchronized void inTransaction(Work work) throws DbException {
        if (!allowTransaction) {
            work.run();
            return;
        }
        database.beginTransaction();
        try {
            work.run();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private ContentValues values(Table table, Object entity, boolean withAutoId, String... only) throws DbException {
        ContentValues cv = new ContentValues();
        List<String> names = only == null || only.length == 0 ? null : Arrays.asList(only);
        for (Field f : table.columns.values()) {
            if (f == table.id && table.autoIncrement && (!withAutoId || table.idValue(entity) == null)) {
                continue;
            }
            if (names != null && !names.contains(f.getName())) {
                continue;
            }
            Object v = get(f, entity);
            if (v == null) {
                cv.putNull(f.getName());
            } else if (v instanceof Boolean) {
                cv.put(f.getName(), ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Date) {
                cv.put(f.getName(), ((Date) v).getTime());
            } else if (v instanceof byte[]) {
                cv.put(f.getName(), (byte[]) v);
            } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                cv.put(f.getName(), ((Number) v).longValue());
            } else if (v instanceof Float || v instanceof Double) {
                cv.put(f.getName(), ((Number) v).doubleValue());
            } else {
                cv.put(f.getName(), String.valueOf(v));
            }
        }
        return cv;
    }

    private long insert(Object entity, boolean replace) throws DbException {
        createTableIfNotExist(entity.getClass());
        Table table = table(entity.getClass());
        ContentValues cv = values(table, entity, replace);
        long rowId = replace
                ? database.replace('"' + table.name + '"', null, cv)
                : database.insert('"' + table.name + '"', null, cv);
        if (rowId == -1) {
            throw new DbException("insert into " + table.name + " failed");
        }
        return rowId;
    }

    private void bindId(Object entity, long rowId) throws DbException {
        Table table = table(entity.getClass());
        if (table.id == null || !table.autoIncrement) {
            return;
        }
        try {
            Class<?> t = table.id.getType();
            if (t == int.class || t == Integer.class) {
                table.id.set(entity, (int) rowId);
            } else {
                table.id.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void save(final Object entity) throws DbException {
        inTransaction(new Work() {
            public void run() throws DbException {
                insert(entity, false);
            }
        });
    }

    /** Saves the bean and writes the new row's id back into its id field. */
    public boolean saveBindingId(final Object entity) throws DbException {
        final boolean[] ok = {false};
        inTransaction(new Work() {
            public void run() throws DbException {
                bindId(entity, insert(entity, false));
                ok[0] = true;
            }
        });
        return ok[0];
    }

    public void saveAll(final List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        inTransaction(new Work() {
            public void run() throws DbException {
                for (Object entity : entities) {
                    insert(entity, false);
                }
            }
        });
    }

    /** Updates the row with the bean's id, or saves a bean whose auto-increment id is still unset. */
    public void saveOrUpdate(final Object entity) throws DbException {
        inTransaction(new Work() {
            public void run() throws DbException {
                saveOrUpdateOne(entity);
            }
        });
    }

    public void saveOrUpdateAll(final List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        inTransaction(new Work() {
            public void run() throws DbException {
                for (Object entity : entities) {
                    saveOrUpdateOne(entity);
                }
            }
        });
    }

    private void saveOrUpdateOne(Object entity) throws DbException {
        Table table = table(entity.getClass());
        if (table.autoIncrement) {
            if (table.idValue(entity) != null) {
                createTableIfNotExist(entity.getClass());
                updateById(entity);
            } else {
                bindId(entity, insert(entity, false));
            }
        } else {
            insert(entity, true);
        }
    }

    private void updateById(Object entity, String... columns) throws DbException {
        Table table = table(entity.getClass());
        Object idValue = table.idValue(entity);
        if (idValue == null) {
            throw new DbException("id of " + table.name + " is not set");
        }
        update(entity, WhereBuilder.b(table.id.getName(), "=", idValue), columns);
    }

    /** Updates the bean's row, found by its id: the given columns, or every column when none is given. */
    public void update(final Object entity, final String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        inTransaction(new Work() {
            public void run() throws DbException {
                updateById(entity, updateColumnNames);
            }
        });
    }

    /** Updates the rows that the clause selects with the bean's values (the given columns, or all). */
    public void update(final Object entity, final WhereBuilder whereBuilder, final String... updateColumnNames)
            throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        final Table table = table(entity.getClass());
        inTransaction(new Work() {
            public void run() throws DbException {
                ContentValues cv = values(table, entity, false, updateColumnNames);
                if (table.id != null) {
                    cv.remove(table.id.getName());
                }
                if (cv.size() == 0) {
                    return;
                }
                boolean hasWhere = whereBuilder != null && whereBuilder.getWhereItemSize() > 0;
                database.update('"' + table.name + '"', cv, hasWhere ? whereBuilder.toSql() : null,
                        hasWhere ? whereBuilder.getArgs().toArray(new String[0]) : null);
            }
        });
    }

    public void updateAll(final List<?> entities, final String... updateColumnNames) throws DbException {
        if (entities == null || entities.isEmpty() || !tableIsExist(entities.get(0).getClass())) {
            return;
        }
        inTransaction(new Work() {
            public void run() throws DbException {
                for (Object entity : entities) {
                    updateById(entity, updateColumnNames);
                }
            }
        });
    }

    /** Deletes the bean's row, found by its id. */
    public void delete(Object entity) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        Table table = table(entity.getClass());
        delete(entity.getClass(), WhereBuilder.b(table.id == null ? "rowid" : table.id.getName(), "=",
                table.idValue(entity)));
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        final Table table = table(entityType);
        final boolean hasWhere = whereBuilder != null && whereBuilder.getWhereItemSize() > 0;
        final String where = hasWhere ? whereBuilder.toSql() : null;
        final String[] args = hasWhere ? whereBuilder.getArgs().toArray(new String[0]) : null;
        inTransaction(new Work() {
            public void run() {
                database.delete('"' + table.name + '"', where, args);
            }
        });
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        Table table = table(entityType);
        if (table.id == null) {
            throw new DbException("no id field in " + table.name);
        }
        delete(entityType, WhereBuilder.b(table.id.getName(), "=", idValue));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    // ---------------------------------------------------------------- reads

    private <T> List<T> query(Selector selector, int max) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableIsExist(type)) {
            return null;
        }
        Table table = table(type);
        Selector s = selector;
        String sql = "SELECT * FROM \"" + table.name + "\"" + s.tailSql();
        if (max > 0 && !sql.contains(" LIMIT ")) {
            sql += " LIMIT " + max;
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = database.rawQuery(sql, s.args());
        try {
            while (cursor.moveToNext()) {
                result.add(this.<T>read(type, table, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** A bean from the cursor's row; each column goes through the bean's setter when it has one. */
    @SuppressWarnings("unchecked")
    private <T> T read(Class<?> type, Table table, Cursor cursor) throws DbException {
        try {
            java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            Object entity = c.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field f = table.columns.get(cursor.getColumnName(i));
                if (f == null || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                Object v;
                if (t == int.class || t == Integer.class) {
                    v = cursor.getInt(i);
                } else if (t == long.class || t == Long.class) {
                    v = cursor.getLong(i);
                } else if (t == short.class || t == Short.class) {
                    v = cursor.getShort(i);
                } else if (t == byte.class || t == Byte.class) {
                    v = (byte) cursor.getInt(i);
                } else if (t == boolean.class || t == Boolean.class) {
                    v = cursor.getInt(i) != 0;
                } else if (t == float.class || t == Float.class) {
                    v = cursor.getFloat(i);
                } else if (t == double.class || t == Double.class) {
                    v = cursor.getDouble(i);
                } else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(i);
                    v = s.length() > 0 ? s.charAt(0) : (char) 0;
                } else if (t == byte[].class) {
                    v = cursor.getBlob(i);
                } else if (Date.class.isAssignableFrom(t)) {
                    v = t == java.sql.Date.class ? new java.sql.Date(cursor.getLong(i)) : new Date(cursor.getLong(i));
                } else {
                    v = cursor.getString(i);
                }
                Method setter = table.setters.get(f.getName());
                if (setter != null) {
                    setter.invoke(entity, v);
                } else {
                    f.set(entity, v);
                }
            }
            return (T) entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The bean's setter of a column: set + the field's name with a capital, taking the field's type; null when it has none. */
    private static Method setter(Class<?> type, Field f) {
        String name = "set" + Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, f.getType());
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table table = table(entityType);
        if (table.id == null) {
            throw new DbException("no id field in " + table.name);
        }
        return findFirst(Selector.from(entityType).where(table.id.getName(), "=", idValue));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, 1);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    /** The rows that the selector picks, as beans of its class; null when the table does not exist. */
    @SuppressWarnings("rawtypes")
    public List findAll(Selector selector) throws DbException {
        return query(selector, 0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(Selector.from(entityType), 0);
    }

    public DbModel findDbModelFirst(DbModelSelector selector) throws DbException {
        List<DbModel> list = findDbModelAll(selector);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        Table table = table(selector.getEntityType());
        String sql = "SELECT " + selector.columnsSql() + " FROM \"" + table.name + "\"" + selector.tailSql();
        List<DbModel> result = new ArrayList<DbModel>();
        Cursor cursor = database.rawQuery(sql, selector.args());
        try {
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    model.add(cursor.getColumnName(i), cursor.getString(i));
                }
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return 0;
        }
        Table table = table(selector.getEntityType());
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM \"" + table.name + "\"" + selector.tailSql(),
                selector.args());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- raw SQL

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}
