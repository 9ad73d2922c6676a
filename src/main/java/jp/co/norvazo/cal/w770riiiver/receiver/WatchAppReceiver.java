/*
 * Reacts to system broadcasts for the watch link: Bluetooth on/off, bond changes and discovery for
 * devices whose name contains W770, clock and time-zone changes, and boot completion. Every action
 * is handled while holding the application-wide lock, so it cannot interleave with other code that
 * takes that lock. Bluetooth and bond changes drive the shared GATT server and client singletons,
 * scanning and the bonded-device database, and announce start and stop through app broadcasts.
 * Clock changes push the phone's time to a connected watch through syncTime, which retries every
 * second while a connection sequence is running.
 */
package jp.co.norvazo.cal.w770riiiver.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.TimeZone;

import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleConstants;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattServerCentral;
import jp.co.norvazo.cal.w770riiiver.database.WatchAppDbClient;
import jp.co.norvazo.cal.w770riiiver.model.BondedDevice;
import jp.co.norvazo.cal.w770riiiver.model.WatchMode;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerUtil;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.Common;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

public class WatchAppReceiver extends BroadcastReceiver {
    /**
     * Created lazily on the thread that runs onReceive, so delayed retries posted through it run
     * on that thread's looper.
     */
    private Handler syncTimeHandler;
    /**
     * True while syncTime is waiting out a connection sequence. It keeps later time-change
     * broadcasts from starting a second retry chain or firing the time-zone trigger again.
     */
    private boolean syncTimeLoop = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.v(intent.getAction());
        // The early returns below leave this block and release the lock.
        synchronized (WatchAppApplication.getLock()) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra is treated as STATE_OFF.
                    int state_callback = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    Logger.d("ACTION_STATE_CHANGED:" + state_callback);

                    if (state_callback == BluetoothAdapter.STATE_OFF) {
                        // Teardown runs only when getBluetoothGattServer() reports true, and the
                        // STATE_ON branch runs only when it reports false. Order matters: stop
                        // scanning, stop the server and reset the client, then broadcast
                        // ACTION_BLE_STOPPED.
                        if (BleGattServerCentral.getInstance(context).getBluetoothGattServer()) {
                            Logger.v("STATE_OFF");
                            Logger.d("<== stopDeviceScan()");
                            WatchAppApplication.getApp().stopDeviceScan();
                            BleGattServerCentral.getInstance(context).stopGattServer();
                            BleGattClientCentral.getInstance(context).clearStateForBtOff();
                            Intent orderIntent = new Intent();
                            orderIntent.setAction("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED");
                            context.sendBroadcast(orderIntent);
                        }
                    } else if (state_callback == BluetoothAdapter.STATE_TURNING_OFF) {
                        Logger.v("STATE_TURNING_OFF");
                    } else if (state_callback == BluetoothAdapter.STATE_ON) {
                        if (!BleGattServerCentral.getInstance(context).getBluetoothGattServer()) {
                            Logger.v("STATE_ON");

                            // A 30 s wake lock is taken, and the thread then sleeps 500 ms while
                            // still holding the application lock. The wake lock is taken again
                            // before the server starts.
                            WatchAppApplication.getApp().StartWakeLock(30000);

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                Logger.printStackTrace(e);
                            }

                            WatchAppApplication.getApp().StartWakeLock(30000);
                            BleGattServerCentral.getInstance(context).startGattServer();

                            //OTA中の場合は、遅らせてスキャンを開始
                            if (BleGattClientCentral.getInstance(context).isUpdating() && !BleGattClientCentral.getInstance(context).isReConnectedOtaFirm()) {
                                Logger.d("==> startDeviceScan() OTA中なのでスキャン");
                                WatchAppApplication.getApp().postScanStartHandlerWithDelay(1000);

                            } else {
                                WatchAppApplication.autoConnectOrAutoScanIfDisconnectedState(true);
                            }

                            Intent orderIntent = new Intent();
                            orderIntent.setAction("jp.citizen.w770riiiver.action.ACTION_BLE_STARTED");
                            context.sendBroadcast(orderIntent);
                        }
                    } else if (state_callback == BluetoothAdapter.STATE_TURNING_ON) {
                        Logger.v("STATE_TURNING_ON");
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    BluetoothDevice deviceChangedBond = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Devices without a name, or whose name does not contain W770, are ignored
                    // before any bond handling.
                    if (deviceChangedBond == null) {
                        return;
                    }

                    String name3 = deviceChangedBond.getName();
                    if (name3 == null || !name3.contains("W770")) {
                        return;
                    }

                    int bondState = deviceChangedBond.getBondState();
                    String name = deviceChangedBond.getName();
                    String address = deviceChangedBond.getAddress();
                    if (bondState == BluetoothDevice.BOND_NONE) {
                        Logger.v("BOND_NONE, " + name + ", " + address);

                        //ペアリングが解除された端末の情報をDBから削除
                        WatchAppDbClient watchAppDbClient = new WatchAppDbClient(context);
                        watchAppDbClient.deleteBondedDevice(address);
                        watchAppDbClient.deleteRelationalAddress(address);

                        //接続中のAddressと同じか、Addressが空の場合のみ処理
                        String currentAddress = BleGattClientCentral.getInstance(context).getDeviceAddress();
                        // Tears down the client only if the unpaired address matches the client's
                        // address (compared case-insensitively) or the client has no address.
                        // Unpairing some other watch leaves the connection alone.
                        if (currentAddress.equalsIgnoreCase(address) || currentAddress.isEmpty()) {
                            BleGattClientCentral.getInstance(context).closeGattClient(null);
                            // A shorter 5 s wake lock covers the reconnect or scan below.
                            WatchAppApplication.getApp().StartWakeLock(5000);
                            //OTA中の場合は、遅らせてスキャンを開始
                            if (BleGattClientCentral.getInstance(context).isUpdating() && !BleGattClientCentral.getInstance(context).isReConnectedOtaFirm()) {
                                Logger.d("==> startDeviceScan() OTA中なのでスキャン");
                                WatchAppApplication.getApp().postScanStartHandlerWithDelay(1000);

                            } else {
                                WatchAppApplication.autoConnectOrAutoScanIfDisconnectedState(true);
                            }

                            // In pairing mode, listeners also get ACTION_BLE_STOPPED, and another
                            // scan start is posted 500 ms later, in addition to the reconnect path
                            // above.
                            if (BleGattClientCentral.getInstance(context).getPairingEnableFlag()) {
                                Intent orderIntent = new Intent();
                                orderIntent.setAction("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED");
                                context.sendBroadcast(orderIntent);
                                WatchAppApplication.getApp().postScanStartHandlerWithDelay(500);
                            }
                        }

                    } else if (bondState == BluetoothDevice.BOND_BONDING) {
                        Logger.v("BOND_BONDING, " + name + ", " + address);
                    } else if (bondState == BluetoothDevice.BOND_BONDED) {
                        Logger.v("BOND_BONDED, " + name + ", " + address);

                        // The bonded flag makes repeated BOND_BONDED broadcasts a no-op; only the
                        // first one stores the device and starts the requests.
                        if (BleGattClientCentral.getInstance(context).getBondedFlag()) {
                            Logger.v("return. Bonded Flag is true.");
                            return;
                        } else {
                            BleGattClientCentral.getInstance(context).setBondedFlag(true);
                            BondedDevice bondedDevice = new BondedDevice();
                            bondedDevice.name = name;
                            bondedDevice.address = address;
                            WatchAppDbClient watchAppDbClient = new WatchAppDbClient(context);
                            watchAppDbClient.insertBondedDevice(bondedDevice);

                            //ペアリングが上手くいったら、ここから必要な情報取得要求
                            //OTA中ならペアリング終わっても、Characteristic設定しない
                            if (!BleGattClientCentral.getInstance(context).isUpdating()) {
                                BleGattClientCentral.getInstance(context).requestIndicationEnabled(true, false);
                            }
                            BleGattClientCentral.getInstance(context).executeReadWriteRequest();
                        }
                    }

                    break;
                case BluetoothDevice.ACTION_FOUND:
                    // Discovery results for W770 devices are only logged.
                    BluetoothDevice deviceChangedFound = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    if (deviceChangedFound == null) {
                        return;
                    }

                    String name2 = deviceChangedFound.getName();
                    if (name2 == null || !name2.contains("W770")) {
                        return;
                    }

                    Logger.v(name2 + ", " + deviceChangedFound.getAddress());
                    break;

                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED:
                    // Skipped entirely while a retry chain is pending, including the time-zone
                    // trigger.
                    if (!syncTimeLoop) {
                        if (syncTimeHandler == null) {
                            syncTimeHandler = new Handler();
                        }
                        syncTime(context);

                        // リ・インバー機能：タイムゾーン変更時
                        ObdanexTriggerUtil.INSTANCE.executeTimezoneChangeTrigger(context);
                    }
                    break;
                case Intent.ACTION_BOOT_COMPLETED:
                    Logger.d("★☆★[W770] BOOT_COMPLETED!!!");
                    // After boot, only the notification listener is started here.
                    WatchAppApplication.getApp().startNotificationListener();
                    break;
            }
        }
    }

    /**
     * Time同期
     */
    private void syncTime(Context context) {
        // Nothing is sent unless time sync is enabled, the client has reached service discovery
        // and Bluetooth is on. If any of these fail during a retry, the chain simply stops.
        if (SharedPrefs.getTimeSynchronization(context)
                && BleGattClientCentral.getInstance(context).getConnectionState() == BleConstants.CONNECTION_STATE_SERVICE_DISCOVERED
                && BleGattClientCentral.getInstance(context).isBluetoothOn()) {
            //接続シーケンス中なら、1秒後に再試行
            if (BleGattClientCentral.getInstance(context).getConnectionSequenceFlag()) {
                syncTimeLoop = true;
                Logger.d("sync time : connection sequence");
                // Re-checks every 1000 ms through the same handler until the connection sequence
                // flag clears, and each retry re-tests all three outer conditions.
                syncTimeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncTime(context);
                    }
                }, 1000);
            } else {
                syncTimeLoop = false;
                Logger.d("sync time : send CmdMTSS.cpc0C, CmdMTSS.cpc02");
                WatchMode watchMode = SharedPrefs.getWatchMode(context);
                // When crownStatus is 2 and watchMode is 0 or 8, the user is notified that the
                // time was not sent, and no command is written.
                if (watchMode.crownStatus == 2 && (watchMode.watchMode == 0 || watchMode.watchMode == 8)) {
                    Common.notifyTimeNotSend(context);
                } else {
                    // Writes cpc0C with the phone's default TimeZone first, then cpc02 with the
                    // time-sync setting, which is always true here because the outer check
                    // required it.
                    BleGattClientCentral.getInstance(context).writeMTSSWait(CmdMTSS.cpc0C(0, TimeZone.getDefault()));
                    BleGattClientCentral.getInstance(context).writeMTSSWait(CmdMTSS.cpc02(SharedPrefs.getTimeSynchronization(context)));
                }
            }
        }
    }

}
