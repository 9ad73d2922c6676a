/*
 * Lets the user edit one alarm's time and weekdays, then returns the edited alarm as JSON to the
 * activity that started this one. onCreate parses the alarm from the "intent_alarm_info" extra,
 * loads it into the AlarmPicker and the seven weekday toggles, and writes the picker's hour and
 * minute callbacks and the toggle clicks straight back into the same AlarmInfo. The set button
 * serialises that AlarmInfo into the result and finishes. A one-shot global layout listener
 * rescales the weekday buttons and the selected-time images from a 750x1334 design grid to the
 * picker's real size. While the activity is resumed, a receiver watches Bluetooth and connection
 * broadcasts and sends the user back home when the watch link is lost.
 */
package jp.co.norvazo.cal.w770riiiver.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.WatchAppApplication;
import jp.co.norvazo.cal.w770riiiver.model.AlarmInfo;
import jp.co.norvazo.cal.w770riiiver.view.AlarmPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field of alarmInfo is changed in place by the picker and click callbacks, so the object in
 * memory always holds the latest edit and the set button only has to serialise it.
 */
public class AlarmTimeActivity extends BaseActivity {

    // format for tag
    private static final String TAG_SELECTED_HOUR = "num_%02d";
    /**
     * Empty full-screen overlay added on top of the content view; it exists only to carry the
     * global layout listener that rescales the real views.
     */
    private RelativeLayout parentLayout;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts only arrive while this
     * screen is in the foreground.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("jp.citizen.w770riiiver.action.ACTION_BLE_STARTED")) {
                // A stopped Bluetooth stack is fatal to this screen, so the dialog is shown at
                // once, with no retry.
                if (intent.getAction().equals("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED")) {
                    showBackToHomeDialog(getString(R.string.err_100004));
                } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED")) {
                    // State 0 is also what getIntExtra returns when the extra is missing, so a
                    // broadcast with no state takes this path too.
                    if (intent.getIntExtra("key_connection_state", 0) == 0) {
                        // re-check the connection after a short delay
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's background thread, 3000 ms after the
                                // broadcast. The dialog appears only if, by then, the link is
                                // still down while the adapter is on, so a short drop that
                                // recovers in time shows nothing.
                                BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                                if (!WatchAppApplication.bleConnectionStatus
                                        && WatchAppApplication.isBluetoothEnableAndOn(manager.getAdapter())) {
                                    // Dialogs must be shown from the main thread, so the call is
                                    // posted back from the timer thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showDialogToHome(getResources().getString(R.string.err_100004));
                                        }
                                    });
                                }
                            }
                        }, 3000L);
                    }
                } else if (intent.getAction().equals("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED")) {
                    // nothing to do
                }
            }
        }
    };

    /**
     * Fades the hour frame out to alpha 0 over 200 ms. It starts from the current alpha, so a fade
     * that interrupts a running fade-in continues from where it is and does not jump to full
     * opacity.
     */
    public ObjectAnimator getAnimHour() {
        float startAlpha = findViewById(R.id.alarm_selected_frame_hour).getAlpha();
        float endAlpha = 0.0f;
        ObjectAnimator animator;
        animator = ObjectAnimator.ofFloat(
                findViewById(R.id.alarm_selected_frame_hour), "alpha", startAlpha, endAlpha
        );
        animator.setDuration(200);
        return animator;
    }

    /**
     * Counterpart of getAnimHour: fades the hour frame back to alpha 1 from its current alpha over
     * 200 ms.
     */
    public ObjectAnimator getAnimHourReverse() {
        float startAlpha = findViewById(R.id.alarm_selected_frame_hour).getAlpha();
        float endAlpha = 1.0f;
        ObjectAnimator animator;
        animator = ObjectAnimator.ofFloat(
                findViewById(R.id.alarm_selected_frame_hour), "alpha", startAlpha, endAlpha
        );
        animator.setDuration(200);
        return animator;
    }

    /**
     * Same fade-out as getAnimHour, applied to the minute frame.
     */
    public ObjectAnimator getAnimMinute() {
        float startAlpha = findViewById(R.id.alarm_selected_frame_minute).getAlpha();
        float endAlpha = 0.0f;
        ObjectAnimator animator;
        animator = ObjectAnimator.ofFloat(
                findViewById(R.id.alarm_selected_frame_minute), "alpha", startAlpha, endAlpha
        );
        animator.setDuration(200);
        return animator;
    }

    /**
     * Same fade-in as getAnimHourReverse, applied to the minute frame.
     */
    public ObjectAnimator getAnimMinuteReverse() {
        float startAlpha = findViewById(R.id.alarm_selected_frame_minute).getAlpha();
        float endAlpha = 1.0f;
        ObjectAnimator animator;
        animator = ObjectAnimator.ofFloat(
                findViewById(R.id.alarm_selected_frame_minute), "alpha", startAlpha, endAlpha
        );
        animator.setDuration(200);
        return animator;
    }

    // data vars
    private AlarmInfo alarmInfo;

    // view vars
    private LinearLayout selectedContainer;
    /**
     * Shows the chosen hour as a mipmap image whose name comes from TAG_SELECTED_HOUR.
     */
    private ImageView selectedHour;
    private ImageView selectedMinute;
    /**
     * Set to null in onDestroy after its handler is stopped, so callbacks must not assume it is
     * still there once the activity is destroyed.
     */
    private AlarmPicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_time);
        setNavigationBlack(getString(R.string.main_menu_alarm));

        Intent intent = getIntent();
        // A missing extra or a JSON parse error leaves alarmInfo null, and the check below then
        // closes the screen without editing anything.
        if (intent != null && intent.getStringExtra("intent_alarm_info") != null) {
            String jsonStr = intent.getStringExtra("intent_alarm_info");
            try {
                JSONObject jObj = new JSONObject(jsonStr);
                alarmInfo = AlarmInfo.instanceFromJson(jObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (alarmInfo == null) {
            finish();
            return;
        }

        // overlay layout used to get notified once the layout is done
        parentLayout = new RelativeLayout(this);
        // The listener fires after the first layout pass, when picker.getWidth() and getHeight()
        // hold real sizes rather than 0.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        addContentView(parentLayout, params);

        picker = (AlarmPicker) findViewById(R.id.alarm_picker);
        // Starts the picker's handler; the matching handlerStop happens in onDestroy.
        picker.handlerStart();
        picker.setAlarmPickerListener(new AlarmPicker.AlarmPickerListener() {
            @Override
            public void startHour() {
                findViewById(R.id.alarm_selected_hour_bg).setVisibility(View.INVISIBLE);
                getAnimHour().start();
            }

            @Override
            public void stopHour(int hour) {

                // Builds the image name from the 0–23 hour, for example 7 gives "num_07".
                // getIdentifier returns 0 when no mipmap has that name.
                String tag = String.format(Locale.US, TAG_SELECTED_HOUR, hour);
                int id = getResources().getIdentifier(
                        tag, "mipmap", AlarmTimeActivity.this.getPackageName()
                );
                selectedHour.setImageResource(id);
                findViewById(R.id.alarm_selected_hour_bg).setVisibility(View.VISIBLE);
                getAnimHourReverse().start();

                // Splits the 24-hour value into a half and a 12-hour hour, for example 15 gives
                // ampm 1 and hour 3; setHourToAngle below joins them back as 3 + 12 × 1 = 15.
                alarmInfo.ampm = hour / 12;
                alarmInfo.hour = hour % 12;
            }

            @Override
            public void startMinute() {
                findViewById(R.id.alarm_selected_minute_bg).setVisibility(View.INVISIBLE);
                getAnimMinute().start();
            }

            @Override
            public void stopMinute(int minute) {

                // Minute images reuse the same "num_%02d" naming, so minute 5 looks up "num_05".
                String tag = String.format(Locale.US, TAG_SELECTED_HOUR, minute);
                int id = getResources().getIdentifier(
                        tag, "mipmap", AlarmTimeActivity.this.getPackageName()
                );
                selectedMinute.setImageResource(id);
                findViewById(R.id.alarm_selected_minute_bg).setVisibility(View.VISIBLE);
                getAnimMinuteReverse().start();

                // Keeps the stored minute in 0–59; a picker value of 60 would be stored as 0.
                alarmInfo.minute = minute % 60;
            }
        });

        // Rebuilds the 0–23 hour from the stored fields, so the picker opens at the alarm's saved
        // time.
        picker.setHourToAngle(alarmInfo.hour + (12 * alarmInfo.ampm));
        picker.setMinuteToAngle(alarmInfo.minute);
        // Posted, not called directly, so clearCircle runs later from the message queue, after
        // onCreate has finished setting the angles.
        picker.post(new Runnable() {
            @Override
            public void run() {
                picker.clearCircle();
            }
        });

        // The week_* images show the state, while the larger view_* areas registered below receive
        // the clicks.
        findViewById(R.id.week_mon).setActivated(alarmInfo.enableMonday);
        findViewById(R.id.week_tue).setActivated(alarmInfo.enableTuesday);
        findViewById(R.id.week_wed).setActivated(alarmInfo.enableWednesday);
        findViewById(R.id.week_thu).setActivated(alarmInfo.enableThursday);
        findViewById(R.id.week_fri).setActivated(alarmInfo.enableFriday);
        findViewById(R.id.week_sat).setActivated(alarmInfo.enableSaturday);
        findViewById(R.id.week_sun).setActivated(alarmInfo.enableSunday);

        selectedContainer = (LinearLayout) findViewById(R.id.alarm_selected);
        selectedHour = (ImageView) findViewById(R.id.alarm_selected_hour);
        selectedMinute = (ImageView) findViewById(R.id.alarm_selected_minute);

        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.0f);

        // click listener for week label selection.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch flips one weekday flag and copies the new value to the matching
                // week_* image, so the model and the image never drift apart.
                int id = v.getId();

                if (id == R.id.view_sun) {
                    alarmInfo.enableSunday = !alarmInfo.enableSunday;
                    findViewById(R.id.week_sun).setActivated(alarmInfo.enableSunday);
                } else if (id == R.id.view_mon) {
                    alarmInfo.enableMonday = !alarmInfo.enableMonday;
                    findViewById(R.id.week_mon).setActivated(alarmInfo.enableMonday);
                } else if (id == R.id.view_tue) {
                    alarmInfo.enableTuesday = !alarmInfo.enableTuesday;
                    findViewById(R.id.week_tue).setActivated(alarmInfo.enableTuesday);
                } else if (id == R.id.view_wed) {
                    alarmInfo.enableWednesday = !alarmInfo.enableWednesday;
                    findViewById(R.id.week_wed).setActivated(alarmInfo.enableWednesday);
                } else if (id == R.id.view_thu) {
                    alarmInfo.enableThursday = !alarmInfo.enableThursday;
                    findViewById(R.id.week_thu).setActivated(alarmInfo.enableThursday);
                } else if (id == R.id.view_fri) {
                    alarmInfo.enableFriday = !alarmInfo.enableFriday;
                    findViewById(R.id.week_fri).setActivated(alarmInfo.enableFriday);
                } else if (id == R.id.view_sat) {
                    alarmInfo.enableSaturday = !alarmInfo.enableSaturday;
                    findViewById(R.id.week_sat).setActivated(alarmInfo.enableSaturday);
                }
            }
        };

        findViewById(R.id.view_mon).setOnClickListener(listener);
        findViewById(R.id.view_tue).setOnClickListener(listener);
        findViewById(R.id.view_wed).setOnClickListener(listener);
        findViewById(R.id.view_thu).setOnClickListener(listener);
        findViewById(R.id.view_fri).setOnClickListener(listener);
        findViewById(R.id.view_sat).setOnClickListener(listener);
        findViewById(R.id.view_sun).setOnClickListener(listener);


        // click listener for set alarm button click.
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                // The result uses the same extra key as the input, so the caller reads back the
                // edited alarm with the same key it used to send it.
                if (id == R.id.alarm_btn_set) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_alarm_info", alarmInfo.getJson().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };

        findViewById(R.id.alarm_btn_set).setOnClickListener(btnListener);

        /// Sub Activity name.
        WatchAppApplication.SubActivityName = AlarmTimeActivity.class.getName();


    }

    /**
     * Weekday anchor points on the 750x1334 design grid: x becomes the button's left margin, and y
     * becomes the vertical centre of the button once scaled.
     */
    private final PointF pointWeekMon = new PointF(637, 358);     //Mon
    private final PointF pointWeekTue = new PointF(605, 455);     //Tue
    private final PointF pointWeekWed = new PointF(574, 559);     //Wed
    private final PointF pointWeekThu = new PointF(562, 666);     //Thu
    private final PointF pointWeekFri = new PointF(574, 785);     //Fri
    private final PointF pointWeekSat = new PointF(600, 895);     //Sat
    private final PointF pointWeekSun = new PointF(640, 997);    //Sun

    /**
     * Design reference size that setWeekBtnPosition and the layout listener divide the picker's
     * real size by to get scale factors.
     */
    private final Size baseSize = new Size(750, 1334);

    @Override
    protected void onResume() {
        super.onResume();
        // Bluetooth ON/OFF
        IntentFilter intentFilter = new IntentFilter();
        // All four actions must be listed here, or the receiver never sees them;
        // CHARACTERISTIC_CHANGED is received but has no effect.
        intentFilter.addAction("jp.citizen.w770riiiver.action.ACTION_BLE_STARTED");
        intentFilter.addAction("jp.citizen.w770riiiver.action.ACTION_BLE_STOPPED");
        intentFilter.addAction("jp.citizen.w770riiiver.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("jp.citizen.w770riiiver.action.CHARACTERISTIC_CHANGED");

        // NOT_EXPORTED limits delivery to this app's own broadcasts on every Android version.
        ContextCompat.registerReceiver(this, this.mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //--- Bluetoothの状態を確認
        BluetoothManager BManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter BAdapter = BManager.getAdapter();
        // Together the two branches show the dialog unless Bluetooth is on and the watch is
        // connected, so returning to this screen in any other state sends the user home.
        if (!WatchAppApplication.bleConnectionStatus && WatchAppApplication.isBluetoothEnableAndOn(BAdapter)) {

            showBackToHomeDialog(getString(R.string.err_100004));

        } else if (!WatchAppApplication.isBluetoothEnableAndOn(BAdapter)) {

            showBackToHomeDialog(getString(R.string.err_100004));

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume; without it the receiver would outlive the paused
        // screen.
        unregisterReceiver(this.mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check lets onDestroy run safely after onCreate exits early, before picker is
        // assigned.
        if (picker != null) {
            picker.handlerStop();
            picker.delData();
            picker = null;
        }

    }

    /**
     * Scales one weekday image and its touch area from the design grid to the real picker size,
     * using the width factor for sizes and for x, and the height factor only for y.
     */
    private void setWeekBtnPosition(View imgWeek, View viewWeek, PointF positionWeek, Size viewSize) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imgWeek.getLayoutParams();

        // For example, a picker 1080 wide gives cw = 1080 / 750 = 1.44, so the Monday x of 637
        // becomes a left margin of about 917.
        float cw = (float) viewSize.getWidth() / baseSize.getWidth();
        float ch = (float) viewSize.getHeight() / baseSize.getHeight();
        lp.height = (int) ((float) imgWeek.getHeight() * cw);
        lp.width = (int) ((float) imgWeek.getWidth() * cw);
        lp.leftMargin = (int) (positionWeek.x * cw);
        // Subtracting half the new height puts y at the image's vertical centre, not at its top
        // edge.
        lp.topMargin = (int) (positionWeek.y * ch) - (int) (lp.height / 2f);

        imgWeek.setLayoutParams(lp);
        ViewGroup.MarginLayoutParams lpv = (ViewGroup.MarginLayoutParams) viewWeek.getLayoutParams();
        // The touch area runs from the image's left edge to the right edge of the picker, so
        // tapping anywhere to the right of a weekday toggles it.
        lpv.width = (viewSize.getWidth() - lp.leftMargin);
        // getHeight still returns the size from the last layout, not the scaled params just set.
        // An image 40 px tall gives an area 60 px tall that starts 10 px above the image's new top
        // margin.
        lpv.height = (int) ((1.5f) * imgWeek.getHeight());
        lpv.leftMargin = lp.leftMargin;
        lpv.topMargin = lp.topMargin - ((lpv.height - imgWeek.getHeight()) / 2);

        viewWeek.setLayoutParams(lpv);

    }

    /**
     * Rescales the views only once. Each step multiplies the current measured size by cw, so a
     * second run would scale the sizes again; the listener therefore removes itself at the end.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The picker's size sets the scale for everything below, so the picker must already be
            // laid out when this runs.
            Size viewSize = new Size(picker.getWidth(), picker.getHeight());

            setWeekBtnPosition(findViewById(R.id.week_mon), findViewById(R.id.view_mon), pointWeekMon, viewSize);
            setWeekBtnPosition(findViewById(R.id.week_tue), findViewById(R.id.view_tue), pointWeekTue, viewSize);
            setWeekBtnPosition(findViewById(R.id.week_wed), findViewById(R.id.view_wed), pointWeekWed, viewSize);
            setWeekBtnPosition(findViewById(R.id.week_thu), findViewById(R.id.view_thu), pointWeekThu, viewSize);
            setWeekBtnPosition(findViewById(R.id.week_fri), findViewById(R.id.view_fri), pointWeekFri, viewSize);
            setWeekBtnPosition(findViewById(R.id.week_sat), findViewById(R.id.view_sat), pointWeekSat, viewSize);
            setWeekBtnPosition(findViewById(R.id.week_sun), findViewById(R.id.view_sun), pointWeekSun, viewSize);

            float cw = (float) viewSize.getWidth() / baseSize.getWidth();

            ImageView alarm_selected_hour_bg = (ImageView) findViewById(R.id.alarm_selected_hour_bg);
            ViewGroup.MarginLayoutParams alarm_selected_hour_params = (ViewGroup.MarginLayoutParams) alarm_selected_hour_bg.getLayoutParams();
            // The hour and minute background images are resized here, but their margins are left
            // as they are.
            alarm_selected_hour_params.width = (int) ((float) alarm_selected_hour_bg.getWidth() * cw);
            alarm_selected_hour_params.height = (int) ((float) alarm_selected_hour_bg.getHeight() * cw);
            alarm_selected_hour_bg.setLayoutParams(alarm_selected_hour_params);

            ViewGroup.MarginLayoutParams alarmSelectedHour_params = (ViewGroup.MarginLayoutParams) selectedHour.getLayoutParams();
            alarmSelectedHour_params.width = (int) ((float) selectedHour.getWidth() * cw);
            alarmSelectedHour_params.height = (int) ((float) selectedHour.getHeight() * cw);
            // The selected digit images also have their vertical margins scaled, so their spacing
            // inside the container keeps the design ratio.
            alarmSelectedHour_params.topMargin = (int) ((float) alarmSelectedHour_params.topMargin * cw);
            alarmSelectedHour_params.bottomMargin = (int) ((float) alarmSelectedHour_params.bottomMargin * cw);
            selectedHour.setLayoutParams(alarmSelectedHour_params);


            ImageView alarm_img_colon = (ImageView) findViewById(R.id.alarm_img_colon);
            ViewGroup.MarginLayoutParams alarm_img_colon_params = (ViewGroup.MarginLayoutParams) alarm_img_colon.getLayoutParams();
            alarm_img_colon_params.width = (int) ((float) alarm_img_colon.getWidth() * cw);
            alarm_img_colon_params.height = (int) ((float) alarm_img_colon.getHeight() * cw);
            // The colon's side margins are each half of its new width, so the hour-to-minute gap
            // grows with the scaled colon.
            alarm_img_colon_params.leftMargin = alarm_img_colon_params.width / 2;
            alarm_img_colon_params.rightMargin = alarm_img_colon_params.width / 2;

            alarm_img_colon.setLayoutParams(alarm_img_colon_params);

            ImageView alarm_selected_minute_bg = (ImageView) findViewById(R.id.alarm_selected_minute_bg);
            ViewGroup.MarginLayoutParams alarm_selected_minute_params = (ViewGroup.MarginLayoutParams) alarm_selected_minute_bg.getLayoutParams();
            alarm_selected_minute_params.width = (int) ((float) alarm_selected_minute_bg.getWidth() * cw);
            alarm_selected_minute_params.height = (int) ((float) alarm_selected_minute_bg.getHeight() * cw);
            alarm_selected_minute_bg.setLayoutParams(alarm_selected_minute_params);

            ViewGroup.MarginLayoutParams alarmSelectedMinute_params = (ViewGroup.MarginLayoutParams) selectedMinute.getLayoutParams();
            alarmSelectedMinute_params.width = (int) ((float) selectedMinute.getWidth() * cw);
            alarmSelectedMinute_params.height = (int) ((float) selectedMinute.getHeight() * cw);
            alarmSelectedMinute_params.topMargin = (int) ((float) alarmSelectedMinute_params.topMargin * cw);
            alarmSelectedMinute_params.bottomMargin = (int) ((float) alarmSelectedMinute_params.bottomMargin * cw);
            selectedMinute.setLayoutParams(alarmSelectedMinute_params);

            // Removing the listener here is what keeps the scaling from running on every later
            // layout pass.
            ViewTreeObserver viewTreeObserver = parentLayout.getViewTreeObserver();
            if (viewTreeObserver != null) viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    };
}
