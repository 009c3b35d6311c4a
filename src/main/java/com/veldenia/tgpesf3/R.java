package com.veldenia.tgpesf3;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int horizontalMargin=0x7f040001;
        public static final int verticalMargin=0x7f040000;
    }
    public static final class drawable {
        public static final int scummvm=0x7f020000;
    }
    public static final class id {
        public static final int main_surface=0x7f060000;
        public static final int mwebview=0x7f060001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int menu_view=0x7f030001;
    }
    public static final class string {
        public static final int app_desc=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int no_plugins_found=0x7f050008;
        public static final int no_plugins_title=0x7f050007;
        public static final int no_sdcard=0x7f050006;
        public static final int no_sdcard_title=0x7f050005;
        public static final int quit=0x7f050002;
        public static final int scummvm_perm_plugin_desc=0x7f050004;
        public static final int scummvm_perm_plugin_label=0x7f050003;
        public static final int to_market=0x7f050009;
    }
}
