/*
 * Provides a slide-in navigation panel that reports which screen entry the user picked to a
 * registered SideMenuListener and then hides itself. Every button press first calls
 * updateSideMenuBtnStatus, which marks the entry for the current screen as pressed and
 * unclickable. It does this by matching the hosting Context's class name. The local time and alarm
 * entries also depend on the shared Bluetooth client and on the watch mode stored in SharedPrefs.
 * While the watch is not ready they are locked, and their handlers neither notify nor hide the
 * menu.
 */
package jp.co.norvazo.cal.w770riiiver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.ble.BleGattClientCentral;
import jp.co.norvazo.cal.w770riiiver.model.WatchMode;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;

public class SideMenu extends RelativeLayout {
    private Context con;
    private ImageButton btnLocaltime;
    private ImageButton btnAlarm;
    private ImageButton btnNotification;
    private ImageButton btnLightLevel;
    private ImageButton btnSetting;
    private ImageButton btnHelp;

    /**
     * Stays null until setSideMenuListener is called; every handler checks for null, so clicks
     * before registration still update and hide the menu but notify nobody.
     */
    private SideMenuListener listener;

    public void setSideMenuListener(SideMenuListener listener) {
        this.listener = listener;
    }

    public interface SideMenuListener {
        public void homeClicked();
        public void localtimeClicked();
        public void alarmClicked();
        public void notificationClicked();
        public void lightLevelClicked();
        public void settingClicked();
        public void helpClicked();
    }

    public SideMenu(Context context) {
        super(context);
        initView(context);
    }

    public SideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SideMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SideMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Shared by all four constructors: it inflates the layout into this view, wires the touch and
     * click handlers, and runs an initial status pass so the buttons reflect the screen and
     * connection state before the first display.
     */
    private void initView(final Context context){
        con = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_side_menu, this);
        view.findViewById(R.id.side_menu_in).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every touch on the panel itself, so it goes no further
                // and cannot reach the hide handler of the outer area.
                return true;
            }
        });
        view.findViewById(R.id.side_menu_out).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch on the area outside the panel dismisses the menu without notifying the
                // listener.
                setVisibility(INVISIBLE);
                return true;
            }
        });

        btnLocaltime = view.findViewById(R.id.side_localtime);
        btnAlarm = view.findViewById(R.id.side_alarm);
        btnNotification = view.findViewById(R.id.side_notification);
        btnLightLevel = view.findViewById(R.id.side_light_level);
        btnSetting = view.findViewById(R.id.side_setting);
        btnHelp = view.findViewById(R.id.side_help);

        view.findViewById(R.id.side_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(INVISIBLE);
            }
        });
        view.findViewById(R.id.side_home).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is recomputed first because the connection and watch mode may have
                // changed since the menu was last shown.
                updateSideMenuBtnStatus();
                if( listener != null ) listener.homeClicked();
                setVisibility(INVISIBLE);
            }
        });
        btnLocaltime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSideMenuBtnStatus();
                // Both checks are repeated here rather than trusting the button state; if either
                // fails, nothing is reported and the menu stays visible.
                if( isConnected() && validCrownStatus()) {
                    if( listener != null ) listener.localtimeClicked();
                    setVisibility(INVISIBLE);
                }
            }
        });
        btnAlarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSideMenuBtnStatus();
                if( isConnected() && validCrownStatus()) {
                    if (listener != null) listener.alarmClicked();
                    setVisibility(INVISIBLE);
                }
            }
        });
        btnNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSideMenuBtnStatus();
                // Notification, light level, setting and help are not gated on the connection, so
                // they always notify and hide.
                if (listener != null) listener.notificationClicked();
                setVisibility(INVISIBLE);

            }
        });
        btnLightLevel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSideMenuBtnStatus();
                if (listener != null) listener.lightLevelClicked();
                setVisibility(INVISIBLE);

            }
        });
        btnSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSideMenuBtnStatus();
                if (listener != null) listener.settingClicked();
                setVisibility(INVISIBLE);

            }
        });
        btnHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSideMenuBtnStatus();
                if (listener != null) listener.helpClicked();
                setVisibility(INVISIBLE);

            }
        });
        updateSideMenuBtnStatus();
    }

    /**
     * For each button, pressed is true when the Context class name contains its keyword, and
     * clickable is the opposite. For example, a class name containing "Alarm" leaves only btnAlarm
     * pressed and unclickable, and all the others pressed false and clickable. A name matching no
     * keyword resets all six buttons. The disable step runs last so it can override the local time
     * and alarm results.
     */
    public void updateSideMenuBtnStatus() {
        String className = getContext().getClass().getName();
        btnLocaltime.setPressed(className.contains("LocalTime"));
        btnLocaltime.setClickable(!btnLocaltime.isPressed());
        btnAlarm.setPressed(className.contains("Alarm"));
        btnAlarm.setClickable(!btnAlarm.isPressed());
        btnNotification.setPressed(className.contains("Notification"));
        btnNotification.setClickable(!btnNotification.isPressed());
        btnLightLevel.setPressed(className.contains("LightLevel"));
        btnLightLevel.setClickable(!btnLightLevel.isPressed());
        btnSetting.setPressed(className.contains("Setting"));
        btnSetting.setClickable(!btnSetting.isPressed());
        btnHelp.setPressed(className.contains("Help"));
        btnHelp.setClickable(!btnHelp.isPressed());
        // Either a missing send-ready connection or an invalid watch state is enough to lock the
        // watch-dependent entries.
        if(!isConnected()||!validCrownStatus()){
            setSideMenuDisable();
        }
    }
    private boolean validCrownStatus() {
        WatchMode watchMode = SharedPrefs.getWatchMode(getContext());
        // Valid only when crownStatus is 0 and watchMode is 0 or 8; any other combination, such as
        // crownStatus 0 with watchMode 1, returns false.
        return watchMode.crownStatus==0&&(watchMode.watchMode==0||watchMode.watchMode==8);
    }

    private boolean isConnected() {
        // True only when the shared client reports it can send and no connection sequence is in
        // progress.
        return BleGattClientCentral.getInstance(getContext()).isBluetoothSendReady() && !BleGattClientCentral.getInstance(getContext()).getConnectionSequenceFlag();
    }
    /**
     * Only the local time and alarm buttons are locked here; the other four keep the state set
     * just before.
     */
    private void setSideMenuDisable(){
        btnLocaltime.setPressed(true);
        btnLocaltime.setClickable(false);
        btnAlarm.setPressed(true);
        btnAlarm.setClickable(false);
    }
}
