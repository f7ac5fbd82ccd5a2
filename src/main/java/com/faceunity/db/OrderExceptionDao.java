/*
 * Reads and writes order exception rows through one static SQLiteDatabase handle shared by every
 * caller. open must run before save, getCount, getAll or deleteByOrderId, because they use
 * database directly and it starts as null. close releases the handle. save is an upsert keyed on
 * order_id, where a lookup decides between update and insert. OrderManager wraps each of these
 * calls in open and close.
 */
package com.faceunity.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class OrderExceptionDao {

    /**
     * Static, so every instance and thread sees the handle that the last openDatabase stored.
     */
    protected static SQLiteDatabase database;
    private static OrderExceptionDao instance;

    private final synchronized void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    public static synchronized OrderExceptionDao getInstance() {
        if (instance == null) {
            instance = new OrderExceptionDao();
        }
        return instance;
    }

    private final synchronized void openDatabase() {
        // Reopens only when no handle exists or the previous one was closed; the handle comes from
        // OrderDbHelper, which needs init first.
        if (database == null || !database.isOpen()) {
            database =  OrderDbHelper.getInstance().getWritableDatabase();
        }
    }

    public static final String TABLE = "order_exception_handle_up";

    /**
     * Returns the number of updated rows when a row with this order_id exists. Otherwise it
     * returns the new row id from insert, which is -1 if the insert fails.
     */
    public long save(OrderRecord orderRecord) {
        String sql;
        boolean isHaveThis = false;
        String orderId = orderRecord.getOrderId();
        sql = "select * from " + TABLE + " where order_id = ?";
        // String.valueOf turns a null id into the text "null" for this lookup.
        Cursor cur = database.rawQuery(sql, new String[]{String.valueOf(orderId)});
        try {
            if (cur.moveToNext()) {
                isHaveThis = true;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        if (isHaveThis) {
            ContentValues cv = new ContentValues();
            cv.put("guide_key_id", orderRecord.getGuideKeyId());
            cv.put("order_id", orderRecord.getOrderId());
            cv.put("remark", orderRecord.getRemark());
            cv.put("second", orderRecord.getSecond());
            cv.put("type", orderRecord.getType());
            cv.put("userId", orderRecord.getUserId());
            sql = "order_id = ?";
            // Rewrites all six columns of every row with this order_id.
            return database.update(TABLE, cv, sql + " ", new String[]{orderRecord.getOrderId()});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("guide_key_id", orderRecord.getGuideKeyId());
            cv.put("order_id", orderRecord.getOrderId());
            cv.put("remark", orderRecord.getRemark());
            cv.put("second", orderRecord.getSecond());
            cv.put("type", orderRecord.getType());
            cv.put("userId", orderRecord.getUserId());
            return database.insert(TABLE, null, cv);
        }
    }

    public int getCount() {
        String sql = "select count(*) from " + TABLE;
        Cursor cur = database.rawQuery(sql, null);
        try {
            // count(*) always yields one row, so moveToFirst needs no check.
            cur.moveToFirst();
            return cur.getInt(0);
        } finally {
            cur.close();
        }
    }

    public List<OrderRecord> getAll() {
        String sql;
        List<OrderRecord> list;
        sql = "select * from " + TABLE;
        Cursor cur = database.rawQuery(sql, null);
        list = new ArrayList<>();
        try {
            // An empty table gives an empty list, never null.
            while (cur != null && cur.moveToNext()) {
                list.add(fromCursor(cur));
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return list;
    }

    public void deleteByOrderId(String orderId) {
        String sql = "delete from " + TABLE + " where order_id = ?";
        // Removes every row with this order_id; nothing happens if none match.
        database.execSQL(sql, new Object[]{String.valueOf(orderId)});
    }

    /**
     * Looks up columns by name, so it relies on select * returning all six; second is declared
     * text in the table but read back with getInt.
     */
    private OrderRecord fromCursor(Cursor cur) {
        OrderRecord orderRecord = new OrderRecord();
        orderRecord.setGuideKeyId(cur.getString(cur.getColumnIndex("guide_key_id")));
        orderRecord.setOrderId(cur.getString(cur.getColumnIndex("order_id")));
        orderRecord.setRemark(cur.getString(cur.getColumnIndex("remark")));
        orderRecord.setSecond(cur.getInt(cur.getColumnIndex("second")));
        orderRecord.setType(cur.getInt(cur.getColumnIndex("type")));
        orderRecord.setUserId(cur.getString(cur.getColumnIndex("userId")));
        return orderRecord;
    }

    public final void close() {
        closeDatabase();
    }

    public final void open() {
        openDatabase();
    }
}
