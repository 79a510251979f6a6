package com.alipay.fintech.face.verify;

public final class R {

    public static final class attr {
        public static final int holeHCenter = 2130837667;
        public static final int holeHeight = 2130837668;
        public static final int holeLeft = 2130837669;
        public static final int holeTop = 2130837670;
        public static final int holeVCenter = 2130837671;
        public static final int holeWidth = 2130837672;
        public static final int zface_background_color = 2130837886;
        public static final int zface_color_bg_width = 2130837887;
        public static final int zface_end_angle = 2130837888;
        public static final int zface_gradient_color_end = 2130837889;
        public static final int zface_gradient_color_start = 2130837890;
        public static final int zface_max = 2130837891;
        public static final int zface_progress_shader = 2130837892;
        public static final int zface_round_color = 2130837893;
        public static final int zface_round_progress_color = 2130837894;
        public static final int zface_round_width = 2130837895;
        public static final int zface_start_angle = 2130837896;
        public static final int zface_style = 2130837897;
        public static final int zface_text_color = 2130837898;
        public static final int zface_text_is_displayable = 2130837899;
        public static final int zface_text_size = 2130837900;

        private attr() {
        }
    }

    public static final class color {
        public static final int toyger_circle_background = 2130968698;
        public static final int toyger_circle_gradient_color_end = 2130968699;
        public static final int toyger_circle_gradient_color_start = 2130968700;
        public static final int toyger_circle_pattern_border = 2130968701;
        public static final int toyger_circle_progress_background = 2130968702;
        public static final int toyger_circle_progress_foreground = 2130968703;
        public static final int toyger_circle_top_tip = 2130968704;
        public static final int toyger_message_box_color_black = 2130968705;
        public static final int toyger_message_box_color_blue = 2130968706;

        private color() {
        }
    }

    public static final class dimen {
        public static final int comm_action_bar_height = 2131034190;
        public static final int comm_normal_font_size = 2131034197;
        public static final int comm_normal_mid_font_size = 2131034198;
        public static final int comm_normal_small_font_size = 2131034200;
        public static final int comm_title_font_size = 2131034204;
        public static final int fab_height = 2131034217;
        public static final int fab_margin = 2131034218;
        public static final int fab_width = 2131034219;
        public static final int toyger_circle_surfaceview_height = 2131034260;
        public static final int toyger_circle_surfaceview_width = 2131034261;
        public static final int toyger_circle_tips_margin_top = 2131034262;
        public static final int toyger_loading_padding_top = 2131034263;
        public static final int toyger_toger_main_scan_frame_margin_top = 2131034264;
        public static final int zoloz_back_progress_height = 2131034273;
        public static final int zoloz_back_progress_width = 2131034274;
        public static final int zoloz_container_height = 2131034275;
        public static final int zoloz_container_margin_top = 2131034276;
        public static final int zoloz_container_width = 2131034277;
        public static final int comm_normal_small2_font_size = 2131034199;
        public static final int margin_size_60 = 2131034236;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int alert_round_shape = 2131099737;
        public static final int text_cursor_shape = 2131099878;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ZFACE_FILL = 2131165190;
        public static final int ZFACE_STROKE = 2131165191;
        public static final int comm_alert_button_1 = 2131165297;
        public static final int comm_alert_button_2 = 2131165298;
        public static final int comm_alert_cancel = 2131165299;
        public static final int comm_alert_confirm = 2131165300;
        public static final int comm_alert_confirm1 = 2131165301;
        public static final int comm_alert_message_text = 2131165302;
        public static final int comm_alert_title_text = 2131165303;
        public static final int face_common_tips = 2131165366;
        public static final int guid_web_page = 2131165384;
        public static final int iOSLoadingView = 2131165388;
        public static final int messageCode = 2131165443;
        public static final int message_box_overlay = 2131165444;
        public static final int ocr_take_photo_require_page = 2131165489;
        public static final int scan_progress = 2131165528;
        public static final int screen_main_frame = 2131165530;
        public static final int simple_process_text = 2131165561;
        public static final int toger_main_scan_frame = 2131165605;
        public static final int toyger_camera_container = 2131165609;
        public static final int toyger_face_circle_hole_view = 2131165610;
        public static final int toyger_face_eye_loading_page = 2131165611;
        public static final int toyger_main_page = 2131165612;
        public static final int toyger_photinus_container = 2131165613;
        public static final int close_toyger_icon = 2131165295;
        public static final int close_toyger_btn = 2131165294;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_face_loading = 2131361820;
        public static final int activity_toyger = 2131361824;
        public static final int layout_loading = 2131361877;
        public static final int comm_alert_layout = 2131361827;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int face_black_close = 2131492879;
        public static final int face_nothing = 2131492880;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int bad_brightness = 2131558430;
        public static final int bad_eye_openness = 2131558431;
        public static final int bad_pitch = 2131558432;
        public static final int bad_quality = 2131558433;
        public static final int bad_yaw = 2131558434;
        public static final int blink_openness = 2131558435;
        public static final int message_box_message_operation_fail = 2131558773;
        public static final int message_box_message_operation_time_out = 2131558774;
        public static final int message_box_message_verify = 2131558778;
        public static final int message_box_title_operation_time_out = 2131558783;
        public static final int message_box_title_verify = 2131558787;
        public static final int distance_too_close = 2131558749;
        public static final int distance_too_far = 2131558750;
        public static final int face_comm_tips_text = 2131558751;
        public static final int face_guide_url = 2131558752;
        public static final int face_init_text = 2131558753;
        public static final int face_message_box_title_failed = 2131558754;
        public static final int face_not_in_center = 2131558755;
        public static final int is_blur = 2131558757;
        public static final int is_moving = 2131558758;
        public static final int left_yaw_guide = 2131558760;
        public static final int message_box_btn_cancel_tip = 2131558761;
        public static final int message_box_btn_confirm = 2131558762;
        public static final int message_box_btn_exit = 2131558763;
        public static final int message_box_btn_i_know = 2131558764;
        public static final int message_box_btn_ok_tip = 2131558765;
        public static final int message_box_btn_retry = 2131558766;
        public static final int message_box_btn_retry_exit = 2131558767;
        public static final int message_box_btn_retry_ok = 2131558768;
        public static final int message_box_message_btn_retry_ok_time_out = 2131558769;
        public static final int message_box_message_exit_tip = 2131558770;
        public static final int message_box_message_network = 2131558771;
        public static final int message_box_message_not_support = 2131558772;
        public static final int message_box_message_retry_face_scan = 2131558775;
        public static final int message_box_message_retry_face_scan_time_out = 2131558776;
        public static final int message_box_message_sys_error = 2131558777;
        public static final int message_box_title_exit_tip = 2131558779;
        public static final int message_box_title_network = 2131558780;
        public static final int message_box_title_not_support = 2131558781;
        public static final int message_box_title_operation_fail = 2131558782;
        public static final int message_box_title_retry_face_scan = 2131558784;
        public static final int message_box_title_retry_face_scan_time_out = 2131558785;
        public static final int message_box_title_sys_error = 2131558786;
        public static final int no_face = 2131558788;
        public static final int right_yaw_guide = 2131558817;
        public static final int stack_time = 2131558819;
        public static final int static_message_left_yaw_liveness = 2131558820;
        public static final int static_message_right_yaw_liveness = 2131558821;
        public static final int tantan_top_tip_text = 2131558824;
        public static final int topText_do_photinus = 2131558825;
        public static final int wish_dlg_exit = 2131558829;
        public static final int wish_dlg_exit_cancel = 2131558830;
        public static final int wish_dlg_exit_msg = 2131558831;
        public static final int wish_dlg_exit_title = 2131558832;
        public static final int wish_message_box_message_permission_not_granted = 2131558843;
        public static final int wish_message_box_message_screen_not_support = 2131558844;
        public static final int wish_message_box_message_space_not_enough = 2131558845;
        public static final int wish_message_box_message_system_not_support = 2131558846;
        public static final int wish_message_box_title_failed = 2131558847;
        public static final int wish_message_box_title_sys_not_support = 2131558848;
        public static final int action_next_step = 2131558427;
        public static final int aliyun_face_name = 2131558428;
        public static final int zface_processing = 2131558858;

        private string() {
        }
    }

    public static final class style {
        public static final int ToygerAppTheme = 2131624231;
        public static final int ToygerLoadingAppTheme = 2131624232;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CircleHoleView = {R.attr.holeHCenter, R.attr.holeHeight, R.attr.holeLeft, R.attr.holeTop, R.attr.holeVCenter, R.attr.holeWidth};
        public static final int CircleHoleView_holeHCenter = 0;
        public static final int CircleHoleView_holeHeight = 1;
        public static final int CircleHoleView_holeLeft = 2;
        public static final int CircleHoleView_holeTop = 3;
        public static final int CircleHoleView_holeVCenter = 4;
        public static final int CircleHoleView_holeWidth = 5;
        public static final int[] zface_round_progressBar = {R.attr.zface_background_color, R.attr.zface_color_bg_width, R.attr.zface_end_angle, R.attr.zface_gradient_color_end, R.attr.zface_gradient_color_start, R.attr.zface_max, R.attr.zface_progress_shader, R.attr.zface_round_color, R.attr.zface_round_progress_color, R.attr.zface_round_width, R.attr.zface_start_angle, R.attr.zface_style, R.attr.zface_text_color, R.attr.zface_text_is_displayable, R.attr.zface_text_size};
        public static final int zface_round_progressBar_zface_background_color = 0;
        public static final int zface_round_progressBar_zface_color_bg_width = 1;
        public static final int zface_round_progressBar_zface_end_angle = 2;
        public static final int zface_round_progressBar_zface_gradient_color_end = 3;
        public static final int zface_round_progressBar_zface_gradient_color_start = 4;
        public static final int zface_round_progressBar_zface_max = 5;
        public static final int zface_round_progressBar_zface_progress_shader = 6;
        public static final int zface_round_progressBar_zface_round_color = 7;
        public static final int zface_round_progressBar_zface_round_progress_color = 8;
        public static final int zface_round_progressBar_zface_round_width = 9;
        public static final int zface_round_progressBar_zface_start_angle = 10;
        public static final int zface_round_progressBar_zface_style = 11;
        public static final int zface_round_progressBar_zface_text_color = 12;
        public static final int zface_round_progressBar_zface_text_is_displayable = 13;
        public static final int zface_round_progressBar_zface_text_size = 14;

        private styleable() {
        }
    }

    private R() {
    }
}
