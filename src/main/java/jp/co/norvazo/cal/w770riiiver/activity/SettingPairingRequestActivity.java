/*
 * Runs the watch pairing-request screen. onCreate registers a receiver for BLE start and stop,
 * connection-state, reconnection, pairing-finished and other-device broadcasts. Each onResume
 * allows pairing on the shared GATT client, schedules a device scan, installs a write listener and
 * runs the permission and adapter checks. Connection events choose the UI: a disconnect offers the
 * unlock guide, a reconnection with no pairing animation pending reports that pairing is
 * unnecessary, and a write success with id 8 fades in the scan animation, then shows the finish
 * dialog, fades out and finishes. Static flags on WatchAppApplication carry ring and pairing state
 * across lifecycle calls and recreated instances.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleConstants;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.ScanAnimation;

/**
 * ペアリング要求画面
 */
public class SettingPairingRequestActivity extends BaseActivity {
	/** ペアリングアニメーション */
	private ScanAnimation scanImage;
	/** リングアニメーション */
	private RingAnimationImageView ringAnimationImageView;
	/**
	 * Handler bound to the thread that ran onCreate; the finish dialog built in the scan
	 * animation's onFinished callback is posted through it.
	 */
	private Handler scanAnimHandler;
	/** ペアリングアニメーション中か */
	private boolean pairingAnimation = false;
	/** その他機器接続済みメッセージフラグ */
	private boolean w770uriShow = false;

	/**
	 * Request codes that tag the Bluetooth-enable activity and the runtime-permission requests
	 * made below.
	 */
	private static final int REQUEST_CODE_ENABLE_BT = 100;
	private static final int REQUEST_CODE_PERMISSION_LOCATION = 101;
	private static final int REQUEST_CODE_PERMISSION_READ_TEL = 102;
	private static final int REQUEST_CODE_PERMISSION_READ_SMS = 103;
	private static final int REQUEST_CODE_PERMISSION_READ_BLE = 104;

	/**
	 * Each flag lets its prompt in checkAppPermission appear only once. ACTION_BLE_STARTED resets
	 * the Bluetooth-enable and BLE-permission flags so those prompts can return; the two location
	 * flags are never reset here.
	 */
	private boolean shownEnableDlgBluetooth;
	private boolean shownEnableDlgLocation;
	private boolean shownPermissionDlgBleState;
	private boolean shownPermissionDlgLocation;
	/**
	 * Fetched lazily in initLocationManager, and only once fine location is granted.
	 * checkAppPermission treats a null value the same as location being switched off.
	 */
	private LocationManager locationManager;


	/**
	 * Holds either the disconnect confirmation or the pairing-unnecessary dialog. onResume
	 * restarts scanning only while it is null, and both positive handlers act only if it is still
	 * showing.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_pairing_request);
		setNavigationWhite(getResources().getString(R.string.msg_000034));
		navigation.setMenuVisibility(false);


		// BLEステータス参加登録
		IntentFilter intentFilter = new IntentFilter();
		// Registered as not exported, so broadcasts from other apps are not delivered; onDestroy
		// must unregister it.
		intentFilter.addAction("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED");
		intentFilter.addAction("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED");	//接続ステータス変化
		intentFilter.addAction("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED");
		intentFilter.addAction("intent_w770riiiver_W770_OtherDeviceConnect");			//別機器接続済みintent
		intentFilter.addAction("intent_w770riiiver_PairingFinished");					//ペアリング完了intent
		intentFilter.addAction("jp.citizen.w770riiiver.action.CONNECTION_ESTABLISHED");		//再接続完了intent
		intentFilter.addAction("jp.citizen.w770riiiver.action.ACTION_BLE_STARTED");
		ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		scanImage = null;
		// ハンドラ作成
		scanAnimHandler = new Handler();
		scanImage = findViewById(R.id.scan_anim);

		// Returning true consumes every touch on the scan animation view so taps on it go no
		// further; the ring view below does the same.
		scanImage.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		ringAnimationImageView = findViewById(R.id.pairing_request_ring_animation);
		ringAnimationImageView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		//クリックして開くテキストリンク
		View button = findViewById(R.id.setting_pairing_failed_btn);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse(getString(R.string.pairing_url_how_to_unlock));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// The screen stays on for the whole life of this activity; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Pairing stays allowed until onDestroy turns it off; onPause does not clear it.
		BleGattClientCentral.getInstance(this).setPairingEnableFlag(true);

		// A scan start is scheduled 1000 ms after every resume; the block further down may stop it
		// and schedule it again.
		WatchAppApplication.getApp().postScanStartHandlerWithDelay(1000);

		// Restarts the ring if a connection was in progress when the screen last left the front.
		if(WatchAppApplication.ringAnimationFlag == true){
			startLoading();
		}

		//ペアリング完了時の書き込み監視
		BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
		@Override
		public void onWriteSuccess(int uuid) {
			// Acts only when write id 8 succeeds, the connection-sequence flag is set and the app
			// is in the foreground. The work is posted through scanImage so the view changes run
			// on the UI thread.
			if(uuid == 8){
			 if(BleGattClientCentral.getInstance(SettingPairingRequestActivity.this).getConnectionSequenceFlag()){
				 if(WatchAppApplication.getApp().isForeground(SettingPairingRequestActivity.this)){
					 scanImage.post(new Runnable() {
						 public void run() {
							 // pairingAnimationFlag is set by the pairing-finished broadcast.
							 // Without it, and with checkMustVersion() not 4, nothing happens;
							 // when the result is 4, showKyouseiOTADialog(false) runs instead.
							 if(checkMustVersion() != 4 && WatchAppApplication.pairingAnimationFlag){
							 navigation.setHidden();
							 scanImage.setVisibility(View.VISIBLE);

							 // Fades the scan view from fully transparent to opaque over 1000 ms
							 // before its own animation starts.
							 ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(scanImage, "alpha", 0, 1);
							 valueAnimator.setDuration(1000);
							 valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
								 @Override
								 public void onAnimationStart(Animator animator) {

								 }

								 @Override
								 public void onAnimationEnd(Animator animator) {
									 // アニメーション再開
									 scanImage.startAnimation();
									 // Opens nothing yet; it arms the listener that builds the
									 // finish dialog when the scan animation reports it has
									 // finished.
									 showPairingFinishDialog();
								 }

								 @Override
								 public void onAnimationCancel(Animator animator) {

								 }

								 @Override
								 public void onAnimationRepeat(Animator animator) {

								 }
							 });
							 valueAnimator.start();
							 }else if (checkMustVersion() == 4){
								 showKyouseiOTADialog(false);
							 }
						 }
					 });
					 }
				 }
				}
			}
			// The other write callbacks are left empty, so failures and writes with other ids
			// change nothing on this screen.
			@Override
			public void onWriteFailed(int uuid) {
			}

			public void onWriteFailed() {	}

			public void onWriteSuccess() {
			}
		});

		// Reading the flag from the view lets a resume during the animation continue it and keep
		// back disabled.
		pairingAnimation = (scanImage != null && scanImage.getAnimatingFlag()) ? true : false;

		if(pairingAnimation){
			scanImage.startAnimation();
		} else {
			checkAppPermission();
		}

		// When no confirmation dialog is open and the client cannot send yet, the scan is stopped
		// and posted again, which restarts the 1000 ms delay scheduled above.
		if(mDialog == null && BleGattClientCentral.getInstance(this).isBluetoothSendReady() == false){
			Logger.d("<== [W770-SCAN] WatchAppApplication.getApp().stopDeviceScan");
			WatchAppApplication.getApp().stopDeviceScan();
			Logger.d("==> [W770-SCAN] WatchAppApplication.getApp().startDeviceScan");
			WatchAppApplication.getApp().postScanStartHandlerWithDelay(1000);
		}

		// An earlier instance sets this in onStop when activities are destroyed on leave while the
		// ring was running. The new instance restarts the ring only if the client can already
		// send, and the flag is cleared right after so it acts only once.
		if(WatchAppApplication.pairingReqActivityDestroyed == true){
			if(BleGattClientCentral.getInstance(this).isBluetoothSendReady() == true){
				Logger.d("t.k ペアリング開始");
				Logger.d("[W770] ペアリング開始フラグ : ON");
				startLoading();
			}
		}

		WatchAppApplication.pairingReqActivityDestroyed = false;
	}

	/**
	 * Only pairingAnimation blocks back; the dialogs on this screen use setCancelable for that.
	 */
	@Override
	public void onBackPressed() {
		// アニメーション中は動作させない
		if(!pairingAnimation){
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops scanning and unregisters the receiver, then clears the static ring and
		// pairing-animation flags so the next instance starts without them. It also turns pairing
		// off on the shared client.
		super.onDestroy();
		WatchAppApplication.getApp().stopDeviceScan();
		unregisterReceiver(mReceiver);
		WatchAppApplication.ringAnimationFlag = false;
		WatchAppApplication.pairingAnimationFlag = false;
		BleGattClientCentral.getInstance(this).setPairingEnableFlag(false);

		if (ringAnimationImageView != null) {
			ringAnimationImageView.release();
		}
		ringAnimationImageView = null;

		//画面常時ON解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * onResume follows and checks the same flag, so startLoading can run from both.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(WatchAppApplication.ringAnimationFlag == true){
			startLoading();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// endLoading leaves ringAnimationFlag true, so onRestart and onResume can restart the ring
		// later.
		if(WatchAppApplication.ringAnimationFlag == true){
			endLoading();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		//アクティビティを保持しない設定の場合
		if (Settings.System.getInt(getContentResolver(),
				Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {

			if(WatchAppApplication.ringAnimationFlag == true){
				WatchAppApplication.pairingReqActivityDestroyed = true;
			}
		}
	}

	//ペアリング不要ダイアログを表示
	private void showPairingUnnecessary() {
		// Replaces any dialog held in mDialog. OK sets pairingFinishFlag and finishes, but only if
		// this dialog is still the one showing.
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingPairingRequestActivity.this);
		builder.setMessage(R.string.err_200026);
		builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
			if (mDialog != null && mDialog.isShowing()) {
				WatchAppApplication.pairingFinishFlag = true;

				mDialog.dismiss();
				mDialog = null;

				uiEnable();

				finish();
			}
		});
		builder.setCancelable(false);
		mDialog = builder.create();
		mDialog.show();
	}

	private Dialog otherDeviceConnect = null;
	/**
	 * Built once and reused. The message includes the scanned device name; yes opens the
	 * incompatibility page and no finishes the screen.
	 */
	private void showOtherDeviceConnect() {
		if(otherDeviceConnect == null){
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingPairingRequestActivity.this);
			builder.setMessage(String.format(getResources().getString(R.string.pairing_incompatible), WatchAppApplication.getApp().ScanDeviceName));

			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (otherDeviceConnect != null && otherDeviceConnect.isShowing()) {
						otherDeviceConnect.dismiss();
						otherDeviceConnect = null;
					}

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(getString(R.string.pairing_url_incompatible)));
					startActivity(intent);
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setCancelable(false);
			otherDeviceConnect = builder.create();
		}

		if(!otherDeviceConnect.isShowing()){
			otherDeviceConnect.show();
		}
	}

	@Override
	public void startLoading() {
		super.startLoading();
		if (ringAnimationImageView != null) {
			Logger.d("[W770riiiver-drawFinish]  startAnimation() ==>");
			WatchAppApplication.ringAnimationFlag = true;
			ringAnimationImageView.startAnimation(1);
		}
	}

	@Override
	public void stopLoading() {
		super.stopLoading();
		if (ringAnimationImageView != null) {
			Logger.d("[W770riiiver-drawFinish]  stopAnimation() <==");
			ringAnimationImageView.stopAnimation();
			WatchAppApplication.ringAnimationFlag = false;
		}
	}

	@Override
	public void endLoading() {
		super.endLoading();
		if (ringAnimationImageView != null) {
			ringAnimationImageView.endAnimation();
		}
	}

	//アプリに必要な権限が付与されているかどうかをチェック
	private boolean checkAppPermission() {
		boolean bluetoothOn = false;
		//BLEサービスが提供されているか
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager != null) {
				//BLEが有効化で状態がONか
				bluetoothOn = WatchAppApplication.isBluetoothEnableAndOn(bluetoothManager.getAdapter());
				if (bluetoothOn == false) {
					//BLEが無効化かOFFの場合
					//起動時に未だBLEが有効化されていない場合は有効化要求ダイアログを表示
					if (shownEnableDlgBluetooth == false) {
						// With the BLE permission, the system enable request is started; without
						// it, the app's own Bluetooth dialog is used.
						if(WatchAppApplication.chkBlePermission()){
							//BLE有効化ダイアログ
							startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
									REQUEST_CODE_ENABLE_BT);
						} else {
							showBleDialog();
						}

						shownEnableDlgBluetooth = true;
						return false;
					}
				}
			}
		}

		//BLEが利用できない場合
		if (bluetoothOn == false && shownEnableDlgBluetooth == false) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setMessage(R.string.err_100017);
			alertBuilder.setPositiveButton(R.string.ok, null);
			alertBuilder.setCancelable(false);

			final AlertDialog alert = alertBuilder.show();
			// The button listener is replaced after show, so OK opens the FAQ page and the dialog
			// stays up.
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url_faq)));
					startActivity(intent2);
				}
			});
			return false;
		}

		//Bluetooth許可（ONの状態でダイアログを閉じるしかないので毎回チェック対応）
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// The Bluetooth dialog can only be closed with Bluetooth on, so each call dismisses it
		// once the adapter reports on.
		if (WatchAppApplication.isBluetoothEnableAndOn(bluetoothManager.getAdapter())) {
			hideBleDialog();
		}

		//Android 12以上アプリから許可
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (shownPermissionDlgBleState == false) {
				List<String> list = new ArrayList<>();
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
					list.add(Manifest.permission.BLUETOOTH_SCAN);
				}
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
					list.add(Manifest.permission.BLUETOOTH_CONNECT);
				}
				if (list.size() > 0) {
					showReqPermDialog(REQUEST_CODE_PERMISSION_READ_BLE, list.toArray(new String[list.size()]), getString(R.string.info_perm_msg_ble));
					shownPermissionDlgBleState = true;
					return false;
				}
			}
		}

		//位置情報権限が未許可の場合（切断中のみ判定）
		if (shownPermissionDlgLocation == false
				&& BleGattClientCentral.getInstance(this).getConnectionState() == BleConstants.CONNECTION_STATE_DISCONNECTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			showReqPermDialog(REQUEST_CODE_PERMISSION_LOCATION, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, getString(R.string.info_perm_msg_location));
			shownPermissionDlgLocation = true;
			return false;
		}

		//位置情報権限が許可済みの場合（切断中のみ判定）
		if (shownEnableDlgLocation == false
				&& BleGattClientCentral.getInstance(this).getConnectionState() == BleConstants.CONNECTION_STATE_DISCONNECTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			initLocationManager();
			if (locationManager == null || (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {

				showGPSSettingDialog();
				shownEnableDlgLocation = true;
				return false;
			}
		}
		return true;
	}

	//位置情報インスタンス生成
	private void initLocationManager() {
		// No manager is fetched without fine location, so the caller's null check covers that
		// case.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			if (locationManager == null) {
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			}
		}
	}

	//GPS(位置情報)の有効化・無効化設定変更ダイアログを表示
	private Dialog gpsDialog;
	/**
	 * Built once and cancelable. OK opens the system location settings without dismissing through
	 * code.
	 */
	private void showGPSSettingDialog() {
		if (gpsDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingPairingRequestActivity.this);
			builder.setMessage(getString(R.string.err_200021));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
			builder.setCancelable(true);
			gpsDialog = builder.create();
		}
		if (!gpsDialog.isShowing()) {
			gpsDialog.show();
		}
	}

	private Dialog bleDialog;

	//bluetoothイネーブル確認
	private void showBleDialog() {
		if (bleDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingPairingRequestActivity.this);
			builder.setMessage(getString(R.string.err_200001));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bleDialog.dismiss();
					checkAppPermission();
				}
			});
			builder.setCancelable(false);
			bleDialog = builder.create();
		}
		if (!bleDialog.isShowing()) {
			bleDialog.show();
		}
	}

	private Dialog pairingFinishDialog = null;

	//bluetoothイネーブル確認ダイアログを閉じる
	private void hideBleDialog() {
		if(bleDialog != null){
			if(bleDialog.isShowing()) bleDialog.dismiss();
		}
	}

	/**
	 * Builds the finish dialog once. OK fades the scan view from 1 to 0 over 1000 ms, then hides
	 * it, re-enables back, clears pairingAnimationFlag, sets pairingFinishFlag and finishes.
	 */
	private void showPairingFinishDialog() {
		scanImage.setListener(new ScanAnimation.ScanAnimationListener() {
			@Override
			public void onFinished() {
				scanAnimHandler.post(new Runnable() {
					public void run() {
						if (pairingFinishDialog == null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(SettingPairingRequestActivity.this);
							builder.setMessage(R.string.msg_000027);
							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(scanImage, "alpha", 1, 0);
									valueAnimator.setDuration(1000);
									valueAnimator.addListener(new ValueAnimator.AnimatorListener() {
										@Override
										public void onAnimationStart(Animator animator) {

										}

										@Override
										public void onAnimationEnd(Animator animator) {

											scanImage.setVisibility(View.GONE);
											pairingAnimation = false;

											WatchAppApplication.pairingAnimationFlag = false;
											WatchAppApplication.pairingFinishFlag = true;

											finish();
										}

										@Override
										public void onAnimationCancel(Animator animator) {

										}

										@Override
										public void onAnimationRepeat(Animator animator) {

										}
									});
									valueAnimator.start();
								}
							});

							builder.setCancelable(false);
							pairingFinishDialog = builder.create();
						}

						if(!pairingFinishDialog.isShowing()) {
							pairingFinishDialog.show();
						}
					}
				});
			}
		});
	}

	/**
	 * Dispatches by action string and compares the strings exactly, so the registered actions must
	 * match them character for character.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("【SettingPairingRequestActivity】:"+ intent.getAction());
			if (intent.getAction().equals("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED")) {
				Logger.d("【SettingPairingRequestActivity】ACTION_BLE_STOPPED:");
				// BLE stopped: the UI is enabled again and the ring stops, which also clears
				// ringAnimationFlag.
				uiEnable();
				stopLoading();

			} else if (intent.getAction().equals("jp.citizen.w770riiiver.action.ACTION_BLE_STARTED")) {
				Logger.d("【SettingPairingRequestActivity】ACTION_BLE_STARTED: startDeviceScan");
				// Resets both Bluetooth flags so the checks run fresh, then schedules a scan 1000
				// ms later.
				shownEnableDlgBluetooth = false;
				shownPermissionDlgBleState = false;
				checkAppPermission();
				WatchAppApplication.getApp().postScanStartHandlerWithDelay(1 * 1000);

			} else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED")) {
				// A missing state extra reads as 0.
				int connectionState = intent.getIntExtra("key_connection_state", 0);
				Logger.d("【SettingPairingRequestActivity】ACTION_CONNECTION_STATE_CHANGED connectionState: " + connectionState);
				if (connectionState == BleConstants.CONNECTION_STATE_DISCONNECTED) {
					uiEnable();
					stopLoading();
					// A new scan is scheduled only while no pairing request is pending on the
					// client.
					if(BleGattClientCentral.getInstance(SettingPairingRequestActivity.this).getPairingStatusFlag() == false){
						Logger.d("==> [W770-SCAN] WatchAppApplication.getApp().startDeviceScan");
						WatchAppApplication.getApp().postScanStartHandlerWithDelay(1 * 1000);
					}

						//ファームアップデート不要
							if(!WatchAppApplication.needFirmwareUpdate) {
								//ペアリング確認
								AlertDialog.Builder builder = new AlertDialog.Builder(SettingPairingRequestActivity.this);
								builder.setMessage(R.string.msg_000025);
					builder.setPositiveButton(R.string.msg_000026, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Clears the pending pairing request before opening the unlock guide,
							// so the next disconnect schedules a scan again.
							if (mDialog != null && mDialog.isShowing()) {

								stopLoading();

								mDialog.dismiss();
								mDialog = null;

								uiEnable();

								//ペアリング要求を解除
								BleGattClientCentral.getInstance(SettingPairingRequestActivity.this).setPairingStatusFlag(false);
								Logger.d("[W770] ペアリング開始フラグ : OFF");

								//ペアリング手順ページ
								Uri uri = Uri.parse(getString(R.string.pairing_url_how_to_unlock));
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						}
					});
								builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
								builder.setCancelable(false);
								mDialog = builder.create();
								mDialog.show();
							}
						} else if (connectionState == BleConstants.CONNECTION_STATE_CONNECTED
								&& WatchAppApplication.getApp().isForeground(SettingPairingRequestActivity.this)) {
					//接続中
					Logger.d("t.k CONNECTION_STATE_CONNECTING");
					startLoading();
					WatchAppApplication.ringAnimationFlag = true;
				}

			} else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED")) {
				//処理なし
			}
					else if(intent.getAction().equals("intent_w770riiiver_PairingFinished")){
						// Stops scanning and sets pairingAnimationFlag. The write listener needs
						// this flag before it plays the scan animation, and it keeps the
						// pairing-unnecessary dialog from opening on reconnection.
						Logger.d("【SettingPairingRequestActivity】PAIRING_FINISHED: ペアリング完了（初回接続完了）");
						WatchAppApplication.getApp().stopDeviceScan();
						WatchAppApplication.pairingAnimationFlag = true;

			} else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CONNECTION_ESTABLISHED")) {
				Logger.d("【SettingPairingRequestActivity】ACTION_CONNECTION_ESTABLISHED: 接続シーケンス完了（再接続完了）");
				// A reconnection without a pairing just finished reports that pairing is
				// unnecessary, unless checkMustVersion() returns 4.
				stopLoading();
				if(WatchAppApplication.pairingAnimationFlag == false){
					if(checkMustVersion() != 4) {
						showPairingUnnecessary();
					}
				}
			  uiEnable();

			//別デバイスと接続している場合の処理
			} else if (intent.getAction().equals("intent_w770riiiver_W770_OtherDeviceConnect")) {
				if (w770uriShow == false) {
					w770uriShow = true;
					showOtherDeviceConnect();
				}
			}
		}
	};

	//要求権限ダイアログを表示
	@Override
	protected void showReqPermDialog(final int requestCode, final String[] request, String message) {
		// While an earlier request dialog is still referenced, new requests are dropped. The field
		// is cleared only after yes sends the request, and the dialog cannot be cancelled.
		if (reqPermDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(SettingPairingRequestActivity.this, request, requestCode);
					reqPermDialog = null;
				}
			});
			builder.setCancelable(false);

			reqPermDialog = builder.create();
			if (!reqPermDialog.isShowing()) {
				reqPermDialog.show();
			}
		}
	}

	private Dialog reqPermDialog = null;
}
