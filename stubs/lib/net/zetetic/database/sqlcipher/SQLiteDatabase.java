// Stand-in for SQLCipher's SQLiteDatabase (net.zetetic sqlcipher-android). The served library's
// native code is Android-only and cannot load on the host, so this hands every call on to the
// platform's android.database.sqlite (no encryption). Only the members the app calls.
package net.zetetic.database.sqlcipher;

import android.database.Cursor;

import java.io.File;

public final class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static SQLiteDatabase openOrCreateDatabase(File file) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
    }

    public boolean isOpen() { return db.isOpen(); }

    public void close() { db.close(); }

    public Cursor rawQuery(String sql, String[] selectionArgs) { return db.rawQuery(sql, selectionArgs); }

    public void execSQL(String sql, Object[] bindArgs) { db.execSQL(sql, bindArgs); }

    public SQLiteStatement compileStatement(String sql) { return new SQLiteStatement(db.compileStatement(sql)); }

    public void beginTransaction() { db.beginTransaction(); }

    public void setTransactionSuccessful() { db.setTransactionSuccessful(); }

    public void endTransaction() { db.endTransaction(); }
}
