/*
 * Stores and queries the browser's SQLite data for browsing history, favorite folders and their
 * favorites, quick-start entries, search words and share links, using one static nested model
 * class per area. Each method wraps its SQL in a DB.Caller and passes it to
 * DB.ShareInstance().execute, which supplies the SQLiteDatabase to onExecute; the method returns
 * what execute gives back. Favorites point at folders through their dir column, which holds a
 * favdir _ID; folder counts, moves and cascading deletes all depend on that link. Ordered tables
 * keep a sequence column: inserts append at max plus one, pair swaps exchange two rows' values,
 * and reorder renumbers from 1. The insertAsync and getAllWordAsync methods run their work on a
 * new thread and post the outcome to the main looper; every other method calls execute directly.
 */
package com.dratenex.browser.affairs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dratenex.browser.entities.FavDir;
import com.dratenex.browser.entities.Favorite;
import com.dratenex.browser.entities.History;
import com.dratenex.browser.entities.QuickStartEntity;
import com.dratenex.browser.entities.SearchEntity;
import com.dratenex.browser.entities.SearchWordEntity;

import belderio.CL;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Has no fields, and none of its static nested models has fields either, so any instance of a
 * model behaves like any other and holds no cached rows between calls.
 */
public class DBModel {
    /**
     * Reads and writes the history table. Each row has an _ID, title, url, thumb, a day bucket
     * (local midnight in epoch milliseconds) and a timestamp text column that is set from
     * datetime('now','localtime').
     */
    public static class HistoryModel {

        /**
         * COUNT(*) produces one row even on an empty table, so a normal call returns the true
         * count. The 0 fallbacks cover only a null cursor or a cursor that cannot move to its
         * first row.
         */
        public int getCount() {
            // Unboxes the Integer from execute through intValue, so a null result from execute
            // would throw NullPointerException here rather than return 0.
            return ((Integer) DB.ShareInstance().execute(new DB.Caller<Integer>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Integer onExecute(SQLiteDatabase db) {
                    Cursor cursor = db.rawQuery("SELECT COUNT(*) as size FROM history", null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int result = cursor.getInt(cursor.getColumnIndex("size"));
                            cursor.close();
                            return Integer.valueOf(result);
                        }
                        return 0;
                    }
                    return 0;
                }
            })).intValue();
        }

        /**
         * Returns newest first. The timestamp text has the form YYYY-MM-DD HH:MM:SS, so sorting it
         * as text gives the same order as sorting by time.
         */
        public ArrayList<History> getAllHistory() {
            return DB.ShareInstance().execute(new DB.Caller<ArrayList<History>>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public ArrayList<History> onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT * FROM history ORDER BY timestamp DESC", null);
                    if (cursor != null) {
                        ArrayList<History> list = new ArrayList<>();
                        // On an empty table moveToFirst fails and isAfterLast is already true, so
                        // the loop is skipped and an empty list comes back, not null. Null is
                        // returned only when rawQuery gives no cursor.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            History item = new History();
                            item.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                            item.title = cursor.getString(cursor.getColumnIndex("title"));
                            item.url = cursor.getString(cursor.getColumnIndex("url"));
                            // The day value is the midnight bucket that insert writes. Each URL
                            // has at most one row per day, and this bucket is what separates them.
                            item.day = cursor.getLong(cursor.getColumnIndex("day"));
                            item.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                            list.add(item);
                            cursor.moveToNext();
                        }
                        cursor.close();
                        return list;
                    }
                    return null;
                }
            });
        }

        /**
         * All deletes run in one transaction, so either every listed row goes or none does. A null
         * list commits an empty transaction and returns true. An id that matches no row, or
         * appears twice, deletes nothing extra.
         */
        public Boolean delete(final ArrayList<Integer> ids) {
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    try {
                        db.beginTransaction();
                        if (ids != null) {
                            for (int i = 0; i < ids.size(); i++) {
                                Integer id = (Integer) ids.get(i);
                                db.execSQL("DELETE FROM history WHERE _ID=?", new Object[]{id});
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        // The finally block still ends the transaction. Because
                        // setTransactionSuccessful was never reached, every delete made before the
                        // exception is rolled back.
                        return false;
                    } finally {
                        db.endTransaction();
                    }
                    return true;
                }
            });
        }

        /**
         * An empty title or url makes the method return without touching the database and without
         * telling the caller. insertAsync still posts its callback in that case.
         */
        public void insert(final String title, final String url, final String thumb) {
            if (TextUtils.isEmpty(title)) {
                return;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            DB.ShareInstance().execute(new DB.Caller<Void>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Void onExecute(SQLiteDatabase db) throws Exception {
                    Calendar cal = Calendar.getInstance();
                    // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. This step keeps
                    // today's date and moves hour, minute and second to 0 in local time.
                    cal.set(cal.get(1), cal.get(2), cal.get(5), 0, 0, 0);
                    // set leaves MILLISECOND unchanged, so dividing and then multiplying by 1000
                    // strips it. For example, an instant ending in 731 ms becomes one ending in
                    // 000. Every call on the same local day therefore produces the same day
                    // string.
                    String day = String.valueOf((cal.getTimeInMillis() / 1000) * 1000);
                    Integer id = null;
                    // The day and url pair picks the single row for this URL today. A hit means
                    // the page was already visited today, so only its time is refreshed and no
                    // second row is added.
                    Cursor cursor = db.rawQuery("SELECT * FROM history WHERE day=? AND url=?", new String[]{day, url});
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            id = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_ID")));
                        }
                        cursor.close();
                    }
                    if (id == null) {
                        // A new row is created only for the first visit of a URL on a given day.
                        // Title and thumb are written only here, so later visits on the same day
                        // keep the title and thumb of the first visit.
                        db.execSQL("INSERT INTO history (title,url,thumb,day,timestamp)VALUES(?,?,?,?,datetime('now','localtime'))", new Object[]{title, url, thumb, day});
                    } else {
                        // A repeat visit moves only the timestamp. This lifts the existing row to
                        // the top of getAllHistory without changing its title, thumb or day.
                        db.execSQL("UPDATE history SET timestamp=datetime('now','localtime') WHERE _ID=?", new Object[]{id});
                    }
                    return null;
                }
            });
        }

        /**
         * 在后台线程保存历史记录，完成后（无论成功与否）在主线程执行回调。
         */
        public void insertAsync(final String title,
                                final String url,
                                final String thumb,
                                final Runnable uiCallbackOnMain) {
            // Each call starts its own thread. Nothing orders two overlapping calls, so their rows
            // and callbacks can finish in either order.
            new Thread(() -> {
                try {
                    insert(title, url, thumb);
                    if (uiCallbackOnMain != null) {
                        // The Handler is bound to the main looper, so the callback runs on the UI
                        // thread only after insert has returned.
                        new Handler(Looper.getMainLooper()).post(uiCallbackOnMain);
                    }
                } catch (Exception e) {
                    Log.e("DBModel", "insertAsync error", e);
                    // 即便保存失败，也执行回调
                    if (uiCallbackOnMain != null) {
                        new Handler(Looper.getMainLooper()).post(uiCallbackOnMain);
                    }
                }
            }).start();
        }

        /**
         * Deletes every history row in one statement and returns true once execSQL returns.
         */
        public Boolean clear() {
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    db.execSQL("DELETE FROM history");
                    return true;
                }
            });
        }

        /**
         * Returns true even when no row has this _ID, because execSQL does not report how many
         * rows it changed.
         */
        public Boolean delete(final int id) {
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    db.execSQL("DELETE FROM history WHERE _ID=?", new Object[]{Integer.valueOf(id)});
                    return true;
                }
            });
        }
    }

    /**
     * Manages the favdir table of folders, each with _ID, name and sequence. Favorites belong to a
     * folder when their dir column equals that folder's _ID.
     */
    public static class FavDirModel {

        /**
         * Swaps the sequence values of two folders. For example, if from is 3 and to is 5, the
         * from row is set to 5 and the to row to 3. Both updates share one transaction.
         */
        public boolean changeDequence(final FavDir from, final FavDir to) {
            // booleanValue unboxes the result for the primitive return, so a null from execute
            // would throw NullPointerException here.
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    try {
                        db.beginTransaction();
                        db.execSQL("UPDATE favdir SET sequence=? WHERE _ID=?", new Object[]{Integer.valueOf(to.sequence), Integer.valueOf(from.id)});
                        db.execSQL("UPDATE favdir SET sequence=? WHERE _ID=?", new Object[]{Integer.valueOf(from.sequence), Integer.valueOf(to.id)});
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        // On failure the finally block rolls back both updates. The Java objects
                        // keep their old sequence values, so they still match the database.
                        return false;
                    } finally {
                        db.endTransaction();
                    }
                    // The in-memory swap happens only after the commit. This lets a caller keep
                    // using the same two objects for later swaps without reloading them.
                    int sequence = from.sequence;
                    from.sequence = to.sequence;
                    to.sequence = sequence;
                    return true;
                }
            }).booleanValue();
        }

        /**
         * Works in two passes: first it loads every folder in sequence order, then it fills each
         * folder's count with a separate COUNT query. A list of N folders therefore costs N + 1
         * queries.
         */
        public ArrayList<FavDir> getAll() {
            return DB.ShareInstance().execute(new DB.Caller<ArrayList<FavDir>>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public ArrayList<FavDir> onExecute(SQLiteDatabase db) {
                    ArrayList<FavDir> result = new ArrayList<>();
                    Cursor cursor = db.rawQuery("SELECT * FROM favdir ORDER BY sequence", null);
                    // This cursor has no null check, unlike the count queries. An empty table
                    // still yields an empty list, because isAfterLast is true right after the
                    // failed moveToFirst.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        FavDir item = new FavDir();
                        item.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                        item.name = cursor.getString(cursor.getColumnIndex("name"));
                        item.sequence = cursor.getInt(cursor.getColumnIndex("sequence"));
                        result.add(item);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // Counts match favorites whose dir equals the folder _ID. This is the same
                    // number FavoriteModel.getFavoriteSizeByDir returns for that folder.
                    for (int i = 0; i < result.size(); i++) {
                        FavDir item2 = result.get(i);
                        Cursor cursor2 = db.rawQuery("SELECT COUNT(*) as size FROM favorite WHERE dir=?", new String[]{String.valueOf(item2.id)});
                        if (cursor2 != null && cursor2.moveToFirst()) {
                            item2.count = cursor2.getInt(cursor2.getColumnIndex("size"));
                            cursor2.close();
                        }
                    }
                    return result;
                }
            });
        }

        public int getCount() {
            return ((Integer) DB.ShareInstance().execute(new DB.Caller<Integer>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Integer onExecute(SQLiteDatabase db) {
                    Cursor cursor = db.rawQuery("SELECT COUNT(*) as size FROM favdir", null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int size = cursor.getInt(cursor.getColumnIndex("size"));
                            cursor.close();
                            return Integer.valueOf(size);
                        }
                        return 0;
                    }
                    return 0;
                }
            })).intValue();
        }

        /**
         * Adds a folder at the end of the sequence order and returns it with its database _ID
         * filled in. An empty name returns null with no query. This method does not check for an
         * existing folder with the same name; that check is isExists.
         */
        public FavDir insert(final String name) {
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            return (FavDir) DB.ShareInstance().execute(new DB.Caller<FavDir>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public FavDir onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT max(sequence) as ms FROM favdir", null);
                    int maxSequence = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        // Adds one to the largest sequence so the new folder sorts last. For
                        // example, if the highest is 4, the new folder gets 5.
                        maxSequence = cursor.getInt(cursor.getColumnIndex("ms")) + 1;
                        cursor.close();
                    }
                    db.execSQL("INSERT INTO favdir (name,sequence)VALUES(?,?)", new Object[]{name, Integer.valueOf(maxSequence)});
                    // The INSERT statement does not return the new _ID, so the row is read back by
                    // its name and the sequence just assigned. If that lookup finds nothing, the
                    // row stays inserted but null is returned.
                    Cursor cursor2 = db.rawQuery("SELECT * FROM favdir WHERE name=? AND sequence=?", new String[]{name, String.valueOf(maxSequence)});
                    if (cursor2 != null && cursor2.moveToFirst()) {
                        FavDir dir = new FavDir();
                        dir.id = cursor2.getInt(cursor2.getColumnIndex("_ID"));
                        dir.name = cursor2.getString(cursor2.getColumnIndex("name"));
                        dir.sequence = cursor2.getInt(cursor2.getColumnIndex("sequence"));
                        cursor2.close();
                        return dir;
                    }
                    return null;
                }
            });
        }

        /**
         * Throws RuntimeException for a null or empty name instead of returning false, so callers
         * must check the name before calling.
         */
        public boolean isExists(final String name) {
            if (TextUtils.isEmpty(name)) {
                throw new RuntimeException("params is null");
            }
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    // Name matching uses SQL =, so it is exact and case-sensitive, unlike the LIKE
                    // searches in SearchModel.
                    Cursor cursor = db.rawQuery("SELECT COUNT(*) as size FROM favdir WHERE name=?", new String[]{String.valueOf(name)});
                    int ss = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        ss = cursor.getInt(cursor.getColumnIndex("size"));
                        cursor.close();
                    }
                    return Boolean.valueOf(ss > 0);
                }
            }).booleanValue();
        }

        /**
         * Moves one favorite to the end of the target folder's order and returns its new sequence.
         * For example, if the folder's highest sequence is 6, the favorite is set to dir dirID
         * with sequence 7, and 7 is returned. It returns null if any step throws. There is no
         * transaction around the read and the update.
         */
        public Integer singleFavoriteMoveToDir(final int favID, final int dirID) {
            return (Integer) DB.ShareInstance().execute(new DB.Caller<Integer>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Integer onExecute(SQLiteDatabase db) throws Exception {
                    try {
                        Cursor cursor = db.rawQuery("SELECT max(sequence) as ms FROM favorite WHERE dir=?", new String[]{String.valueOf(dirID)});
                        int maxSequence = 0;
                        if (cursor != null && cursor.moveToFirst()) {
                            maxSequence = cursor.getInt(cursor.getColumnIndex("ms")) + 1;
                            cursor.close();
                        }
                        db.execSQL("UPDATE favorite SET dir=?,sequence=? WHERE _ID=?", new Object[]{Integer.valueOf(dirID), Integer.valueOf(maxSequence), Integer.valueOf(favID)});
                        return Integer.valueOf(maxSequence);
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
        }

        /**
         * Appends several favorites to the target folder in list order and returns the first
         * sequence given out, or null if anything fails. All updates share one transaction, so a
         * failure part way moves none of them.
         */
        public Integer favoriteMoveToDir(final ArrayList<Integer> ids, final int dirID) {
            return (Integer) DB.ShareInstance().execute(new DB.Caller<Integer>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Integer onExecute(SQLiteDatabase db) throws Exception {
                    try {
                        db.beginTransaction();
                        Cursor cursor = db.rawQuery("SELECT max(sequence) as ms FROM favorite WHERE dir=?", new String[]{String.valueOf(dirID)});
                        int sequence = 0;
                        if (cursor != null && cursor.moveToFirst()) {
                            sequence = cursor.getInt(cursor.getColumnIndex("ms")) + 1;
                            cursor.close();
                        }
                        for (int i = 0; i < ids.size(); i++) {
                            Integer id = (Integer) ids.get(i);
                            // Sequences run on from the folder's old maximum. For example, with a
                            // maximum of 7 and ids [12, 4, 9], favorite 12 gets 8, favorite 4 gets
                            // 9 and favorite 9 gets 10.
                            db.execSQL("UPDATE favorite SET dir=?,sequence=? WHERE _ID=?", new Object[]{Integer.valueOf(dirID), Integer.valueOf(sequence + i), id});
                        }
                        db.setTransactionSuccessful();
                        // The return value is computed first, then the finally block ends the
                        // transaction. Since it was marked successful just before, the transaction
                        // commits.
                        return sequence;
                    } catch (Exception e) {
                        // A null ids list also ends up here, through the NullPointerException from
                        // ids.size(). The transaction is rolled back and the caller gets null.
                        return null;
                    } finally {
                        db.endTransaction();
                    }
                }
            });
        }

        /**
         * Changes only the folder's name. Its sequence and favorites are left as they are. A null
         * folder returns false with no query.
         */
        public Boolean update(final FavDir fd) {
            if (fd == null) {
                return false;
            }
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    db.execSQL("UPDATE favdir SET name=? WHERE _ID=?", new Object[]{fd.name, Integer.valueOf(fd.id)});
                    return true;
                }
            });
        }

        /**
         * Deletes the folder and every favorite whose dir equals its _ID in one transaction. The
         * caller gets true only when both deletes committed.
         */
        public Boolean deleteWithFavorite(final int dirID) {
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    try {
                        db.beginTransaction();
                        db.execSQL("DELETE FROM favdir WHERE _ID=?", new Object[]{Integer.valueOf(dirID)});
                        db.execSQL("DELETE FROM favorite WHERE dir=?", new Object[]{Integer.valueOf(dirID)});
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        return false;
                    } finally {
                        db.endTransaction();
                    }
                    return true;
                }
            });
        }

        /**
         * Deletes the listed folder ids and the listed favorite ids in one transaction. Favorites
         * are matched by their own _ID, not by dir, so favorites inside a deleted folder stay
         * unless their ids are in the favorites list. Either list may be null and is then skipped.
         */
        public Boolean deleteWithFavorite(final ArrayList<Integer> dirs, final ArrayList<Integer> favorites) {
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    try {
                        db.beginTransaction();
                        if (dirs != null) {
                            for (int i = 0; i < dirs.size(); i++) {
                                Integer id = (Integer) dirs.get(i);
                                db.execSQL("DELETE FROM favdir WHERE _ID=?", new Object[]{id});
                            }
                        }
                        if (favorites != null) {
                            for (int i2 = 0; i2 < favorites.size(); i2++) {
                                Integer id2 = (Integer) favorites.get(i2);
                                db.execSQL("DELETE FROM favorite WHERE _ID=?", new Object[]{id2});
                            }
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        return false;
                    } finally {
                        db.endTransaction();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Manages the favorite table. Each row has _ID, dir, title, url, thumb and sequence, and the
     * sequence column is exposed as the index field of Favorite.
     */
    public static class FavoriteModel {

        /**
         * Returns the number of favorites whose dir equals the given value. COUNT gives 0 for a
         * folder with no favorites, so an empty folder returns 0, not null.
         */
        public Integer getFavoriteSizeByDir(final int dir) {
            return (Integer) DB.ShareInstance().execute(new DB.Caller<Integer>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Integer onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT COUNT(*) as size FROM favorite WHERE dir=?", new String[]{String.valueOf(dir)});
                    int size = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        size = cursor.getInt(cursor.getColumnIndex("size"));
                        cursor.close();
                    }
                    return Integer.valueOf(size);
                }
            });
        }

        /**
         * Returns the folder's favorites in ascending sequence order. An unknown dir gives an
         * empty list.
         */
        public ArrayList<Favorite> getFavsByDir(final int dir) {
            return DB.ShareInstance().execute(new DB.Caller<ArrayList<Favorite>>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public ArrayList<Favorite> onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT * FROM favorite WHERE dir=? ORDER BY sequence", new String[]{String.valueOf(dir)});
                    ArrayList<Favorite> result = new ArrayList<>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        Favorite item = new Favorite();
                        item.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                        item.dir = cursor.getInt(cursor.getColumnIndex("dir"));
                        item.title = cursor.getString(cursor.getColumnIndex("title"));
                        item.url = cursor.getString(cursor.getColumnIndex("url"));
                        item.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                        // The sequence column is read into Favorite.index. changeDequence swaps
                        // this field, so it must come from the database and not from the item's
                        // position in the list.
                        item.index = cursor.getInt(cursor.getColumnIndex("sequence"));
                        result.add(item);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    return result;
                }
            });
        }

        /**
         * Unlike the insert paths, this takes the maximum across all folders and does not add 1.
         * The 0 fallback applies only when no first row is available.
         */
        public Integer getMaxOrderIndex() {
            return (Integer) DB.ShareInstance().execute(new DB.Caller<Integer>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Integer onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT max(sequence) as ms FROM favorite", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int maxSequence = cursor.getInt(cursor.getColumnIndex("ms"));
                        cursor.close();
                        return Integer.valueOf(maxSequence);
                    }
                    return 0;
                }
            });
        }

        /**
         * Swaps the sequence values of two favorites inside one transaction, and swaps their index
         * fields in memory only after the commit. It follows the same rule as
         * FavDirModel.changeDequence.
         */
        public boolean changeDequence(final Favorite from, final Favorite to) {
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    try {
                        db.beginTransaction();
                        db.execSQL("UPDATE favorite SET sequence=? WHERE _ID=?", new Object[]{Integer.valueOf(to.index), Integer.valueOf(from.id)});
                        db.execSQL("UPDATE favorite SET sequence=? WHERE _ID=?", new Object[]{Integer.valueOf(from.index), Integer.valueOf(to.id)});
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        return false;
                    } finally {
                        db.endTransaction();
                    }
                    int sequence = from.index;
                    from.index = to.index;
                    to.index = sequence;
                    return true;
                }
            }).booleanValue();
        }

        /**
         * Appends a favorite at the end of one folder. For example, if that folder's highest
         * sequence is 2, the new row gets 3. An empty title or url returns null with no query.
         */
        public Favorite insert(final int dir, final String title, final String url, final String thumb) {
            if (TextUtils.isEmpty(title)) {
                return null;
            }
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            return (Favorite) DB.ShareInstance().execute(new DB.Caller<Favorite>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Favorite onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT max(sequence) as ms FROM favorite WHERE dir=?", new String[]{String.valueOf(dir)});
                    int maxSequence = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        maxSequence = cursor.getInt(cursor.getColumnIndex("ms")) + 1;
                        cursor.close();
                    }
                    db.execSQL("INSERT INTO favorite (dir,title,url,thumb,sequence)VALUES(?,?,?,?,?)", new Object[]{Integer.valueOf(dir), title, url, thumb, Integer.valueOf(maxSequence)});
                    // The new _ID is not returned by INSERT, so the row is read back by dir and
                    // url. If the folder already held that url, the first row the query returns is
                    // used, which may be the older one.
                    Cursor cursor2 = db.rawQuery("SELECT * FROM favorite WHERE dir=? AND url=?", new String[]{String.valueOf(dir), url});
                    if (cursor2 != null && cursor2.moveToFirst()) {
                        Favorite item = new Favorite();
                        item.id = cursor2.getInt(cursor2.getColumnIndex("_ID"));
                        item.dir = cursor2.getInt(cursor2.getColumnIndex("dir"));
                        item.title = cursor2.getString(cursor2.getColumnIndex("title"));
                        item.url = cursor2.getString(cursor2.getColumnIndex("url"));
                        item.thumb = cursor2.getString(cursor2.getColumnIndex("thumb"));
                        item.index = cursor2.getInt(cursor2.getColumnIndex("sequence"));
                        cursor2.close();
                        return item;
                    }
                    return null;
                }
            });
        }

        /**
         * Checks every folder, not just one. An empty url throws RuntimeException rather than
         * returning false.
         */
        public Boolean isExists(final String url) {
            if (TextUtils.isEmpty(url)) {
                throw new RuntimeException("params is null");
            }
            return (Boolean) DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT COUNT(*) as size FROM favorite WHERE url=?", new String[]{url});
                    int ss = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        ss = cursor.getInt(cursor.getColumnIndex("size"));
                        cursor.close();
                    }
                    return Boolean.valueOf(ss > 0);
                }
            });
        }

        /**
         * Returns the _ID of a favorite with this exact url, from any folder. It returns -1 for an
         * empty url or when nothing matches. If several rows share the url, the first one the
         * query returns is used.
         */
        public int getExistsID(final String url) {
            if (TextUtils.isEmpty(url)) {
                return -1;
            }
            return ((Integer) DB.ShareInstance().execute(new DB.Caller<Integer>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Integer onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT _ID FROM favorite WHERE url=?", new String[]{url});
                    int ss = -1;
                    if (cursor != null && cursor.moveToFirst()) {
                        ss = cursor.getInt(cursor.getColumnIndex("_ID"));
                        cursor.close();
                    }
                    return Integer.valueOf(ss);
                }
            })).intValue();
        }

        /**
         * Renumbers sequences to start at 1 with no gaps, keeping the current order. It does this
         * first for folders and then for the favorites inside each folder. There is no
         * transaction, so a failure part way leaves the earlier renumbering in place.
         */
        public Boolean reorder() {
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    ArrayList<Integer> dirids = new ArrayList<>();
                    Cursor cursor = db.rawQuery("SELECT _ID FROM favdir ORDER BY sequence", null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int d = cursor.getInt(cursor.getColumnIndex("_ID"));
                        dirids.add(Integer.valueOf(d));
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // Folders get 1, 2, 3 and so on, in the order they already had. For example,
                    // sequences 3, 7 and 20 become 1, 2 and 3.
                    for (int i = 0; i < dirids.size(); i++) {
                        db.execSQL("UPDATE favdir SET sequence=? WHERE _ID=?", new Object[]{Integer.valueOf(i + 1), dirids.get(i)});
                    }
                    // Puts 0 at the front of the folder list, so favorites whose dir is 0 are
                    // renumbered too, even though no favdir row has that _ID.
                    dirids.add(0, 0);
                    for (int j = 0; j < dirids.size(); j++) {
                        ArrayList<Integer> ids = new ArrayList<>();
                        Cursor cursor2 = db.rawQuery("SELECT _ID FROM favorite WHERE dir=? ORDER BY sequence", new String[]{String.valueOf(dirids.get(j))});
                        cursor2.moveToFirst();
                        while (!cursor2.isAfterLast()) {
                            int id = cursor2.getInt(cursor.getColumnIndex("_ID"));
                            ids.add(Integer.valueOf(id));
                            cursor2.moveToNext();
                        }
                        cursor2.close();
                        // Each folder's favorites are numbered from 1 again. Sequence numbers are
                        // therefore unique only within a folder, not across the whole table.
                        for (int k = 0; k < ids.size(); k++) {
                            db.execSQL("UPDATE favorite SET sequence=? WHERE _ID=?", new Object[]{Integer.valueOf(k + 1), ids.get(k)});
                        }
                    }
                    return true;
                }
            });
        }

        /**
         * Writes title, url and thumb only. The dir and sequence columns are untouched, so moving
         * a favorite needs the move methods. A null argument returns false.
         */
        public Boolean update(final Favorite fa) {
            if (fa == null) {
                return false;
            }
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    db.execSQL("UPDATE favorite SET title=?,url=?,thumb=? WHERE _ID=?", new Object[]{fa.title, fa.url, fa.thumb, Integer.valueOf(fa.id)});
                    return true;
                }
            });
        }

        /**
         * Returns true whether or not a row had this _ID.
         */
        public Boolean delete(final int id) {
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    db.execSQL("DELETE FROM favorite WHERE _ID=?", new Object[]{Integer.valueOf(id)});
                    return true;
                }
            });
        }
    }

    /**
     * Manages the quick table of quick-start entries. Each row has _ID, title, url, thumb,
     * res_path and sequence. QuickStartEntity carries sequence twice, as index (the stored value)
     * and movedIndex (the value a caller wants stored).
     */
    public static class QuickModel {

        /**
         * Swaps the sequence of two entries in one transaction, and swaps their index fields in
         * memory only after the commit, as the folder and favorite swaps do. movedIndex is not
         * updated here.
         */
        public boolean changeDequence(final QuickStartEntity from, final QuickStartEntity to) {
            return ((Boolean) DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    try {
                        db.beginTransaction();
                        db.execSQL("UPDATE quick SET sequence=? WHERE _ID=?", new Object[]{Integer.valueOf(to.index), Integer.valueOf(from.id)});
                        db.execSQL("UPDATE quick SET sequence=? WHERE _ID=?", new Object[]{Integer.valueOf(from.index), Integer.valueOf(to.id)});
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        return false;
                    } finally {
                        db.endTransaction();
                    }
                    int sequence = from.index;
                    from.index = to.index;
                    to.index = sequence;
                    return true;
                }
            })).booleanValue();
        }

        /**
         * Writes only the items whose movedIndex differs from index, then syncs index so a
         * second call with the same list writes nothing. getQuicks fills both fields equally, so
         * callers change only movedIndex. There is no transaction; a failure part way leaves
         * earlier rows updated.
         */
        public void changeDequence(final ArrayList<QuickStartEntity> items) {
            DB.ShareInstance().execute(new DB.Caller<Void>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Void onExecute(SQLiteDatabase db) throws Exception {
                    for (int i = 0; i < items.size(); i++) {
                        QuickStartEntity item = (QuickStartEntity) items.get(i);
                        if (item.index != item.movedIndex) {
                            db.execSQL("UPDATE quick SET sequence=? WHERE _ID=?", new Object[]{Integer.valueOf(item.movedIndex), Integer.valueOf(item.id)});
                            item.index = item.movedIndex;
                        }
                    }
                    return null;
                }
            });
        }

        /**
         * Appends an entry at max sequence plus one and returns it with index and movedIndex
         * equal. An empty title or url returns null with no query.
         */
        public QuickStartEntity insert(final String title, final String url, final String thumb) {
            if (TextUtils.isEmpty(title)) {
                return null;
            }
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            return (QuickStartEntity) DB.ShareInstance().execute(new DB.Caller<QuickStartEntity>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public QuickStartEntity onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT max(sequence) as ms FROM quick", null);
                    int maxSequence = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        maxSequence = cursor.getInt(cursor.getColumnIndex("ms")) + 1;
                        cursor.close();
                    }
                    db.execSQL("INSERT INTO quick (title,url,thumb,sequence)VALUES(?,?,?,?)", new Object[]{title, url, thumb, Integer.valueOf(maxSequence)});
                    // The row is read back by url alone. If the url was already in the table, the
                    // first row the query returns is used, which may not be the one just inserted.
                    Cursor cursor2 = db.rawQuery("SELECT * FROM quick WHERE url=?", new String[]{url});
                    if (cursor2 != null && cursor2.moveToFirst()) {
                        QuickStartEntity item = new QuickStartEntity();
                        item.id = cursor2.getInt(cursor2.getColumnIndex("_ID"));
                        item.title = cursor2.getString(cursor2.getColumnIndex("title"));
                        item.url = cursor2.getString(cursor2.getColumnIndex("url"));
                        // res_path is not set by the INSERT above, so this field gets whatever
                        // that column already holds for the row that was found.
                        item.resPaht = cursor2.getString(cursor2.getColumnIndex("res_path"));
                        item.thumb = cursor2.getString(cursor2.getColumnIndex("thumb"));
                        item.index = cursor2.getInt(cursor2.getColumnIndex("sequence"));
                        item.movedIndex = item.index;
                        cursor2.close();
                        return item;
                    }
                    return null;
                }
            });
        }

        /**
         * Both index and movedIndex start equal, so changeDequence(list) writes only the items
         * the caller changed.
         */
        public ArrayList<QuickStartEntity> getQuicks() {
            // Returns the entries in ascending sequence order. An empty table gives an empty list.
            return (ArrayList) DB.ShareInstance().execute(new DB.Caller<ArrayList<QuickStartEntity>>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public ArrayList<QuickStartEntity> onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT * FROM quick ORDER BY sequence", null);
                    ArrayList<QuickStartEntity> items = new ArrayList<>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        QuickStartEntity item = new QuickStartEntity();
                        item.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                        item.title = cursor.getString(cursor.getColumnIndex("title"));
                        item.url = cursor.getString(cursor.getColumnIndex("url"));
                        item.resPaht = cursor.getString(cursor.getColumnIndex("res_path"));
                        item.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                        item.movedIndex = cursor.getInt(cursor.getColumnIndex("sequence"));
                        item.index = item.movedIndex;
                        items.add(item);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    return items;
                }
            });
        }

        /**
         * Matches url exactly. An empty url throws RuntimeException rather than returning false.
         */
        public boolean isExists(final String url) {
            if (TextUtils.isEmpty(url)) {
                throw new RuntimeException("params is null");
            }
            return ((Boolean) DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT COUNT(*) as size FROM quick WHERE url=?", new String[]{url});
                    int ss = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        ss = cursor.getInt(cursor.getColumnIndex("size"));
                        cursor.close();
                    }
                    return Boolean.valueOf(ss > 0);
                }
            })).booleanValue();
        }

        /**
         * Writes title, url and thumb only. sequence and res_path are left as they are. A null
         * entity returns false with no query.
         */
        public Boolean update(final QuickStartEntity fa) {
            if (fa == null) {
                return false;
            }
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    db.execSQL("UPDATE quick SET title=?,url=?,thumb=? WHERE _ID=?", new Object[]{fa.title, fa.url, fa.thumb, Integer.valueOf(fa.id)});
                    return true;
                }
            });
        }

        public Boolean delete(final int id) {
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    db.execSQL("DELETE FROM quick WHERE _ID=?", new Object[]{Integer.valueOf(id)});
                    return true;
                }
            });
        }
    }

    /**
     * Stores past search words in the search table and builds combined suggestions from search
     * words, quick entries, favorites and history.
     */
    public static class SearchModel {

        /**
         * Receives the two-element array described on getAllWord. The failure path of
         * getAllWordAsync also delivers that shape, so an implementation can read both elements
         * without checking for null.
         */
        public interface SearchCallback {
            void onResult(Object[] result);
        }

        /**
         * Deletes one stored search word by _ID and returns true whether or not the row existed.
         */
        public Boolean delete(final int id) {
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    db.execSQL("DELETE FROM search WHERE _ID=?", new Object[]{Integer.valueOf(id)});
                    return true;
                }
            });
        }

        /**
         * Returns the number of stored search words. COUNT gives a single row, so the 0 fallback
         * applies only when no first row is available.
         */
        public Integer getCount() {
            return DB.ShareInstance().execute(new DB.Caller<Integer>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Integer onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT COUNT(*) as size FROM search", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int size = cursor.getInt(cursor.getColumnIndex("size"));
                        cursor.close();
                        return Integer.valueOf(size);
                    }
                    return 0;
                }
            });
        }

        /**
         * Each call starts a new thread. Nothing cancels an earlier call or orders the results, so
         * a slow query for an old keyword can deliver its callback after the one for a newer
         * keyword.
         */
        public void getAllWordAsync(final String keyword, final SearchCallback callback) {
            new Thread(() -> {
                try {
                    long startTime = System.currentTimeMillis();
                    Object[] result = getAllWord(keyword);
                    long elapsed = System.currentTimeMillis() - startTime;

                    // The elapsed time covers only the getAllWord call. A query that takes longer
                    // than 200 ms is logged through CL.CLOGE but still delivered as normal.
                    if (elapsed > 200) {
                        CL.CLOGE("⚠️ 搜索查询耗时过长: " + elapsed + "ms，可能导致ANR", null);
                    }

                    // 在主线程回调
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // The null check runs on the main thread, so a null callback lets the
                        // query run and then drops its result.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    });
                } catch (Exception e) {
                    CL.CLOGE("⚠️ 搜索查询失败: " + e.getMessage(), e);
                    // 查询失败时返回空结果
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null) {
                            // The empty fallback keeps the same element order as getAllWord:
                            // search words first, sites second.
                            callback.onResult(new Object[]{new ArrayList<SearchWordEntity>(), new ArrayList<SearchEntity>()});
                        }
                    });
                }
            }).start();
        }

        /**
         * Returns a two-element array. Index 0 is ArrayList<SearchWordEntity>, the past search
         * words. Index 1 is ArrayList<SearchEntity>, the matching sites. A blank query,
         * including whitespace only, lists all words and the 100 latest history rows.
         */
        public Object[] getAllWord(final String q) {
            return (Object[]) DB.ShareInstance().execute(new DB.Caller<Object[]>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Object[] onExecute(SQLiteDatabase db) throws Exception {
                    ArrayList<SearchWordEntity> words = new ArrayList<>();
                    // A null, empty or whitespace-only query lists every stored word, newest
                    // first. Any other query is used as typed, without trimming.
                    if (TextUtils.isEmpty(q) || q.trim().equals("")) {
                        Cursor cursor = db.rawQuery("SELECT * FROM search ORDER BY timestamp DESC", null);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            SearchWordEntity item = new SearchWordEntity();
                            item.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                            item.word = cursor.getString(cursor.getColumnIndex("word"));
                            words.add(item);
                            cursor.moveToNext();
                        }
                        cursor.close();
                    } else {
                        // The query is wrapped in % on both sides, so it matches anywhere in the
                        // word. Any % or _ that the user typed also acts as a LIKE wildcard.
                        Cursor cursor2 = db.rawQuery("SELECT * FROM search WHERE word LIKE ? ORDER BY timestamp DESC", new String[]{"%" + q + "%"});
                        cursor2.moveToFirst();
                        while (!cursor2.isAfterLast()) {
                            SearchWordEntity item2 = new SearchWordEntity();
                            item2.id = cursor2.getInt(cursor2.getColumnIndex("_ID"));
                            item2.word = cursor2.getString(cursor2.getColumnIndex("word"));
                            words.add(item2);
                            cursor2.moveToNext();
                        }
                        cursor2.close();
                    }
                    ArrayList<SearchEntity> sWebs = new ArrayList<>();
                    if (TextUtils.isEmpty(q) || q.trim().equals("")) {
                        // 无搜索词时，只返回最近的100条历史记录
                        Cursor cursor3 = db.rawQuery("SELECT * FROM history ORDER BY timestamp DESC LIMIT 100", null);
                        cursor3.moveToFirst();
                        while (!cursor3.isAfterLast()) {
                            SearchEntity item3 = new SearchEntity();
                            item3.id = cursor3.getInt(cursor3.getColumnIndex("_ID"));
                            item3.title = cursor3.getString(cursor3.getColumnIndex("title"));
                            item3.url = cursor3.getString(cursor3.getColumnIndex("url"));
                            item3.thumb = cursor3.getString(cursor3.getColumnIndex("thumb"));
                            sWebs.add(item3);
                            cursor3.moveToNext();
                        }
                        cursor3.close();
                    } else {
                        // Results are appended in a fixed order: quick entries by sequence, then
                        // favorites by sequence, then up to 500 history rows newest first. The
                        // same URL can appear once from each source.
                        Cursor cursor4 = db.rawQuery("SELECT * FROM quick WHERE title like ? OR url like ? ORDER BY sequence", new String[]{"%" + q + "%", "%" + q + "%"});
                        cursor4.moveToFirst();
                        while (!cursor4.isAfterLast()) {
                            SearchEntity item4 = new SearchEntity();
                            item4.id = cursor4.getInt(cursor4.getColumnIndex("_ID"));
                            item4.title = cursor4.getString(cursor4.getColumnIndex("title"));
                            item4.url = cursor4.getString(cursor4.getColumnIndex("url"));
                            item4.thumb = cursor4.getString(cursor4.getColumnIndex("thumb"));
                            sWebs.add(item4);
                            cursor4.moveToNext();
                        }
                        cursor4.close();
                        // SearchEntity ids from quick, favorite and history share one list, so an
                        // id alone does not show which table a result came from.
                        Cursor cursor5 = db.rawQuery("SELECT * FROM favorite WHERE title like ? OR url like ? ORDER BY sequence", new String[]{"%" + q + "%", "%" + q + "%"});
                        cursor5.moveToFirst();
                        while (!cursor5.isAfterLast()) {
                            SearchEntity item5 = new SearchEntity();
                            item5.id = cursor5.getInt(cursor5.getColumnIndex("_ID"));
                            item5.title = cursor5.getString(cursor5.getColumnIndex("title"));
                            item5.url = cursor5.getString(cursor5.getColumnIndex("url"));
                            item5.thumb = cursor5.getString(cursor5.getColumnIndex("thumb"));
                            sWebs.add(item5);
                            cursor5.moveToNext();
                        }
                        cursor5.close();
                        // 历史记录的搜索结果最多取500条
                        Cursor cursor6 = db.rawQuery("SELECT * FROM history WHERE title like ? OR url like ? ORDER BY timestamp DESC LIMIT 500", new String[]{"%" + q + "%", "%" + q + "%"});
                        cursor6.moveToFirst();
                        while (!cursor6.isAfterLast()) {
                            SearchEntity item6 = new SearchEntity();
                            item6.id = cursor6.getInt(cursor6.getColumnIndex("_ID"));
                            item6.title = cursor6.getString(cursor6.getColumnIndex("title"));
                            item6.url = cursor6.getString(cursor6.getColumnIndex("url"));
                            item6.thumb = cursor6.getString(cursor6.getColumnIndex("thumb"));
                            sWebs.add(item6);
                            cursor6.moveToNext();
                        }
                        cursor6.close();
                    }
                    // Element 0 holds the words and element 1 the sites. Both callbacks in
                    // getAllWordAsync depend on this order.
                    return new Object[]{words, sWebs};
                }
            });
        }

        /**
         * Keeps one entry per word. Searching an existing word only moves its timestamp, so it
         * rises to the top of the blank-query list. An empty word is ignored.
         */
        public void insert(final String word) {
            if (TextUtils.isEmpty(word)) {
                return;
            }
            DB.ShareInstance().execute(new DB.Caller<Void>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Void onExecute(SQLiteDatabase db) throws Exception {
                    Cursor cursor = db.rawQuery("SELECT COUNT(*) as size FROM search WHERE word=?", new String[]{word});
                    int seachID = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        // Despite the variable name, this holds the number of rows with this word,
                        // not an _ID. Any value above 0 selects the update branch.
                        seachID = cursor.getInt(cursor.getColumnIndex("size"));
                        cursor.close();
                    }
                    if (seachID > 0) {
                        // Updates every row with this word, so if duplicates exist they all get
                        // the new time.
                        db.execSQL("UPDATE search SET timestamp=datetime('now','localtime') WHERE word=?", new Object[]{word});
                        return null;
                    }
                    db.execSQL("INSERT INTO search (word,timestamp)VALUES(?,datetime('now','localtime'))", new Object[]{word});
                    return null;
                }
            });
        }

        /**
         * Deletes every stored search word and returns true once execSQL returns.
         */
        public Boolean clear() {
            return DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    db.execSQL("DELETE FROM search");
                    return true;
                }
            });
        }
    }

    /**
     * Stores a url in the share table under a key and an integer type. The key and type pair is
     * kept unique by insert.
     */
    public static class ShareModel {

        /**
         * Returns the url stored for this key and type, or null when the key is empty or no row
         * matches.
         */
        public String getUrl(final String key, final int type) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            return (String) DB.ShareInstance().execute(new DB.Caller<String>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public String onExecute(SQLiteDatabase db) throws Exception {
                    String url = null;
                    Cursor cursor = db.rawQuery("SELECT * FROM share WHERE key=? AND type=?", new String[]{key, String.valueOf(type)});
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            url = cursor.getString(cursor.getColumnIndex("url"));
                        }
                        cursor.close();
                    }
                    return url;
                }
            });
        }

        /**
         * Returns every key and url pair whose type is in the array. If one key exists under
         * several of those types, the row read last wins in the map.
         */
        public HashMap<String, String> getShareList(final int[] as) {
            return (HashMap) DB.ShareInstance().execute(new DB.Caller<HashMap<String, String>>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public HashMap<String, String> onExecute(SQLiteDatabase db) throws Exception {
                    String sql = "SELECT * FROM share WHERE type=?";
                    // Adds one placeholder per array element. For example, {2, 5, 7} gives WHERE
                    // type=? OR type=? OR type=? with the arguments "2", "5" and "7".
                    for (int i = 0; i < as.length - 1; i++) {
                        sql = sql + " OR type=?";
                    }
                    Cursor cursor = db.rawQuery(sql, ShareModel.this.intArray2StringArray(as));
                    HashMap<String, String> data = new HashMap<>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String surl = cursor.getString(cursor.getColumnIndex("key"));
                        String curl = cursor.getString(cursor.getColumnIndex("url"));
                        data.put(surl, curl);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    return data;
                }
            });
        }

        /**
         * Inserts or updates: if a row already has this key and type, only its url changes;
         * otherwise a new row is added. It returns false without any query when key or url is
         * empty.
         */
        public Boolean insert(final String key, final String url, final int type) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(url)) {
                return (Boolean) DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                    @Override // com.dratenex.browser.affairs.DB.Caller
                    public Boolean onExecute(SQLiteDatabase db) throws Exception {
                        Cursor cursor = db.rawQuery("SELECT * FROM share WHERE key=? AND type=?", new String[]{key, String.valueOf(type)});
                        // The lookup comes before the write so that each key and type pair keeps a
                        // single row. Without it, a second insert would add a duplicate, and
                        // getUrl would return whichever row comes first.
                        if (cursor.moveToFirst()) {
                            db.execSQL("UPDATE share SET url=? WHERE key=? AND type=?", new Object[]{url, key, Integer.valueOf(type)});
                            cursor.close();
                            return true;
                        }
                        cursor.close();
                        db.execSQL("INSERT INTO share (key, url, type) VALUES(?,?,?)", new Object[]{key, url, Integer.valueOf(type)});
                        return true;
                    }
                });
            }
            return false;
        }

        /**
         * Deletes all rows whose type is in the array, using the same placeholder building as
         * getShareList. It returns true once execSQL returns.
         */
        public Boolean deleteFromType(final int[] as) {
            return (Boolean) DB.ShareInstance().execute(new DB.Caller<Boolean>() {
                @Override // com.dratenex.browser.affairs.DB.Caller
                public Boolean onExecute(SQLiteDatabase db) throws Exception {
                    String sql = "DELETE FROM share WHERE type=?";
                    for (int i = 0; i < as.length - 1; i++) {
                        sql = sql + " OR type=?";
                    }
                    db.execSQL(sql, ShareModel.this.intArray2StringArray(as));
                    return true;
                }
            });
        }

        /**
         * Converts the type ints to decimal strings, because rawQuery takes its selection
         * arguments as a String array. execSQL accepts the same array as its Object arguments.
         */
        private String[] intArray2StringArray(int[] as) {
            String[] output = new String[as.length];
            for (int i = 0; i < output.length; i++) {
                output[i] = String.valueOf(as[i]);
            }
            return output;
        }
    }
}
