/*
 * Owns the app's SQLite database "lion" at version 2 and shares one connection among callers. Init
 * must run first: it builds the open helper and opens, then closes, the database once so the
 * tables are created or upgraded up front. Afterwards ShareInstance hands out the singleton, and
 * execute runs a Caller against the connection. The connection is opened on first use and closed
 * when the last overlapping caller finishes, tracked by openCount under the instance lock.
 */
package com.dratenex.browser.affairs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DB {

    /**
     * Singleton set by Init; ShareInstance throws while it is null.
     */
    private static DB database;

    private CTMDbHelp helper;
    private SQLiteDatabase db;
    /**
     * Number of execute calls currently using db; the connection is closed only when this drops
     * back to 0.
     */
    private int openCount;

    private final int DB_VERSION = 2;

    private DB(Context context) {
        openCount = 0;
        helper = new CTMDbHelp(context, "lion", null, DB_VERSION);
    }

    /** Opens the database of the app that starts (once per process on a device). */
    public static void Init(Context context) {
        // Each call replaces the previous instance.
        database = new DB(context);
        synchronized (database) {
            // getWritableDatabase runs onCreate or onUpgrade as needed, so schema work happens
            // here rather than inside the first execute. The handle is then closed and cleared so
            // execute reopens it on demand.
            database.db = database.helper.getWritableDatabase();
            database.db.close();
            database.db = null;
        }
    }

    public static DB ShareInstance() {
        if (database == null) {
            throw new RuntimeException("DB is not init");
        }
        return database;
    }

    /**
     * Returns the Caller's result, or null when caller is null or onExecute throws, because the
     * exception is caught and dropped. Calls may nest or overlap across threads. Example: thread A
     * enters (count 1, opens db), B enters (count 2), A leaves (count 1, stays open), B leaves
     * (count 0, closed).
     */
    public <T> T execute(Caller<T> caller) {
        T t = null;
        if (caller == null) {
            return t;
        }
        try {
            synchronized (this) {
                ++openCount;
                if (db == null) {
                    db = helper.getWritableDatabase();
                }
            }
            // Runs outside the lock, so several callers can use db at once; openCount keeps it
            // from being closed under them.
            t = caller.onExecute(db);
        } catch (Exception e) {
        } finally {
            synchronized (this) {
                if (--openCount == 0) {
                    if (db != null && db.isOpen()) {
                        db.close();
                        db = null;
                    }
                }
            }
        }

        return t;
    }

    private class CTMDbHelp extends SQLiteOpenHelper {

        public CTMDbHelp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates six tables; the UNIQUE on favorite.url and favdir.name makes duplicate
            // inserts fail.
            StringBuffer sql = new StringBuffer();

            // 收藏
            sql.append("create table if not exists ").append("favorite").append(" (")
                    .append("_ID").append(" INTEGER PRIMARY KEY, ")
                    .append("dir").append(" INTEGER DEFAULT 0, ")
                    .append("title").append(" TEXT, ")
                    .append("url").append(" TEXT UNIQUE, ")
                    .append("thumb").append(" TEXT, ")
                    .append("sequence").append(" INTEGER")
                    .append(")");
            db.execSQL(sql.toString());

            StringBuffer sql2 = new StringBuffer();

            sql2.append("create table if not exists ").append("favdir").append(" (")
                    .append("_ID").append(" INTEGER PRIMARY KEY, ")
                    .append("name").append(" TEXT UNIQUE, ")
                    .append("sequence").append(" INTEGER")
                    .append(")");
            db.execSQL(sql2.toString());

            // 浏览记录
            sql = new StringBuffer();
            sql.append("create table if not exists ").append("history").append(" (")
                    .append("_ID").append(" INTEGER PRIMARY KEY, ")
                    .append("title").append(" TEXT, ")
                    .append("url").append(" TEXT, ")
                    .append("thumb").append(" TEXT, ")
                    .append("day").append(" INTEGER NOT NULL, ")
                    .append("timestamp").append(" TEXT")
                    .append(")");
            db.execSQL(sql.toString());

            // 快捷方式
            sql = new StringBuffer();
            sql.append("create table if not exists ").append("quick").append(" (")
                    .append("_ID").append(" INTEGER PRIMARY KEY, ")
                    .append("title").append(" TEXT, ")
                    .append("url").append(" TEXT, ")
                    .append("thumb").append(" TEXT, ")
                    .append("res_path").append(" TEXT, ")
                    .append("sequence").append(" INTEGER")
                    .append(")");
            db.execSQL(sql.toString());

            // 搜索
            sql = new StringBuffer();
            sql.append("create table if not exists ").append("search").append(" (")
                    .append("_ID").append(" INTEGER PRIMARY KEY, ")
                    .append("word").append(" TEXT, ")
                    .append("timestamp").append(" TEXT")
                    .append(")");
            db.execSQL(sql.toString());

            // 分享
            sql = new StringBuffer();
            sql.append("create table if not exists ").append("share").append(" (")
                    .append("_ID").append(" INTEGER PRIMARY KEY, ")
                    .append("key").append(" TEXT, ")
                    .append("url").append(" TEXT, ")
                    .append("type").append(" INTEGER NOT NULL")
                    .append(")");
            db.execSQL(sql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            StringBuffer sql = null;
            // With DB_VERSION 2 this condition always holds, so any upgrade only ensures the share
            // table exists and leaves the other tables as they were.
            if (newVersion >= 1) {
                sql = new StringBuffer();
                sql.append("create table if not exists ").append("share").append(" (")
                        .append("_ID").append(" INTEGER PRIMARY KEY, ")
                        .append("key").append(" TEXT, ")
                        .append("url").append(" TEXT, ")
                        .append("type").append(" INTEGER NOT NULL")
                        .append(")");
                db.execSQL(sql.toString());
            }
        }
    }

    /**
     * Work that execute runs with the open database; it should not keep db after returning, since
     * execute may close it then.
     */
    public interface Caller<T> {
        public T onExecute(SQLiteDatabase db) throws Exception;
    }
}
