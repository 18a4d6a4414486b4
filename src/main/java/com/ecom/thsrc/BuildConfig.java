package com.ecom.thsrc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
