/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper (see SQLiteDatabase here for why).
 * It opens the file through sqlite-jdbc, keeps the schema version in PRAGMA user_version and calls
 * onCreate or onUpgrade inside one transaction, as Android's SQLiteOpenHelper does. The password
 * is taken and not used.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;

public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this.context = context;
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** A name with a path is used as it is; a plain name goes to the app's database folder. */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen())
            return database;
        File file = name.contains(File.separator) ? new File(name) : context.getDatabasePath(name);
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        SQLiteDatabase db;
        try {
            db = new SQLiteDatabase(DriverManager.getConnection("jdbc:sqlite:" + file.getPath()));
        } catch (SQLException ex) {
            throw new android.database.sqlite.SQLiteCantOpenDatabaseException(ex.getMessage());
        }
        int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0)
                    onCreate(db);
                else
                    onUpgrade(db, current, version);
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        database = db;
        return db;
    }

    public synchronized void close() {
        if (database != null && database.isOpen())
            database.close();
        database = null;
    }
}
