package com.garlaren.together;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int countdown_preview = 2130968576;
        public static final int dialog_background = 2130968577;
        public static final int emoji_cabbage = 2130968578;
        public static final int emoji_cat = 2130968579;
        public static final int emoji_eggplant = 2130968580;
        public static final int emoji_facekiss = 2130968581;
        public static final int emoji_finger = 2130968582;
        public static final int emoji_fire = 2130968583;
        public static final int emoji_hands = 2130968584;
        public static final int emoji_heart = 2130968585;
        public static final int emoji_hearts = 2130968586;
        public static final int emoji_hug = 2130968587;
        public static final int emoji_kiss = 2130968588;
        public static final int emoji_love = 2130968589;
        public static final int emoji_moon = 2130968590;
        public static final int emoji_peach = 2130968591;
        public static final int emoji_sparkles = 2130968592;
        public static final int ic_nexus = 2130968599;
        public static final int ic_notification = 2130968600;
        public static final int logo = 2130968601;
        public static final int ui_attach = 2130968615;
        public static final int ui_audio = 2130968616;
        public static final int ui_back = 2130968617;
        public static final int ui_bell = 2130968618;
        public static final int ui_calendar = 2130968619;
        public static final int ui_camera = 2130968620;
        public static final int ui_chat = 2130968621;
        public static final int ui_check = 2130968622;
        public static final int ui_clock = 2130968623;
        public static final int ui_close = 2130968624;
        public static final int ui_down = 2130968625;
        public static final int ui_edit = 2130968626;
        public static final int ui_eye = 2130968627;
        public static final int ui_file = 2130968628;
        public static final int ui_flip_camera = 2130968629;
        public static final int ui_friends = 2130968630;
        public static final int ui_games = 2130968631;
        public static final int ui_hangup = 2130968632;
        public static final int ui_heart = 2130968633;
        public static final int ui_image = 2130968634;
        public static final int ui_info = 2130968635;
        public static final int ui_keyboard = 2130968636;
        public static final int ui_moon = 2130968637;
        public static final int ui_more = 2130968638;
        public static final int ui_pause = 2130968639;
        public static final int ui_phone = 2130968640;
        public static final int ui_play = 2130968641;
        public static final int ui_plus = 2130968642;
        public static final int ui_power = 2130968643;
        public static final int ui_radio = 2130968644;
        public static final int ui_right = 2130968645;
        public static final int ui_search = 2130968646;
        public static final int ui_send = 2130968647;
        public static final int ui_settings = 2130968648;
        public static final int ui_smile = 2130968649;
        public static final int ui_speaker = 2130968650;
        public static final int ui_stop = 2130968651;
        public static final int ui_trash = 2130968652;
        public static final int ui_user = 2130968653;
        public static final int ui_video = 2130968654;
    }
    public static final class id {
        private id() {}
        public static final int count_clock = 2131034156;
        public static final int count_label = 2131034157;
        public static final int count_ring = 2131034158;
        public static final int count_widget = 2131034159;
    }
    public static final class layout {
        private layout() {}
        public static final int countdown_widget = 2131165184;
    }
    public static final class raw {
        private raw() {}
        public static final int achievement = 2131230720;
        public static final int call_ring = 2131230721;
        public static final int checkers_black = 2131230722;
        public static final int checkers_red = 2131230723;
        public static final int close_panel = 2131230724;
        public static final int complete = 2131230725;
        public static final int error = 2131230726;
        public static final int level_up = 2131230727;
        public static final int navigate = 2131230728;
        public static final int notify_message = 2131230729;
        public static final int notify_voice = 2131230730;
        public static final int nutrition_schema = 2131230731;
        public static final int open_panel = 2131230732;
        public static final int original_connect = 2131230733;
        public static final int original_disconnect = 2131230734;
        public static final int original_mic = 2131230735;
        public static final int original_radio = 2131230736;
        public static final int original_record_start = 2131230737;
        public static final int original_record_stop = 2131230738;
        public static final int original_send = 2131230739;
        public static final int reminder = 2131230740;
        public static final int save = 2131230741;
        public static final int skip = 2131230742;
        public static final int snooze = 2131230743;
        public static final int tap = 2131230744;
        public static final int toggle_off = 2131230745;
        public static final int toggle_on = 2131230746;
        public static final int tone_bell = 2131230747;
        public static final int tone_bird = 2131230748;
        public static final int tone_crystal = 2131230749;
        public static final int tone_double = 2131230750;
        public static final int tone_drop = 2131230751;
        public static final int tone_glass = 2131230752;
        public static final int tone_night = 2131230753;
        public static final int tone_soft = 2131230754;
        public static final int tone_space = 2131230755;
        public static final int tone_spring = 2131230756;
        public static final int tone_warm = 2131230757;
        public static final int tone_wave = 2131230758;
        public static final int touch_cue = 2131230759;
        public static final int ui_audio = 2131230760;
        public static final int ui_chat = 2131230761;
        public static final int ui_settings = 2131230762;
        public static final int ui_tap = 2131230763;
        public static final int undo = 2131230764;
    }
    public static final class string {
        private string() {}
        public static final int cw_hint = 2131296256;
        public static final int cw_title = 2131296257;
    }
    public static final class style {
        private style() {}
        public static final int AppTheme = 2131361792;
        public static final int DialogTheme = 2131361793;
    }
    public static final class xml {
        private xml() {}
        public static final int countdown_widget_info = 2131492864;
        public static final int media_paths = 2131492865;
    }
}
