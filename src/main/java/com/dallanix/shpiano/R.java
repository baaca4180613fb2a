package com.dallanix.shpiano;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131296257;
    }

    public static final class color {
        private color() {
        }

        public static int coral = 2130837508;
        public static int cream = 2130837509;
        public static int header = 2130837510;
        public static int ic_launcher_background = 2130837511;
        public static int ink = 2130837512;
        public static int teal = 2130837515;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_foreground = 2131230721;
        public static int ic_launcher_round = 2131230722;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_SHPiano = 2131361797;
    }
}
