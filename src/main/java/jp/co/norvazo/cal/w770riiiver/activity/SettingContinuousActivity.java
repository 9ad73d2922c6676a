/*
 * Lets the user pick a continuous-use time from five hour options and saves it in minutes through
 * SharedPrefs. onCreate reads the stored minutes and maps them to a picker index. The OK button
 * turns the chosen label back into minutes: 6 hours is saved at once, and any other choice first
 * needs a non-cancelable confirmation dialog. A global layout listener removes itself on the first
 * layout pass. onResume sets the BLE write listener that runs checkMustVersion at a write count of
 * 8.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.SettingContinuousTimePicker;

/**
 * 連続使用時間 設定画面
 */
public class SettingContinuousActivity extends BaseActivity {
    private SettingContinuousTimePicker continuous_picker_ptn;

    // 選択された時間(分)
    private int SelectContinuousTime = 0;
    /**
     * Holds the confirmation dialog while it is open; the OK handler checks that it is still
     * showing before saving, then clears it.
     */
    private Dialog mDialog;

    /**
     * Picker labels in hours. Their order must match the index cases of the switch in onCreate,
     * and each label must parse as an integer after trim, because the OK handler converts the
     * selected label back into minutes.
     */
    private String[] contHourDispVal = {
            " 6",
            " 8",
            " 10",
            String.valueOf(12),
            String.valueOf(18),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_continuous);
        setNavigationBlack(getResources().getString(R.string.setting_continuous));
        navigation.setMenuVisibility(false); // メニューボタンの表示切替

        findViewById(R.id.parent).getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        // The stored value is in minutes, and the switch divides it by 60 with integer division.
        // For example, 600 minutes gives 10 and selects index 2, and 390 also gives 6 and selects
        // index 0.
        SelectContinuousTime = SharedPrefs.getContinuousUseTimeMinutes(this);

        // 時間ピッカー
        continuous_picker_ptn = (SettingContinuousTimePicker) findViewById(R.id.continuous_picker_ptn);
        // With five labels the maximum index is 4, and wrapping is off, so the wheel stops at 6
        // and at 18.
        continuous_picker_ptn.setMaxValue(contHourDispVal.length - 1);    // 最大値設定
        continuous_picker_ptn.setMinValue(0);    // 最小値設定
        continuous_picker_ptn.setDisplayedValues(contHourDispVal);
        continuous_picker_ptn.setWrapSelectorWheel(false);
        switch ((SelectContinuousTime / 60)) {
            case 6:
                continuous_picker_ptn.setValue(0);
                break;

            case 8:
                continuous_picker_ptn.setValue(1);
                break;

            case 10:
                continuous_picker_ptn.setValue(2);
                break;

            case 12:
                continuous_picker_ptn.setValue(3);
                break;

            case 18:
                continuous_picker_ptn.setValue(4);
                break;

            // Any stored time that matches none of the five hours, including 0, shows the 6-hour
            // option.
            default:
                continuous_picker_ptn.setValue(0);
                break;
        }

        findViewById(R.id.continuous_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: index 2 gives " 10", trimmed to "10" because parseInt rejects the
                // leading space, then 10 times 60 gives 600 minutes.
                SelectContinuousTime = Integer.parseInt(contHourDispVal[continuous_picker_ptn.getValue()].trim()) * 60;
                // 360 minutes is the 6-hour option, which is saved without confirmation.
                if (SelectContinuousTime != 360) { // 6時間以外
                    // 確認ダイアログを表示し、OKで保存する
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingContinuousActivity.this);
                    builder.setMessage(R.string.msg_000028);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The value is saved only while mDialog is still the dialog on screen;
                            // saving, dismissing and finishing then happen together.
                            if (mDialog != null && mDialog.isShowing()) {

                                SharedPrefs.storeContinuousUseTimeMinutes(SettingContinuousActivity.this, SelectContinuousTime);
                                mDialog.dismiss();
                                mDialog = null;
                                finish();
                            }
                        }
                    });
                    builder.setCancelable(false);
                    // Kept in mDialog so the OK handler can check it and dismiss it.
                    mDialog = builder.create();
                    mDialog.show();
                } else {
                    SharedPrefs.storeContinuousUseTimeMinutes(SettingContinuousActivity.this, SelectContinuousTime);
                    finish();
                }
            }
        });
    }

    /**
     * 初回レイアウト時に呼ばれ、自身を解除するリスナー
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removing itself inside its own callback makes the listener run once, on the first
            // layout pass of the parent view; it does nothing else.
            View view = findViewById(R.id.parent);
            ViewTreeObserver obs = view.getViewTreeObserver();
            if (obs != null) {
                obs.removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        }
    };

    /**
     * Activityがユーザから見えるようになった時に呼び出される
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 書き込み回数が8になり、接続シーケンス完了かつフォアグラウンドの場合に要求バージョンチェックを行う
        BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess() {
            }

            @Override
            public void onWriteFailed() {
            }

            @Override
            public void onWriteSuccess(int count) {
                // Only an exact count of 8 with the sequence done and the app in the foreground
                // triggers the version check.
                if (count == 8) {
                    if (BleGattClientCentral.getInstance(SettingContinuousActivity.this).getConnectionSequenceFlag()
                            && WatchAppApplication.getApp().isForeground(SettingContinuousActivity.this)) {
                        checkMustVersion();
                    }
                }
            }

            @Override
            public void onWriteFailed(int count) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This and the two loading overrides below only call through to BaseActivity.
        super.onDestroy();
    }

    @Override
    protected void startLoading() {
        super.startLoading();
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();
    }
}
