package ly.appt.oldify;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
