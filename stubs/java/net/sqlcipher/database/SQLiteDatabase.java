/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase. SQLCipher's native library is built
 * for Android only and cannot load on a JVM, and Robolectric's own SQLite (android.database.sqlite)
 * has no native library for linux-aarch64, so this stand-in runs the statements on SQLite through
 * the sqlite-jdbc driver (org.xerial:sqlite-jdbc), which ships natives for x86_64 and aarch64.
 * Results come back as android.database.Cursor (MatrixCursor), errors as
 * android.database.sqlite.SQLiteException, as with the real class. The password given to open a
 * database is taken and not used: the file is not encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class SQLiteDatabase {

    /** Same role as SQLCipher's cursor factory; only passed on as null. */
    public interface CursorFactory {
    }

    private final Connection connection;
    /** Held by the thread inside a transaction, and by each statement, as Android's connection lock is. */
    private final ReentrantLock lock = new ReentrantLock();
    private int transactionDepth = 0;
    private boolean transactionFailed = false;
    private final ArrayList<Boolean> levelSuccessful = new ArrayList<>();

    SQLiteDatabase(Connection connection) {
        this.connection = connection;
    }

    /** SQLCipher loads its native libraries here; the JDBC driver loads its own. */
    public static void loadLibs(Context context) {
    }

    private static SQLiteException wrap(SQLException ex) {
        SQLiteException e = new SQLiteException(ex.getMessage());
        e.initCause(ex);
        return e;
    }

    private static void bind(PreparedStatement st, Object[] args) throws SQLException {
        if (args == null)
            return;
        for (int i = 0; i < args.length; i++) {
            Object v = args[i];
            if (v == null)
                st.setNull(i + 1, java.sql.Types.NULL);
            else if (v instanceof Boolean)
                st.setLong(i + 1, (Boolean) v ? 1 : 0);
            else if (v instanceof Float || v instanceof Double)
                st.setDouble(i + 1, ((Number) v).doubleValue());
            else if (v instanceof Number)
                st.setLong(i + 1, ((Number) v).longValue());
            else if (v instanceof byte[])
                st.setBytes(i + 1, (byte[]) v);
            else
                st.setString(i + 1, v.toString());
        }
    }

    private int run(String sql, Object[] args) {
        lock.lock();
        try (PreparedStatement st = connection.prepareStatement(sql)) {
            bind(st, args);
            st.execute();
            return st.getUpdateCount();
        } catch (SQLException ex) {
            throw wrap(ex);
        } finally {
            lock.unlock();
        }
    }

    public void execSQL(String sql) {
        lock.lock();
        try (Statement st = connection.createStatement()) {
            st.execute(sql);
        } catch (SQLException ex) {
            throw wrap(ex);
        } finally {
            lock.unlock();
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        run(sql, bindArgs);
    }

    /** The whole result is read into a MatrixCursor; selection arguments are bound as text, as Android does. */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        lock.lock();
        try (PreparedStatement st = connection.prepareStatement(sql)) {
            bind(st, selectionArgs);
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                String[] columns = new String[meta.getColumnCount()];
                for (int i = 0; i < columns.length; i++)
                    columns[i] = meta.getColumnLabel(i + 1);
                MatrixCursor cursor = new MatrixCursor(columns);
                while (rs.next()) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++)
                        row[i] = rs.getObject(i + 1);
                    cursor.addRow(row);
                }
                return cursor;
            }
        } catch (SQLException ex) {
            throw wrap(ex);
        } finally {
            lock.unlock();
        }
    }

    private long insertWith(String verb, String table, ContentValues values) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[values.size()];
        int i = 0;
        for (Map.Entry<String, Object> e : values.valueSet()) {
            names.append(i == 0 ? "" : ", ").append('`').append(e.getKey()).append('`');
            marks.append(i == 0 ? "?" : ", ?");
            args[i++] = e.getValue();
        }
        lock.lock();
        try {
            run(verb + " INTO `" + table + "` (" + names + ") VALUES (" + marks + ")", args);
            try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
                return rs.next() ? rs.getLong(1) : -1;
            }
        } catch (SQLException | SQLiteException ex) {
            // As Android's insert and replace: a failed row is reported as -1, not thrown.
            ex.printStackTrace();
            return -1;
        } finally {
            lock.unlock();
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return insertWith("INSERT", table, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return insertWith("INSERT OR REPLACE", table, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        StringBuilder sql = new StringBuilder("UPDATE `" + table + "` SET ");
        int n = whereArgs == null ? 0 : whereArgs.length;
        Object[] args = new Object[values.size() + n];
        int i = 0;
        for (Map.Entry<String, Object> e : values.valueSet()) {
            sql.append(i == 0 ? "" : ", ").append('`').append(e.getKey()).append("`=?");
            args[i++] = e.getValue();
        }
        if (whereClause != null)
            sql.append(" WHERE ").append(whereClause);
        for (int j = 0; j < n; j++)
            args[i++] = whereArgs[j];
        return run(sql.toString(), args);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return run("DELETE FROM `" + table + "`" + (whereClause != null ? " WHERE " + whereClause : ""), whereArgs);
    }

    /** Nested transactions join the outer one, which commits only when every level was marked successful. */
    public void beginTransaction() {
        lock.lock();
        try {
            if (transactionDepth == 0) {
                connection.setAutoCommit(false);
                transactionFailed = false;
            }
            transactionDepth++;
            levelSuccessful.add(false);
        } catch (SQLException ex) {
            lock.unlock();
            throw wrap(ex);
        }
    }

    public void setTransactionSuccessful() {
        levelSuccessful.set(levelSuccessful.size() - 1, true);
    }

    public void endTransaction() {
        try {
            if (!levelSuccessful.remove(levelSuccessful.size() - 1))
                transactionFailed = true;
            transactionDepth--;
            if (transactionDepth == 0) {
                if (transactionFailed)
                    connection.rollback();
                else
                    connection.commit();
                connection.setAutoCommit(true);
            }
        } catch (SQLException ex) {
            throw wrap(ex);
        } finally {
            lock.unlock();
        }
    }

    int getVersion() {
        Cursor c = rawQuery("PRAGMA user_version", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    void setVersion(int version) {
        execSQL("PRAGMA user_version = " + version);
    }

    public boolean isOpen() {
        try {
            return !connection.isClosed();
        } catch (SQLException ex) {
            return false;
        }
    }

    public boolean isReadOnly() {
        return false;
    }

    public void close() {
        try {
            connection.close();
        } catch (SQLException ex) {
            throw wrap(ex);
        }
    }
}
