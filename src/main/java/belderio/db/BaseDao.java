package belderio.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import belderio.db.anno.TbField;
import belderio.db.anno.TbName;

/**
 * Stores beans of one class in the SQLite file opened by BaseDaoFactory. The table name comes from
 * the class's @TbName and the columns from its @TbField fields (String, Integer, Long, Float,
 * Double or their primitives). A bean given as a filter matches on its non-null fields only, so an
 * all-null bean selects every row. DbManager creates and binds the instances.
 */
public class BaseDao<M> implements IBaseDao<M> {

    private Class<M> beanClass;
    private String tableName;
    /** Annotated fields by column name, in declaration order. */
    private final LinkedHashMap<String, Field> fields = new LinkedHashMap<>();
    private String createSql;
    /** The handle the table was last made on; a new handle from BaseDaoFactory is checked again. */
    private SQLiteDatabase tableDb;

    /**
     * Binds this DAO to beanClass and reads its annotations.
     */
    void init(Class<M> beanClass) {
        TbName tb = beanClass.getAnnotation(TbName.class);
        if (tb == null) {
            throw new IllegalArgumentException(beanClass.getName() + " has no @TbName");
        }
        this.beanClass = beanClass;
        this.tableName = tb.value();
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        // The walk goes up through superclasses. A column name already taken by a subclass field
        // is skipped, so the subclass field wins.
        for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                TbField tf = f.getAnnotation(TbField.class);
                if (tf == null || Modifier.isStatic(f.getModifiers()) || fields.containsKey(tf.value())) {
                    continue;
                }
                // setAccessible lets private bean fields be read and written by reflection.
                f.setAccessible(true);
                if (!fields.isEmpty()) {
                    sb.append(", ");
                }
                // tf.length only matters for String columns, as varchar's size.
                sb.append(tf.value()).append(' ').append(getColumnType(f.getType(), tf.length()));
                if (tf.primay()) {
                    sb.append(" PRIMARY KEY");
                }
                fields.put(tf.value(), f);
            }
        }
        if (fields.isEmpty()) {
            throw new IllegalArgumentException(beanClass.getName() + " has no @TbField");
        }
        // The statement is built once here; getDb runs it against each new handle.
        createSql = sb.append(')').toString();
    }

    private static String getColumnType(Class<?> type, int length) {
        if (type == String.class) {
            return "varchar(" + length + ")";
        }
        if (type == Integer.class || type == int.class || type == Long.class || type == long.class) {
            return "INTEGER";
        }
        if (type == Float.class || type == float.class || type == Double.class || type == double.class) {
            return "REAL";
        }
        throw new IllegalArgumentException("unsupported column type " + type.getName());
    }

    /**
     * The factory's database, with this DAO's table created if it is missing.
     */
    private synchronized SQLiteDatabase getDb() {
        // getDb is synchronized so two threads do not both run the CREATE for one new handle. IF
        // NOT EXISTS keeps rerunning it on an existing file harmless.
        SQLiteDatabase db = BaseDaoFactory.getDatabase();
        if (db != tableDb) {
            db.execSQL(createSql);
            tableDb = db;
        }
        return db;
    }

    /**
     * The bean's non-null fields as column values.
     */
    private ContentValues getValues(M bean) {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Field> e : fields.entrySet()) {
            // Null fields are left out, so update leaves those columns as they are.
            Object v = getField(e.getValue(), bean);
            if (v instanceof String) {
                values.put(e.getKey(), (String) v);
            } else if (v instanceof Integer || v instanceof Long) {
                // Integer and Long are stored as long, Float and Double as double.
                values.put(e.getKey(), ((Number) v).longValue());
            } else if (v instanceof Number) {
                values.put(e.getKey(), ((Number) v).doubleValue());
            }
        }
        return values;
    }

    /**
     * Builds "a=? AND b=?" from the bean's non-null fields and adds their values to args. Returns
     * null (every row) when the bean is null or has no non-null field.
     */
    private String getWhere(M bean, ArrayList<String> args) {
        StringBuilder sb = new StringBuilder();
        if (bean != null) {
            for (Map.Entry<String, Field> e : fields.entrySet()) {
                Object v = getField(e.getValue(), bean);
                if (v == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(" AND ");
                }
                sb.append(e.getKey()).append("=?");
                // A Float goes through double so its text matches the stored REAL value: 0.1f
                // becomes 0.10000000149011612.
                args.add(String.valueOf(v instanceof Float ? ((Float) v).doubleValue() : v));
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private static String[] toArgs(ArrayList<String> args) {
        // null rather than an empty array when the clause has no placeholders.
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }

    private static Object getField(Field f, Object bean) {
        try {
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private M readRow(Cursor cursor) throws ReflectiveOperationException {
        // The bean needs a no-argument constructor, and fields without a value stay at their
        // defaults.
        M bean = beanClass.getDeclaredConstructor().newInstance();
        for (Map.Entry<String, Field> e : fields.entrySet()) {
            int idx = cursor.getColumnIndex(e.getKey());
            // A column that was not fetched or holds SQL NULL leaves the field untouched.
            if (idx < 0 || cursor.isNull(idx)) {
                continue;
            }
            Field f = e.getValue();
            Class<?> t = f.getType();
            if (t == String.class) {
                f.set(bean, cursor.getString(idx));
            } else if (t == Integer.class || t == int.class) {
                f.set(bean, cursor.getInt(idx));
            } else if (t == Long.class || t == long.class) {
                f.set(bean, cursor.getLong(idx));
            } else if (t == Float.class || t == float.class) {
                f.set(bean, cursor.getFloat(idx));
            } else {
                f.set(bean, cursor.getDouble(idx));
            }
        }
        return bean;
    }

    /**
     * Returns the new row id, or -1 if the row could not be added (e.g. its primary key is taken).
     */
    @Override
    public Long insert(M bean) {
        return getDb().insert(tableName, null, getValues(bean));
    }

    /**
     * Inserts the bean, first removing any row with the same primary key. Returns the row id or -1.
     */
    @Override
    public long replace(M bean) {
        return getDb().replace(tableName, null, getValues(bean));
    }

    /**
     * Deletes the rows matching the bean's non-null fields and returns how many went.
     */
    @Override
    public Integer delete(M bean) {
        ArrayList<String> args = new ArrayList<>();
        String where = getWhere(bean, args);
        // A null or all-null bean deletes every row in the table.
        return getDb().delete(tableName, where, toArgs(args));
    }

    /**
     * Sets the non-null fields of bean on the rows matching the non-null fields of where.
     */
    @Override
    public Integer update(M bean, M where) {
        ContentValues values = getValues(bean);
        // SQLiteDatabase.update refuses empty values, so 0 is returned without touching the
        // database.
        if (values.size() == 0) {
            return 0;
        }
        ArrayList<String> args = new ArrayList<>();
        String clause = getWhere(where, args);
        // An all-null where updates every row.
        return getDb().update(tableName, values, clause, toArgs(args));
    }

    @Override
    public List<M> query(M bean) {
        return query(bean, null, null, null);
    }

    @Override
    public List<M> query(M bean, String orderBy) {
        return query(bean, orderBy, null, null);
    }

    @Override
    public List<M> query(M bean, String orderBy, Integer startIndex, Integer limit) {
        ArrayList<String> args = new ArrayList<>();
        String where = getWhere(bean, args);
        return query(startIndex, limit, null, where, toArgs(args), null, null, orderBy);
    }

    /**
     * Plain SQLiteDatabase.query on this table; rows beyond the first startIndex are returned, at
     * most limit of them (either may be null). Columns not fetched stay null in the beans.
     */
    @Override
    public List<M> query(Integer startIndex, Integer limit, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        String limitClause = null;
        if (limit != null || startIndex != null) {
            // This is SQLite's "offset,count" form, where Long.MAX_VALUE stands for no limit.
            // startIndex 20 alone gives "20,9223372036854775807".
            limitClause = (startIndex != null ? startIndex + "," : "") + (limit != null ? limit : Long.MAX_VALUE);
        }
        ArrayList<M> list = new ArrayList<>();
        Cursor cursor = getDb().query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limitClause);
        try {
            while (cursor.moveToNext()) {
                list.add(readRow(cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(beanClass.getName() + " needs a no-arg constructor", e);
        } finally {
            // The cursor is closed in finally, so a failing bean constructor does not leave it
            // open.
            cursor.close();
        }
        return list;
    }
}
