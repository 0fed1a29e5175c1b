/*
 * Defines the on-device SQLite schema for users and their measurement records, and opens it
 * through the platform's open-helper. The column-name constants are shared with the operator
 * class, which builds every query and row mapping from them, so renaming one changes both the
 * table definition and all reads and writes. Tables are created only when the database is first
 * created, and the upgrade hook does nothing.
 */
package data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database file name, which deleteDatabase also uses to remove the file, so both refer to the
     * same database.
     */
    private static final String SYSTEM_DB_NAME = "airscale.db";
    /**
     * The platform compares this with the stored version to decide between onCreate and onUpgrade,
     * so raising it leads to onUpgrade, which is empty here.
     */
    private static final int SYSTEM_DB_VERSION = 1;

    public static final String USER_TABLE = "user";
    public static final String RECORD_TABLE = "record";
    /**
     * The operator stores record times as fixed-width "yyyy-MM-dd HH:mm:ss" text, so comparing or
     * sorting this column as text follows time order.
     */
    public static final String RECORD_TIME = "time";

    public static final String USER_ID = "id";
    public static final String USER_NAME = "name";
    public static final String USER_EMAIL = "email";
    public static final String USER_GENDER = "gender";
    public static final String USER_HEIGHT = "height";
    public static final String USER_GOAL_WEIGHT = "goalweight";
    public static final String USER_BIRTHDAY = "birthday";

    public static final String RECORD_ID = "id";
    public static final String RECORD_USERID = "uid";
    public static final String RECORD_WEIGHT = "weight";
    public static final String RECORD_FAT = "fat";
    public static final String RECORD_WATER = "water";
    public static final String RECORD_MUSCLE = "muscle";
    public static final String RECORD_BONE = "bone";
    public static final String RECORD_IS_SYNC = "is_sync";
    public static final String RECORD_LONGITUDE = "lng";
    public static final String RECORD_LATITUDE = "lat";
    public static final String RECORD_IS_INPUT = "is_input";
    public static final String RECORD_IP_ADDRESS = "ip";
    public static final String RECORD_CONNECT_TYPE = "connect_type";
    public static final String RECORD_IS_REMOVED = "is_removed";

    /**
     * Kept so that deleteDatabase can call the context's database file removal.
     */
    private Context context;

    public DatabaseHelper(Context c) {
        super(c, SYSTEM_DB_NAME, null, SYSTEM_DB_VERSION);
        context = c;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Birthday is declared DATE, but the operator writes and reads it as "yyyy-MM-dd" text.
        String user_table_sql = "CREATE TABLE IF NOT EXISTS " + USER_TABLE
                + " (" + USER_ID + " INTEGER PRIMARY KEY autoincrement, " +
                USER_EMAIL + " TEXT, " +
                USER_NAME + " TEXT, " +
                USER_GENDER + " INTEGER, " +
                USER_BIRTHDAY + " DATE, " +
                USER_HEIGHT + " FLOAT, " +
                USER_GOAL_WEIGHT + " FLOAT );";

        // Each record row points at its owner through uid, which refers to a user id; the operator
        // treats an is_sync value of 0 as not yet synced.
        String record_table_sql = "CREATE TABLE IF NOT EXISTS " + RECORD_TABLE
                + " (" + RECORD_ID + " INTEGER PRIMARY KEY autoincrement, " +
                RECORD_USERID + " INTEGER, " +
                RECORD_TIME + " TEXT, " +
                RECORD_WEIGHT + " FLOAT, " +
                RECORD_FAT + " FLOAT, " +
                RECORD_WATER + " FLOAT, " +
                RECORD_MUSCLE + " FLOAT, " +
                RECORD_BONE + " FLOAT, " +
                RECORD_IS_SYNC + " INTEGER, " +
                RECORD_IS_INPUT + " INTEGER, " +
                RECORD_CONNECT_TYPE + " INTEGER, " +
                RECORD_LATITUDE + " DOUBLE, " +
                RECORD_LONGITUDE + " DOUBLE, " +
                RECORD_IP_ADDRESS + " TEXT, " +
                RECORD_IS_REMOVED + " INT, " +
                "FOREIGN KEY (" + RECORD_USERID + ") " + "REFERENCES " + USER_TABLE + "(" + USER_ID + ")" +
                ");" +
                "CREATE INDEX record_time_idx1 ON " + RECORD_TABLE + "(" + RECORD_TIME + ");";

        // Logs the full record-table statement under a debug tag before it runs.
        Log.i("YH_DEBUG", "recordSQL" + record_table_sql);
        //create user table
        sqLiteDatabase.execSQL(user_table_sql);
        //create record table
        sqLiteDatabase.execSQL(record_table_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    /**
     * Deletes the whole database file, and so both tables with every user and record in it.
     */
    public void deleteDatabase() {
        context.deleteDatabase(SYSTEM_DB_NAME);
    }


}
