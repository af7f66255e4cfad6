/*
 * A compiled statement, bound by index, then run either plainly or for an affected-row count.
 */
package app.database;

public interface Statement extends StatementBinder {

    void execute();

    int executeUpdateDelete();
}
