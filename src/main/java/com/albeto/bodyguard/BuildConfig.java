package com.albeto.bodyguard;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
