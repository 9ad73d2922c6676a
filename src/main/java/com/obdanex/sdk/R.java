package com.obdanex.sdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_stat_r_icon = 2131165348;

        private drawable() {
        }
    }

    public static final class string {
        public static int RBCMusicControlServiceExecutor_default_ctrl_error_message = 2131689472;
        public static int RBCMusicControlServiceExecutor_default_play_message = 2131689473;
        public static int RBCMusicControlServiceExecutor_default_stop_message = 2131689474;
        public static int RBCMusicControlServiceExecutor_default_unexp_error_message = 2131689475;
        public static int RBCMusicControlServiceExecutor_default_unknown_artist_message = 2131689476;
        public static int RBCMusicControlServiceExecutor_default_unknown_title_message = 2131689477;
        public static int activate_failed_location_error_dialog_message = 2131689508;
        public static int activate_failed_location_error_dialog_title = 2131689509;
        public static int cmn_alert_ok = 2131689525;
        public static int executor_notification_description = 2131689616;
        public static int notification_id = 2131689721;
        public static int obdanex_notification_RBCMapOpenActionExecutor = 2131689776;
        public static int obdanex_notification_RBCNotificationActionExecutor = 2131689777;
        public static int obdanex_notification_background = 2131689778;
        public static int obdanex_sdk_name = 2131689779;
        public static int riiiversdk_notification_access_label = 2131689781;
        public static int terms_of_use_for_location_dialog_button_title = 2131689812;
        public static int terms_of_use_for_location_dialog_message = 2131689813;
        public static int terms_of_use_for_location_dialog_title = 2131689814;

        private string() {
        }
    }
}
