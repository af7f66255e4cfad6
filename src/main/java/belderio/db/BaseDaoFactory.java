package belderio.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the one SQLite file that every BaseDao works on. Global.ClientInit opens it with
 * init(path) before any DAO is used.
 */
public class BaseDaoFactory {

    private static SQLiteDatabase database;

    /**
     * Opens (creating if missing) the database file at dbPath. Calling it again with the same open
     * file keeps the current handle; another path closes it and opens the new file.
     */
    public static synchronized void init(String dbPath) {
        // Only an open handle on the same path is kept. A closed handle is reopened even for the
        // same path, and a different path closes the old file first.
        if (database != null && database.isOpen()) {
            if (database.getPath().equals(dbPath)) {
                return;
            }
            database.close();
        }
        database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
    }

    /**
     * The open database; throws if init was not called first.
     */
    static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            throw new IllegalStateException("BaseDaoFactory is not init");
        }
        return database;
    }
}
