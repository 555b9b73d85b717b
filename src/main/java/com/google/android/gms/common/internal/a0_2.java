package com.google.android.gms.common.internal;

/**
 * Joins strings in argument order.
 */
public final class a0_2 {
    private a0_2() {
    }

    public static String m(String a, String b) {
        return a + b;
    }

    public static String n(String a, String b, String c) {
        return a + b + c;
    }
}
