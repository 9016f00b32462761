/*
 * Defines the SQLite schema for local storage: a key/value table named sharedpreferences and a
 * MICROATM_MANUFACTURER table. onCreate builds each CREATE TABLE statement piece by piece and runs
 * it. onUpgrade drops both tables and calls onCreate, so an upgrade wipes every stored row.
 * SQLiteOpenHelper decides when each hook runs, based on the version stored in the database file.
 */
package garteto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Names the two data columns of sharedpreferences, leaving out the autoincrement id.
     */
    public static final String[] columns = {"KEY", "VALUE"};

    public DatabaseHelper(Context context) {
        // Database version 1; raising it is what makes SQLiteOpenHelper call onUpgrade on an
        // existing database.
        super(context, "fingpay_microatm", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Assembles: create table sharedpreferences(SHARED_PREF_KEY_ID INTEGER PRIMARY KEY
        // AUTOINCREMENT,KEY text not null, VALUE text not null); KEY has no UNIQUE constraint, so
        // keeping one row per key depends on callers looking up before inserting.
        StringBuilder buf = new StringBuilder();
        String part = "create table ";
        buf = buf.append(part);
        part = "sharedpreferences";
        buf = buf.append(part);
        String openParen = "(";
        buf = buf.append(openParen);
        String idColumn = "SHARED_PREF_KEY_ID";
        buf = buf.append(idColumn);
        String idType = " INTEGER PRIMARY KEY AUTOINCREMENT,";
        buf = buf.append(idType);
        String keyColumn = "KEY";
        buf = buf.append(keyColumn);
        String keyType = " text";
        buf = buf.append(keyType);
        String notNull = " not null, ";
        buf = buf.append(notNull);
        String valueColumn = "VALUE";
        buf = buf.append(valueColumn);
        String valueType = " text not null";
        buf = buf.append(valueType);
        String closeParen = ");";
        buf = buf.append(closeParen);
        String sql = buf.toString();
        db.execSQL(sql);
        // Assembles: create table MICROATM_MANUFACTURER(MICROATM_MANUFACTURER_KEY_ID INTEGER
        // PRIMARY KEY AUTOINCREMENT, MICROATM_MANUFACTURER_COLUMN_ID INTEGER,
        // MICROATM_MANUFACTURER_COLUMN_NAME TEXT ); both non-id columns accept null.
        StringBuilder manufacturerBuf = new StringBuilder();
        String manufacturerPart = "create table ";
        manufacturerBuf = manufacturerBuf.append(manufacturerPart);
        manufacturerPart = "MICROATM_MANUFACTURER";
        manufacturerBuf = manufacturerBuf.append(manufacturerPart);
        String manufacturerOpenParen = "(";
        manufacturerBuf = manufacturerBuf.append(manufacturerOpenParen);
        String manufacturerIdColumn = "MICROATM_MANUFACTURER_KEY_ID";
        manufacturerBuf = manufacturerBuf.append(manufacturerIdColumn);
        String manufacturerIdType = " INTEGER PRIMARY KEY AUTOINCREMENT, ";
        manufacturerBuf = manufacturerBuf.append(manufacturerIdType);
        String columnIdColumn = "MICROATM_MANUFACTURER_COLUMN_ID";
        manufacturerBuf = manufacturerBuf.append(columnIdColumn);
        String columnIdType = " INTEGER, ";
        manufacturerBuf = manufacturerBuf.append(columnIdType);
        String columnNameColumn = "MICROATM_MANUFACTURER_COLUMN_NAME";
        manufacturerBuf = manufacturerBuf.append(columnNameColumn);
        String columnNameType = " TEXT ";
        manufacturerBuf = manufacturerBuf.append(columnNameType);
        String manufacturerCloseParen = ");";
        manufacturerBuf = manufacturerBuf.append(manufacturerCloseParen);
        String manufacturerSql = manufacturerBuf.toString();
        db.execSQL(manufacturerSql);

    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps each drop from failing when a table was never created.
        String dropPrefix = "DROP TABLE IF EXISTS ";
        String table = "sharedpreferences";
        StringBuilder buf = new StringBuilder();
        buf = buf.append(dropPrefix);
        buf = buf.append(table);
        String sql = buf.toString();
        db.execSQL(sql);
        StringBuilder manufacturerBuf = new StringBuilder();
        String manufacturerDropPrefix = "DROP TABLE IF EXISTS ";
        manufacturerBuf = manufacturerBuf.append(manufacturerDropPrefix);
        String manufacturerTable = "MICROATM_MANUFACTURER";
        manufacturerBuf = manufacturerBuf.append(manufacturerTable);
        String manufacturerSql = manufacturerBuf.toString();
        db.execSQL(manufacturerSql);
        // Recreating through onCreate leaves both tables empty, so the key/value pairs stored
        // before the upgrade are lost.
        this.onCreate(db);
    }
}
