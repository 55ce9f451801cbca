package com.example.playercontroller;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_launcher = 2131165459;
    }

    public static final class string {
        private string() {}

        public static final int action_live_used_time = 2131427371;
        public static final int action_settings = 2131427372;
        public static final int app_name = 2131427382;
        public static final int hello_world = 2131427605;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131099725;
        public static final int activity_vertical_margin = 2131099728;
    }

    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131492870;
        public static final int AppTheme = 2131492871;
    }
}
