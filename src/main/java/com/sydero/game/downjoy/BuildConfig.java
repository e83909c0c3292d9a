package com.sydero.game.downjoy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
