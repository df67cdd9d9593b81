package com.draralor;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int abc_action_bar_home_description = 0x7f100003;

        public static final int abc_action_bar_up_description = 0x7f100004;

        public static final int abc_action_menu_overflow_description = 0x7f100005;

        public static final int abc_action_mode_done = 0x7f100006;

        public static final int abc_activity_chooser_view_see_all = 0x7f100007;

        public static final int abc_activitychooserview_choose_application = 0x7f100008;

        public static final int abc_capital_off = 0x7f100009;

        public static final int abc_capital_on = 0x7f10000a;

        public static final int abc_menu_alt_shortcut_label = 0x7f10000b;

        public static final int abc_menu_ctrl_shortcut_label = 0x7f10000c;

        public static final int abc_menu_delete_shortcut_label = 0x7f10000d;

        public static final int abc_menu_enter_shortcut_label = 0x7f10000e;

        public static final int abc_menu_function_shortcut_label = 0x7f10000f;

        public static final int abc_menu_meta_shortcut_label = 0x7f100010;

        public static final int abc_menu_shift_shortcut_label = 0x7f100011;

        public static final int abc_menu_space_shortcut_label = 0x7f100012;

        public static final int abc_menu_sym_shortcut_label = 0x7f100013;

        public static final int abc_prepend_shortcut_label = 0x7f100014;

        public static final int abc_search_hint = 0x7f100015;

        public static final int abc_searchview_description_clear = 0x7f100016;

        public static final int abc_searchview_description_query = 0x7f100017;

        public static final int abc_searchview_description_search = 0x7f100018;

        public static final int abc_searchview_description_submit = 0x7f100019;

        public static final int abc_searchview_description_voice = 0x7f10001a;

        public static final int abc_shareactionprovider_share_with = 0x7f10001b;

        public static final int abc_shareactionprovider_share_with_application = 0x7f10001c;

        public static final int abc_toolbar_collapse_description = 0x7f10001d;

        public static final int afternoon = 0x7f10001f;

        public static final int all_day = 0x7f10003a;

        public static final int all_day_repeat = 0x7f10003b;

        public static final int app_name = 0x7f100043;

        public static final int appbar_scrolling_view_behavior = 0x7f100059;

        public static final int bluetooth_need_location_permission = 0x7f100062;

        public static final int bluetooth_need_scan_connect_permission = 0x7f100063;

        public static final int bluetooth_permission = 0x7f100064;

        public static final int bottom_sheet_behavior = 0x7f100066;

        public static final int camera_permisiion = 0x7f10006c;

        public static final int cancel = 0x7f10006d;

        public static final int character_counter_content_description = 0x7f1000bc;

        public static final int character_counter_overflowed_content_description = 0x7f1000bd;

        public static final int character_counter_pattern = 0x7f1000be;

        public static final int chip_text = 0x7f1000c1;

        public static final int clear_server_calibrate = 0x7f1000c3;

        public static final int clear_text_end_icon_content_description = 0x7f1000c4;

        public static final int connect = 0x7f1000c6;

        public static final int crop_image_activity_no_permissions = 0x7f1000d3;

        public static final int crop_image_activity_title = 0x7f1000d4;

        public static final int crop_image_menu_crop = 0x7f1000d5;

        public static final int crop_image_menu_flip = 0x7f1000d6;

        public static final int crop_image_menu_flip_horizontally = 0x7f1000d7;

        public static final int crop_image_menu_flip_vertically = 0x7f1000d8;

        public static final int crop_image_menu_rotate_left = 0x7f1000d9;

        public static final int crop_image_menu_rotate_right = 0x7f1000da;

        public static final int cs_sdk_active_device_only_sn;

        public static final int cs_sdk_active_device_sn_and_uuid;

        public static final int cs_sdk_bind_r1w_device;

        public static final int cs_sdk_check_new_hardware;

        public static final int cs_sdk_check_new_hardware_not_down;

        public static final int cs_sdk_check_r1w_device_info_valid;

        public static final int cs_sdk_clear_pco_measure_info;

        public static final int cs_sdk_clear_server_calibrate;

        public static final int cs_sdk_compute_cali_no_login;

        public static final int cs_sdk_compute_multi_calibrate;

        public static final int cs_sdk_download_file;

        public static final int cs_sdk_found_r1w_device;

        public static final int cs_sdk_free_r1w_device;

        public static final int cs_sdk_get_calibate_condition = 0x7f1000e9;

        public static final int cs_sdk_get_clinic_result_url = 0x7f1000ea;

        public static final int cs_sdk_get_encrypt_calibrate;

        public static final int cs_sdk_get_last_data = 0x7f1000ec;

        public static final int cs_sdk_get_multi_calibrate_pm;

        public static final int cs_sdk_get_multi_calibrate_pm_by_login;

        public static final int cs_sdk_get_parse_data_key = 0x7f1000ef;

        public static final int cs_sdk_get_pco_calibrate_info;

        public static final int cs_sdk_get_r1w_device_battery;

        public static final int cs_sdk_get_r1w_online_status_last;

        public static final int cs_sdk_history_report = 0x7f1000f3;

        public static final int cs_sdk_measure_calibrate_url;

        public static final int cs_sdk_measure_nibp_member_url;

        public static final int cs_sdk_measure_nibp_nomember_url;

        public static final int cs_sdk_measure_nibp_url;

        public static final int cs_sdk_three_only_login;

        public static final int cs_sdk_three_register_and_login;

        public static final int cs_sdk_three_register_and_login_public_key = 0x7f1000fa;

        public static final int cs_sdk_updata_userinfo = 0x7f1000fb;

        public static final int cs_sdk_upload_encrypt_calibrate = 0x7f1000fc;

        public static final int cs_sdk_upload_log_file_url = 0x7f1000fd;

        public static final int cs_sdk_upload_multi_calibrate_pm;

        public static final int cs_sdk_upload_nibp_list = 0x7f1000ff;

        public static final int cs_sdk_upload_pco_calibrate_info;

        public static final int cs_sdk_upload_pco_measure_info;

        public static final int date_picker_title = 0x7f100104;

        public static final int day = 0x7f100105;

        public static final int day_interval_time = 0x7f100106;

        public static final int define_roundedimageview = 0x7f100108;

        public static final int dfu_action_abort = 0x7f10018d;

        public static final int dfu_channel_description = 0x7f10018e;

        public static final int dfu_channel_name = 0x7f10018f;

        public static final int dfu_status_aborted = 0x7f100190;

        public static final int dfu_status_aborted_msg = 0x7f100191;

        public static final int dfu_status_aborting = 0x7f100192;

        public static final int dfu_status_completed = 0x7f100193;

        public static final int dfu_status_completed_msg = 0x7f100194;

        public static final int dfu_status_connecting = 0x7f100195;

        public static final int dfu_status_connecting_msg = 0x7f100196;

        public static final int dfu_status_disconnecting = 0x7f100197;

        public static final int dfu_status_disconnecting_msg = 0x7f100198;

        public static final int dfu_status_error = 0x7f100199;

        public static final int dfu_status_error_msg = 0x7f10019a;

        public static final int dfu_status_foreground_content = 0x7f10019b;

        public static final int dfu_status_foreground_title = 0x7f10019c;

        public static final int dfu_status_initializing = 0x7f10019d;

        public static final int dfu_status_starting = 0x7f10019e;

        public static final int dfu_status_starting_msg = 0x7f10019f;

        public static final int dfu_status_switching_to_dfu = 0x7f1001a0;

        public static final int dfu_status_switching_to_dfu_msg = 0x7f1001a1;

        public static final int dfu_status_uploading = 0x7f1001a2;

        public static final int dfu_status_uploading_msg = 0x7f1001a3;

        public static final int dfu_status_uploading_part = 0x7f1001a4;

        public static final int dfu_status_validating = 0x7f1001a5;

        public static final int dfu_status_validating_msg = 0x7f1001a6;

        public static final int dfu_unknown_name = 0x7f1001a7;

        public static final int edit = 0x7f1001e2;

        public static final int edit_share_content = 0x7f1001e3;

        public static final int end_time = 0x7f1001e6;

        public static final int end_time_1 = 0x7f1001e7;

        public static final int end_time_earlier_start_time = 0x7f1001e8;

        public static final int error_icon_content_description = 0x7f1001e9;

        public static final int evening = 0x7f100207;

        public static final int exit = 0x7f100208;

        public static final int exposed_dropdown_menu_content_description = 0x7f10020b;

        public static final int fab_transformation_scrim_behavior = 0x7f10020c;

        public static final int fab_transformation_sheet_behavior = 0x7f10020d;

        public static final int friday = 0x7f100214;

        public static final int get_permission_failed = 0x7f10022b;

        public static final int go_to_authorise;

        public static final int hide_bottom_view_on_scroll_behavior = 0x7f100291;

        public static final int hms_apk_not_installed_hints = 0x7f100299;

        public static final int hms_bindfaildlg_message = 0x7f10029a;

        public static final int hms_bindfaildlg_title = 0x7f10029b;

        public static final int hms_confirm = 0x7f10029c;

        public static final int hms_is_spoof = 0x7f10029d;

        public static final int hms_push_channel = 0x7f10029e;

        public static final int hms_spoof_hints = 0x7f10029f;

        public static final int icon_content_description = 0x7f1002bf;

        public static final int item_view_role_description = 0x7f1002c5;

        public static final int library_roundedimageview_author = 0x7f1002cd;

        public static final int library_roundedimageview_authorWebsite = 0x7f1002ce;

        public static final int library_roundedimageview_isOpenSource = 0x7f1002cf;

        public static final int library_roundedimageview_libraryDescription = 0x7f1002d0;

        public static final int library_roundedimageview_libraryName = 0x7f1002d1;

        public static final int library_roundedimageview_libraryVersion = 0x7f1002d2;

        public static final int library_roundedimageview_libraryWebsite = 0x7f1002d3;

        public static final int library_roundedimageview_licenseId = 0x7f1002d4;

        public static final int library_roundedimageview_repositoryLink = 0x7f1002d5;

        public static final int loading = 0x7f1002d6;

        public static final int location_failed = 0x7f1002dd;

        public static final int location_permisiion = 0x7f1002e1;

        public static final int material_slider_range_end = 0x7f1002f5;

        public static final int material_slider_range_start = 0x7f1002f6;

        public static final int message_permission_always_failed = 0x7f100333;

        public static final int message_permission_always_failed_new;

        public static final int message_permission_rationale = 0x7f100335;

        public static final int message_permission_rationale_new;

        public static final int mm_yue_dd_ri = 0x7f100338;

        public static final int monday = 0x7f10033b;

        public static final int month = 0x7f10033c;

        public static final int morning = 0x7f10033d;

        public static final int mtrl_badge_numberless_content_description = 0x7f10034a;

        public static final int mtrl_chip_close_icon_content_description = 0x7f10034b;

        public static final int mtrl_exceed_max_badge_number_content_description = 0x7f10034c;

        public static final int mtrl_exceed_max_badge_number_suffix = 0x7f10034d;

        public static final int mtrl_picker_a11y_next_month = 0x7f10034e;

        public static final int mtrl_picker_a11y_prev_month = 0x7f10034f;

        public static final int mtrl_picker_announce_current_selection = 0x7f100350;

        public static final int mtrl_picker_cancel = 0x7f100351;

        public static final int mtrl_picker_confirm = 0x7f100352;

        public static final int mtrl_picker_date_header_selected = 0x7f100353;

        public static final int mtrl_picker_date_header_title = 0x7f100354;

        public static final int mtrl_picker_date_header_unselected = 0x7f100355;

        public static final int mtrl_picker_day_of_week_column_header = 0x7f100356;

        public static final int mtrl_picker_invalid_format = 0x7f100357;

        public static final int mtrl_picker_invalid_format_example = 0x7f100358;

        public static final int mtrl_picker_invalid_format_use = 0x7f100359;

        public static final int mtrl_picker_invalid_range = 0x7f10035a;

        public static final int mtrl_picker_navigate_to_year_description = 0x7f10035b;

        public static final int mtrl_picker_out_of_range = 0x7f10035c;

        public static final int mtrl_picker_range_header_only_end_selected = 0x7f10035d;

        public static final int mtrl_picker_range_header_only_start_selected = 0x7f10035e;

        public static final int mtrl_picker_range_header_selected = 0x7f10035f;

        public static final int mtrl_picker_range_header_title = 0x7f100360;

        public static final int mtrl_picker_range_header_unselected = 0x7f100361;

        public static final int mtrl_picker_save = 0x7f100362;

        public static final int mtrl_picker_text_input_date_hint = 0x7f100363;

        public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f100364;

        public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f100365;

        public static final int mtrl_picker_text_input_day_abbr = 0x7f100366;

        public static final int mtrl_picker_text_input_month_abbr = 0x7f100367;

        public static final int mtrl_picker_text_input_year_abbr = 0x7f100368;

        public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f100369;

        public static final int mtrl_picker_toggle_to_day_selection = 0x7f10036a;

        public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f10036b;

        public static final int mtrl_picker_toggle_to_year_selection = 0x7f10036c;

        public static final int net_error;

        public static final int net_error_404 = 0x7f10037d;

        public static final int net_error_500;

        public static final int net_error_host_illegal;

        public static final int net_error_not_200;

        public static final int net_error_pack;

        public static final int net_error_parser;

        public static final int net_error_time_out;

        public static final int net_error_unknow;

        public static final int night_interval_time = 0x7f100396;

        public static final int notify_accessibility_service_name = 0x7f10039b;

        public static final int ok = 0x7f10039d;

        public static final int password_toggle_content_description = 0x7f1003a9;

        public static final int path_cache = 0x7f1003ab;

        public static final int path_download = 0x7f1003ac;

        public static final int path_password_eye = 0x7f1003b0;

        public static final int path_password_eye_mask_strike_through = 0x7f1003b1;

        public static final int path_password_eye_mask_visible = 0x7f1003b2;

        public static final int path_password_strike_through = 0x7f1003b3;

        public static final int path_upload = 0x7f1003b4;

        public static final int permission_failed = 0x7f1003b6;

        public static final int permission_select_photo_user_head_photo = 0x7f1003b7;

        public static final int permission_select_photo_watch_photo = 0x7f1003b8;

        public static final int permission_sure = 0x7f1003b9;

        public static final int permission_take_photo_user_head_photo = 0x7f1003ba;

        public static final int permission_take_photo_watch_photo = 0x7f1003bb;

        public static final int permission_user_reject;

        public static final int permissionx_access_background_location = 0x7f1003bd;

        public static final int permissionx_manage_external_storage = 0x7f1003be;

        public static final int permissionx_request_install_packages = 0x7f1003bf;

        public static final int permissionx_system_alert_window = 0x7f1003c0;

        public static final int permissionx_write_settings = 0x7f1003c1;

        public static final int pick_image_intent_chooser_title = 0x7f1003c8;

        public static final int public_delete_failed = 0x7f1003f1;

        public static final int public_delete_success = 0x7f1003f2;

        public static final int public_get_fail = 0x7f1003f8;

        public static final int public_light = 0x7f100405;

        public static final int public_light_tired = 0x7f100406;

        public static final int public_modify_failed = 0x7f100411;

        public static final int public_modify_success = 0x7f100412;

        public static final int public_network_disconnect_retry;

        public static final int public_no_data = 0x7f10041a;

        public static final int public_request_fail = 0x7f10042e;

        public static final int public_request_fail_retry;

        public static final int public_retry = 0x7f100431;

        public static final int public_update_failed = 0x7f10044b;

        public static final int public_update_success = 0x7f10044c;

        public static final int public_very_tired = 0x7f10044f;

        public static final int push_cat_body = 0x7f100463;

        public static final int push_cat_head = 0x7f100464;

        public static final int rtk_dfu_toast_error_message;

        public static final int saturday = 0x7f1004a6;

        public static final int search_menu_title = 0x7f1004b1;

        public static final int share_failed;

        public static final int share_is_canceled;

        public static final int srl_component_falsify = 0x7f10050a;

        public static final int srl_content_empty = 0x7f10050b;

        public static final int srl_footer_failed = 0x7f10050c;

        public static final int srl_footer_finish = 0x7f10050d;

        public static final int srl_footer_loading = 0x7f10050e;

        public static final int srl_footer_nothing = 0x7f10050f;

        public static final int srl_footer_pulling = 0x7f100510;

        public static final int srl_footer_refreshing = 0x7f100511;

        public static final int srl_footer_release = 0x7f100512;

        public static final int srl_header_failed = 0x7f100513;

        public static final int srl_header_finish = 0x7f100514;

        public static final int srl_header_loading = 0x7f100515;

        public static final int srl_header_pulling = 0x7f100516;

        public static final int srl_header_refreshing = 0x7f100517;

        public static final int srl_header_release = 0x7f100518;

        public static final int srl_header_secondary = 0x7f100519;

        public static final int srl_header_update = 0x7f10051a;

        public static final int start_time = 0x7f10051d;

        public static final int start_time_1 = 0x7f10051e;

        public static final int status_bar_notification_info_overflow = 0x7f10051f;

        public static final int sunday = 0x7f10052b;

        public static final int system_default_channel = 0x7f10053a;

        public static final int thursday = 0x7f100550;

        public static final int toast_message = 0x7f100551;

        public static final int tuesday = 0x7f100554;

        public static final int umeng_socialize_sharetodouban = 0x7f100555;

        public static final int umeng_socialize_sharetolinkin = 0x7f100556;

        public static final int umeng_socialize_sharetorenren = 0x7f100557;

        public static final int umeng_socialize_sharetosina = 0x7f100558;

        public static final int umeng_socialize_sharetotencent = 0x7f100559;

        public static final int umeng_socialize_sharetotwitter = 0x7f10055a;

        public static final int unknow_contact;

        public static final int ute_channel_connected_devices_description;

        public static final int ute_channel_connected_devices_title;

        public static final int ute_channel_files_description;

        public static final int ute_channel_files_title;

        public static final int ute_channel_proximity_warnings_description;

        public static final int ute_channel_proximity_warnings_title;

        public static final int wednesday = 0x7f100611;

        public static final int weekend = 0x7f100612;

        public static final int wei_xin_no_install = 0x7f100613;

        public static final int work_day = 0x7f100614;

        public static final int year = 0x7f100619;

        public static final int yyyy_nian_mm_yue_ri = 0x7f10061a;

        public static final int yyyy_nian_ri = 0x7f10061b;

        private string() {
        }

        // Assigned at class initialisation, so these are not compile-time constants
        static {
            cs_sdk_active_device_only_sn = 0x7f1000dc;
            cs_sdk_active_device_sn_and_uuid = 0x7f1000dd;
            cs_sdk_bind_r1w_device = 0x7f1000de;
            cs_sdk_check_new_hardware = 0x7f1000df;
            cs_sdk_check_new_hardware_not_down = 0x7f1000e0;
            cs_sdk_check_r1w_device_info_valid = 0x7f1000e1;
            cs_sdk_clear_pco_measure_info = 0x7f1000e2;
            cs_sdk_clear_server_calibrate = 0x7f1000e3;
            cs_sdk_compute_cali_no_login = 0x7f1000e4;
            cs_sdk_compute_multi_calibrate = 0x7f1000e5;
            cs_sdk_download_file = 0x7f1000e6;
            cs_sdk_found_r1w_device = 0x7f1000e7;
            cs_sdk_free_r1w_device = 0x7f1000e8;
            cs_sdk_get_encrypt_calibrate = 0x7f1000eb;
            cs_sdk_get_multi_calibrate_pm = 0x7f1000ed;
            cs_sdk_get_multi_calibrate_pm_by_login = 0x7f1000ee;
            cs_sdk_get_pco_calibrate_info = 0x7f1000f0;
            cs_sdk_get_r1w_device_battery = 0x7f1000f1;
            cs_sdk_get_r1w_online_status_last = 0x7f1000f2;
            cs_sdk_measure_calibrate_url = 0x7f1000f4;
            cs_sdk_measure_nibp_member_url = 0x7f1000f5;
            cs_sdk_measure_nibp_nomember_url = 0x7f1000f6;
            cs_sdk_measure_nibp_url = 0x7f1000f7;
            cs_sdk_three_only_login = 0x7f1000f8;
            cs_sdk_three_register_and_login = 0x7f1000f9;
            cs_sdk_upload_multi_calibrate_pm = 0x7f1000fe;
            cs_sdk_upload_pco_calibrate_info = 0x7f100100;
            cs_sdk_upload_pco_measure_info = 0x7f100101;
            go_to_authorise = 0x7f100235;
            message_permission_always_failed_new = 0x7f100334;
            message_permission_rationale_new = 0x7f100336;
            net_error = 0x7f10037c;
            net_error_500 = 0x7f10037e;
            net_error_host_illegal = 0x7f10037f;
            net_error_not_200 = 0x7f100380;
            net_error_pack = 0x7f100381;
            net_error_parser = 0x7f100382;
            net_error_time_out = 0x7f100383;
            net_error_unknow = 0x7f100384;
            permission_user_reject = 0x7f1003bc;
            public_network_disconnect_retry = 0x7f100416;
            public_request_fail_retry = 0x7f10042f;
            rtk_dfu_toast_error_message = 0x7f1004a4;
            share_failed = 0x7f1004cc;
            share_is_canceled = 0x7f1004cd;
            unknow_contact = 0x7f10055b;
            ute_channel_connected_devices_description = 0x7f1005eb;
            ute_channel_connected_devices_title = 0x7f1005ec;
            ute_channel_files_description = 0x7f1005ed;
            ute_channel_files_title = 0x7f1005ee;
            ute_channel_proximity_warnings_description = 0x7f1005ef;
            ute_channel_proximity_warnings_title = 0x7f1005f0;
        }
    }

    public static final class xml {
        public static final int frame_config = 0x7f130001;

        public static final int network_security_config = 0x7f130002;

        public static final int standalone_badge = 0x7f130003;

        public static final int standalone_badge_gravity_bottom_end = 0x7f130004;

        public static final int standalone_badge_gravity_bottom_start = 0x7f130005;

        public static final int standalone_badge_gravity_top_start = 0x7f130006;

        public static final int standalone_badge_offset = 0x7f130007;

        private xml() {
        }
    }
}
