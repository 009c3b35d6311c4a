package com.veldenia.tgpesf3;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
