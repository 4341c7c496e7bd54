package net.zaltetia.frozenbubble2.lt;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
