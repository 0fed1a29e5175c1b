/*
 * Wraps every read and write of the user and record tables behind calls that take and return User
 * and Record objects. Each public method opens its own handle from the shared helper, runs one
 * query or change, and closes the handle before returning, so no connection is held between calls.
 * Rows become objects by reading columns by name, and dates pass through DateUtils as "yyyy-MM-dd"
 * for birthdays and "yyyy-MM-dd HH:mm:ss" for record times, which lets time filters and ordering
 * work on the stored text. The current user is found through an email saved in shared preferences.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import bean.Record;
import bean.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import utils.DateUtils;

/**
 * All sql operations.
 * 用户相关信息数据库操作
 * 1.当前用户信息初始化赋值  getCurrentUser
 * 2.查询所有用户信息 getUsers
 * 3.根据邮箱查询用户信息 getUserByEmail
 * 4.添加当前用户信息 addUser
 * 5.更新当前用户 或者其他用户信息 updateUser
 * 6.根据用户id删除用户 deleteUser
 */

public class DatabaseOperator {

    /**
     * Log tag for the user insert and update messages.
     */
    private static final String TAG = DatabaseOperator.class.getName();

    /**
     * Used by getCurrentUser to reach the app's shared preferences.
     */
    private Context context;
    //数据库Helper
    private DatabaseHelper dbHelper;
    /**
     * Set by getCurrentUser to the user it last looked up, which may be null.
     */
    private User mCurrentUser;

    /**
     * 通过上下文构造一个数据操作对象
     *
     * @param c 上下文
     */
    public DatabaseOperator(Context c) {
        context = c;
        // One helper per operator; every database handle opened below comes from it.
        dbHelper = new DatabaseHelper(c);
    }

    /**
     * 获取可读的database信息
     *
     * @return database 的实例
     */
    private SQLiteDatabase getReadableDB() {
        // An open failure is printed and turned into null, and each reading method here checks for
        // null and then returns its default result instead of throwing.
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * 获取可以读写的database信息
     *
     * @return database 实例
     */
    private SQLiteDatabase getWritableDB() {
        // Unlike the readable variant, an open failure here is not caught and reaches the caller
        // as an exception.
        return dbHelper.getWritableDatabase();
    }

    /**
     * 得到当前用户
     *
     * @return 当前用户的信息
     */
    public User getCurrentUser() {
        // When no email has been saved under this key, null is passed on to the lookup.
        SharedPreferences preferences = context.getSharedPreferences("shared_data", Context.MODE_PRIVATE);
        String email = preferences.getString("key_current_user_email", null);

        // getUserByEmail returns null when no row matches, so callers of this method must handle a
        // null user.
        mCurrentUser = getUserByEmail(email);

        return mCurrentUser;
    }

    /**
     * 获取数据库的所有用户
     *
     * @return 所有用户
     */
    public ArrayList<User> getUsers() {
        ArrayList<User> userList = new ArrayList<>();
        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            //select all the rows of the user table
            Cursor cursor = db.query(DatabaseHelper.USER_TABLE, null, null, null, null, null, null);
            // An empty table skips the loop and returns an empty list; both branches close the
            // cursor and the handle.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    //get all the members
                    int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_ID));
                    String email = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_EMAIL));
                    String name = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_NAME));
                    int gender = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_GENDER));
                    //获取出来的是字符串的日期格式
                    String birthday = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_BIRTHDAY));
                    // Parsed with the same pattern addUser and updateUser write, so a stored
                    // birthday turns back into the same day.
                    Date birthdayDate = DateUtils.getDateFromString(birthday, "yyyy-MM-dd");

                    float height = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_HEIGHT));
                    float goalWeight = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_GOAL_WEIGHT));
                    User user = new User(id, email, name, gender, birthdayDate, height, goalWeight);
                    userList.add(user);
                } while (cursor.moveToNext());
                cursor.close();
                db.close();
            } else {
                cursor.close();
                db.close();
            }
        }
        return userList;
    }

    /**
     * 根据email获取User的信息
     *
     * @param userEmail users email信息
     * @return User的详细信息
     */
    public User getUserByEmail(String userEmail) {
        // Starts as an empty User that the matching row fills in; it becomes null when no row
        // matches, but stays an empty User when the database could not be opened.
        User mUser = new User();
        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            // The argument is built with "" + userEmail, so a null email becomes the text "null"
            // and matches only a row whose email is literally that text.
            Cursor cursor = db.query(DatabaseHelper.USER_TABLE, null, DatabaseHelper.USER_EMAIL + "=?", new String[]{"" + userEmail}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Every matching row overwrites the same object, so when several users share an
                // email the last row read is the one returned.
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_ID));
                    String email = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_EMAIL));
                    String name = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_NAME));
                    int gender = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.USER_GENDER));
                    String birthday = cursor.getString(cursor.getColumnIndex(DatabaseHelper.USER_BIRTHDAY));
                    float height = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_HEIGHT));
                    float goalWeight = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.USER_GOAL_WEIGHT));

                    mUser.setBirthday(DateUtils.getDateFromString(birthday, "yyyy-MM-dd"));
                    mUser.setId(id);
                    mUser.setEmail(email);
                    mUser.setName(name);
                    mUser.setGender(gender);
                    mUser.setHeight(height);
                    mUser.setGoalWeight(goalWeight);

                } while (cursor.moveToNext());
                cursor.close();
                db.close();
            } else {
                cursor.close();
                db.close();
                mUser = null;
            }
        }
        return mUser;
    }

    /**
     * add a new user
     *
     * @param user Anew user account
     */
    public void addUser(User user) {
        // The id is left out so SQLite assigns the next autoincrement value; the user object's id
        // is not updated here.
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.USER_EMAIL, user.getEmail());
        values.put(DatabaseHelper.USER_NAME, user.getName());
        values.put(DatabaseHelper.USER_GENDER, user.getGender());
        // Birthday is stored as "yyyy-MM-dd" text, the form getUsers and getUserByEmail parse
        // back.
        values.put(DatabaseHelper.USER_BIRTHDAY, DateUtils.getStringFromDate(user.getBirthday(), "yyyy-MM-dd"));
        values.put(DatabaseHelper.USER_HEIGHT, user.getHeight());
        values.put(DatabaseHelper.USER_GOAL_WEIGHT, user.getGoalWeight());

        SQLiteDatabase db = getWritableDB();
        // insert returns -1 on failure; that is only logged, and the caller is not told.
        if (-1 == db.insert(DatabaseHelper.USER_TABLE, null, values)) {

            Log.d(TAG, "cannot add user to database.");
        }
        db.close();
    }

    /**
     * update exist user account
     *
     * @param user update info of exist user account
     */
    public void updateUser(User user) {
        ContentValues values = new ContentValues();
        // Every user column, email included, is overwritten from the object; only the id is kept.
        values.put(DatabaseHelper.USER_EMAIL, user.getEmail());
        values.put(DatabaseHelper.USER_NAME, user.getName());
        values.put(DatabaseHelper.USER_GENDER, user.getGender());
        values.put(DatabaseHelper.USER_BIRTHDAY, DateUtils.getStringFromDate(user.getBirthday(), "yyyy-MM-dd"));
        values.put(DatabaseHelper.USER_HEIGHT, user.getHeight());
        values.put(DatabaseHelper.USER_GOAL_WEIGHT, user.getGoalWeight());

        SQLiteDatabase db = getWritableDB();

        // The row is chosen by id; when no row has that id, update affects 0 rows and this is only
        // logged.
        if (0 == db.update(DatabaseHelper.USER_TABLE, values, DatabaseHelper.USER_ID + "=?", new String[]{user.getId() + ""})) {
            Log.d(TAG, "cannot update user info.");
        }
        db.close();
    }


    /**
     * Delete a user give the id.
     *
     * @param userId the user's id
     */
    public void deleteUser(int userId) {
        // A user's records are removed first, in a separate handle, so no record row is left
        // carrying a uid that no longer exists.
        deleteRecordsOfUser(userId);
        SQLiteDatabase db = getWritableDB();
        // Deleting an id with no matching row does nothing and reports nothing.
        db.delete(DatabaseHelper.USER_TABLE, DatabaseHelper.USER_ID + "=?", new String[]{userId + ""});
        db.close();
    }

    /**
     * Delete all the records of a user
     *
     * @param userId the user id
     */
    public void deleteRecordsOfUser(int userId) {
        SQLiteDatabase db = getWritableDB();
        // Removes every record row whose uid equals the given id, whatever its sync or removed
        // flags.
        db.delete(DatabaseHelper.RECORD_TABLE, DatabaseHelper.RECORD_USERID + "=?", new String[]{userId + ""});
        db.close();
    }

    /**
     * Get all the records about a user.
     *
     * @param userId the user id.
     * @return the record list
     */
    public ArrayList<Record> getRecordsOfUser(int userId) {
        ArrayList<Record> recordsList = new ArrayList<>();
        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            //select all the records of the user
            Cursor cursor = db.query(DatabaseHelper.RECORD_TABLE, null, DatabaseHelper.RECORD_USERID + "=?", new String[]{userId + ""}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    //get all the members
                    int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_ID));
                    int uid = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_USERID));
                    String time = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RECORD_TIME));
                    // The stored time text is parsed with the same pattern used when records are
                    // written.
                    Date recordTime = DateUtils.getDateFromString(time, "yyyy-MM-dd HH:mm:ss");
                    float weight = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.RECORD_WEIGHT));
                    float fat = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.RECORD_FAT));
                    float water = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.RECORD_WATER));
                    float muscle = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.RECORD_MUSCLE));
                    float bone = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.RECORD_BONE));
                    int is_sync = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_IS_SYNC));
                    double longitude = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.RECORD_LONGITUDE));
                    double latitude = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.RECORD_LATITUDE));
                    String ipAddress = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RECORD_IP_ADDRESS));
                    int connectType = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_CONNECT_TYPE));
                    int is_input = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_IS_INPUT));
                    // Rows flagged as removed are still read and returned; no flag is used to
                    // filter here.
                    int isRemoved = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_IS_REMOVED));
                    Record record = new Record(id, uid, recordTime, weight, fat, water, muscle, bone, is_sync, longitude, latitude, is_input, ipAddress, connectType, isRemoved);
                    recordsList.add(record);
                } while (cursor.moveToNext());
                cursor.close();
                db.close();
            } else {
                cursor.close();
                db.close();
            }
        }
        return recordsList;
    }


    /**
     * 将游标中的所有行组装为记录列表
     *
     * @param cursor 查询结果游标
     * @return 记录列表，没有数据时为null
     */
    private ArrayList<Record> assembleRecordFromCursor(Cursor cursor) {
        // Shared row-to-Record mapper for the single-row and filtered queries; it does not close
        // the cursor, so the caller still owns and closes it.
        ArrayList<Record> records = new ArrayList<>();

        // moveToFirst rewinds the cursor, so it works even when the caller has already moved to
        // the first row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                //get all the members
                int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_ID));
                int uid = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_USERID));
                String time = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RECORD_TIME));
                Date recordTime = DateUtils.getDateFromString(time, "yyyy-MM-dd HH:mm:ss");
                float weight = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.RECORD_WEIGHT));
                float fat = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.RECORD_FAT));
                float water = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.RECORD_WATER));
                float muscle = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.RECORD_MUSCLE));
                float bone = cursor.getFloat(cursor.getColumnIndex(DatabaseHelper.RECORD_BONE));
                int is_sync = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_IS_SYNC));
                double longitude = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.RECORD_LONGITUDE));
                double latitude = cursor.getDouble(cursor.getColumnIndex(DatabaseHelper.RECORD_LATITUDE));
                String ipAddress = cursor.getString(cursor.getColumnIndex(DatabaseHelper.RECORD_IP_ADDRESS));
                int connectType = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_CONNECT_TYPE));
                int is_input = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_IS_INPUT));
                int isRemoved = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.RECORD_IS_REMOVED));
                Record record = new Record(id, uid, recordTime, weight, fat, water, muscle, bone, is_sync, longitude, latitude, is_input, ipAddress, connectType, isRemoved);
                records.add(record);
            } while (cursor.moveToNext());
        } else {
            // A query with no rows yields null rather than an empty list, and the callers that
            // return this list directly pass that null on.
            records = null;
        }
        return records;
    }

    /**
     * get the last record of a user
     *
     * @param userId the user id
     * @return the last record if not null
     */
    public Record getLastRecord(int userId) {
        Record record = null;
        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            // Sorting by time text descending and limiting to one row picks the newest record,
            // because the fixed-width format sorts in time order.
            Cursor cursor = db.query(DatabaseHelper.RECORD_TABLE, null, DatabaseHelper.RECORD_USERID + "=?", new String[]{String.valueOf(userId)}, null, null, DatabaseHelper.RECORD_TIME + " DESC ", "1");
            // Only when a row exists is the mapper called, so the list it returns is non-empty and
            // get(0) is the one row read.
            if (cursor.moveToFirst()) {
                //assemble record
                ArrayList<Record> records = assembleRecordFromCursor(cursor);
                record = records.get(0);
                cursor.close();
                db.close();
            } else {
                cursor.close();
                db.close();
            }
        }
        return record;
    }

    /**
     * 得到第一次测量的记录
     *
     * @param userId 用户id
     * @return 第一次测量的实例
     */
    public Record getFirstRecord(int userId) {
        Record record = null;
        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            // Ascending order with a limit of one picks the user's oldest record.
            Cursor cursor = db.query(DatabaseHelper.RECORD_TABLE, null, DatabaseHelper.RECORD_USERID + "=?", new String[]{String.valueOf(userId)}, null, null, DatabaseHelper.RECORD_TIME + " ASC ", "1");
            if (cursor.moveToFirst()) {
                //assemble record
                ArrayList<Record> records = assembleRecordFromCursor(cursor);
                record = records.get(0);
                cursor.close();
                db.close();
            } else {
                cursor.close();
                db.close();
            }
        }
        return record;
    }

    /**
     * get all the records between a period
     *
     * @param userId    user id
     * @param beginDate the begin date
     * @param endDate   the end date
     * @return a list of records between the given period
     */
    public ArrayList<Record> getRecordsBetweenDate(int userId, Date beginDate, Date endDate) {
        // Both bounds are formatted exactly like stored times, so the text comparisons below
        // follow time order.
        String beginDateString = DateUtils.getStringFromDate(beginDate, "yyyy-MM-dd HH:mm:ss");
        String endDateString = DateUtils.getStringFromDate(endDate, "yyyy-MM-dd HH:mm:ss");

        ArrayList<Record> recordsList = new ArrayList<>();
        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            //select the records of the user within the period
            String sql =
                    String.format(Locale.CHINA, "%s=? AND %s>? AND %s<?",
                            DatabaseHelper.RECORD_USERID,
                            DatabaseHelper.RECORD_TIME,
                            DatabaseHelper.RECORD_TIME);
            String[] sqlParams = new String[]{
                    userId + "",
                    beginDateString,
                    endDateString};
            Cursor cursor = db.query(DatabaseHelper.RECORD_TABLE, null,
                    sql,
                    sqlParams,
                    null, null, DatabaseHelper.RECORD_TIME + " ASC ");
            // This replaces the empty list, so the method returns null, not an empty list, when no
            // record falls in the range.
            recordsList = assembleRecordFromCursor(cursor);

            cursor.close();
            db.close();
        }
        return recordsList;
    }

    /**
     * 得到给定时间之前的一个记录
     *
     * @param userId 用户id
     * @param time   时间
     * @return 返回的记录
     */
    public Record getRecordBefore(int userId, Date time) {
        Record record = null;
        // The cut-off time is formatted like stored times so the text comparison below follows
        // time order.
        String datestr = DateUtils.getStringFromDate(time, "yyyy-MM-dd HH:mm:ss");
        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            String sql = String.format(Locale.CHINA,
                    "%s=? AND %s<?",
                    DatabaseHelper.RECORD_USERID,
                    DatabaseHelper.RECORD_TIME);
            String[] sqlPrams = new String[]{
                    userId + "",
                    datestr};
            // Strict less-than, newest first, limited to one row: the latest record strictly
            // before the given time, or null when none exists.
            Cursor cursor = db.query(DatabaseHelper.RECORD_TABLE, null,
                    sql, sqlPrams, null, null, DatabaseHelper.RECORD_TIME + " DESC ", "1");
            if (cursor.moveToFirst()) {
                //assemble record
                ArrayList<Record> records = assembleRecordFromCursor(cursor);
                record = records.get(0);
                cursor.close();
                db.close();
            } else {
                cursor.close();
                db.close();
            }
        }
        return record;
    }

    /**
     * 获取给定时间之后的一次数据
     *
     * @param userId 当前用户唯一id
     * @param time    时间
     * @return 给定时间之后的一次数据
     */
    public Record getRecordAfter(int userId, Date time) {
        Record record = null;

        String datestr = DateUtils.getStringFromDate(time, "yyyy-MM-dd HH:mm:ss");
        SQLiteDatabase db = getReadableDB();
        if (db != null) {
            String sql = String.format(Locale.CHINA,
                    "%s=? AND %s>?",
                    DatabaseHelper.RECORD_USERID,
                    DatabaseHelper.RECORD_TIME);
            String[] sqlPrams = new String[]{
                    userId + "",
                    datestr};
            // Strict greater-than, oldest first, limited to one row: the earliest record strictly
            // after the given time, or null when none exists.
            Cursor cursor = db.query(DatabaseHelper.RECORD_TABLE, null,
                    sql, sqlPrams, null, null, DatabaseHelper.RECORD_TIME + " ASC ", "1");
            if (cursor.moveToFirst()) {
                //assemble record
                ArrayList<Record> records = assembleRecordFromCursor(cursor);
                record = records.get(0);
                cursor.close();
                db.close();
            } else {
                cursor.close();
                db.close();
            }
        }

        return record;
    }


    /**
     * 获取还没有同步的数据记录
     *
     * @param userId 用户id
     * @return 没有同步的数据记录
     */
    public ArrayList<Record> getUnsyncedRecordOfUser(int userId) {
        ArrayList<Record> recordsList = new ArrayList<>();
        SQLiteDatabase db = getReadableDB();
        if (db == null) {
            return recordsList;
        }
        // The 0 is written into the SQL text; only the user id is a bound parameter.
        String sql = String.format(Locale.CHINA,
                "%s=? AND (%s = 0) ",
                DatabaseHelper.RECORD_USERID,
                DatabaseHelper.RECORD_IS_SYNC);
        //select the unsynced records of the user
        Cursor cursor = db.query(DatabaseHelper.RECORD_TABLE,
                null, sql,
                new String[]{userId + ""},
                null, null, null);
        // Returns null instead of an empty list when the user has no record with is_sync equal to
        // 0.
        recordsList = assembleRecordFromCursor(cursor);

        cursor.close();
        db.close();
        return recordsList;
    }

    /**
     * add record to local database
     *
     * @param record the new record
     */
    public void addRecord(Record record) {
        ContentValues values = new ContentValues();
        // The id is not written, so SQLite assigns the next autoincrement value, which the record
        // keeps. The column list otherwise mirrors recordToContentValues.
        values.put(DatabaseHelper.RECORD_USERID, record.getUid());
        values.put(DatabaseHelper.RECORD_TIME, DateUtils.getStringFromDate(record.getTime(), "yyyy-MM-dd HH:mm:ss"));
        values.put(DatabaseHelper.RECORD_WEIGHT, record.getWeight());
        values.put(DatabaseHelper.RECORD_FAT, record.getFat());
        values.put(DatabaseHelper.RECORD_WATER, record.getWater());
        values.put(DatabaseHelper.RECORD_MUSCLE, record.getMuscle());
        values.put(DatabaseHelper.RECORD_BONE, record.getBone());
        values.put(DatabaseHelper.RECORD_IS_SYNC, record.getIsSync());
        values.put(DatabaseHelper.RECORD_LONGITUDE, record.getLongitude());
        values.put(DatabaseHelper.RECORD_LATITUDE, record.getLatitude());
        values.put(DatabaseHelper.RECORD_IS_INPUT, record.getIsInput());
        values.put(DatabaseHelper.RECORD_IP_ADDRESS, record.getIpAddress());
        values.put(DatabaseHelper.RECORD_CONNECT_TYPE, record.getConnectType());
        values.put(DatabaseHelper.RECORD_IS_REMOVED, record.getIsRemoved());
        SQLiteDatabase db = getWritableDB();
        // insert returns the new row id, or -1 when the row could not be written.
        long id = db.insert(DatabaseHelper.RECORD_TABLE, null, values);
        if (-1 == id) {
            Log.d("DEBUG_INFO", "insert record failed");
        }
        // The record's id is overwritten with the result, so after a failed insert its id is -1.
        record.setId((int) id);
        db.close();
    }

    /**
     * update record to local database
     *
     * @param record the record should be updated
     */
    public void updateRecord(Record record) {
        // The values come from the same mapping addRecord writes, minus the id column.
        ContentValues values = recordToContentValues(record);

        SQLiteDatabase db = getWritableDB();
        // Every column is overwritten from the object, and the row is matched by record id.
        db.update(DatabaseHelper.RECORD_TABLE, values, DatabaseHelper.RECORD_ID + "=?", new String[]{record.getId() + ""});
        db.close();
    }

    /**
     * 更新多个记录
     *
     * @param records Record的列表
     */
    public void updateRecords(ArrayList<Record> records) {
        // One handle serves the whole list; each update runs on its own with no enclosing
        // transaction, so earlier rows stay changed if a later one fails.
        SQLiteDatabase db = getWritableDB();
        for (Record record : records) {
            ContentValues values = recordToContentValues(record);
            // A record whose id matches no row is skipped without notice.
            db.update(DatabaseHelper.RECORD_TABLE, values, DatabaseHelper.RECORD_ID + "=?", new String[]{record.getId() + ""});
        }
        db.close();
    }

    /**
     * 将对象转换为ContentValue
     *
     * @param record Record 对象
     * @return values Contentvalues对象
     */
    private ContentValues recordToContentValues(Record record) {
        // The uid is included, so updating can move a record to another user, while the id is
        // never written and so never changes.
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.RECORD_USERID, record.getUid());
        values.put(DatabaseHelper.RECORD_TIME, DateUtils.getStringFromDate(record.getTime(), "yyyy-MM-dd HH:mm:ss"));
        values.put(DatabaseHelper.RECORD_WEIGHT, record.getWeight());
        values.put(DatabaseHelper.RECORD_FAT, record.getFat());
        values.put(DatabaseHelper.RECORD_WATER, record.getWater());
        values.put(DatabaseHelper.RECORD_MUSCLE, record.getMuscle());
        values.put(DatabaseHelper.RECORD_BONE, record.getBone());
        values.put(DatabaseHelper.RECORD_IS_SYNC, record.getIsSync());
        values.put(DatabaseHelper.RECORD_LONGITUDE, record.getLongitude());
        values.put(DatabaseHelper.RECORD_LATITUDE, record.getLatitude());
        values.put(DatabaseHelper.RECORD_IS_INPUT, record.getIsInput());
        values.put(DatabaseHelper.RECORD_IP_ADDRESS, record.getIpAddress());
        values.put(DatabaseHelper.RECORD_CONNECT_TYPE, record.getConnectType());
        values.put(DatabaseHelper.RECORD_IS_REMOVED, record.getIsRemoved());

        return values;
    }


}
