package uk.co.calnera.puzzle.moveboxes.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
