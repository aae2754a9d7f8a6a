package com.elreza.zommando.google;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int notify_panel_notification_icon_bg=0x7f020002;
        public static final int share_icon=0x7f020003;
    }
    public static final class id {
        public static final int appIcon=0x7f070012;
        public static final int approveCellular=0x7f07000b;
        public static final int buttonRow=0x7f07000e;
        public static final int cancelButton=0x7f07000a;
        public static final int description=0x7f070018;
        public static final int downloaderDashboard=0x7f070002;
        public static final int downloaderDashboard1=0x7f070008;
        public static final int notificationLayout=0x7f070011;
        public static final int pauseButton=0x7f070009;
        public static final int progressAsFraction=0x7f070003;
        public static final int progressAsPercentage=0x7f070004;
        public static final int progressAverageSpeed=0x7f070006;
        public static final int progressBar=0x7f070005;
        public static final int progressTimeRemaining=0x7f070007;
        public static final int progress_bar=0x7f070017;
        public static final int progress_bar_frame=0x7f070016;
        public static final int progress_text=0x7f070013;
        public static final int resumeOverCellular=0x7f07000f;
        public static final int time_remaining=0x7f070015;
        public static final int title=0x7f070014;
        public static final int wifiSettingsButton=0x7f070010;
        public static final int splashImage=0x7f070000;
        public static final int statusText=0x7f070001;
        public static final int textPausedParagraph1=0x7f07000c;
        public static final int textPausedParagraph2=0x7f07000d;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int main=0x7f030001;
        public static final int status_bar_ongoing_event_progress_bar=0x7f030002;
    }
    public static final class string {
        public static final int Content=0x7f050029;
        public static final int Invalidauthorization=0x7f05002c;
        public static final int Logout=0x7f05002b;
        public static final int Parpareing=0x7f050027;
        public static final int Prompt=0x7f050028;
        public static final int RESULT_OK=0x7f05002e;
        public static final int app_name=0x7f050023;
        public static final int bad_response=0x7f050037;
        public static final int billing_unavailable=0x7f050030;
        public static final int buttonName=0x7f05002a;
        public static final int developer_error=0x7f050032;
        public static final int hello_world=0x7f05000c;
        public static final int invalid_consumption=0x7f05003e;
        public static final int item_already_owned=0x7f050034;
        public static final int item_not_owned=0x7f050035;
        public static final int item_unavailable=0x7f050031;
        public static final int kilobytes_per_second=0x7f050020;
        public static final int language=0x7f05002d;
        public static final int missing_token=0x7f05003b;
        public static final int notification_download_complete=0x7f05000b;
        public static final int notification_download_failed=0x7f05000d;
        public static final int order_does_not_existed=0x7f050026;
        public static final int order_has_been_issued=0x7f050025;
        public static final int order_id_can_not_null=0x7f050024;
        public static final int remote_exception=0x7f050036;
        public static final int result_error=0x7f050033;
        public static final int send_intent_failed=0x7f050039;
        public static final int state_completed=0x7f050013;
        public static final int state_connecting=0x7f050011;
        public static final int state_downloading=0x7f050012;
        public static final int state_failed=0x7f05001f;
        public static final int state_failed_cancelled=0x7f05001e;
        public static final int state_failed_fetching_url=0x7f05001c;
        public static final int state_failed_sdcard_full=0x7f05001d;
        public static final int state_failed_unlicensed=0x7f05001b;
        public static final int state_fetching_url=0x7f050010;
        public static final int state_idle=0x7f05000f;
        public static final int state_paused_by_request=0x7f050016;
        public static final int state_paused_network_setup_failure=0x7f050015;
        public static final int state_paused_network_unavailable=0x7f050014;
        public static final int state_paused_roaming=0x7f050019;
        public static final int state_paused_sdcard_unavailable=0x7f05001a;
        public static final int state_paused_wifi_disabled=0x7f050018;
        public static final int state_paused_wifi_unavailable=0x7f050017;
        public static final int state_unknown=0x7f05000e;
        public static final int subscriptions_not_available=0x7f05003d;
        public static final int text_button_cancel=0x7f050009;
        public static final int text_button_cancel_verify=0x7f05000a;
        public static final int text_button_pause=0x7f050007;
        public static final int text_button_resume=0x7f050008;
        public static final int text_button_resume_cellular=0x7f050002;
        public static final int text_button_wifi_settings=0x7f050003;
        public static final int text_paused_cellular=0x7f050000;
        public static final int text_paused_cellular_2=0x7f050001;
        public static final int text_validation_complete=0x7f050005;
        public static final int text_validation_failed=0x7f050006;
        public static final int text_verifying_download=0x7f050004;
        public static final int time_remaining=0x7f050021;
        public static final int time_remaining_notification=0x7f050022;
        public static final int unknown_error=0x7f05003c;
        public static final int unknown_purchase_response=0x7f05003a;
        public static final int user_canceled=0x7f05002f;
        public static final int verification_failed=0x7f050038;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060005;
        public static final int ButtonBackground=0x7f060003;
        public static final int NotificationText=0x7f060000;
        public static final int NotificationTextSecondary=0x7f060004;
        public static final int NotificationTextShadow=0x7f060001;
        public static final int NotificationTitle=0x7f060002;
    }
}
