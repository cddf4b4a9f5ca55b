package com.gmail.qkzoo1978.library;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020091;
    }
    public static final class id {
        public static final int dialog_webviewButtonPositive=0x7f0a00b3;
        public static final int dialog_webviewWebView=0x7f0a00b2;
    }
    public static final class layout {
        public static final int dialog_webview=0x7f030029;
        public static final int main=0x7f03002d;
    }
    public static final class string {
        public static final int app_name=0x7f0c0014;
        public static final int dialogOk=0x7f0c0043;
        public static final int hello=0x7f0c0075;
    }
    public static final class style {
        /**
        Base application theme.
    */
        public static final int AppBaseTheme=0x7f0d0004;
        /**
        Application theme.
    */
        public static final int AppTheme=0x7f0d0005;
    }
}
