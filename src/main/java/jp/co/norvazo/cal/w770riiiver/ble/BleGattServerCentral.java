/*
 * Runs the phone-side Android GATT server as a process-wide singleton. It registers its services
 * one at a time, answers read and write requests from a connected device, and sends queued
 * notifications one at a time. startGattServer opens the server and posts addServiceGattServer to
 * bleTaskHandler, and each onServiceAdded callback posts the next slot until no slot is left.
 * notifyCNS appends to mEventQueueList and sends only when the queue was empty; onNotificationSent
 * then removes the finished head and sends the next. The server, queue, connected device and flag
 * are only changed while WatchAppApplication.getLock() is held.
 */
package jp.co.norvazo.cal.w770riiiver.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.activity.ManufacturingSetupActivity;
import jp.co.norvazo.cal.w770riiiver.util.CmdCAIS;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.Common;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

public class BleGattServerCentral {

    private BluetoothGattServer mGattServer;
    /**
     * Passed to openGattServer, so every server event for this instance arrives through this
     * object.
     */
    private BluetoothGattServerCallback mGattServerCallback =
            new BleGattServerCentral.BluetoothGattServerCallbackImplCentral();

    private static BleGattServerCentral mInstance = null;
    /**
     * Static and overwritten with the application context on every getInstance call, so the latest
     * caller's application context is always the one used.
     */
    private static Context mContext;
    /**
     * Slot of the next service to register. startGattServer resets it to 1. When slot 1 is skipped
     * it goes 1 → 2 in one call, registering slot 2. The callback for that service then runs with
     * 3, which hits default, adds nothing and ends the chain.
     */
    private int mServiceCount = 1;

    /**
     * Set on connect and on every read or write request, cleared on disconnect; executeNotify
     * sends only to this device.
     */
    private BluetoothDevice mConnectedDevice;
    /**
     * FIFO of pending notifications. The head stays queued while it is in flight and is removed
     * only when onNotificationSent arrives or sending it fails.
     */
    private BleEventQueueList mEventQueueList = new BleEventQueueList();

    /**
     * Becomes true only when the client writes ENABLE_NOTIFICATION_VALUE to the descriptor of
     * characteristic 48ab0ebc…. Disconnect, stopGattServer and startGattServer reset it, and
     * notifyCNS drops every value while it is false.
     */
    private volatile boolean mNotifyCNSEnableFlag;

    private BleGattServerCentral() {
    }

    /**
     * Creates the singleton lazily under the shared app lock, so concurrent first callers still
     * get one instance.
     */
    public static BleGattServerCentral getInstance(Context context) {
        synchronized (WatchAppApplication.getLock()) {
            mContext = context.getApplicationContext();
            if (mInstance == null) {
                mInstance = new BleGattServerCentral();
            }
            return mInstance;
        }
    }

    /**
     * Reports only whether a server is currently open; it never opens one.
     */
    public boolean getBluetoothGattServer() {
        synchronized (WatchAppApplication.getLock()) {
            if (mGattServer != null) {
                return true;
            }
            return false;
        }
    }

    public boolean getNotifyCNSEnableFlag() {
        synchronized (WatchAppApplication.getLock()) {
            return mNotifyCNSEnableFlag;
        }
    }

    /**
     * Does nothing without BLE permission, when a server is already open, or when the adapter is
     * missing or off. If openGattServer returns null, the state is still reset and registration is
     * posted; addServiceGattServer then stops at its null check.
     */
    public void startGattServer() {
        Logger.enter();

        synchronized (WatchAppApplication.getLock()) {

            if (!WatchAppApplication.chkBlePermission()) {
                Logger.d("[W770Obdanex] bleの権限未取得の場合、何もしない");
                return;
            }

            if (mGattServer != null) return;

            BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null && WatchAppApplication.isBluetoothEnableAndOn(manager.getAdapter())) {
                Logger.d("mGattServer = openGattServer");
                mGattServer = manager.openGattServer(mContext, mGattServerCallback);
                if (mGattServer == null) {
                    Logger.d("★☆★[W770] openGattServer Failure!!!");
                } else {
                    try {
                        // Empties the service list first, so isServiceAdded and the slot walk
                        // start from nothing.
                        mGattServer.clearServices();
                    } catch (Exception e) {
                        Logger.d("※※※ [W770] NullPointerException()");
                        Logger.printStackTrace(e);
                    }
                }
                mEventQueueList.clear();
                mNotifyCNSEnableFlag = false;
                mServiceCount = 1;
                // Posted rather than called, so registration runs on the bleTaskHandler thread
                // after this lock is released.
                addServiceGattServerMainThread();
            }
        }
    }


    /**
     * Clears the queue and the enable flag first, so notifyCNS rejects values until the client
     * enables notifications again. clearServices and close are guarded separately, so close still
     * runs if clearing throws. Nulling the field lets startGattServer open a new server.
     */
    public void stopGattServer() {
        Logger.enter();
        synchronized (WatchAppApplication.getLock()) {
            if (mGattServer != null) {
                mEventQueueList.clear();
                mNotifyCNSEnableFlag = false;

                try {
                    mGattServer.clearServices();
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }

                try {
                    mGattServer.close();
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }

                Logger.d("mGattServer = null");
                mGattServer = null;
            }
        }
    }

    public void notifyCNS(byte[] value) {
        // The 5000 wake lock is taken before any check, so it is also taken for null or rejected
        // values.
        WatchAppApplication.getApp().StartWakeLock(5000);
        synchronized (WatchAppApplication.getLock()) {

            if (value == null)  return;
            if (!this.mNotifyCNSEnableFlag) {

                Logger.e("Not written to descriptor: Data Source Characteristic");
                return;
            }
            // Skips a value only when the last queued event is a NOTIFY on this characteristic
            // holding the same array. Because == compares references, passing one array object
            // twice in a row queues it once, while a new array with equal bytes is queued again.
            if (!this.mEventQueueList.isEmpty()) {
                BleEventQueue lastEvent = this.mEventQueueList.get(this.mEventQueueList.size() - 1);
                if (((lastEvent.service.equalsIgnoreCase("481c51f7-f223-4109-9867-a3a52743f7a7")))
                        && lastEvent.characteristic.equalsIgnoreCase("48ab0ebc-7736-4f1f-9653-1897d7e67642")) {
                    if ((lastEvent.value == value) && (lastEvent.type == BleEventQueue.EventType.NOTIFY)) {
                        return;
                    }
                }
            }

            BleEventQueue eventQueue;
            eventQueue = new BleEventQueue();
            eventQueue.service = "481c51f7-f223-4109-9867-a3a52743f7a7";
            eventQueue.characteristic = "48ab0ebc-7736-4f1f-9653-1897d7e67642";

            eventQueue.value = value;
            eventQueue.type = BleEventQueue.EventType.NOTIFY;
            this.mEventQueueList.add(eventQueue);
            // Size 1 after adding means nothing was in flight, so the value is sent now. A larger
            // size means it waits until onNotificationSent reaches it; for example, one in flight
            // plus this one gives 2, which is logged as pending.
            if (1 < this.mEventQueueList.size()) {
                Logger.e("Notify request pending. value: " + Common.bin2hex(value) + ", count: " + this.mEventQueueList.size());
            } else {
                executeNotify();
            }

        }
    }

    /**
     * Sends the queue head but does not remove it. If there is no server, service or
     * characteristic, it returns with the head still queued.
     */
    private void executeNotify() {
        synchronized (WatchAppApplication.getLock()) {
            if (this.mEventQueueList.isEmpty()) return;

            try {
                BleEventQueue eventQueue = this.mEventQueueList.get(0);
                if (this.mGattServer != null) {
                    BluetoothGattService service = this.mGattServer.getService(UUID.fromString(eventQueue.service));
                    if (service == null) return;
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(eventQueue.characteristic));
                    if (characteristic == null) return;
                    if (this.mConnectedDevice != null) {
                        Logger.w("device: " + this.mConnectedDevice.toString() + ", value: " + Common.bin2hex(eventQueue.value));
                        characteristic.setValue(eventQueue.value);
                        // notifyCNS queues only NOTIFY events, so values from it go out as
                        // notifications, never as indications.
                        boolean indicate = (eventQueue.type == BleEventQueue.EventType.INDICATE);
                        Logger.d("<<< VENDOR NOTIFICATION SERVICE device:"
                                + this.mConnectedDevice.toString() + ", value:" + Common.bin2hex(eventQueue.value));
                        this.mGattServer.notifyCharacteristicChanged(this.mConnectedDevice, characteristic, indicate);
                    } else {
                        // With no connected device the head is dropped and the next is tried, so
                        // the whole queue drains without sending anything.
                        this.mEventQueueList.remove(0);
                        executeNotify();
                    }
                }
            } catch (NullPointerException e) {
                Logger.printStackTrace(e);

                // A NullPointerException while sending drops that head and moves on to the next
                // event.
                this.mEventQueueList.remove(0);
                executeNotify();

            }
        }
    }


    /**
     * Defers registration to bleTaskHandler, so a call made from onServiceAdded starts a new pass
     * instead of nesting inside the callback.
     */
    private void addServiceGattServerMainThread() {

        WatchAppApplication.bleTaskHandler.post(new Runnable() {
            public void run() {
                addServiceGattServer();
            }
        });
    }

    // Services are added one per call; onServiceAdded schedules the next one.
    private void addServiceGattServer() {

        synchronized (WatchAppApplication.getLock()) {

            Logger.enter();
            if(mGattServer == null) return;

            Logger.d("addServiceGattServer：" + mServiceCount);
            BluetoothGattService service = null;
            BluetoothGattCharacteristic characteristic_0;
            BluetoothGattCharacteristic characteristic_1;
            BluetoothGattCharacteristic characteristic_2;
            BluetoothGattDescriptor descriptor_0;
            BluetoothGattDescriptor descriptor_1;

            switch (mServiceCount) {

                // Slot 0 registers nothing and moves straight on to slot 1.
                case 0:

                    mServiceCount++;
                    addServiceGattServer();
                    break;

                case 1:

                    // Slot 1 is registered only when SharedPrefs.getExteriorInspection is true;
                    // otherwise the same call moves on to slot 2.
                    if (SharedPrefs.getExteriorInspection(mContext) == false) {

                        mServiceCount++;
                        addServiceGattServer();
                    } else {

                        // A write-only characteristic, handled in onCharacteristicWriteRequest,
                        // plus a read and notify characteristic with a client configuration
                        // descriptor.
                        service = new BluetoothGattService(UUID.fromString("c689639e-552b-11e5-885d-feff819cdc9f"), BluetoothGattService.SERVICE_TYPE_PRIMARY);

                        characteristic_0 = new BluetoothGattCharacteristic(UUID.fromString("e6f092f6-552b-11e5-885d-feff819cdc9f"),
                                BluetoothGattCharacteristic.PROPERTY_WRITE,
                                BluetoothGattCharacteristic.PERMISSION_WRITE);

                        service.addCharacteristic(characteristic_0);

                        characteristic_1 = new BluetoothGattCharacteristic(UUID.fromString("ed5b7750-552b-11e5-885d-feff819cdc9f"),
                                (BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                                BluetoothGattCharacteristic.PERMISSION_READ);
                        descriptor_0 = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
                        characteristic_1.addDescriptor(descriptor_0);

                        service.addCharacteristic(characteristic_1);
                    }
                    break;

                case 2:

                    // Two notify-only characteristics, each with its own configuration descriptor,
                    // and one write characteristic. 48ab0ebc… is the characteristic notifyCNS
                    // sends on and whose descriptor write sets the enable flag.
                    service = new BluetoothGattService(UUID.fromString("481c51f7-f223-4109-9867-a3a52743f7a7"), BluetoothGattService.SERVICE_TYPE_PRIMARY);

                    characteristic_0 = new BluetoothGattCharacteristic(UUID.fromString("b6ea8fcf-30bd-4f1f-8b49-4be351ccd8e2"),
                            BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                            0);

                    descriptor_0 = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
                    characteristic_0.addDescriptor(descriptor_0);

                    service.addCharacteristic(characteristic_0);

                    characteristic_1 = new BluetoothGattCharacteristic(UUID.fromString("83f7c0a1-90da-4f8c-87a4-8381bd5a248a"),
                            BluetoothGattCharacteristic.PROPERTY_WRITE,
                            BluetoothGattCharacteristic.PERMISSION_WRITE);

                    service.addCharacteristic(characteristic_1);

                    characteristic_2 = new BluetoothGattCharacteristic(UUID.fromString("48ab0ebc-7736-4f1f-9653-1897d7e67642"),
                            BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                            0);

                    descriptor_1 = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE);
                    characteristic_2.addDescriptor(descriptor_1);

                    service.addCharacteristic(characteristic_2);


                    break;

                default:
                    break;
            }

            if (service != null) {

                try {
                    // The counter moves on before addService, so the call posted by onServiceAdded
                    // handles the next slot. A service that is already present gives no callback,
                    // so the next slot is handled at once by recursion. If Bluetooth is off,
                    // addService is skipped, no callback comes and the chain stops. Any exception
                    // restarts the whole server.
                    mServiceCount++;
                    if (!isServiceAdded(service)) {
                        Logger.d("addServiceRun");
                        if (BleGattClientCentral.getInstance(mContext).isBluetoothOn()) {
                            if (!mGattServer.addService(service)) {
                                Logger.w("GattServer#addService returned false.");
                            }
                        }
                    } else {
                        Logger.d("GattServer#addService 既にサービス追加済みなのでスキップ：" + service.getUuid().toString());

                        addServiceGattServer();
                    }
                } catch (Exception e) {
                    stopGattServer();
                    startGattServer();
                }
            }
        }
    }

    /**
     * Matches by UUID only and returns false when there is no server or no service.
     */
    private boolean isServiceAdded(BluetoothGattService service) {

        if (mGattServer == null)    return false;
        if (service == null)        return false;

        for (BluetoothGattService eachService: mGattServer.getServices()) {
            if (eachService.getUuid().equals(service.getUuid()))  return true;
        }
        return false;
    }



    private class BluetoothGattServerCallbackImplCentral extends BluetoothGattServerCallback {
        public void onConnectionStateChange(BluetoothDevice device, final int status, final int newState)
        {
            // Events from a null device, an unnamed device or a name without the expected
            // substring are ignored before the lock is taken.
            if (device == null || device.getName() == null || device.getName().contains("W770") == false) return;
            Logger.w("device: " + device.toString() + ", status: " + status + ", newState: " + newState);

            synchronized (WatchAppApplication.getLock()) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    mConnectedDevice = device;

                    // Both connect and disconnect discard queued notifications. Disconnect also
                    // clears the flag, so a reconnecting client must enable notifications again.
                    mEventQueueList.clear();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mConnectedDevice = null;

                    mEventQueueList.clear();
                    mNotifyCNSEnableFlag = false;
                }
            }
        }

        /**
         * Posts the next slot whatever the status is and without the device-name filter, so a
         * failed registration still moves the chain forward.
         */
        public void onServiceAdded(final int status, final BluetoothGattService service) {

            synchronized (WatchAppApplication.getLock()) {
                Logger.w("status: " + status);
                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    Logger.w("  characteristic: " + characteristic.getUuid().toString() + ", permission: " + characteristic.getPermissions() + ", property: " + characteristic.getProperties());
                }

                addServiceGattServerMainThread();
            }
        }

        /**
         * In service 1440f474…, characteristic 8bd4faa8… is answered with CmdCAIS.sic() and
         * 91730ba8… with CmdCAIS.hic(). Any other characteristic in that service gets no response,
         * and every other service gets success with no value. The offset is echoed back while the
         * whole array is sent. A NullPointerException restarts the server.
         */
        public void onCharacteristicReadRequest(BluetoothDevice device, final int requestId, final int offset, final BluetoothGattCharacteristic characteristic) {
            if (device == null || device.getName() == null || device.getName().contains("W770") == false) return;
            Logger.w(characteristic.getUuid().toString() + ", requestId: " + requestId + ", offset: " + offset + ", value: " + Common.bin2hex(characteristic.getValue()));
            synchronized (WatchAppApplication.getLock()) {
                mConnectedDevice = device;

                try {
                    if (characteristic.getService().getUuid().toString().equalsIgnoreCase("1440f474-424b-11e5-a151-feff819cdc9f") == true) {
                        if (characteristic.getUuid().toString().equalsIgnoreCase("8bd4faa8-424b-11e5-a151-feff819cdc9f") == true) {
                            byte data[] = CmdCAIS.sic();
                            mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, data);

                        } else {
                            if (characteristic.getUuid().toString().equalsIgnoreCase("91730ba8-424b-11e5-a151-feff819cdc9f") == true) {
                                byte data[] = CmdCAIS.hic();
                                mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, data);
                            }
                        }
                    } else {
                        mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
                    }
                } catch (NullPointerException e) {
                    Logger.printStackTrace(e);

                    Logger.d("mGattServer = null");
                    stopGattServer();
                    startGattServer();

                }

            }
        }

        public void onCharacteristicWriteRequest(BluetoothDevice device, final int requestId, final BluetoothGattCharacteristic characteristic, final boolean preparedWrite, final boolean responseNeeded, final int offset, final byte[] value) {
            if (device == null || device.getName() == null || device.getName().contains("W770") == false) return;
            Logger.w(characteristic.getUuid().toString() + ", requestId: " + requestId + ", preparedWrite: " + preparedWrite + ", responseNeeded: " + responseNeeded + ", offset: " + offset + ", value: " + Common.bin2hex(value));
            synchronized (WatchAppApplication.getLock()) {
                mConnectedDevice = device;

                try {
                    // Success is sent before the value is handled, even when responseNeeded is
                    // false.
                    mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);

                    if (characteristic.getService().getUuid().toString().equalsIgnoreCase("c689639e-552b-11e5-885d-feff819cdc9f") == true) {
                        if (characteristic.getUuid().toString().equalsIgnoreCase("e6f092f6-552b-11e5-885d-feff819cdc9f") == true) {
                            // Needs at least two bytes with a zero first byte. For example {0, 5}
                            // starts ManufacturingSetupActivity with key_lli_value 5; a second
                            // byte of 0xFF becomes -1, because bytes are signed.
                            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                            // from the application context.
                            if ((value != null)
                                    && (value.length > 1)
                                    && (value[0] == 0)) {
                                byte li_value = value[1];
                                Intent intent = new Intent(mContext, ManufacturingSetupActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("key_lli_value", (int) li_value);
                                mContext.startActivity(intent);
                            }
                        }
                    } else if (characteristic.getService().getUuid().toString().equalsIgnoreCase("5077d6aa-55ed-11e5-885d-feff819cdc9f") == true) {
                        if (characteristic.getUuid().toString().equalsIgnoreCase("ecb3eb02-a8a1-4071-9eba-98c22a8f71bf") == true) {

                            // Needs at least four bytes whose first byte is -46, which is 0xD2 as
                            // a signed byte. A fourth byte of 1 re-initializes the device name and
                            // writes cpc12 for 0, 1 and 2 in that order; any other value writes
                            // cpc210.
                            if ((value != null)
                                    && (value.length > 3)
                                    && (value[0] == -46)) {

                                byte li_value = value[3];

                                if(li_value != 1){

                                    BleGattClientCentral.getInstance(mContext).writeMTSS(CmdMTSS.cpc210());
                                }else{

                                    BleGattClientCentral.getInstance(mContext).initDeviceName();

                                    BleGattClientCentral.getInstance(mContext).writeMTSS(CmdMTSS.cpc12(0));
                                    BleGattClientCentral.getInstance(mContext).writeMTSS(CmdMTSS.cpc12(1));
                                    BleGattClientCentral.getInstance(mContext).writeMTSS(CmdMTSS.cpc12(2));
                                }
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    Logger.printStackTrace(e);
                }
            }
        }

        /**
         * Answers every descriptor read with success and no value.
         */
        public void onDescriptorReadRequest(BluetoothDevice device, final int requestId, final int offset, final BluetoothGattDescriptor descriptor) {
            if (device == null || device.getName() == null || device.getName().contains("W770") == false) return;
            Logger.w(descriptor.getCharacteristic().getUuid().toString() + ", requestId: " + requestId + ", value: " + Common.bin2hex(descriptor.getValue()));
            synchronized (WatchAppApplication.getLock()) {
                try {
                    mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
                } catch (NullPointerException e) {
                    Logger.printStackTrace(e);

                    Logger.d("mGattServer = null");
                    stopGattServer();
                    startGattServer();
                }
            }
        }

        public void onDescriptorWriteRequest(BluetoothDevice device, final int requestId, final BluetoothGattDescriptor descriptor, final boolean preparedWrite, final boolean responseNeeded, final int offset, final byte[] value) {
            if (device == null || device.getName() == null || device.getName().contains("W770") == false) return;
            synchronized (WatchAppApplication.getLock()) {
                Logger.w(descriptor.getCharacteristic().getUuid().toString() + ", requestId: " + requestId + ", preparedWrite: " + preparedWrite + ", responseNeeded: " + responseNeeded + ", offset: " + offset + ", value: " + Common.bin2hex(value));

                // Only the exact enable value on 48ab0ebc…'s descriptor sets the flag. Other
                // values, including disable, leave it unchanged; only disconnect, stop or start
                // clear it.
                if ((descriptor.getCharacteristic().getUuid().toString().equalsIgnoreCase("48ab0ebc-7736-4f1f-9653-1897d7e67642"))
                        && (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))) {
                    mNotifyCNSEnableFlag = true;
                }

                try {
                    mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);
                } catch (NullPointerException e) {
                    Logger.printStackTrace(e);
                    Logger.d("mGattServer = null");
                    stopGattServer();
                    startGattServer();
                }
            }
        }

        /**
         * Returns success with offset 0 whether the queued writes are executed or cancelled.
         */
        public void onExecuteWrite(BluetoothDevice device, final int requestId, final boolean execute) {
            if (device == null || device.getName() == null || device.getName().contains("W770") == false) return;
            Logger.w("requestId: " + requestId + ", execute: " + execute);
            synchronized (WatchAppApplication.getLock()) {
                try {
                    mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                } catch (NullPointerException e) {
                    Logger.printStackTrace(e);
                    Logger.d("mGattServer = null");
                    stopGattServer();
                    startGattServer();
                }
            }
        }

        /**
         * Removes the head whatever the status is and sends the next event, which keeps only one
         * notification in flight at a time.
         */
        public void onNotificationSent(final BluetoothDevice device, final int status) {
            if (device == null || device.getName() == null || device.getName().contains("W770") == false) return;
            Logger.w("device: " + device.toString() + ", status: " + status);
            synchronized (WatchAppApplication.getLock()) {
                if (!mEventQueueList.isEmpty()) {
                    Logger.w("remove queue: " + Common.bin2hex(mEventQueueList.get(0).value));
                    mEventQueueList.remove(0);
                    executeNotify();
                }
            }
        }

        /**
         * Only logs the new MTU; queued values are sent unchanged.
         */
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            Logger.w( "mtu: " + mtu);
        }
    }

}
