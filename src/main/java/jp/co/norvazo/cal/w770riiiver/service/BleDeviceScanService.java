/*
 * Runs Bluetooth LE scans for the watch inside a bound service that promotes itself to the
 * foreground while a client is bound. Clients bind through LocalBinder, call startScan with their
 * own ScanCallback and an optional timeout, and may call stopScan early; unbinding stops the scan
 * and drops the foreground notification. startScan, stopScan and the timeout runnable all
 * synchronize on the service instance and share the scanner, callback and timeout fields, so a new
 * scan first cancels the pending timeout and stops any scan left running. Scan filters depend on
 * whether the GATT client reports an update in progress.
 */
package jp.co.norvazo.cal.w770riiiver.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.ble.Statics;
import jp.co.norvazo.cal.w770riiiver.util.Logger;

public class BleDeviceScanService extends Service {

	/**
	 * Non-null while a scan is treated as running; cleared by stopScan or the timeout only after
	 * their stop has been issued.
	 */
	private BluetoothLeScanner mBluetoothLeScanner;
	/**
	 * Kept until the next startScan replaces it, because stopping a scan needs the same callback
	 * object that started it.
	 */
	private ScanCallback mScanCallback;
	/**
	 * Handler and runnable of the pending timeout stop; both are null when no timeout is pending.
	 */
	private Handler mTimeoutHandler;
	private Runnable mTimeoutRunnable;

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Gives same-process clients a direct reference to this service instance.
	 */
	public class LocalBinder extends Binder {
		public BleDeviceScanService getService(){
			return BleDeviceScanService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Enters the foreground under the application-wide lock that onUnbind also takes.
		synchronized (WatchAppApplication.getLock()) {
			Logger.d("++++WatchAppForegroundService onBind()");
			notifyMsgService2001(WatchAppApplication.getApp().getApplicationContext(),
					WatchAppApplication.getApp().getApplicationContext().getString(R.string.msg_900001));
		}

		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		synchronized (WatchAppApplication.getLock()) {
			WatchAppApplication app;
			app = WatchAppApplication.getApp();
			// Prefers stopping through the application and falls back to this service's own
			// stopScan when no application instance exists.
			if (app != null) {
				app.stopDeviceScan();
			} else {
				this.stopScan();
			}
			Logger.d("++++WatchAppForegroundService onUnbind()");
			// Runs after the scan has been stopped, so the foreground state ends last.
			notifyMsgServiceStop2001();

			return super.onUnbind(intent);
		}
	}

	/*
	 * ============================================================ BLE デバイス探索開始
	 * <パラメータ>
	 * [in] long timeoutMillis		タイムアウト時間（ミリ秒）タイムアウト時間 = ０の場合スキャンを停止しない。
	 * [in] ScanCallback ScanCallback	スキャン結果のコールバック
	 * <戻り値>
	 * boolean	true:スキャン開始 false：スキャン失敗
	 */
    public synchronized boolean startScan(final long timeoutMillis, final ScanCallback mScanCallback) {
		ScanSettings settings;
		boolean result = false;

		Logger.d("※※※ BleDeviceScanService startScan() ==>");

		int iConnectStatus = BleGattClientCentral.getInstance(this).getConnectionState();
		// A state value of 2 or higher returns false before the pending timeout or the running
		// scan is touched.
		if (iConnectStatus >= 2) {
			//既に接続済みなのでスキャンしない
			Logger.w("既に接続済みなのでスキャンしない");
			return false;
		}

		// 前回のタイムアウト停止を取り消す
		if (mTimeoutHandler != null) {
			// Cancelling here keeps an earlier timeout from stopping the scan about to start.
			mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
			mTimeoutHandler = null;
			mTimeoutRunnable = null;
		}

		// スキャンが続いていたら一度停止する
		if (mBluetoothLeScanner != null) {
			Logger.d("Bluetooth LE scan is running.");
			// The old scan is stopped only when a callback exists and Bluetooth is on; otherwise
			// the scanner reference is just replaced below.
			if ((this.mScanCallback != null )  &&	WatchAppApplication.isBluetoothEnableAndOn(((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())) {
				Logger.d("Bluetooth LE scan restart.");
				try {
					mBluetoothLeScanner.stopScan(this.mScanCallback);
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		}
		// ScanCallback の保存
		this.mScanCallback = mScanCallback;

		// Settings 生成
		settings = new ScanSettings.Builder()
				.setScanMode(ScanSettings.SCAN_MODE_BALANCED)
				.build();

		// Filters 生成 切替中はSPOTA_SERVICE_UUID を指定する
		List<ScanFilter> filters = new ArrayList();
		// During an update only the SPOTA service is matched; otherwise a device advertising any
		// one of the three listed services is reported.
		if( BleGattClientCentral.getInstance(this).isUpdating())
		{
			// SPOTA_SERVICE_UUID
			filters.add(new ScanFilter.Builder().setServiceUuid( ParcelUuid.fromString(Statics.SPOTA_SERVICE_UUID.toString()	) ).build());
		}
		else {

			filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("5077d6aa-55ed-11e5-885d-feff819cdc9f")).build());
			filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("6f45490d-b49b-4562-818d-34ddca4e3d41")).build());
			filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("b2d90001-f6c8-4239-a4dd-dd9633afa046")).build());
		}

		// LE Scan Start!
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			if(WatchAppApplication.isBluetoothEnableAndOn(bluetoothAdapter)	) {
				// LE Scanner 取得
				mBluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
				if (mBluetoothLeScanner != null) {
					try {
						Logger.d("※※※ mBluetoothLeScanner startScan() Call");
						mBluetoothLeScanner.startScan(filters, settings, this.mScanCallback);
						// result stays false if startScan throws, yet the timeout below is still
						// scheduled and the method returns through this branch.
						result = true;
					} catch (Exception e) {
						Logger.printStackTrace(e);
						result = false;
					}
					// タイムアウト時間の指定が0の場合は、スキャンを停止しない。
					if (0 < timeoutMillis) {
						// 一定時間後にスキャンを停止する
						mTimeoutHandler = new Handler();
						mTimeoutRunnable = new Runnable() {
							@Override
							public void run() {
								synchronized (BleDeviceScanService.this) {
									// A runnable already dequeued while a newer startScan held the
									// lock finds itself replaced and leaves the newer scan alone.
									if (mTimeoutRunnable != this) {
										return;
									}
									try {
										Logger.d("※※※ mBluetoothLeScanner stopScan() Call");
										mBluetoothLeScanner.stopScan(BleDeviceScanService.this.mScanCallback);
									} catch (Exception e) {
										Logger.printStackTrace(e);
									}
									mBluetoothLeScanner = null;
								}
							}
						};
						// The Handler is bound to the calling thread's Looper, so the stop runs
						// there; timeoutMillis 10000 stops the scan about ten seconds later, while
						// 0 or a negative value schedules nothing.
						mTimeoutHandler.postDelayed(mTimeoutRunnable, timeoutMillis);
					}
					Logger.d("※※※ BleDeviceScanService startScan(SUCCESS) <==");
					return result;
				}
			}
		}

		Logger.d("※※※ BleDeviceScanService startScan(FAILURE) <==");
		// Reached when the manager is missing, Bluetooth is off or no LE scanner is available.
		return false;
	}

	/*
	 * ============================================================ BLE デバイス探索中断
	 */
	public synchronized void stopScan( ) {


		Logger.d("※※※ BleDeviceScanService stopScan() ==>");

		// Does nothing when no scan is recorded; with Bluetooth off, no stop is issued and the
		// scanner reference is kept.
		if (mBluetoothLeScanner != null) {
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager != null) {
				BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
				if( WatchAppApplication.isBluetoothEnableAndOn( bluetoothAdapter)) {
					try {
						Logger.d("※※※ mBluetoothLeScanner stopScan() Call");
						mBluetoothLeScanner.stopScan(mScanCallback);

					} catch (Exception e) {
						Logger.printStackTrace(e);
					}
					mBluetoothLeScanner = null;
				}
			}
		}
		Logger.d("※※※ BleDeviceScanService stopScan() <==");
	}


	private void notifyMsgService2001(Context context, String msg) {
		// Uses channel BG_CHANNEL_ID, which must already exist for the notification to show on
		// Android 8 and later.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "BG_CHANNEL_ID")
				.setSmallIcon(R.mipmap.ic_notify)
				.setContentTitle(context.getString(R.string.w770_app_name))
				.setShowWhen(false)
				.setContentText(msg);

		// Android 14 and later require the foreground service type, here connected-device; id 1 is
		// reused, so each call replaces the same notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			startForeground(1, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
		} else {
			startForeground(1, builder.build());
		}
	}

	private void notifyMsgServiceStop2001() {
		// Passing true removes the notification together with the foreground state.
		stopForeground(true);
	}

}
