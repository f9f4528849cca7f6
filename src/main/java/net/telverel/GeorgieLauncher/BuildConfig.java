package net.telverel.GeorgieLauncher;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
