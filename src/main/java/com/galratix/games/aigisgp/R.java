package com.galratix.games.aigisgp;

public final class R {
    private R() {}

    public static final class color {
        public static int colorAccent = 2131034189;
        public static int colorBack = 2131034190;
        public static int colorPrimary = 2131034191;
        public static int colorPrimaryDark = 2131034192;

        private color() {}
    }

    public static final class drawable {
        public static int default_background = 2131165315;
        public static int dmm_com_logo = 2131165322;
        public static int ic_action_search = 2131165327;
        public static int ic_launcher = 2131165331;
        public static int small_icon = 2131165383;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_round = 2131558403;

        private mipmap() {}
    }

    public static final class string {
        public static int adjust_env = 2131755036;
        public static int app_name = 2131755039;
        public static int default_web_client_id = 2131755068;
        public static int dmm_production_scheme = 2131755069;
        public static int dmm_sandbox_scheme = 2131755070;
        public static int firebase_database_url = 2131755113;
        public static int gcm_defaultSenderId = 2131755118;
        public static int google_api_key = 2131755119;
        public static int google_app_id = 2131755120;
        public static int google_crash_reporting_api_key = 2131755121;
        public static int google_storage_bucket = 2131755122;
        public static int project_id = 2131755193;

        private string() {}
    }

    public static final class style {
        public static int MainTheme = 2131820778;
        public static int MainTheme_Base = 2131820779;

        private style() {}
    }

    public static final class xml {
        public static int dmm_sdk_config = 2131951617;

        private xml() {}
    }
}
