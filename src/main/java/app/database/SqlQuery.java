/*
 * Pairs SQL text with the arguments it binds onto a StatementBinder.
 */
package app.database;

public interface SqlQuery {

    void bindTo(StatementBinder binder);

    String getSql();
}
