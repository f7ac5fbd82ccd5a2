/*
 * Opens the order exception database through one process-wide SQLiteOpenHelper. init must create
 * it before getInstance returns anything but null. The table layout is defined here, while the
 * table name comes from OrderExceptionDao.TABLE. On a version change the table is dropped and
 * rebuilt.
 */
package com.faceunity.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDbHelper extends SQLiteOpenHelper {

    private static OrderDbHelper instance;

    private OrderDbHelper(Context context) {
        // Sets the database file name and schema version 5; raising the version makes the platform
        // call onUpgrade on the next open.
        super(context, "daoyou.db", null, 5);
    }

    /**
     * Only the first call creates the helper; later calls keep it, whatever context they pass.
     */
    public static void init(Context application) {
        if (instance == null) {
            instance = new OrderDbHelper(application);
        }
    }

    public static OrderDbHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
          db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + OrderExceptionDao.TABLE + " (" +
                        "_id INTEGER primary key" +
                        ", guide_key_id text" +
                        ", order_id text" +
                        ", second text" +
                        ", type INTEGER" +
                        ", userId text" +
                        ", remark text" +
                        " ) ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Uses the same layout as onCreate with the table name written out, so both must change
        // together.
        String sql = "CREATE TABLE IF NOT EXISTS order_exception_handle_up (_id INTEGER primary key, guide_key_id text, order_id text, second text, type INTEGER, userId text, remark text ) ";

        //判断数据是否已存在
        int isExist = 0;
        // Counts sqlite_master entries for the table. If this query throws, isExist stays 0 and
        // nothing is dropped, so CREATE TABLE IF NOT EXISTS keeps the old table.
        String checkSql = "select count(*) as c from sqlite_master where type ='table' and name ='" + OrderExceptionDao.TABLE + "' ";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(checkSql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    //已存在
                    isExist = 1;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (isExist == 1) {
            // Any rows stored before the upgrade are removed here.
            db.execSQL("drop table " + OrderExceptionDao.TABLE);
        }

        db.execSQL(sql);
    }
}
