package com.facebook.profileexpression;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for Facebook's profile media kit: it hands the media to the Facebook app, when that app
 * is installed, with a plain share Intent.
 */
public class FacebookProfileMediaUtils {
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    static final int STATUS_OK = 0;
    static final int STATUS_NO_FACEBOOK_APP = 1;

    public static int canSetProfilePicture(Context context) {
        return facebookStatus(context);
    }

    public static int canSetProfileVideo(Context context) {
        return facebookStatus(context);
    }

    public static void setProfilePicture(Context context, String appId, String packageName, Uri pictureUri) {
        send(context, "image/*", pictureUri);
    }

    public static void setProfileVideo(Context context, String appId, String packageName, Uri videoUri) {
        send(context, "video/*", videoUri);
    }

    private static int facebookStatus(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return STATUS_OK;
        } catch (PackageManager.NameNotFoundException e) {
            return STATUS_NO_FACEBOOK_APP;
        }
    }

    private static void send(Context context, String type, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(FACEBOOK_PACKAGE)
                .setType(type)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
