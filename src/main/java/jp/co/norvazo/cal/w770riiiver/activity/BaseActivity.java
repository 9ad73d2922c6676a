/*
 * A shared base for the app's screens that wires up watch-related behaviour, navigation and
 * dialogs. onCreate creates the Handler used to post dialogs and registers a receiver that shows
 * an error when a time-not-sent broadcast arrives; onDestroy clears the Handler and unregisters
 * the receiver. onResume may relaunch the phone search screen and restart the phone ring action.
 * checkMustVersion compares stored app and watch firmware versions with stored minimums and,
 * depending on which screen is in front and whether Bluetooth is ready, posts an app-update,
 * forced-update or OTA dialog. uiDisable and uiEnable set flags that gate the hardware back key
 * and the navigation bar back button.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Objects;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.piececore.W770PhoneRingActionExecutor;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexSDKManager;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerListAutomationActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerListAutomationSettingActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerListButtonActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerListButtonSettingActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerListCrownActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerListCrownSettingActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerListNotificationActivity;
import jp.co.norvazo.cal.w770riiiver.obdanex.ObdanexTriggerListNotificationSettingActivity;
import jp.co.norvazo.cal.w770riiiver.util.Logger;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.SideMenu;
import jp.co.norvazo.cal.w770riiiver.view.SmartNavigationBar;
import jp.co.norvazo.cal.w770riiiver.webapi.WebApiUtil;

import kotlin.Unit;

public class BaseActivity extends Activity {

	/**
	 * Result codes returned by checkMustVersion; callers compare against these.
	 */
	protected final static int CHECK_NO_UPDATE = 0;
	protected final static int CHECK_MUST_APP_UPDATE = 1;
	protected final static int CHECK_MUST_FIRM_UPDATE = 2;
	protected final static int CHECK_MUST_OLD_FIRM_UPDATE = 4;

	protected static final String INTENT_NOTIFICATION_INDEX = "intent_notification_index";
	protected static final String INTENT_ALARM_INFO = "intent_alarm_info";
	protected static final String INTENT_LIGHT_LEVEL_ADD_TIME = "intent_light_level_ADD_TIME";
	protected static final String INTENT_HELP_FIRMWARE_MUST_UPDATE = "intent_help_firmware_must_update";
	protected static final String INTENT_HELP_FIRMWARE_UPDATE = "intent_help_firmware_update";
	/**
	 * Set as this activity's result just before it finishes, when checkMustVersion runs while
	 * WebActivity is in front.
	 */
	protected static final int RESULT_CODE_SHOW_MUST_FIRM_UPDATE_DIALOG_FROM_WEB_ACTIVITY_TO_HELP_ACTIVITY = 501;


	protected static final int REQUEST_CODE_FROM_HELP_ACCIVITY_TO_START_WEB_ACTIVITY = 1;

	protected static final String INTENT_WEBVIEW_TITLE = "intent_webview_title";
	protected static final String INTENT_WEBVIEW_URL = "intent_webview_url";
	protected static final String INTENT_WEBVIEW_IS_LOCAL = "intent_webview_is_local";

	protected final int REQUEST_CODE_ALARM_TIME = 100;

	protected SmartNavigationBar navigation;

	/**
	 * Both flags are cleared by uiDisable and set by uiEnable; nativeBackEnable is read in
	 * onKeyDown and naviButtonEnable in the navigation bar back listener.
	 */
	private boolean nativeBackEnable = true;
	private boolean naviButtonEnable = true;
	private SideMenu sideMenu;

	/**
	 * Holds only the last dialog built by the six-argument showDialog; the seven-argument overload
	 * does not update it.
	 */
	protected AlertDialog mBaseActivityDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here and nulled in onDestroy, so checkMustVersion returns 0 whenever it runs
		// before onCreate or after onDestroy.
		dialogHandler = new Handler();

		IntentFilter filter = new IntentFilter();
		filter.addAction("intent_w770riiiver_TimeNotSend");
		// From API 34 a context-registered receiver must state an exported flag, so the
		// three-argument registerReceiver is used there.
		if (Build.VERSION.SDK_INT >= 34) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}

		// Reset on every create; moveActivity and settingClicked compare this name to decide the
		// transition and the setting screen.
		WatchAppApplication.SubActivityName = "";
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (null != sideMenu) {
			sideMenu.updateSideMenuBtnStatus();
		}

		// Only on API 29 and above.
		if(28 < Build.VERSION.SDK_INT){
			// Reduces to isMainActivityCreated or at least one active activity.
			if(WatchAppApplication.isMainActivityCreated || (!WatchAppApplication.isMainActivityCreated && WatchAppApplication.getApp().getActiveCount() >= 1)){
				Logger.d("BaseActivity onStartスマホサーチ中チェック") ;
				// When the search flag is set and the search screen is not already shown, the
				// background search and its audio are stopped before the search screen is started
				// in a new task.
				if(BleGattClientCentral.getInstance(this).getSearchFlg() == true && WatchAppApplication.smartPhoneSearchShown == false){

					BleGattClientCentral.getInstance(this).stopBgSearchHandler();
					BleGattClientCentral.getInstance(this).stopAudio();

					Logger.d("BaseActivity SmartPhoneSearchActivityスタート") ;
					Intent intent = new Intent(this, SmartPhoneSearchActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				if (WatchAppApplication.phoneRingActionExecute) {
					// requireNonNull throws if no executor exists while the ring flag is set.
					Objects.requireNonNull(W770PhoneRingActionExecutor.Companion.getExecutor()).restartPhoneRingAction();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialogHandler = null;
		// Pairs with the registration in onCreate.
		unregisterReceiver(mReceiver);
	}

	/**
	 * Result-based moves go through moveActivityForResult, which applies no transition animation
	 * and never finishes this activity.
	 */
	protected void nextActivityForResult(String activityName, int requestCode) {
		Intent intent = new Intent();
		moveActivityForResult(activityName, requestCode, intent);
	}

	protected void nextActivityForResult(String activityName, int requestCode, Intent intent) {
		moveActivityForResult(activityName, requestCode, intent);
	}

	protected void nextActivity(String activityName) {
		Intent intent = new Intent();
		moveActivity(activityName, false, intent);
	}

	protected void nextActivity(String activityName, Intent intent) {
		moveActivity(activityName, false, intent);
	}

	protected void nextActivityFinish(String activityName) {
		Intent intent = new Intent();
		moveActivity(activityName, true, intent);
	}

	protected void nextActivityFinish(String activityName, Intent intent) {
		moveActivity(activityName, true, intent);
	}

	/**
	 * The caller's intent keeps its extras and flags; only the target class is set. The animation
	 * is picked after startActivity: the open animation when SubActivityName is OpeningActivity,
	 * otherwise a slide from the right. With finish true this activity closes after the new one
	 * starts.
	 */
	private void moveActivity(String activityName, boolean finish, Intent intent) {
		intent.setClassName(this, activityName);
		startActivity(intent);
		if (WatchAppApplication.SubActivityName.equals(OpeningActivity.class.getName())) {
			overridePendingTransition(R.anim.activity_open_enter_animator, R.anim.activity_open_exit_animator);
		} else {
			overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator);
		}
		if (finish) {
			finish();
		}
	}

	private void moveActivityForResult(String activityName, int requestCode, Intent intent) {
		intent.setClassName(this, activityName);
		startActivityForResult(intent, requestCode);
	}

	protected void setNavigationWhite(String title) {
		setNavigation(title, true);
	}

	protected void setNavigationBlack(String title) {
		setNavigation(title, false);
	}

	/**
	 * Each call builds a new SmartNavigationBar and adds it as extra content over the current
	 * layout, so it must run after the screen's content view is set.
	 */
	private void setNavigation(String title, Boolean isWhite) {

		navigation = new SmartNavigationBar(this);
		navigation.setListener(new SmartNavigationBar.SmartNavigationBarListener() {
			@Override
			public void backClicked() {
				// Ignored while the UI is disabled, so the user cannot leave during loading or
				// help.
				if (naviButtonEnable) {
					finish();
					overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator);
				}
			}

			@Override
			public void settingClicked() {
				// Maps the current trigger list screen to its setting screen; any other
				// SubActivityName makes the button do nothing.
				if (WatchAppApplication.SubActivityName.equals(ObdanexTriggerListNotificationActivity.class.getName())) {
					nextActivity(ObdanexTriggerListNotificationSettingActivity.class.getName());
					overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator);
				} else if (WatchAppApplication.SubActivityName.equals(ObdanexTriggerListButtonActivity.class.getName())) {
					nextActivity(ObdanexTriggerListButtonSettingActivity.class.getName());
					overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator);
				} else if (WatchAppApplication.SubActivityName.equals(ObdanexTriggerListCrownActivity.class.getName())) {
					nextActivity(ObdanexTriggerListCrownSettingActivity.class.getName());
					overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator);
				} else if (WatchAppApplication.SubActivityName.equals(ObdanexTriggerListAutomationActivity.class.getName())) {
					nextActivity(ObdanexTriggerListAutomationSettingActivity.class.getName());
					overridePendingTransition(R.anim.slide_in_right_animator, R.anim.slide_out_left_animator);
				}
			}

			@Override
			public void iiideaBackClicked() {
				// Unlike backClicked, this finishes even while the UI is disabled.
				finish();
				overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator);
			}

			@Override
			public void iiideaBackTitleClicked() {
				// The callback ignores result and error, so local account name, area, email and
				// user id are cleared to empty strings and the three order lists to an empty list
				// whether or not logout succeeded; it returns Unit.INSTANCE because the callback
				// is a Kotlin function type.
				ObdanexSDKManager.INSTANCE.logout((result, error) -> {
					ArrayList<String> orderList = new ArrayList<>();
					SharedPrefs.storeObdanexAcountName(BaseActivity.this, "");
					SharedPrefs.storeObdanexAcountArea(BaseActivity.this, "");
					SharedPrefs.storeObdanexAcountEmail(BaseActivity.this, "");
					SharedPrefs.storeObdanexAcountUserId(BaseActivity.this, "");
					SharedPrefs.storeIiideaTriggerOrderList(BaseActivity.this, orderList);
					SharedPrefs.storeIiideaNotificationOrderList(BaseActivity.this, orderList);
					SharedPrefs.storeIiideaAutomationOrderList(BaseActivity.this, orderList);
					WatchAppApplication.isfirstExecute = true;
					finish();
					return Unit.INSTANCE;
				});
			}
		});

		// Full width, height wrapping the bar's content.
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addContentView(navigation, layoutParam);
		// A null title leaves the bar's default title untouched.
		if (null != title) {
			navigation.setTitle(title);
		}
		if(isWhite) {
			navigation.setWhite();
		}else{
			navigation.setBlack();
		}

	}

	// 画面遷移しないダイアログ
	protected void showDialogToStay(String message) {
		// The OK listener is empty; with a null negative string the dialog is not cancelable, so
		// OK is the only way out.
		showDialog(null, message, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			} }, null, null);
	}
	// 2つ続けてダイアログを表示して、2つ目のOKボタンでHOME
	protected void show2DialogsToHome(String message1, String message2) {
		// The second dialog is created only from the first one's OK click, so the two never show
		// together.
		showDialog(null, message1, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialogToHome( message2 );
			} }, null, null);
	}
	// OKボタンでHOME
	protected void showDialogToHome(String message) {
		showDialog(null, message, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClassName(BaseActivity.this, MainActivity.class.getName());
				// CLEAR_TOP brings an existing MainActivity forward and drops the screens above
				// it; this activity is then finished as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} }, null, null);
	}
	// はいボタンでアプリアップデート
	protected void showDialogAppUpdate(String message) {
		showDialog(null, message, getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the store page for this package in a new task.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(i);
			} }, getString(R.string.no), new DialogInterface.OnClickListener() {
			// Both strings are non-null here, so this dialog can also be dismissed with back or an
			// outside tap.
			@Override
			public void onClick(DialogInterface dialog, int which) {} });
	}

	protected void showDialogTimeNotSend(){
		// Called from mReceiver when the time-not-sent broadcast arrives.
		showDialogToStay(getString(R.string.err_100002));
	}

	/**
	 * The negative button is added only when both its text and listener are non-null, but
	 * cancelability follows the text alone; for example passing a text with a null listener gives
	 * no negative button yet a cancelable dialog.
	 */
	protected void showDialog (String title, String message, String postiveString, DialogInterface.OnClickListener postiveListener
			, String negativeString, DialogInterface.OnClickListener negativeListner) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(postiveString, postiveListener);
		if (null != negativeString && null != negativeListner) {
			builder.setNegativeButton(negativeString, negativeListner);
		}
		builder.setCancelable(null != negativeString);
		mBaseActivityDialog = builder.create();
		mBaseActivityDialog.show();
	}

	/**
	 * Cancelability comes from the explicit flag, and the dialog is shown directly without being
	 * stored.
	 */
	protected void showDialog (String title, String message, String postiveString, DialogInterface.OnClickListener postiveListener
			, String negativeString, DialogInterface.OnClickListener negativeListner, boolean cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(postiveString, postiveListener);
		if (null != negativeString && null != negativeListner) {
			builder.setNegativeButton(negativeString, negativeListner);
		}
		builder.setCancelable(cancel);
		builder.show();
	}

	protected int checkMustVersion() {
		return checkMustVersion(true);
	}

	/**
	 * With isFirmCheck false the firmware result defaults to true, so the update branch is always
	 * entered. Trace: app below minimum gives disconnect, posted app dialog and 1; otherwise
	 * SettingActivity in front gives 2; WebActivity in front sets result 501, finishes and gives
	 * 2; pairing screen gives 4 if needFirmwareUpdate else 2; any other screen gives 0 when
	 * Bluetooth is not ready, posted forced dialog and 4 when needFirmwareUpdate, else a posted
	 * OTA dialog and 2.
	 */
	protected int checkMustVersion(boolean isFirmCheck) {
		if (null == dialogHandler) {
			return 0;
		}

		boolean isMustFirmUpdate = true;
		if (isFirmCheck) {
			Logger.d("mustFirmUpdate");
			isMustFirmUpdate = mustFirmUpdate();
		}

		Logger.d("mustFirmUpdate"+isMustFirmUpdate);
		if (isMustFirmUpdate) {
			// Set before the app-version check, so it is also true when the app-update branch is
			// taken.
			WatchAppApplication.needForceFirmwareUpdate = true;

			if (mustAppUpdate()) {
				Logger.d("mustAppUpdate");
				BleGattClientCentral.getInstance(this).disconnect();
				// Posting through the Handler defers the dialog to the main thread's queue rather
				// than showing it inside this call.
				dialogHandler.post(new Runnable() {
					@Override
					public void run() {
						showDialogAppUpdate(getString(R.string.err_200024));
					}
				});
				return BaseActivity.CHECK_MUST_APP_UPDATE;

			} else {

				if (WatchAppApplication.getApp().isForeground(SettingActivity.class.getName())) {
					Logger.d("SettingActivity isForeground");
				}else if (WatchAppApplication.getApp().isForeground(WebActivity.class.getName())) {
					setResult(RESULT_CODE_SHOW_MUST_FIRM_UPDATE_DIALOG_FROM_WEB_ACTIVITY_TO_HELP_ACTIVITY);
					finish();
				}else if(WatchAppApplication.getApp().isForeground(SettingPairingRequestActivity.class.getName())){
					// ファーム要更新の時
					if(WatchAppApplication.needFirmwareUpdate){
						return CHECK_MUST_OLD_FIRM_UPDATE;
					}
				}else {

					if(!BleGattClientCentral.getInstance(this).isBluetoothSendReady()){
						// 時計と切断状態なのでBreak!!!
						Logger.d("[W770]時計と切断状態なのでbreak!!!");
						return CHECK_NO_UPDATE;
					}else{
						if (WatchAppApplication.needFirmwareUpdate) {
							dialogHandler.post(new Runnable() {
								@Override
								public void run() {
									showKyouseiOTADialog(false);
								}
							});
							return CHECK_MUST_OLD_FIRM_UPDATE;
						}

						if (!WatchAppApplication.getApp().isForeground(SettingPairingRequestActivity.class.getName())) {

							dialogHandler.post(new Runnable() {
								@Override
								public void run() {
									showOTADialog();
								}
							});
						}
					}
				}
				return CHECK_MUST_FIRM_UPDATE;
			}
		}

		return CHECK_NO_UPDATE;
	}

	/**
	 * Returns false whenever Bluetooth is not ready to send, because the stored watch version is
	 * compared with the stored minimum only while connected.
	 */
	private boolean mustFirmUpdate() {
		boolean isBleReady = BleGattClientCentral.getInstance(this).isBluetoothSendReady();
		boolean isMustFirmUpdate = false;
		if (isBleReady) {
			// BTICのバージョンと最低バージョンを比較
			isMustFirmUpdate = BleGattClientCentral.checkVersion(SharedPrefs.getBticVersion(this)
					, SharedPrefs.getMinBticVersion(this));
		}

		return isMustFirmUpdate;
	}

	/**
	 * Same comparison as mustFirmUpdate, applied to the app's own version and the stored minimum
	 * app version, without any Bluetooth condition.
	 */
	private boolean mustAppUpdate() {
		boolean hasSmallerVersion = BleGattClientCentral.checkVersion(WebApiUtil.getAppVersion(this)
				, SharedPrefs.getMinAppVersion(this));

		return hasSmallerVersion;
	}

	/**
	 * Help and loading share the same lock: the show and start calls disable, the hide, stop and
	 * end calls enable.
	 */
	protected void showHelp() {
		uiDisable();
	}

	protected void hideHelp() {
		uiEnable();
	}

	protected void startLoading() {
		uiDisable();
	}

	protected void stopLoading() {
		uiEnable();
	}

	protected void endLoading() {
		uiEnable();
	}

	/**
	 * Runs through runOnUiThread, so it may be called from a background thread.
	 */
	protected void uiEnable() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nativeBackEnable = true;
				naviButtonEnable = true;

				if (null != navigation) {
					navigation.setEnable();
				}
			}
		});
	}

	/**
	 * Touches the navigation view directly on the calling thread, so it should be called on the
	 * main thread.
	 */
	protected void uiDisable() {
		nativeBackEnable = false;
		naviButtonEnable = false;
		if (null != navigation) {
			navigation.setDisable();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key while disabled, so the default back handling and
		// its close animation do not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && !nativeBackEnable) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the drawable of any ImageView or ImageButton; for a ViewGroup it recurses into its
	 * children first and then detaches the group from its parent, which must be a ViewGroup for
	 * the cast to succeed. Plain views that are neither kind are left untouched.
	 */
	public static void removeView(View view) {
		if (view instanceof ImageButton) {
			((ImageButton) view).setImageDrawable(null);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (view instanceof ViewGroup) {
			final ViewGroup viewGroup = (ViewGroup) view;
			final int childCount = viewGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				removeView(viewGroup.getChildAt(i));
			}
			((ViewGroup) viewGroup.getParent()).removeView(viewGroup);
		}
	}

	/**
	 * Only the time-not-sent action shows a dialog; any other action is ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent mIntent) {
			if (mIntent.getAction().equals("intent_w770riiiver_TimeNotSend")) {
				showDialogTimeNotSend();
			}
		}
	};

	private Handler dialogHandler;
	/**
	 * Built once and reused; the text, check box and button fields below belong to its layout.
	 */
	private Dialog KyouseiOTADialog = null;
	private TextView KyouseiOTADialogMsg;
	private CheckBox chk1, chk2;
	private Button btn1, btn2, btn3;
	private Button btn4, btn5;
	private Dialog OTADialog = null;
	/**
	 * Once created these two are never reset, so each is shown at most once per activity instance.
	 */
	private Dialog backToHomeDialog = null;
	/**
	 * Reset to null after the Yes click so the permission prompt can be shown again.
	 */
	private Dialog reqPermDialog = null;

	/**
	 * The layout is inflated and both boxes unchecked only on the first call, so later calls reuse
	 * the existing check states. The listeners are attached again on every call and replace the
	 * earlier ones.
	 */
	protected void showKyouseiOTADialog(Boolean isGetOtaData) {
		if (KyouseiOTADialog == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.layout_ota_dialog, null);

			KyouseiOTADialogMsg = layout.findViewById(R.id.ota_dialog_msg);
			KyouseiOTADialogMsg.setText(getResources().getString(R.string.ota_dialog_msg));
			chk1 = layout.findViewById(R.id.ota_dialog_check1);
			chk2 = layout.findViewById(R.id.ota_dialog_check2);
			chk1.setText(getResources().getString(R.string.ota_dialog_check1));
			chk1.setChecked(false);
			chk2.setText(getResources().getString(R.string.ota_dialog_check2));
			chk2.setChecked(false);
			btn1 = layout.findViewById(R.id.ota_dialog_view_term);
			btn2 = layout.findViewById(R.id.ota_dialog_view_user_term);
			btn3 = layout.findViewById(R.id.ota_dialog_check_policy);
			btn4 = layout.findViewById(R.id.ota_dialog_update);
			btn5 = layout.findViewById(R.id.ota_dialog_cancel);
			btn1.setText(getResources().getString(R.string.ota_dialog_view_term));
			btn2.setText(getResources().getString(R.string.ota_dialog_view_user_term));
			btn3.setText(getResources().getString(R.string.ota_dialog_check_policy));
			btn4.setText(getResources().getString(R.string.ota_dialog_update));
			// The update button starts grey and disabled until both boxes are checked.
			btn4.setTextColor(Color.GRAY);
			btn5.setText(getResources().getString(R.string.ota_dialog_cancel));
			btn4.setEnabled(false);
			btn1.setAllCaps(false);
			btn2.setAllCaps(false);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			// Not cancelable, so only the update and cancel buttons close it.
			builder.setCancelable(false);
			KyouseiOTADialog = builder.create();
		}
		// ダイアログが表示されている時は再度表示しない
		if (!KyouseiOTADialog.isShowing()) {
			KyouseiOTADialog.show();
		}

		chk1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Example: chk1 checked and chk2 unchecked leaves update grey and disabled;
				// checking chk2 too turns it blue and enables it. The chk2 listener applies the
				// same rule.
				if (chk1.isChecked() && chk2.isChecked() ) {
					btn4.setTextColor(Color.BLUE);
					btn4.setEnabled(true);
				} else {
					btn4.setTextColor(Color.GRAY);
					btn4.setEnabled(false);
				}
			}
		});
		chk2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (chk1.isChecked() && chk2.isChecked()) {
					btn4.setTextColor(Color.BLUE);
					btn4.setEnabled(true);
				} else {
					btn4.setTextColor(Color.GRAY);
					btn4.setEnabled(false);
				}
			}
		});
		// The three link buttons open the terms, user terms and privacy policy addresses from
		// resources in an external viewer while the dialog stays open.
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getResources().getString(R.string.help_url_service_terms)));
				startActivity(intent);
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getResources().getString(R.string.help_url_service_user_terms)));
				startActivity(intent);
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(getResources().getString(R.string.help_url_privacy_policy)));
				startActivity(intent);
			}
		});
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When Bluetooth is not ready to send, the click does nothing and the dialog stays
				// open.
				if(BleGattClientCentral.getInstance(BaseActivity.this).isBluetoothSendReady()){
					hideKyouseiOTADialog();
					Intent intent = new Intent();
					intent.putExtra(INTENT_HELP_FIRMWARE_MUST_UPDATE, true);
					// CLEAR_TOP with the must-update extra routes to an existing SettingActivity
					// if one is in the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					nextActivity(SettingActivity.class.getName(), intent);
				}
			}
		});
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling disconnects from the watch before hiding the dialog.
				BleGattClientCentral.getInstance(BaseActivity.this).disconnect();
				hideKyouseiOTADialog();
			}
		});

	}

	private void hideKyouseiOTADialog() {
		// Safe to call when the dialog was never created or is already hidden.
		if(KyouseiOTADialog != null && KyouseiOTADialog.isShowing()) {
			KyouseiOTADialog.dismiss();
		}
	}

	protected void showOTADialog() {
		// OTADialog is never reset, so this returns early on every call after the first.
		if (OTADialog != null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.err_200025);
		builder.setCancelable(false);
		// The positive button dismisses the dialog in every case, but it moves to the setting
		// screen only when Bluetooth is ready to send.
		builder.setPositiveButton(R.string.yes, (dialog, which) -> {
			if(BleGattClientCentral.getInstance(BaseActivity.this).isBluetoothSendReady()){
				Intent intent = new Intent();
				intent.putExtra(INTENT_HELP_FIRMWARE_MUST_UPDATE, true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				nextActivity(SettingActivity.class.getName(), intent);
			}
		});


		OTADialog = builder.create();
		// A dialog just created is never showing, so this always shows it.
		if ( ! OTADialog.isShowing()) {
			OTADialog.show();
		}
	}

	/**
	 * backToHomeDialog is never reset, so later calls return early and keep the first message.
	 */
	protected void showBackToHomeDialog(String str) {
		if ( backToHomeDialog != null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(str);
		builder.setCancelable(false);
		// Same CLEAR_TOP return to MainActivity as showDialogToHome, then this activity finishes.
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClassName(BaseActivity.this, MainActivity.class.getName());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		backToHomeDialog = builder.create();
		if ( ! backToHomeDialog.isShowing() ) {
			backToHomeDialog.show();
		}

	}

	// リクエストパーミッションダイアログの表示
	protected void showReqPermDialog(int permReq, String[] permInfo, String msg) {
		// A pending prompt blocks new ones until Yes is pressed.
		if ( reqPermDialog== null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The grant result comes back through onRequestPermissionsResult with permReq
					// as its request code.
					ActivityCompat.requestPermissions(BaseActivity.this, permInfo, permReq);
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same close animation as the navigation bar back button.
		overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator);
	}
}
