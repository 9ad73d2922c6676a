/*
 * Shows the light-level screen and lets the user send the watch a longer connection time earned
 * from last week's light total. onCreate fills the date header and the seven day graphs, then
 * initAddConnectionTime grades the week, picks the start mode and wires the buttons. setMode
 * decides which views show. A send stores the command, sets sendFlg and writes to the watch. The
 * write listener set in onResume sees the result and calls endSend, which clears sendFlg and
 * closes the panel. sendFlg is the only state shared between the buttons and the BLE callback.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.databinding.ActivityLightLevelBinding;
import jp.co.norvazo.cal.w770riiiver.model.ContinuousUseTime;
import jp.co.norvazo.cal.w770riiiver.model.LLIValueDay;
import jp.co.norvazo.cal.w770riiiver.util.CmdMTSS;
import jp.co.norvazo.cal.w770riiiver.util.Common;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.LightLevelDay;
import jp.co.norvazo.cal.w770riiiver.view.LightLevelMonth;
import jp.co.norvazo.cal.w770riiiver.view.RingAnimationImageView;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

/**
 * 光レベル 画面
 * Day: today's hourly light levels. Week: today and the six days before, each with its day value.
 * Month: LightLevelMonth. The add panel offers the connection time that last week's light total
 * earned (2, 4 or 6 steps, as BleGattClientCentral.checkContinuousUseTime grades it) and sends the
 * chosen time to the watch with cpc08.
 */
public class LightLevelActivity extends BaseActivity implements LightLevelMonth.LightLevelMonthListener {

    private static final int MODE_DAY = 0;
    private static final int MODE_WEEK = 1;
    private static final int MODE_MONTH = 2;

    /** 既定の連続使用時間(分) */
    private static final int CONTINUOUS_TIME_DEFAULT = 360;

    private ActivityLightLevelBinding binding;
    /**
     * Current tab, one of the MODE_ constants; onLayoutFinish reads it to re-center the month
     * graph only while that tab is shown.
     */
    private int mode = MODE_DAY;
    /**
     * Earned hours from the weekly grade: 0, 2, 4 or 6; 0 hides the add entry entirely.
     */
    private int continuousHour = 0;
    /**
     * True from the moment a write starts until endSend; it blocks closing the panel and routes
     * write callbacks to endSend.
     */
    private boolean sendFlg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLightLevelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setNavigationWhite(getString(R.string.main_menu_light_level));

        // Locale.US fixes the header text regardless of device language, e.g. the month becomes
        // "JAN" after upper-casing.
        Calendar today = Calendar.getInstance(Locale.US);
        binding.headerLightYearText.setText(new SimpleDateFormat("yyyy", Locale.US).format(today.getTime()));
        binding.headerLightMonthText.setText(new SimpleDateFormat("MMM", Locale.US).format(today.getTime()).toUpperCase(Locale.US));
        binding.headerLightDayText.setText(new SimpleDateFormat("d", Locale.US).format(today.getTime()));

        // 日グラフ(今日)と 6日前までの週グラフ
        LightLevelDay[] graphs = {binding.graphDay, binding.graphAgo1, binding.graphAgo2, binding.graphAgo3,
                binding.graphAgo4, binding.graphAgo5, binding.graphAgo6};
        WatchTextView[] weekTexts = {binding.lliWeekToday, binding.lliWeekAgo1, binding.lliWeekAgo2, binding.lliWeekAgo3,
                binding.lliWeekAgo4, binding.lliWeekAgo5, binding.lliWeekAgo6};
        for (int i = 0; i < graphs.length; i++) {
            // Each day is cloned from today, so the offsets do not build on each other: i = 3
            // gives exactly three days before today.
            Calendar day = (Calendar) today.clone();
            day.add(Calendar.DATE, -i);
            graphs[i].setDay(day);
            // A separate copy is passed so the calendar handed to setDay is not shared with the
            // lookup; a negative value means no data and is shown as "-".
            int value = LLIValueDay.getLLIValueDay(this, (Calendar) day.clone()).LLIValue;
            weekTexts[i].setText(value < 0 ? "-" : String.valueOf(value));
        }

        binding.graphMonth.setListener(this);

        binding.imgSwitchDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(MODE_DAY);
            }
        });
        binding.imgSwitchWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(MODE_WEEK);
            }
        });
        binding.imgSwitchMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMode(MODE_MONTH);
            }
        });

        // This call also sets the first mode, so the switch state and underline are set up here
        // rather than in onCreate.
        initAddConnectionTime();

        WatchAppApplication.SubActivityName = LightLevelActivity.class.getName();
    }

    private void setMode(int mode) {
        this.mode = mode;
        binding.imgSwitchDay.setSelected(mode == MODE_DAY);
        binding.imgSwitchWeek.setSelected(mode == MODE_WEEK);
        binding.imgSwitchMonth.setSelected(mode == MODE_MONTH);
        // The underline is aligned below the ImageView chosen here.
        final ImageView selected = mode == MODE_DAY ? binding.imgSwitchDay : mode == MODE_WEEK ? binding.imgSwitchWeek : binding.imgSwitchMonth;
        // 黄色の下線を選択中のスイッチの下へ(レイアウト後に位置が決まる)
        binding.switchDate.post(new Runnable() {
            @Override
            public void run() {
                // Widths are zero before layout, hence the post. Example: parent at x 100, switch
                // at x 40, width 80, underline width 40 gives 100 + 40 + 20 = 160.
                binding.switchYellow.setX(((View) selected.getParent()).getX() + selected.getX()
                        + (selected.getWidth() - binding.switchYellow.getWidth()) / 2f);
            }
        });

        // The day and week tabs share graphContain; the week tab only adds the six older graphs
        // and their value texts.
        binding.graphContain.setVisibility(mode == MODE_MONTH ? View.GONE : View.VISIBLE);
        binding.lliMonthLayout.setVisibility(mode == MODE_MONTH ? View.VISIBLE : View.GONE);
        binding.daySwitchYellow.setVisibility(mode == MODE_DAY ? View.VISIBLE : View.INVISIBLE);

        int weekVisibility = mode == MODE_WEEK ? View.VISIBLE : View.GONE;
        View[] weekViews = {binding.graphBgAgo1, binding.graphBgAgo2, binding.graphBgAgo3, binding.graphBgAgo4,
                binding.graphBgAgo5, binding.graphBgAgo6, binding.lliWeekToday, binding.lliWeekAgo1, binding.lliWeekAgo2,
                binding.lliWeekAgo3, binding.lliWeekAgo4, binding.lliWeekAgo5, binding.lliWeekAgo6};
        for (View view : weekViews) {
            view.setVisibility(weekVisibility);
        }

        if (mode == MODE_MONTH) {
            // Each time the month tab is opened, the month graph's scroll is reset to its default.
            binding.graphMonth.setScrollDefault();
        }
    }

    /**
     * 接続時間の追加
     * Last week's total is graded as BleGattClientCentral.checkContinuousUseTime does. With nothing
     * earned the add and default buttons stay hidden. Opened from the home headline
     * (INTENT_LIGHT_LEVEL_ADD_TIME 1) the screen starts on the month graph with the earned time
     * shown over it.
     */
    private void initAddConnectionTime() {
        // The thresholds are tested from highest to lowest, so a total above the 6-hour border
        // gets 6, not 2.
        int weekPoint = LLIValueDay.getLLIWeekTotalPoint(this);
        if (weekPoint >= SharedPrefs.CONTINUOUS_USE_TIME_BORDER_6H) {
            continuousHour = 6;
            binding.lliAddSelect.setImageResource(R.mipmap.select_6hour);
        } else if (weekPoint >= SharedPrefs.CONTINUOUS_USE_TIME_BORDER_4H) {
            continuousHour = 4;
            binding.lliAddSelect.setImageResource(R.mipmap.select_4hour);
        } else if (weekPoint >= SharedPrefs.CONTINUOUS_USE_TIME_BORDER_2H) {
            continuousHour = 2;
            binding.lliAddSelect.setImageResource(R.mipmap.select_2hour);
        } else {
            continuousHour = 0;
        }
        binding.lliAddText.setText(getString(R.string.lli_add));

        // With nothing earned, the add entry is hidden and fromHeadline stays false even when the
        // intent extra is 1.
        binding.lliMonthAdd.setVisibility(continuousHour > 0 ? View.VISIBLE : View.GONE);
        boolean fromHeadline = continuousHour > 0 && getIntent().getIntExtra(INTENT_LIGHT_LEVEL_ADD_TIME, 0) == 1;
        showAddPanel(fromHeadline);
        setMode(fromHeadline ? MODE_MONTH : MODE_DAY);

        binding.lliDim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a write is pending, tapping the dim layer cannot close the panel, so the
                // loading ring stays visible until endSend.
                if (!sendFlg) {
                    showAddPanel(false);
                }
            }
        });
        binding.lliAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default button below always sends CONTINUOUS_TIME_DEFAULT, whatever was
                // earned.
                sendContinuousTime(CONTINUOUS_TIME_DEFAULT + continuousHour * CONTINUOUS_TIME_DEFAULT);
            }
        });
        binding.lliDefaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendContinuousTime(CONTINUOUS_TIME_DEFAULT);
            }
        });
    }

    private void showAddPanel(boolean show) {
        // The panel and the dim layer are always shown or hidden together.
        binding.addLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.lliDim.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the minutes for the connected watch with the check date that
     * BleGattClientCentral.checkContinuousUseTime compares with the week, and writes them with cpc08.
     */
    private void sendContinuousTime(int minutes) {
        // If Bluetooth is not ready, nothing is stored and sendFlg is not set, so the panel stays
        // usable.
        if (!BleGattClientCentral.getInstance(this).isBluetoothSendReady()) {
            showDialogToStay(getString(R.string.err_100004));
            return;
        }
        // The stored settings are reused with only the minutes replaced. The hex form of the exact
        // bytes written is saved, together with the current time as the check date, before the
        // write result is known.
        ContinuousUseTime continuousUseTime = SharedPrefs.getContinuousUseTime(this);
        continuousUseTime.continuousUseTimeMinutes = minutes;
        byte[] b = CmdMTSS.cpc08(continuousUseTime);
        SharedPrefs.storeContinuousUseTime(this, Common.bin2hex(b));
        SharedPrefs.storeContinuousCheckDate(this, System.currentTimeMillis());

        // sendFlg must be set before writeMTSS so the callback for value 8 is treated as this send
        // and not as part of the connection sequence.
        sendFlg = true;
        startLoading();
        // Shows the panel in case the default button was pressed while it was hidden, so the
        // loading ring has somewhere to appear.
        showAddPanel(true);
        binding.lliAddLoading.startAnimation(RingAnimationImageView.RingType.WHITE);
        BleGattClientCentral.getInstance(this).writeMTSS(b);
    }

    /**
     * runOnUiThread lets the write callbacks call this from any thread; sendFlg is cleared at once
     * so a second callback cannot finish the send twice.
     */
    private void endSend(final boolean success) {
        sendFlg = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.lliAddLoading.stopAnimation();
                stopLoading();
                showAddPanel(false);
                if (success) {
                    // After a successful send the add entry is hidden for the rest of this
                    // screen's life.
                    binding.lliMonthAdd.setVisibility(View.GONE);
                } else {
                    showDialogToStay(getString(R.string.err_200015));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.graphMonth.animatorRestart();

        // The listener is installed on every resume so that write results reach this screen while
        // it is in front.
        BleGattClientCentral.getInstance(this).setCharacteristicWriteListener(new BleGattClientCentral.CharacteristicWriteListener() {
            @Override
            public void onWriteSuccess() {
            }

            @Override
            public void onWriteFailed() {
            }

            @Override
            public void onWriteSuccess(int value) {
                // Only callbacks with value 8 matter here. Outside a send, they trigger
                // checkMustVersion only during the connection sequence and while the app is in the
                // foreground.
                if (value == 8) {
                    if (sendFlg) {
                        endSend(true);
                    } else if (BleGattClientCentral.getInstance(LightLevelActivity.this).getConnectionSequenceFlag()
                            && WatchAppApplication.getApp().isForeground(LightLevelActivity.this)) {
                        checkMustVersion();
                    }
                }
            }

            @Override
            public void onWriteFailed(int value) {
                // Failures with value 8 are ignored unless a send from this screen is pending.
                if (value == 8 && sendFlg) {
                    endSend(false);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.graphMonth.animatorPause();
    }

    @Override
    protected void onDestroy() {
        // Month data and the ring animation are released before super.onDestroy, while the binding
        // still holds the views.
        binding.graphMonth.delData();
        binding.lliAddLoading.release();
        super.onDestroy();
    }

    @Override
    public void swapPrev() {
        // The loading overlay covers month paging: it starts when a swap begins and stops in the
        // matching Finish callback.
        startLoading();
    }

    @Override
    public void swapNext() {
        startLoading();
    }

    @Override
    public void swapPrevFinish() {
        stopLoading();
    }

    @Override
    public void swapNextFinish() {
        stopLoading();
    }

    @Override
    public void onLayoutFinish() {
        // The reset is posted to the UI thread and skipped unless the month tab is still selected
        // when layout ends.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mode == MODE_MONTH) {
                    binding.graphMonth.setScrollDefault();
                }
            }
        });
    }
}
