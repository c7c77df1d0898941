package jp.quavalor.popinfo.sdk;

public final class R {
    private R() {
    }

    public final static class array {
        public static int popinfo_location_source_entries = 2130903040;
        public static int popinfo_location_source_values = 2130903041;
        public static int popinfo_vibration_pattern = 2130903042;

        private array() {
        }
    }

    public final static class bool {
        public static int popinfo_notification_customize_enabled = 2131034119;
        public static int popinfo_notification_multiple_enabled = 2131034120;

        private bool() {
        }
    }

    public final static class color {
        public static int popinfo_divider_color = 2131100438;
        public static int popinfo_list_row_read = 2131100439;
        public static int popinfo_list_row_unread = 2131100440;
        public static int popinfo_list_text_empty = 2131100441;
        public static int popinfo_list_text_read_title = 2131100442;
        public static int popinfo_list_text_unread_title = 2131100443;
        public static int popinfo_list_visible_checkbox = 2131100444;
        public static int popinfo_setting_checkbox = 2131100445;
        public static int popinfo_setting_line = 2131100446;
        public static int popinfo_setting_text = 2131100447;
        public static int popinfo_setting_title_row = 2131100448;
        public static int popinfo_user_segment_button_cancel_bg = 2131100449;
        public static int popinfo_user_segment_button_cancel_bg_pressed = 2131100450;
        public static int popinfo_user_segment_button_cancel_text = 2131100451;
        public static int popinfo_user_segment_button_send_bg = 2131100452;
        public static int popinfo_user_segment_button_send_bg_pressed = 2131100453;
        public static int popinfo_user_segment_button_send_text = 2131100454;
        public static int popinfo_user_segment_form_bg = 2131100455;
        public static int popinfo_user_segment_selected_text_background = 2131100456;

        private color() {
        }
    }

    public final static class dimen {
        public static int popinfo_divider_width = 2131165979;
        public static int popinfo_setting_checkbox_padding_bottom = 2131165980;
        public static int popinfo_setting_checkbox_padding_top = 2131165981;
        public static int popinfo_setting_padding_horizontal = 2131165982;
        public static int popinfo_setting_text_padding_bottom = 2131165983;
        public static int popinfo_setting_text_padding_top = 2131165984;
        public static int popinfo_setting_text_size = 2131165985;
        public static int popinfo_setting_title_padding_bottom = 2131165986;
        public static int popinfo_setting_title_padding_top = 2131165987;
        public static int popinfo_setting_title_text_size = 2131165988;
        public static int popinfo_user_segment_button_container_padding = 2131165989;
        public static int popinfo_user_segment_item_padding = 2131165990;
        public static int popinfo_user_segment_selected_text_padding = 2131165991;
        public static int popinfo_user_segment_selected_text_radius = 2131165992;
        public static int popinfo_user_segment_selected_text_size = 2131165993;

        private dimen() {
        }
    }

    public final static class drawable {
        public static int popinfo_background_location_message = 2131231013;
        public static int popinfo_button = 2131231014;
        public static int popinfo_circle_button = 2131231015;
        public static int popinfo_error_icon = 2131231016;
        public static int popinfo_icon_back = 2131231017;
        public static int popinfo_icon_check = 2131231018;
        public static int popinfo_icon_edit = 2131231019;
        public static int popinfo_icon_settings = 2131231020;
        public static int popinfo_loading_icon = 2131231021;
        public static int popinfo_no_icon = 2131231022;
        public static int popinfo_privacy_control_accept = 2131231024;
        public static int popinfo_privacy_control_button_area = 2131231025;
        public static int popinfo_privacy_control_deny = 2131231026;
        public static int popinfo_user_segment_button_cancel = 2131231028;
        public static int popinfo_user_segment_button_send = 2131231029;
        public static int popinfo_user_segment_selected_item_single = 2131231030;
        public static int popinfo_widget_bg = 2131231031;
        public static int popinfo_widget_bg_focused = 2131231032;
        public static int popinfo_widget_bg_pressed = 2131231033;

        private drawable() {
        }
    }

    public final static class id {
        public static int app_name = 2131296337;
        public static int finish = 2131296451;
        public static int icon = 2131296478;
        public static int linearLayout1 = 2131296511;
        public static int linearLayout2 = 2131296512;
        public static int loading = 2131296520;
        public static int message = 2131296572;
        public static int popinfo_about_title_text = 2131296673;
        public static int popinfo_about_token_layout = 2131296674;
        public static int popinfo_background_location_negative = 2131296675;
        public static int popinfo_background_location_positive = 2131296676;
        public static int popinfo_content = 2131296677;
        public static int popinfo_device_notificaiton_layout = 2131296678;
        public static int popinfo_device_notificaiton_text = 2131296679;
        public static int popinfo_device_notificaiton_text_layout = 2131296680;
        public static int popinfo_edit_imgbtn_back = 2131296681;
        public static int popinfo_edit_imgbtn_set = 2131296682;
        public static int popinfo_enabled_check = 2131296683;
        public static int popinfo_enabled_check_layout = 2131296684;
        public static int popinfo_enabled_layout = 2131296685;
        public static int popinfo_html_message = 2131296686;
        public static int popinfo_imgbtn_back = 2131296687;
        public static int popinfo_imgbtn_edit = 2131296688;
        public static int popinfo_imgbtn_settings = 2131296689;
        public static int popinfo_list_divider_bottom = 2131296690;
        public static int popinfo_list_divider_header = 2131296691;
        public static int popinfo_list_edit_divider_header = 2131296692;
        public static int popinfo_list_edit_header_layout = 2131296693;
        public static int popinfo_list_edit_header_title = 2131296694;
        public static int popinfo_list_edit_layout = 2131296695;
        public static int popinfo_list_header_layout = 2131296696;
        public static int popinfo_list_header_title = 2131296697;
        public static int popinfo_list_layout = 2131296698;
        public static int popinfo_list_time = 2131296699;
        public static int popinfo_list_title = 2131296700;
        public static int popinfo_list_visible = 2131296701;
        public static int popinfo_location_check_layout = 2131296702;
        public static int popinfo_location_enabled_check = 2131296703;
        public static int popinfo_location_layout = 2131296704;
        public static int popinfo_location_mode_layout = 2131296705;
        public static int popinfo_location_mode_text = 2131296706;
        public static int popinfo_location_settings_title = 2131296707;
        public static int popinfo_message = 2131296708;
        public static int popinfo_message_content_layout = 2131296709;
        public static int popinfo_message_divider = 2131296710;
        public static int popinfo_message_header_layout = 2131296711;
        public static int popinfo_message_header_title = 2131296712;
        public static int popinfo_message_main_layout = 2131296713;
        public static int popinfo_message_title = 2131296714;
        public static int popinfo_message_title_layout = 2131296715;
        public static int popinfo_open_url = 2131296716;
        public static int popinfo_privacy_control_accept_button = 2131296717;
        public static int popinfo_privacy_control_button_layout = 2131296718;
        public static int popinfo_privacy_control_content_layout = 2131296719;
        public static int popinfo_privacy_control_deny_button = 2131296720;
        public static int popinfo_privacy_control_main_layout = 2131296721;
        public static int popinfo_privacy_control_webview = 2131296722;
        public static int popinfo_receive_layout = 2131296723;
        public static int popinfo_receive_settings_title_text = 2131296724;
        public static int popinfo_segment_select_list_view = 2131296725;
        public static int popinfo_segment_settings_layout = 2131296726;
        public static int popinfo_segment_settings_text_layout = 2131296727;
        public static int popinfo_settings_header_layout = 2131296728;
        public static int popinfo_settings_header_title = 2131296729;
        public static int popinfo_settings_title_text = 2131296730;
        public static int popinfo_user_segment_button_back = 2131296731;
        public static int popinfo_user_segment_button_container = 2131296732;
        public static int popinfo_user_segment_cancel_button = 2131296733;
        public static int popinfo_user_segment_divider_header = 2131296734;
        public static int popinfo_user_segment_header_layout = 2131296735;
        public static int popinfo_user_segment_header_title = 2131296736;
        public static int popinfo_user_segment_list_view = 2131296737;
        public static int popinfo_user_segment_select_button_back = 2131296738;
        public static int popinfo_user_segment_select_button_send = 2131296739;
        public static int popinfo_user_segment_select_header_layout = 2131296740;
        public static int popinfo_user_segment_selected_label_container = 2131296741;
        public static int popinfo_user_segment_send_button = 2131296742;
        public static int popinfo_user_segment_title_text_view = 2131296743;
        public static int progressbar = 2131296752;
        public static int scrollview = 2131296776;
        public static int show = 2131296793;
        public static int textview_loading = 2131296865;
        public static int webview_segment = 2131296905;

        private id() {
        }
    }

    public final static class layout {
        public static int popinfo_background_location_dialog = 2131492985;
        public static int popinfo_divider = 2131492986;
        public static int popinfo_list = 2131492987;
        public static int popinfo_list_edit = 2131492988;
        public static int popinfo_list_edit_row = 2131492989;
        public static int popinfo_list_item_mutiple_choice = 2131492990;
        public static int popinfo_list_item_single_choice = 2131492991;
        public static int popinfo_list_row = 2131492992;
        public static int popinfo_message_view = 2131492993;
        public static int popinfo_popup = 2131492994;
        public static int popinfo_privacy_control = 2131492995;
        public static int popinfo_segment = 2131492996;
        public static int popinfo_segment_option_selected_text = 2131492997;
        public static int popinfo_segment_select = 2131492998;
        public static int popinfo_segment_v2 = 2131492999;
        public static int popinfo_segment_view = 2131493000;
        public static int popinfo_settings = 2131493001;
        public static int popinfo_user_segment_item = 2131493002;

        private layout() {
        }
    }

    public final static class raw {
        public static int popinfo_alarm = 2131820546;

        private raw() {
        }
    }

    public final static class string {
        public static int popinfo_about_no_token = 2131886388;
        public static int popinfo_about_title = 2131886389;
        public static int popinfo_about_token_message = 2131886390;
        public static int popinfo_about_token_title = 2131886391;
        public static int popinfo_bluetooth_scan_interval = 2131886392;
        public static int popinfo_class_inappmessageview = 2131886393;
        public static int popinfo_class_list = 2131886394;
        public static int popinfo_class_messageview = 2131886395;
        public static int popinfo_class_popup = 2131886396;
        public static int popinfo_class_segment = 2131886397;
        public static int popinfo_class_segment_v2 = 2131886398;
        public static int popinfo_class_settings = 2131886399;
        public static int popinfo_date = 2131886400;
        public static int popinfo_device_notification_settings_title = 2131886401;
        public static int popinfo_enabled_default = 2131886402;
        public static int popinfo_enabled_mismatch_message = 2131886403;
        public static int popinfo_enabled_mismatch_positive = 2131886404;
        public static int popinfo_enabled_mismatch_title = 2131886405;
        public static int popinfo_enabled_title = 2131886406;
        public static int popinfo_error = 2131886407;
        public static int popinfo_etc = 2131886408;
        public static int popinfo_event_tracking_enabled_title = 2131886409;
        public static int popinfo_eventaction_max_retry = 2131886410;
        public static int popinfo_eventaction_timeout = 2131886411;
        public static int popinfo_getinfo_interval_default = 2131886412;
        public static int popinfo_getinfo_interval_message = 2131886413;
        public static int popinfo_getinfo_interval_title = 2131886414;
        public static int popinfo_hrs_ago = 2131886415;
        public static int popinfo_icon_desc_back = 2131886416;
        public static int popinfo_icon_desc_settings = 2131886417;
        public static int popinfo_information = 2131886418;
        public static int popinfo_init_agreement_message = 2131886419;
        public static int popinfo_init_agreement_message_analytics = 2131886420;
        public static int popinfo_init_background_location_image_title = 2131886421;
        public static int popinfo_init_background_location_message = 2131886422;
        public static int popinfo_init_background_location_negative = 2131886423;
        public static int popinfo_init_background_location_positive = 2131886424;
        public static int popinfo_init_background_location_title = 2131886425;
        public static int popinfo_init_dont_allow = 2131886426;
        public static int popinfo_init_location_message = 2131886427;
        public static int popinfo_init_location_title = 2131886428;
        public static int popinfo_init_push_message = 2131886429;
        public static int popinfo_init_push_message_no_popup = 2131886430;
        public static int popinfo_init_push_title = 2131886431;
        public static int popinfo_init_segment_message = 2131886432;
        public static int popinfo_init_segment_title = 2131886433;
        public static int popinfo_init_skip = 2131886434;
        public static int popinfo_list_edit_header = 2131886435;
        public static int popinfo_list_header = 2131886436;
        public static int popinfo_list_no_messages = 2131886437;
        public static int popinfo_list_settings = 2131886438;
        public static int popinfo_loading = 2131886439;
        public static int popinfo_location_enabled_default = 2131886440;
        public static int popinfo_location_enabled_title = 2131886441;
        public static int popinfo_location_interval_default = 2131886442;
        public static int popinfo_location_mode_default = 2131886443;
        public static int popinfo_location_mode_title = 2131886444;
        public static int popinfo_location_settings_title = 2131886445;
        public static int popinfo_message_connecting = 2131886446;
        public static int popinfo_message_error_network = 2131886447;
        public static int popinfo_message_error_open_url = 2131886448;
        public static int popinfo_message_header = 2131886449;
        public static int popinfo_message_not_found = 2131886450;
        public static int popinfo_message_open_url = 2131886451;
        public static int popinfo_messages_num_default = 2131886452;
        public static int popinfo_mins_ago = 2131886453;
        public static int popinfo_not_initialized = 2131886454;
        public static int popinfo_not_registered = 2131886455;
        public static int popinfo_notification_channel_importance = 2131886456;
        public static int popinfo_notification_channel_importance_q_or_higher = 2131886457;
        public static int popinfo_notification_channel_name = 2131886458;
        public static int popinfo_popup_enabled_default = 2131886459;
        public static int popinfo_popup_enabled_title = 2131886460;
        public static int popinfo_popup_finish = 2131886461;
        public static int popinfo_popup_show = 2131886462;
        public static int popinfo_privacy_control_accept = 2131886463;
        public static int popinfo_privacy_control_deny = 2131886464;
        public static int popinfo_receive_settings_title = 2131886465;
        public static int popinfo_receiving = 2131886466;
        public static int popinfo_saving = 2131886467;
        public static int popinfo_saving_failed = 2131886468;
        public static int popinfo_segment_settings = 2131886469;
        public static int popinfo_settings_header = 2131886470;
        public static int popinfo_settings_invalid_number = 2131886471;
        public static int popinfo_settings_title = 2131886472;
        public static int popinfo_sound_enabled_default = 2131886473;
        public static int popinfo_sound_enabled_title = 2131886474;
        public static int popinfo_today = 2131886475;
        public static int popinfo_user_segment_button_cancel = 2131886476;
        public static int popinfo_user_segment_button_send = 2131886477;
        public static int popinfo_user_segment_choice_title = 2131886478;
        public static int popinfo_user_segment_load_failed_dialog_message = 2131886479;
        public static int popinfo_user_segment_load_failed_dialog_title = 2131886480;
        public static int popinfo_user_segment_title = 2131886481;
        public static int popinfo_user_segment_un_selected = 2131886482;
        public static int popinfo_user_segment_update_failed_dialog_message = 2131886483;
        public static int popinfo_user_segment_update_failed_dialog_title = 2131886484;
        public static int popinfo_vibration_enabled_default = 2131886485;
        public static int popinfo_vibration_enabled_title = 2131886486;
        public static int popinfo_webview_error = 2131886487;
        public static int popinfo_yesterday = 2131886488;

        private string() {
        }
    }

    public final static class style {
        public static int PopinfoHeaderArea = 2131951951;
        public static int PopinfoHeaderBackButton = 2131951952;
        public static int PopinfoHeaderEditButton = 2131951953;
        public static int PopinfoHeaderSettingsButton = 2131951954;
        public static int PopinfoHeaderText = 2131951955;
        public static int PopinfoInappMessageStyle = 2131951956;
        public static int PopinfoTransparent = 2131951957;
        public static int PopinfoVisibleSetButton = 2131951958;

        private style() {
        }
    }

    public final static class xml {
        public static int popinfo_prefs_default_values = 2132082693;

        private xml() {
        }
    }
}
