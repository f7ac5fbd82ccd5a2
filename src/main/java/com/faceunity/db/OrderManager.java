/*
 * Serialises database work. Each method takes the lock on the shared helper, opens the DAO, runs
 * one operation and closes it, so a call on one thread never closes the handle under another.
 * OrderDbHelper.init must run before the first getInstance, or dbHelper is null and synchronized
 * throws.
 */
package com.faceunity.db;

import java.util.List;

public class OrderManager {

    private OrderDbHelper dbHelper;
    private OrderExceptionDao orderDao;
    private static OrderManager instance;

    private OrderManager() {
        dbHelper = OrderDbHelper.getInstance();
        orderDao = OrderExceptionDao.getInstance();
    }

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    /**
     * Returns true whenever save returns without throwing, even if the insert reports -1. close
     * runs in finally, so the handle is released after an exception.
     */
    public boolean add(OrderRecord orderRecord) {
        synchronized (dbHelper) {
            try {
                orderDao.open();
                orderDao.save(orderRecord);
                return true;
            } finally {
                orderDao.close();
            }
        }
    }

    public List<OrderRecord> getAll() {
        synchronized (dbHelper) {
            orderDao.open();
            List<OrderRecord> list = orderDao.getAll();
            orderDao.close();
            return list;
        }
    }

    public int getCount() {
        synchronized (dbHelper) {
            orderDao.open();
             int count = orderDao.getCount();
            orderDao.close();
            return count;
        }
    }
    public void delete(String orderId) {
        synchronized (dbHelper) {
            orderDao.open();
            orderDao.deleteByOrderId(orderId);
            orderDao.close();
        }
    }
}
