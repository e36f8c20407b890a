package com.torvotro.widget.keeplighting;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int imageOff=0x7f020001;
        public static final int imageOn=0x7f020002;
    }
    public static final class id {
        public static final int widgetImage=0x7f060000;
    }
    public static final class layout {
        public static final int widgetLayout=0x7f030000;
    }
    public static final class string {
        public static final int widgetDescription=0x7f050000;
    }
    public static final class xml {
        public static final int widgetProviderInfo=0x7f040000;
    }
}
