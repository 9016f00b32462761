/*
 * Stores string values by key in the sharedpreferences SQLite table through DatabaseHelper. The
 * outer class holds one SQLiteDatabase handle, opened lazily and closed through the helper, and
 * the inner SharedPrefs methods share it: each opens the handle at its start and closes it before
 * returning. putValue chains findRowId and then insertValue or updateValue, each of which reopens
 * the handle after the previous one closed it. Errors inside these methods are swallowed, so a
 * failed write is silent and a failed read returns a default.
 */
package garteto;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fingpay.microatmsdk.utils.Utils;

public final class LocalStorage {
    /**
     * Package-private so SharedPrefs can use it. It is replaced by openWritable or openReadable
     * whenever it is null or closed.
     */
    SQLiteDatabase database;
    private DatabaseHelper helper;
    public SharedPrefs prefs;
    public Placeholder reserved;

    /**
     * If SQLiteException or VerifyError is thrown here, helper, prefs or reserved can stay null,
     * and later calls through them throw.
     */
    public LocalStorage(Context context) {
        try {
            this.helper = new DatabaseHelper(context);
            this.prefs = new SharedPrefs();
            this.reserved = new Placeholder();
        } catch (SQLiteException | VerifyError e) {
        }

    }

    @SuppressLint({"NewApi"})
    public final void openWritable() {
        // An open handle is reused whichever method opened it. A failure is ignored and leaves the
        // old handle, possibly null, so the following write fails inside its own try.
        if (this.database == null || !this.database.isOpen()) {
            try {
                this.database = this.helper.getWritableDatabase();
            } catch (Exception e) {
            }
        }

    }

    public final void openReadable() {
        if (this.database == null || !this.database.isOpen()) {
            // Unlike openWritable, errors from getReadableDatabase reach the caller; findRowId and
            // getValue call this outside their try blocks.
            this.database = this.helper.getReadableDatabase();
        }

    }

    public final void close() {
        if (this.database != null && this.database.isOpen()) {
            // Closing the helper closes the database it handed out, so the next open call gets a
            // new handle.
            this.helper.close();
        }

    }

    public final class SharedPrefs {
        /**
         * Returns SHARED_PREF_KEY_ID of the first row whose KEY equals key, or -1 when none
         * matches or the query throws.
         */
        private int findRowId(String key) {
            LocalStorage.this.openReadable();

            int rowId = -1;
            try {
                StringBuilder query = new StringBuilder();
                String keyword = "SELECT  ";
                query = query.append(keyword);
                String name = "SHARED_PREF_KEY_ID";
                query = query.append(name);
                keyword = " FROM ";
                query = query.append(keyword);
                name = "sharedpreferences";
                query = query.append(name);
                keyword = " WHERE ";
                query = query.append(keyword);
                name = "KEY";
                query = query.append(name);
                keyword = " = ?";
                query = query.append(keyword);
                String sql = query.toString();
                SQLiteDatabase db = LocalStorage.this.database;
                Cursor cursor = db.rawQuery(sql, new String[]{key});
                boolean found = cursor.moveToFirst();
                if (found) {
                    rowId = cursor.getInt(0);
                }
            } catch (Exception e) {
            }

            // Closes the shared handle, so a caller that opened it earlier must reopen before its
            // next statement.
            LocalStorage.this.close();
            return rowId;
        }

        /**
         * Sets VALUE in every row whose KEY equals key. The key is bound as a ? argument rather
         * than spliced into the SQL.
         */
        private void updateValue(String key, String value) {
            LocalStorage.this.openWritable();

            try {
                ContentValues prefs = new ContentValues();
                prefs.put("VALUE", value);
                SQLiteDatabase db = LocalStorage.this.database;
                String table = "sharedpreferences";
                StringBuilder where = new StringBuilder();
                String keyColumn = "KEY";
                where = where.append(keyColumn);
                String placeholder = " = ?";
                where = where.append(placeholder);
                String whereClause = where.toString();
                db.update(table, prefs, whereClause, new String[]{key});

            } catch (Exception e) {
            }

            LocalStorage.this.close();
        }

        /**
         * Adds a new row. The null second argument of insert is enough here because the
         * ContentValues always holds both columns.
         */
        private void insertValue(String key, String value) {
            LocalStorage.this.openWritable();

            try {
                ContentValues prefs = new ContentValues();
                prefs.put("KEY", key);
                prefs.put("VALUE", value);
                SQLiteDatabase db = LocalStorage.this.database;
                String table = "sharedpreferences";
                db.insert(table, (String) null, prefs);
            } catch (Exception e) {
            }

            LocalStorage.this.close();
        }

        /**
         * Returns VALUE from the first matching row, or "" when the key is absent or the query
         * throws.
         */
        public final String getValue(String key) {
            LocalStorage.this.openReadable();

            Cursor cursor;
            String val = "";

            try {
                StringBuilder query = new StringBuilder();
                String keyword = "SELECT ";
                query = query.append(keyword).append(" ");
                String name = "VALUE";
                query = query.append(name).append(" ");
                keyword = "FROM";
                query = query.append(keyword).append(" ");
                name = "sharedpreferences";
                query = query.append(name).append(" ");
                keyword = "WHERE";
                query = query.append(keyword).append(" ");
                name = "KEY";
                query = query.append(name).append(" ");
                query = query.append("=");
                query = query.append(" ?");
                String sql = query.toString();
                SQLiteDatabase db = LocalStorage.this.database;
                cursor = db.rawQuery(sql, new String[]{key});
                if (cursor.moveToFirst()) {
                    val = cursor.getString(0);
                }
            } catch (Exception e) {
                // Needed so cursor is definitely assigned before the null check below.
                cursor = null;
            }

            if (cursor != null) {
                cursor.close();
            }

            LocalStorage.this.close();
            return val;
        }

        /**
         * Upsert: a value Utils.isNotEmpty rejects is stored as "", and a key it rejects writes
         * nothing. Example: putValue("a", "x") on a new key gets -1 from findRowId and inserts;
         * putValue("a", "y") then finds the row id and updates it.
         */
        public final void putValue(String key, String value) {
            LocalStorage.this.openWritable();

            try {
                String ss = "";
                if (Utils.isNotEmpty(value)) {
                    ss = value;
                }

                if (Utils.isNotEmpty(key)) {
                    int rowId = this.findRowId(key);
                    int notFound = -1;
                    // A lookup that throws also yields -1, so a failed lookup leads to an insert
                    // rather than an update.
                    if (rowId == notFound) {
                        this.insertValue(key, ss);
                    } else {
                        this.updateValue(key, ss);
                    }
                }
            } catch (Exception e) {
            }

            // The helper methods already closed the handle, so this close only matters when the
            // key is rejected or an exception skips them.
            LocalStorage.this.close();
        }
    }

    public final class Placeholder {
    }
}
