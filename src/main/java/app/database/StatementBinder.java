/*
 * Binds typed values, or null, to statement parameters by index; it is also Closeable.
 */
package app.database;

import java.io.Closeable;

public interface StatementBinder extends Closeable {

    void bindString(int index, String value);

    void bindLong(int index, long value);

    void bindBlob(int index, byte[] value);

    void bindNull(int index);

    void bindDouble(int index, double value);
}
