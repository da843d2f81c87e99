package android.support.v13.app;

/**
 * Stand-in for support-v13's ActivityCompat, which is not served: the served support-compat
 * version has everything the app calls.
 */
public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
