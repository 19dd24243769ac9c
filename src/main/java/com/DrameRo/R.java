package com.DrameRo;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f090002;
        public static final int AppTheme=0x7f090052;
    }
    public static final class string {
        public static final int app_name=0x7f06002e;
        public static final int hello_world=0x7f0600b1;
        public static final int menu_settings=0x7f0600cc;
    }
}
