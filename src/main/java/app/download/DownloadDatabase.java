/*
 * Stores download records in a SQLite table named dl inside the database file dldb, through a
 * process-wide singleton that init must create before getInstance is called. Every public
 * operation is synchronized on that instance, opens the database from the private helper, runs one
 * statement or query, and closes it in finally, so no connection is kept between calls. The three
 * read paths copy columns onto DownloadEntry fields with the same mapping. Failures are logged
 * when Logger is enabled and become a null result or a silent no-op instead of an exception. The
 * helper creates the schema at version 5 and upgrades older files by adding columns.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.Logger;

import java.util.ArrayList;

//下载列表
public class DownloadDatabase {
    /**
     * Set only by init; until then getInstance throws a RuntimeException.
     */
    private static DownloadDatabase instance;
    /**
     * Schema version handed to the helper. Raising it makes the helper call onUpgrade with the
     * version stored on the device, so every new column needs a matching ALTER step there as well
     * as in onCreate.
     */
    private final int version = 5;
    private DatabaseHelper helper;
    /**
     * Reassigned by each public method and closed in its finally block; only the synchronized
     * methods and init touch it, so one caller's connection is not closed by another.
     */
    private SQLiteDatabase db;

    private DownloadDatabase(Context context) {
        helper = new DatabaseHelper(context, "dldb", null, version);
    }

    /**
     * Only the first call does anything; later calls, with any context, are ignored. Opening a
     * writable database once and closing it makes onCreate or onUpgrade run now rather than inside
     * the first download query.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase(context);
            synchronized (instance) {
                instance.db = instance.helper.getWritableDatabase();
                instance.db.close();
                instance.db = null;
            }
        }
    }

    public static DownloadDatabase getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new RuntimeException("DB is not init");
        }
    }

    /**
     * Removes the row whose _ID equals id; an id with no row deletes nothing and raises no error.
     */
    public synchronized void delete(int id) {
        try {
            db = helper.getReadableDatabase();
            db.execSQL("DELETE FROM dl WHERE _ID=?", new Object[]{Integer.valueOf(id)});
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.error("delete error:" + e.toString(), e);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Returns unfinished downloads only (complete = 0), newest first; timestamp holds datetime()
     * text in the form YYYY-MM-DD HH:MM:SS, whose string order matches time order. An empty table
     * gives an empty list, while any failure gives null, so callers must handle both.
     */
    public synchronized ArrayList getDownloadList() {
        try {
            db = helper.getReadableDatabase();
            Cursor query = db.rawQuery("SELECT * FROM dl WHERE complete = 0 ORDER BY timestamp DESC", null);
            if (query != null) {
                ArrayList arrayList = new ArrayList();
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                query.moveToFirst();
                while (!query.isAfterLast()) {
                    DownloadEntry downloadEntry = new DownloadEntry();
                    // Columns land on fields with different names, such as type in queueIndex and
                    // path in remoteName; insert and findByIdent2 repeat this mapping, so a column
                    // change must be made in all three places.
                    downloadEntry.sequence = query.getInt(query.getColumnIndex("_ID"));
                    downloadEntry.queueIndex = query.getInt(query.getColumnIndex("type"));
                    downloadEntry.playlistIndex = query.getInt(query.getColumnIndex("category"));
                    downloadEntry.status = query.getInt(query.getColumnIndex("format"));
                    downloadEntry.extinfLine = query.getString(query.getColumnIndex("name"));
                    downloadEntry.remoteName = query.getString(query.getColumnIndex("path"));
                    downloadEntry.fileSize = query.getLong(query.getColumnIndex("length"));
                    downloadEntry.uriPath = query.getString(query.getColumnIndex("url"));
                    downloadEntry.programDate = query.getString(query.getColumnIndex("referer"));
                    downloadEntry.localPath = query.getString(query.getColumnIndex("ident"));
                    // Always false here, because the query admits only rows with complete = 0.
                    downloadEntry.isPreload = query.getInt(query.getColumnIndex("complete")) != 0;
                    downloadEntry.mediaSequence = query.getString(query.getColumnIndex("originurl"));
                    downloadEntry.retryCount = query.getInt(query.getColumnIndex("dl_state"));
                    downloadEntry.bitrate = query.getInt(query.getColumnIndex("threadtype"));
                    arrayList.add(downloadEntry);
                    query.moveToNext();
                }
                query.close();
                return arrayList;
            }
            return null;
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.error("get download list error:" + e.toString(), e);
            }
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * Adds a row with complete left at its default 0 and timestamp set by SQLite in local time,
     * then reads it back by ident, url and name to learn the _ID SQLite assigned. If several rows
     * share those three values, the entry is built from whichever row the query returns first.
     * Returns null when no row is found or anything throws.
     */
    public synchronized DownloadEntry insert(int type, int category, int format, String name, String url, String referer, long length, String path, String ident, String originUrl,int thread) {
        try {
            db = helper.getReadableDatabase();
            // Placeholder order differs from the parameter order: type, category, format, name,
            // url, length, path and ident bind first, timestamp is computed in SQL, then referer,
            // originUrl and thread fill the last three. dl_state is left unset.
            db.execSQL("INSERT INTO dl (type,category,format,name,url,length,path,ident,timestamp,referer,originurl,threadtype)VALUES(?,?,?,?,?,?,?,?,datetime('now','localtime'),?,?,?)", new Object[]{type, category, format, name, url, Long.valueOf(length), path, ident, referer,originUrl, thread});
            Cursor query = db.rawQuery("SELECT * FROM dl WHERE ident=? AND url=? AND name=?", new String[]{ident, url, name});
            if (query != null && query.moveToFirst()) {
                DownloadEntry downloadEntry = new DownloadEntry();
                downloadEntry.sequence = query.getInt(query.getColumnIndex("_ID"));
                downloadEntry.queueIndex = query.getInt(query.getColumnIndex("type"));
                downloadEntry.playlistIndex = query.getInt(query.getColumnIndex("category"));
                downloadEntry.status = query.getInt(query.getColumnIndex("format"));
                downloadEntry.extinfLine = query.getString(query.getColumnIndex("name"));
                downloadEntry.remoteName = query.getString(query.getColumnIndex("path"));
                downloadEntry.fileSize = query.getLong(query.getColumnIndex("length"));
                downloadEntry.uriPath = query.getString(query.getColumnIndex("url"));
                downloadEntry.programDate = query.getString(query.getColumnIndex("referer"));
                downloadEntry.localPath = query.getString(query.getColumnIndex("ident"));
                downloadEntry.isPreload = query.getInt(query.getColumnIndex("complete")) != 0;
                query.getColumnIndex("originurl");
                downloadEntry.mediaSequence = query.getString(query.getColumnIndex("originurl"));
                downloadEntry.bitrate =  query.getInt(query.getColumnIndex("threadtype"));
                downloadEntry.retryCount = 1002;
                query.close();
                return downloadEntry;
            }
            return null;
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.error("insert file error:" + e.toString(), e);
            }
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * Looks a download up by its ident column, the value that insert and markComplete store there.
     */
    public synchronized DownloadEntry findByIdent2(String ident2) {
        try {
            db = helper.getReadableDatabase();
            Cursor query = db.rawQuery("SELECT * FROM dl WHERE ident=?", new String[]{ident2});
            if (query != null) {
                DownloadEntry downloadEntry = null;
                // Only the first matching row is mapped; with no match the entry stays null and is
                // returned after the cursor is closed.
                if (query.moveToFirst()) {
                    downloadEntry = new DownloadEntry();
                    downloadEntry.sequence = query.getInt(query.getColumnIndex("_ID"));
                    downloadEntry.queueIndex = query.getInt(query.getColumnIndex("type"));
                    downloadEntry.playlistIndex = query.getInt(query.getColumnIndex("category"));
                    downloadEntry.status = query.getInt(query.getColumnIndex("format"));
                    downloadEntry.extinfLine = query.getString(query.getColumnIndex("name"));
                    downloadEntry.remoteName = query.getString(query.getColumnIndex("path"));
                    downloadEntry.fileSize = query.getLong(query.getColumnIndex("length"));
                    downloadEntry.uriPath = query.getString(query.getColumnIndex("url"));
                    downloadEntry.programDate = query.getString(query.getColumnIndex("referer"));
                    downloadEntry.localPath = query.getString(query.getColumnIndex("ident"));
                    downloadEntry.isPreload = query.getInt(query.getColumnIndex("complete")) != 0;
                    downloadEntry.mediaSequence = query.getString(query.getColumnIndex("originurl"));
                    downloadEntry.retryCount = query.getInt(query.getColumnIndex("dl_state"));
                    downloadEntry.bitrate = query.getInt(query.getColumnIndex("threadtype"));
                }
                query.close();
                return downloadEntry;
            }
            return null;
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.error("query file error:" + e.toString(), e);
            }
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * Setting complete = 1 removes the row from getDownloadList. The ident column is replaced with
     * the given value, so a later findByIdent2 must use the new one.
     */
    public synchronized void markComplete(int id, String ident) {
        try {
            db = helper.getReadableDatabase();
            db.execSQL("UPDATE dl SET complete=1,ident=? WHERE _ID=?", new Object[]{ident, Integer.valueOf(id)});
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.error("update download complete error:" + e.toString(), e);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Overwrites the stored length for the row; an id with no row changes nothing.
     */
    public synchronized void updateLength(int id, long length) {
        try {
            db = helper.getReadableDatabase();
            db.execSQL("UPDATE dl SET length=? WHERE _ID=?", new Object[]{Long.valueOf(length), Integer.valueOf(id)});
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.error("update download length error:" + e.toString(), e);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Stores state in the dl_state column, which getDownloadList and findByIdent2 read back into
     * retryCount.
     */
    public synchronized void updateState(int id, long state) {
        try {
            db = helper.getReadableDatabase();
            db.execSQL("UPDATE dl SET dl_state=? WHERE _ID=?", new Object[]{Long.valueOf(state), Integer.valueOf(id)});
        } catch (Exception e) {
            if (Logger.enabled) {
                Logger.error("Morgan update download length error:" + e.toString(), e);
            }
        } finally {
            db.close();
        }
    }


    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, dbName, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sQLiteDatabase) {
            // Runs only when the database file does not exist yet. It creates every column of the
            // current version at once, so a fresh install needs none of the onUpgrade steps; _ID
            // INTEGER PRIMARY KEY aliases the rowid, which is why insert can omit it.
            String TABLE_DOWNLOAD_LIST = "dl";
            Logger.info("Morgan onCreate");
            // complete defaults to 0 so new rows show up in getDownloadList until markComplete
            // sets it.
            sQLiteDatabase.execSQL(new StringBuffer().append("create table if not exists ").append(TABLE_DOWNLOAD_LIST).append(" (").append("_ID INTEGER PRIMARY KEY, ").append("type INTEGER, ").append("category INTEGER, ").append("format INTEGER, ").append("name TEXT, ").append("path TEXT, ").append("length INTEGER, ").append("url TEXT, ").append("ident TEXT, ").append("complete INTEGER DEFAULT 0, ").append("timestamp TEXT, ").append("referer TEXT, ").append("originurl TEXT, ").append("dl_state INTEGER,").append("threadtype INTEGER").append(")").toString());

        }

        @Override
        public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
            String TABLE_DOWNLOAD_LIST = "dl";
            // i is the version stored on the device and i2 the target. Example: upgrading from 2
            // to 5 skips the referer step (2 <= 1 is false) and adds originurl, dl_state and
            // threadtype, because 2 <= 2, 2 <= 3 and 2 <= 4 all hold.
            Logger.info("Morgan onUpgrade oldVersion = " + i);
            Logger.info("Morgan onUpgrade newVersion = " + i2);
            // Each older version lacks every column added after it.
            if (i <= 1) {
                sQLiteDatabase.execSQL("alter table " + TABLE_DOWNLOAD_LIST + " add column referer TEXT");
            }
            if (i <= 2) {
                sQLiteDatabase.execSQL("alter table " + TABLE_DOWNLOAD_LIST + " add column originurl TEXT");
            }
            if (i <= 3) {
                sQLiteDatabase.execSQL("alter table " + TABLE_DOWNLOAD_LIST + " add column dl_state INTEGER");
            }
            if (i <= 4) {
                sQLiteDatabase.execSQL("alter table " + TABLE_DOWNLOAD_LIST + " add column threadtype INTEGER");
            }
        }
    }

}
