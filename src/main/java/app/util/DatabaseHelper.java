/*
 * Opens an SQLCipher-encrypted database with a password fixed at construction and caches one
 * writable handle. getDatabase reopens the handle when it is missing, closed or read-only.
 * closeDatabase drops it, so the next call opens a new one.
 */
package app.util;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    private String password = "";
    private SQLiteDatabase database = null;

    protected DatabaseHelper(Context context, int version, String dbName, String password) {
        super(context, dbName, null, version);

        this.password = password;

        // Loads the native libraries here so they are present before any open.
        SQLiteDatabase.loadLibs(context);
    }

    private SQLiteDatabase getOrOpenDatabase() {
        // A read-only handle is also replaced, because callers of getDatabase expect to write.
        if (database == null || !database.isOpen() || database.isReadOnly()) {
            database = this.getWritableDatabase(password);
        }

        return database;
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public SQLiteDatabase getDatabase() {
        return getOrOpenDatabase();
    }
}
