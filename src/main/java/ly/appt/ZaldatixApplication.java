/*
 * Keeps the application context in a static field from onCreate onward, so other classes can reach
 * it; context() gives null before then.
 */
package ly.appt;

import android.app.Application;
import android.content.Context;

/**
 * The application: hands its context to the classes that have none of their own.
 */
public class ZaldatixApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context context() {
        return context;
    }

    /**
     * True when the Amazon Appstore installed this app.
     */
    public static boolean isAmazonApp() {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // Compares the installer package name with a fixed name; a null installer gives false,
        // since equals is called on the literal.
        return "com.amazon.venezia".equals(installer);
    }
}
