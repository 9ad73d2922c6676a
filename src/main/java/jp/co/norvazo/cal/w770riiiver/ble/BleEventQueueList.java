/*
 * Keeps a list of pending BLE events behind one lock, and logs each event as it is added or
 * removed. Every method takes the lock, so single calls from different threads run one at a time.
 * A size check followed by get or remove is not one step, though, and another thread may change
 * the list in between.
 */
package jp.co.norvazo.cal.w770riiiver.ble;

import java.util.ArrayList;

import jp.co.norvazo.cal.w770riiiver.util.Common;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

public class BleEventQueueList {
    private ArrayList<BleEventQueue> mEventQueueList;
    /**
     * Because the lock is static, all instances share it, and calls on separate lists also wait on
     * each other.
     */
    private static final Object mLock = new Object();

    public BleEventQueueList() {
        mEventQueueList = new ArrayList<>();
    }

    /**
     * queue.type must be set, because the log line calls toString() on it.
     */
    public void add(BleEventQueue queue) {
        synchronized (mLock) {
            Logger.d("test queue add : type = " + queue.type.toString() + ", service = " + queue.service + ", characteristic = " + queue.characteristic + " value = " + Common.bin2hex(queue.value));
            mEventQueueList.add(queue);
        }
    }

    /**
     * Inserts at index, which must be from 0 to size(). Index 0 puts the event ahead of every
     * queued one.
     */
    public void add(int index, BleEventQueue queue) {
        synchronized (mLock) {
            Logger.d("test queue add : type = " + queue.type.toString() + ", service = " + queue.service + ", characteristic = " + queue.characteristic + " value = " + Common.bin2hex(queue.value));
            mEventQueueList.add(index, queue);
        }
    }

    public void clear() {
        synchronized (mLock) {
            mEventQueueList.clear();
        }
    }

    public BleEventQueue get (int index) {
        synchronized (mLock) {
            return mEventQueueList.get(index);
        }
    }

    public int size() {
        synchronized (mLock) {
            return mEventQueueList.size();
        }
    }

    public boolean isEmpty() {
        synchronized (mLock) {
            return mEventQueueList.isEmpty();
        }
    }

    public BleEventQueue remove(int index) {
        synchronized (mLock) {
            // The logging reads the element first, so an out-of-range index throws before anything
            // is removed.
            Logger.d("test queue remove : type = " + mEventQueueList.get(index).type.toString() + ", service = " + mEventQueueList.get(index).service + ", characteristic = " + mEventQueueList.get(index).characteristic + " value = " + Common.bin2hex(mEventQueueList.get(index).value));
            return mEventQueueList.remove(index);
        }
    }

    public boolean remove(BleEventQueue queue) {
        synchronized (mLock) {
            Logger.d("test queue remove : type = " + queue.type.toString() + ", service = " + queue.service + ", characteristic = " + queue.characteristic + " value = " + Common.bin2hex(queue.value));
            return mEventQueueList.remove(queue);
        }
    }
}
