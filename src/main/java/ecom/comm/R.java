package ecom.comm;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f020077;
    }
    public static final class layout {
        public static final int main=0x7f030018;
    }
    public static final class string {
        public static final int app_name=0x7f070024;
        public static final int hello=0x7f070023;
    }
}
