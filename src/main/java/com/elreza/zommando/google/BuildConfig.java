package com.elreza.zommando.google;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
