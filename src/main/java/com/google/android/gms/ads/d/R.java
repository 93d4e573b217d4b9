package com.google.android.gms.ads.d;

public final class R {
    public static final class string {
        public static final int s1 = 2131558523;
        public static final int s2 = 2131558524;
        public static final int s3 = 2131558525;
        public static final int s4 = 2131558526;
        public static final int s5 = 2131558527;
        public static final int s6 = 2131558528;
        public static final int s7 = 2131558529;
    }
}
