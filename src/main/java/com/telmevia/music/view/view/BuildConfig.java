package com.telmevia.music.view.view;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
