package com.syrirex.android.facerecog;

public final class R {
    public static final class anim {
        /** 渐入渐出
         */
        public static final int fade = 0x7f04000a;
        /** 持续
         */
        public static final int hold = 0x7f04000b;
    }
    public static final class color {
        public static final int black = 0x7f080002;
        public static final int blue = 0x7f080003;
        public static final int cancle_default = 0x7f08001f;
        public static final int cancle_press = 0x7f08001e;
        public static final int confirm_default = 0x7f08001d;
        public static final int confirm_press = 0x7f08001c;
        public static final int faq_bg = 0x7f08001b;
        public static final int gray = 0x7f080006;
        public static final int green = 0x7f080007;
        public static final int help_bg = 0x7f08001a;
        public static final int history_bg = 0x7f080014;
        public static final int history_list_bg = 0x7f080015;
        public static final int history_state_text_color = 0x7f080016;
        public static final int info_bg = 0x7f080018;
        public static final int info_button_text_color = 0x7f080019;
        public static final int info_whole_bg = 0x7f080017;
        public static final int light_blue = 0x7f080005;
        public static final int login_bg = 0x7f080010;
        public static final int login_id_desc = 0x7f080012;
        public static final int login_psd_error = 0x7f080013;
        public static final int login_title_text_color = 0x7f080011;
        public static final int main_bg = 0x7f08000b;
        public static final int main_time_color = 0x7f08000a;
        public static final int recog_bg = 0x7f08000e;
        public static final int recog_text_color = 0x7f08000c;
        public static final int recog_title = 0x7f08000f;
        public static final int recog_title_bar_color = 0x7f08000d;
        public static final int red = 0x7f080001;
        public static final int red_hint = 0x7f080004;
        public static final int text_color = 0x7f080020;
        public static final int title_go_back_color = 0x7f080008;
        public static final int title_text_color = 0x7f080009;
        public static final int white = 0x7f080000;
    }
    public static final class dimen {
        public static final int hit_text_size = 0x7f090001;
        public static final int login = 0x7f090000;
    }
    public static final class drawable {
        public static final int animation = 0x7f020002;
        public static final int animation_down = 0x7f020003;
        public static final int animation_eye = 0x7f020004;
        public static final int animation_left = 0x7f020005;
        public static final int animation_mouth = 0x7f020006;
        public static final int animation_right = 0x7f020007;
        public static final int animation_up = 0x7f020008;
        public static final int begin_recog_click = 0x7f02000a;
        public static final int begin_recog_default_1 = 0x7f02000b;
        public static final int camera_switch_click = 0x7f020010;
        public static final int camera_switch_default = 0x7f020011;
        public static final int costum_progress_bar = 0x7f02001c;
        public static final int down = 0x7f02001d;
        public static final int drop_down_row_click = 0x7f02001e;
        public static final int drop_down_row_default = 0x7f02001f;
        public static final int eye = 0x7f020020;
        public static final int goback_click = 0x7f020021;
        public static final int goback_default = 0x7f020022;
        public static final int icon_lancher = 0x7f020027;
        public static final int left = 0x7f020029;
        public static final int mouth = 0x7f020036;
        public static final int normal = 0x7f020037;
        public static final int number = 0x7f020041;
        public static final int preview_bg = 0x7f020042;
        public static final int prompt = 0x7f020046;
        public static final int recog_back_1 = 0x7f020047;
        public static final int recog_bottom_btn_click = 0x7f020048;
        public static final int recog_bottom_btn_default = 0x7f020049;
        public static final int recogword_bak = 0x7f02004a;
        public static final int recreturn = 0x7f02004b;
        public static final int right = 0x7f02004c;
        public static final int selector_begin_recog = 0x7f020055;
        public static final int selector_camera_switch = 0x7f020056;
        public static final int selector_drop_down_arrow = 0x7f020057;
        public static final int selector_goback_btn = 0x7f020058;
        public static final int selector_recog_bottom_btn = 0x7f020059;
        public static final int server_line_1 = 0x7f02005a;
        public static final int server_line_2 = 0x7f02005b;
        public static final int up = 0x7f020073;
    }
    public static final class id {
        public static final int bottombk = 0x7f0a000f;
        /** 摄像头页面返回
         */
        public static final int ivReturn = 0x7f0a000d;
        public static final int movies = 0x7f0a0010;
        /** 摄像头预览视图
         */
        public static final int preview_view = 0x7f0a000c;
        /** 提示当前检测项
         */
        public static final int tvCheckHint = 0x7f0a000e;
        /** 识别超时倒计时
         */
        public static final int tvRecogTimeCountdown = 0x7f0a0011;
    }
    public static final class layout {
        public static final int activity_recognize = 0x7f030001;
    }
    public static final class raw {
        public static final int begin = 0x7f050002;
        public static final int down = 0x7f050003;
        public static final int eye = 0x7f050004;
        public static final int facepose_model = 0x7f050005;
        public static final int landmark_model = 0x7f050006;
        public static final int left = 0x7f050007;
        public static final int mouth = 0x7f050008;
        public static final int normal = 0x7f050009;
        public static final int right = 0x7f05000a;
        public static final int up = 0x7f05000b;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int begin_recog = 0x7f060003;
        public static final int check_recog_history = 0x7f06000d;
        public static final int face_recog = 0x7f060004;
        public static final int go_back_to_user_center = 0x7f06000b;
        public static final int hello = 0x7f060001;
        public static final int largeface = 0x7f060006;
        public static final int lf = 0x7f060008;
        public static final int login_immediate = 0x7f06000c;
        public static final int only_one_camera = 0x7f06000e;
        public static final int recog_time = 0x7f06000a;
        public static final int recogrequest = 0x7f060005;
        public static final int sf = 0x7f060009;
        public static final int smallface = 0x7f060007;
        public static final int title = 0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070000;
        public static final int AppTheme = 0x7f070001;
        public static final int CustomDialog = 0x7f070003;
        public static final int CustomProgressDialog = 0x7f070004;
        public static final int Theme_splash = 0x7f070002;
        public static final int Translucent_Dialog = 0x7f070005;
        public static final int selectorDialog = 0x7f070006;
    }
}
