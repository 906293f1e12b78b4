package selrevan.cliente;

/**
 * Class containing all the Java resources.
 * Each resource is a static constant field of a static class named after the R.java resource type.
 */
public final class R {
    private R() {}

    public static final class array {
        private array() {}
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903042;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903043;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903044;
    }

    public static final class drawable {
        private drawable() {}
        public static int background = 2131230942;
        public static int cards = 2131230952;
        public static int logo = 2131231001;
        public static int splashscreen = 2131231025;
    }

    public static final class id {
        private id() {}
        public static int splash = 2131362136;
    }

    public static final class layout {
        private layout() {}
        public static int main = 2131558463;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131689472;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131886163;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886198;
        public static int default_web_client_id = 2131886241;
        public static int facebook_app_id = 2131886243;
        public static int facebook_client_token = 2131886244;
        public static int firebase_database_url = 2131886249;
        public static int gcm_defaultSenderId = 2131886250;
        public static int google_api_key = 2131886251;
        public static int google_app_id = 2131886252;
        public static int google_crash_reporting_api_key = 2131886253;
        public static int google_storage_bucket = 2131886254;
        public static int googleapi = 2131886255;
        public static int project_id = 2131886273;
    }

    public static final class style {
        private style() {}
        public static int AppTheme = 2131951654;
        public static int SplashTheme = 2131951873;
    }
}
