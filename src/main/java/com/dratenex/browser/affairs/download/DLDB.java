package com.dratenex.browser.affairs.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import belderio.CL;

/**
 * The download table of DLManager, in its own file "download.db" of the server process. A row is
 * one DLEntity; a finished download keeps its row with complete = 1 and leaves the list.
 */
public class DLDB {
    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "dl";

    private static DLDB Self;

    private final Helper helper;

    private DLDB(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    /**
     * Opens the file once, so that the table is made at start.
     */
    public static synchronized void Init(Context context) {
        if (Self == null) {
            Self = new DLDB(context);
            Self.helper.getWritableDatabase();
        }
    }

    public static DLDB Share() {
        if (Self == null)
            throw new RuntimeException("DLDB is not init");
        return Self;
    }

    /**
     * The unfinished downloads, newest first; null on a database error.
     */
    public synchronized ArrayList<DLEntity> getDownloadList() {
        Cursor c = null;
        try {
            c = helper.getWritableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE complete=0 ORDER BY _id DESC", null);
            ArrayList<DLEntity> list = new ArrayList<>();
            while (c.moveToNext())
                list.add(read(c));
            return list;
        } catch (Exception e) {
            CL.CLOGE("DLDB.getDownloadList() error:" + e.toString(), e);
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Adds a download in the stopped state and returns it with its new id; null on a database error.
     */
    public synchronized DLEntity insertDownload(int type, int category, int format, String name, String url, String referer,
                                                long length, String path, String ident, String originUrl, int threadType) {
        DLEntity entity = new DLEntity();
        entity.type = type;
        entity.category = category;
        entity.format = format;
        entity.name = name;
        entity.url = url;
        entity.referer = referer;
        entity.length = length;
        entity.path = path;
        entity.ident = ident;
        entity.originUrl = originUrl;
        entity.threadType = threadType;
        entity.state = IDownloader.STATE_STOP;
        entity.date = System.currentTimeMillis();

        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("category", category);
        cv.put("format", format);
        cv.put("name", name);
        cv.put("url", url);
        cv.put("referer", referer);
        cv.put("length", length);
        cv.put("path", path);
        cv.put("ident", ident);
        cv.put("originurl", originUrl);
        cv.put("threadtype", threadType);
        cv.put("dl_state", entity.state);
        cv.put("complete", 0);
        cv.put("date", entity.date);
        try {
            long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, cv);
            entity.id = (int) id;
            return entity;
        } catch (Exception e) {
            CL.CLOGE("DLDB.insertDownload() error:" + e.toString(), e);
            return null;
        }
    }

    public synchronized void delete(int id) {
        exec("DELETE FROM " + TABLE + " WHERE _id=?", id);
    }

    public synchronized void updateDownloadState(int id, int state) {
        exec("UPDATE " + TABLE + " SET dl_state=? WHERE _id=?", state, id);
    }

    public synchronized void updateDownloadLength(int id, long length) {
        exec("UPDATE " + TABLE + " SET length=? WHERE _id=?", length, id);
    }

    /**
     * Marks the download finished under the ident of its final file; it leaves getDownloadList.
     */
    public synchronized void updateDownloadComplete(int id, String ident) {
        exec("UPDATE " + TABLE + " SET complete=1, dl_state=?, ident=? WHERE _id=?", IDownloader.STATE_COMPLETE, ident, id);
    }

    /**
     * The newest download with this ident, finished or not; null if there is none.
     */
    public synchronized DLEntity queryFile(String ident) {
        if (ident == null)
            return null;
        Cursor c = null;
        try {
            c = helper.getWritableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE ident=? ORDER BY _id DESC LIMIT 1", new String[]{ident});
            return c.moveToFirst() ? read(c) : null;
        } catch (Exception e) {
            CL.CLOGE("DLDB.queryFile() error:" + e.toString(), e);
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }

    private void exec(String sql, Object... args) {
        try {
            helper.getWritableDatabase().execSQL(sql, args);
        } catch (Exception e) {
            CL.CLOGE("DLDB exec error:" + e.toString(), e);
        }
    }

    private static DLEntity read(Cursor c) {
        DLEntity entity = new DLEntity();
        entity.id = c.getInt(c.getColumnIndexOrThrow("_id"));
        entity.type = c.getInt(c.getColumnIndexOrThrow("type"));
        entity.category = c.getInt(c.getColumnIndexOrThrow("category"));
        entity.format = c.getInt(c.getColumnIndexOrThrow("format"));
        entity.name = c.getString(c.getColumnIndexOrThrow("name"));
        entity.path = c.getString(c.getColumnIndexOrThrow("path"));
        entity.length = c.getLong(c.getColumnIndexOrThrow("length"));
        entity.url = c.getString(c.getColumnIndexOrThrow("url"));
        entity.referer = c.getString(c.getColumnIndexOrThrow("referer"));
        entity.ident = c.getString(c.getColumnIndexOrThrow("ident"));
        entity.originUrl = c.getString(c.getColumnIndexOrThrow("originurl"));
        entity.complete = c.getInt(c.getColumnIndexOrThrow("complete")) != 0;
        entity.state = c.getInt(c.getColumnIndexOrThrow("dl_state"));
        entity.threadType = c.getInt(c.getColumnIndexOrThrow("threadtype"));
        entity.date = c.getLong(c.getColumnIndexOrThrow("date"));
        return entity;
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, category INTEGER, "
                    + "format INTEGER, name TEXT, path TEXT, length INTEGER, url TEXT, referer TEXT, ident TEXT, originurl TEXT, "
                    + "complete INTEGER DEFAULT 0, dl_state INTEGER, threadtype INTEGER, date INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
