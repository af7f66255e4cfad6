package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Closeable;
import java.util.List;

public interface Database extends Closeable {

    void beginTransaction();

    void execSql(String sql, Object[] bindArgs);

    void endTransaction();

    void setTransactionSuccessful();

    Cursor rawQuery(SqlQuery query);

    Statement compileStatement(String sql);

    int updateRows(String table, int mode, ContentValues values, String whereClause, Object[] whereArgs);

    boolean inTransaction();

    boolean isReadOnly();

    String getPath();

    boolean isOpen();

    void closeConnection();

    /**
     * Only delegates to closeConnection, adding no exception handling of its own.
     */
    default void closeQuietly() {
        closeConnection();
    }

    List getAttachedDatabases();

    void execPragma(String sql);
}
