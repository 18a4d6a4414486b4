/*
 * Holds the push-messaging permission name as a single string constant.
 */
package com.ecom.thsrc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.android.gcm.permission.C2D_MESSAGE";
    }
}
