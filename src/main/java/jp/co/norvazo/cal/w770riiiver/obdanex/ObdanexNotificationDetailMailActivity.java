/*
 * Shows the mail notification detail screen on top of the parent notification-detail activity, and
 * adds a panel naming the device's default mail app. onCreate sets the layout and back-button
 * handling before calling the parent's onCreate. It then resolves a mailto send intent to find the
 * default mailer and fills the panel from that result. The store and restore hooks keep only the
 * on/off setting and call pattern and force the address filter off, so the contact list is always
 * empty. A global-layout listener sizes and places the mailer icon once the views have been
 * measured.
 */
package jp.co.norvazo.cal.w770riiiver.obdanex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.norvazo.cal.w770riiiver.R;
import jp.co.norvazo.cal.w770riiiver.model.ContactData;
import jp.co.norvazo.cal.w770riiiver.util.Common;
import jp.co.norvazo.cal.w770riiiver.util.SharedPrefs;
import jp.co.norvazo.cal.w770riiiver.view.WatchTextView;

public class ObdanexNotificationDetailMailActivity extends ObdanexNotificationDetailActivity {
    private static final int ICON_SIZE_HEIGHT = 14;

    /**
     * Set in onCreate from the mailto resolution; decides whether the panel shows the mailer's
     * icon, name and package or the unset message.
     */
    private boolean isExistDefaultMailer = false;

    private RelativeLayout parentLayout;
    private RelativeLayout mailerInfoLayout;
    private ImageView mailerIcon;
    private TextView mailerAppName;
    private TextView mailerPackageName;
    private TextView mailerInfoMsg;
    private ImageButton obdanex_header_back;

    // 戻るボタンのサイズ
    private int buttonWidth = 0;
    private int buttonHeight = 0;

    /**
     * Filled at the end of onCreate. The layout listener reads its density, which works because
     * layout passes run only after onCreate has returned.
     */
    private DisplayMetrics display;

    private MailerAppData mailerAppData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout and the header title are set before super.onCreate, so these views already
        // exist when the parent's onCreate runs.
        setContentView(R.layout.activity_obdanex_notification_detail);
        obdanex_header_back = (ImageButton) findViewById(R.id.obdanex_header_back);
        obdanex_header_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        buttonWidth = obdanex_header_back.getWidth();

                        buttonHeight = obdanex_header_back.getHeight();
                        obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_on_btn);

                        break;

                    case MotionEvent.ACTION_UP:
                        // Finishes only if the release point lies strictly inside the bounds
                        // measured at press time; releasing anywhere else just restores the off
                        // image. For a 96x96 button, an up at (50, 50) closes the screen and an up
                        // at (100, 50) does not.
                        if (event.getX() > 0
                                && event.getX() < buttonWidth
                                && event.getY() > 0
                                && event.getY() < buttonHeight) {
                            finish();
                            // The header back button uses the slide close animations, while
                            // onBackPressed uses the obdanex close animations.
                            overridePendingTransition(R.anim.slide_in_close_animator, R.anim.slide_out_close_animator);
                        } else {
                            obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_off_btn);
                        }

                        break;

                    //OSが割り込みを行った場合等のメモ書き
                    case MotionEvent.ACTION_CANCEL:
                        obdanex_header_back.setImageResource(R.mipmap.navigation_white_back_off_btn);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }

                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });


        WatchTextView watchTextView = (WatchTextView) findViewById(R.id.notification_app_name);
        watchTextView.setText(R.string.notification_mail);

        super.onCreate(savedInstanceState);

        // アプリ情報を取得する準備
        List<ResolveInfo> matches = null;
        mailerAppData = new MailerAppData();
        PackageManager pm = getPackageManager();
        // Asks which activity handles a mailto send by default. A null result means no handler and
        // leads to the unset message.
        Intent filter = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        // resolveActivity で規定のアプリが返ってくるのかどうかチェックしている
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(filter,PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            // 問題なく返ってきたら規定メーラーあり
            // アプリの情報を取得していく
            filter.setPackage(resolveInfo.activityInfo.packageName);
            // Because the intent is limited to the resolved package, the query returns only that
            // app's matching activities.
            matches = pm.queryIntentActivities(filter, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
            if (matches == null || matches.size() == 0) {
                isExistDefaultMailer = false;
            } else {
                isExistDefaultMailer = true;
                // Each match overwrites the same fields, so when there are several activities, the
                // last one's icon, label and package are shown.
                for (ResolveInfo match : matches) {
                    // 規定のアプリ情報を保持する
                    mailerAppData.icon = match.loadIcon(pm);
                    mailerAppData.appName = match.loadLabel(pm).toString();
                    mailerAppData.packageName = match.activityInfo.packageName;
                }
            }
        } else {
            // 返ってこなければ規定メーラーなし
            isExistDefaultMailer = false;
        }

        parentLayout = (RelativeLayout) this.findViewById(R.id.parent);
        mailerInfoLayout = (RelativeLayout) findViewById(R.id.mailer_info_layout);
        mailerIcon = (ImageView) findViewById(R.id.mailer_icon);
        mailerAppName = (TextView) findViewById(R.id.mailer_app_name);
        mailerPackageName = (TextView) findViewById(R.id.mailer_package_name);
        mailerInfoMsg = (TextView) findViewById(R.id.mailer_info_message);

        mailerInfoLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.notification_filter_info).setVisibility(View.INVISIBLE);

        // The listener does not fire now; it fires on later layout passes, after the texts below
        // are set.
        mailerInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        if (isExistDefaultMailer) {
            mailerIcon.setImageDrawable(mailerAppData.icon);
            mailerAppName.setText(mailerAppData.appName);
            mailerPackageName.setText(mailerAppData.packageName);
        } else {
            mailerAppName.setText(R.string.default_mailer_info_unset);
        }

        // 画面サイズを取得
        display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
    }

    @Override
    public void storeNotificationInfo() {
        // Saves the inherited enable flag and call-pattern state under the mail keys.
        SharedPrefs.storeNotificationMail(this, notificationEnable);
        SharedPrefs.storeNotificationCallPatternMail(this, notificationState);
    }

    @Override
    public void restoreNotificationInfo() {
        // Only the enable flag is read back; the call pattern saved by storeNotificationInfo is
        // not restored here.
        setNotificationEnable(SharedPrefs.getNotificationMail(this));
    }

    @Override
    public void storeNotificationFilter() {
        // メールの受信先メールアドレスフィルタは常に OFF
        SharedPrefs.storeNotificationFilterEnableMail(this, false);
    }

    @Override
    public void restoreNotificationFilter() {
        // メールの受信先メールアドレスフィルタは常に OFF
        setNotificationFilterEnable(false);
    }

    @Override
    public List<ContactData> getContactList() {
        // A fresh empty list, consistent with the address filter being forced off.
        return new ArrayList<>();
    }

    @Override
    public void onBackPressed() {
        // Lets the parent finish first, then applies the obdanex close animations to the exit.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.activity_obdanex_close_enter_animator, R.anim.activity_obdanex_close_exit_animator);
    }

    @Override
    public void permissionCheck() {
        // Do Nothing.
    }

    // 通知アプリ情報を保持する場所
    private static class MailerAppData {
        String appName;
        String packageName;
        Drawable icon;
    }

    /**
     * Never removed, so it resizes the icon on every global layout of the mailer panel, not just
     * the first.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Density times 14, truncated, is passed through Common.dpToPx for both width
                    // and height; with density 2.0 the value handed to dpToPx is 28.
                    int mailer_icon_dp = (int) (display.density * ICON_SIZE_HEIGHT);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mailerIcon.getLayoutParams();
                    params.width = Common.dpToPx(mailer_icon_dp, ObdanexNotificationDetailMailActivity.this);
                    params.height = Common.dpToPx(mailer_icon_dp, ObdanexNotificationDetailMailActivity.this);
                    // The left margin sits 20 px left of the message text's laid-out left edge and
                    // the right margin is 40 px. Both are raw pixels, unlike the icon size.
                    params.setMargins(mailerInfoMsg.getLeft() - 20, 0, 40, 0);

                    mailerIcon.setLayoutParams(params);
                }
            };
}
