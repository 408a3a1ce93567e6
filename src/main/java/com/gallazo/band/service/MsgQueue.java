/*
 * A single shared FIFO of MsgItem objects chained through their next field. postEvent appends at
 * the tail and getEvent removes from the head, and both hold the lock array while they change head
 * and tail. getEvent blocks in lock.wait() while the queue is empty. postEvent wakes it with
 * notifyAll when it adds to an empty queue.
 */
package com.gallazo.band.service;

import android.util.Log;

public class MsgQueue {
    private static final String TAG = "MsgQueue";

    private static MsgQueue instance = null;
    private String[] lock = {"true"};
    private MsgItem head = null;
    private MsgItem tail = null;

    private MsgQueue () {
    }

    public static MsgQueue getInstance() {
        if (instance == null) {
            instance = new MsgQueue();
        }

        return instance;
    }

    public void clear() {
        MsgItem item = head;
        while (item != null) {
            item = item.next;
        }
        head = tail = null;
    }

    public MsgItem getEvent() {
        synchronized(lock) {
        MsgItem event = head;

        // wait() releases the monitor so postEvent can get in. After each wakeup or interrupt the
        // loop reads head again, so only a non-null item is ever returned.
        while (event == null) {
            try {
                synchronized(lock) {
                    Log.d(TAG, "getEvent, head is null, wait");
                    lock.wait();
                    Log.d(TAG, "getEvent, wakeup");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            event = head;
        }

        // Unlinking the last item also clears tail, so the next postEvent takes the empty-queue
        // branch and notifies waiters.
        head = event.next;
        if (head == null)
            tail = null;

        return event;
        }
    }

    public void postEvent(MsgItem msg) {
        synchronized(lock) {
        try {
            if (head == null) {
                tail = msg;
                head = msg;

                synchronized(lock) {
                    lock.notifyAll();
                }
                return;
            }
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return;
        }

        MsgItem item = head;
        while (item.next != null) {
            item = item.next;
        }
        tail.next = msg;
        tail = msg;
        }
    }

    public void print() {
        MsgItem item = head;
        Log.i(TAG, "print, start --- ");
        while (item != null) {
            Log.i(TAG, "msgItem: " + item.getType());
            item = item.next;
        }
    }
}
