package com.elvoro.happy;

public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int background_circle = 2130837506;
        public static final int logo = 2130837507;
        public static final int unity_static_splash = 2130837508;
    }

    public static final class id {
        public static final int app_logo = 2131099648;
        public static final int skip_view = 2131099649;
        public static final int splash_container = 2131099650;
        public static final int splash_holder = 2131099651;
    }

    public static final class layout {
        public static final int activity_splash = 2130968576;
        public static final int wws_check_app_id = 2130968577;
        public static final int wws_login = 2130968578;
        public static final int wws_register = 2130968579;
    }

    public static final class mipmap {
        public static final int splash_app_login = 2130903040;
    }

    public static final class string {
        public static final int app_name = 2131165184;
        public static final int click_to_skip = 2131165185;
    }

    public static final class style {
        public static final int UnityThemeSelector = 2131034112;
    }
}
