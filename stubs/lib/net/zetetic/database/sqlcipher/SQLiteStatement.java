// Stand-in for SQLCipher's SQLiteStatement: hands on to android.database.sqlite.SQLiteStatement
// (see SQLiteDatabase in this folder). Only the members the app calls.
package net.zetetic.database.sqlcipher;

public final class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) { statement.bindString(index, value); }

    public void bindLong(int index, long value) { statement.bindLong(index, value); }

    public void bindDouble(int index, double value) { statement.bindDouble(index, value); }

    public void bindNull(int index) { statement.bindNull(index); }

    public void clearBindings() { statement.clearBindings(); }

    public void execute() { statement.execute(); }

    public long executeInsert() { return statement.executeInsert(); }

    public int executeUpdateDelete() { return statement.executeUpdateDelete(); }

    public void close() { statement.close(); }
}
