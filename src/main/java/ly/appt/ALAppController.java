/*
 * Resolves per-flavor settings from the running package name. getAppName, getGenMode and
 * getProductArray each compare ZaldatixApplication.context().getPackageName() with the package
 * constants, and getLicenseCode and getFeedbackEmailAddress build on getGenMode, so the
 * application context must exist before any of them runs. getSharedPreference picks the preference
 * file that persisted values go through, and addNumberOfInfections keeps its counter there. Other
 * helpers test whether packages are installed, match the device name against prefix lists for
 * camera choices, and turn a stored identifier into a query string. The three static flags are
 * mutable state shared by every caller in the process.
 */
package ly.appt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.jaredrummler.android.device.DeviceName;

//AppController class handles the app variations specified in the product flavours and the information regarding each app
public class ALAppController
{
    //    If this is set to false, interstitials are not shown.
    static public boolean shouldShowInterstitial = true;
    /**
     * Static and non-final, so one value is shared by every reader and writer in the process and
     * keeps any change until the process ends.
     */
    static public boolean isImageCaptured = true;
    static public boolean shouldLaunchPhotoGallery = false;
    /**
     * Each constant is compared with equals against the runtime package name, so it must match the
     * application id exactly, including case.
     */
    public static final String FATIFY_PACKAGE_NAME="ly.appt.fatify";
    public static final String OLDIFY_PACKAGE_NAME="ly.appt.oldify";
    public static final String BALDIFY_PACKAGE_NAME="ly.appt.baldify";
    public static final String BEARDIFY_PACKAGE_NAME="ly.appt.beardify";
    public static final String STACHEIFY_PACKAGE_NAME="ly.appt.stacheify";
    public static final String WOLFIFY_PACKAGE_NAME="ly.appt.wolfify";
    public static final String VAMPIFY_PACKAGE_NAME="ly.appt.vampify";
    public static final String ZOMBIFY_PACKAGE_NAME="ly.appt.zombify";
    public static final String ROBOTIFY_PACKAGE_NAME="ly.appt.robotify";
    public static final String PRINCEIFY_PACKAGE_NAME="ly.appt.princeify";
    public static final String SMOKERFACE_PACKAGE_NAME="com.agt.smokerface";
    public static final String DEADYOURSELF_PACKAGE_NAME="ly.appt.deadyourself";
    public static final String MONSTERFY_PACKAGE_NAME="ly.appt.monsterfy";
    public static final String EFFECTIFY_PACKAGE_NAME="ly.appt.effectify";

    //Enum with Each of the Applications
    public enum ALZaldatixApp
    {
        /**
         * The ordinals here do not follow the gen_mode numbers (the first constant has ordinal 0
         * but maps to gen_mode 10), so ordinal() cannot stand in for getGenMode().
         */
        ALZaldatixAppWolfify,
        ALZaldatixAppZombify,
        ALZaldatixAppOldify,
        ALZaldatixAppFatify,
        ALZaldatixAppBaldify,
        ALZaldatixAppBeardify,
        ALZaldatixAppStacheify,
        ALZaldatixAppRobotify,
        ALZaldatixAppPrinceify,
        ALZaldatixAppVampify,
        ALZaldatixAppSmokerface,
        ALZaldatixAppDeadYourself,
        ALZaldatixAppMonsterfy
    }

    //    This checks which apps flavor is running and returns the App Name accordingly.
    public static String getAppName()
    {
        // Any package without a branch, such as EFFECTIFY_PACKAGE_NAME, falls through every test
        // and gets back the initial value.
        String packagename = ZaldatixApplication.context().getPackageName();
        String appName = "";
        if(packagename.equals(WOLFIFY_PACKAGE_NAME))
        {
            appName = "Wolfify";
        }
        else if(packagename.equals(ZOMBIFY_PACKAGE_NAME))
        {
            appName = "Zombify";
        }
        else if(packagename.equals(OLDIFY_PACKAGE_NAME))
        {
            appName = "Oldify";
        }
        else if(packagename.equals(FATIFY_PACKAGE_NAME))
        {
            appName = "Fatify";
        }
        else if(packagename.equals(BALDIFY_PACKAGE_NAME))
        {
            appName = "Baldify";
        }
        else if(packagename.equals(BEARDIFY_PACKAGE_NAME))
        {
            appName = "Beardify";
        }
        else if(packagename.equals(STACHEIFY_PACKAGE_NAME))
        {
            appName = "Stacheify";
        }
        else if(packagename.equals(ROBOTIFY_PACKAGE_NAME))
        {
            appName = "Robotify";
        }
        else if(packagename.equals(PRINCEIFY_PACKAGE_NAME))
        {
            appName = "Princeify";
        }
        else if(packagename.equals(VAMPIFY_PACKAGE_NAME))
        {
            appName = "Vampify";
        }
        else if(packagename.equals(SMOKERFACE_PACKAGE_NAME))
        {
            appName = "Smokerface";
        }
        else if(packagename.equals(DEADYOURSELF_PACKAGE_NAME))
        {
            // This is the only label containing a space; getFeedbackEmailAddress lowercases it as
            // is, but mode 18 then overwrites that address.
            appName = "Dead Yourself";
        }
        else if(packagename.equals(MONSTERFY_PACKAGE_NAME))
        {
            appName = "Monsterfy";
        }

        return appName;
    }

    //    returns gen_mode with respect to app type.
    public static int getGenMode()
    {
        // Returns -1 when no branch matches; -1 has no case in getLicenseCode or isAppInstalled,
        // so those then give null and false.
        String packagename = ZaldatixApplication.context().getPackageName();
        int gen_mode = -1;
        if(packagename.equals(WOLFIFY_PACKAGE_NAME))
        {
            gen_mode = 10;
        }
        else if(packagename.equals(ZOMBIFY_PACKAGE_NAME))
        {
            gen_mode = 13;
        }
        else if(packagename.equals(OLDIFY_PACKAGE_NAME))
        {
            gen_mode = 2;
        }
        else if(packagename.equals(FATIFY_PACKAGE_NAME))
        {
            // Example: a running package equal to FATIFY_PACKAGE_NAME yields 0, which
            // getLicenseCode and isAppInstalled both handle through their case 0.
            gen_mode = 0;
        }
        else if(packagename.equals(BALDIFY_PACKAGE_NAME))
        {
            gen_mode = 1;
        }
        else if(packagename.equals(BEARDIFY_PACKAGE_NAME))
        {
            gen_mode = 6;
        }
        else if(packagename.equals(STACHEIFY_PACKAGE_NAME))
        {
            gen_mode = 3;
        }
        else if(packagename.equals(ROBOTIFY_PACKAGE_NAME))
        {
            gen_mode = 15;
        }
        else if(packagename.equals(PRINCEIFY_PACKAGE_NAME))
        {
            gen_mode = 16;
        }
        else if(packagename.equals(VAMPIFY_PACKAGE_NAME))
        {
            gen_mode = 5;
        }
        else if(packagename.equals(SMOKERFACE_PACKAGE_NAME))
        {
            gen_mode = 17;
        }
        else if(packagename.equals(DEADYOURSELF_PACKAGE_NAME))
        {
            gen_mode = 18;
        }
        else if(packagename.equals(MONSTERFY_PACKAGE_NAME))
        {
            // Mode 22 has no case in getLicenseCode or isAppInstalled, so for this package they
            // give null and false.
            gen_mode = 22;
        }

        return gen_mode;
    }

    //    contains information related to the products contained in the app.
    public static String[] getProductArray()
    {
        String packagename = ZaldatixApplication.context().getPackageName();
        // Stays null for any package without a branch, including the SMOKERFACE, DEADYOURSELF and
        // MONSTERFY packages, so callers must check for null before iterating.
        String[] array = null;
        if(packagename.equals(WOLFIFY_PACKAGE_NAME))
        {
            array = new String[] {"potion_bottle","potion_jug","potion_barrel"};
        }
        else if(packagename.equals(ZOMBIFY_PACKAGE_NAME))
        {
            // The order of entries is kept as written, so any caller that indexes into the array
            // depends on it.
            array = new String[] {"bites1","bites2","bites3","infection1","infection2","infection3","zombifypistol","zombifyshotgun","zombifymachinegun","zombifyelectrocution","zombifyflame","zombifypiranha","zombifygunpack"};
        }
        else if(packagename.equals(OLDIFY_PACKAGE_NAME))
        {
            array = new String[] {"ultraold","oldsweat","ripvanwinkle","oldify2snow"};
        }
        else if(packagename.equals(FATIFY_PACKAGE_NAME))
        {
            array = new String[] {"ultrafat","fatsweat","fatexplosion","fatifysnow"};
        }
        else if(packagename.equals(BALDIFY_PACKAGE_NAME))
        {
            array = new String[] {"more_balds","bald_sweat"};
        }
        else if(packagename.equals(BEARDIFY_PACKAGE_NAME))
        {
            array = new String[] {"all_beards"};
        }
        else if(packagename.equals(STACHEIFY_PACKAGE_NAME))
        {
            array = new String[] {"all_staches"};
        }
        else if(packagename.equals(ROBOTIFY_PACKAGE_NAME))
        {
            array = new String[] {"robotifymech"};
        }
        else if(packagename.equals(PRINCEIFY_PACKAGE_NAME))
        {
            array = new String[] {""};
        }
        else if(packagename.equals(VAMPIFY_PACKAGE_NAME))
        {
            array = new String[] {"touchofsun","blacksmoke","explosion","tears"};
        }
        return array;
    }

    //    gives in app purchase license code for respective apps.
    public static String getLicenseCode()
    {
        // Keyed by gen_mode, not by package name, so the chosen value follows whatever getGenMode
        // maps the package to; a mode with no case, such as -1 or 22, leaves null.
        int gen_mode = getGenMode();
        String licenseCode = null;
        switch(gen_mode)
        {
            case 13:
            {
                licenseCode = "MIIBIjANBgkqhkiG9w0DTVQVUCQJWJ0NSYXRHtGSDMLPvsZfxiYAdFpwhLC1Rz6mt2yTtogtN4JH20F0iiqTPd4wTu8D792cY6ag9WA9v91x43iJIQ7DeAXgjZZ6o5s5bPGeEgPgBFPs2zrE2fqVuOQt4+OKRgft7QQemBw5l4kPBeNDy9XLFkyTauhYpl7xLoDqm+Q550z/Mk5+SFwBvGAk8jhUjPs+o5ho0uVyh5tG/knQ0TnegVOF5WprPmePGiybF3CFq7inP7ZuUjAzAD6QvjFDfMDfdJ60KEvG2Q+RgzXBtGvHUr76KOFGPZAF+0fKqHbeFn8ue2tpAKSN9XlRwOrdZqWmOX2oACe0dPJdqM3QFaCD96sMtujSD1M4JbWVUBSE";
                break;
            }
            case 3:
            {
                licenseCode = "MIIBIjANBgkqhkiG9w0YNBMBUHAGKG1VTCRSUvKMNDKKxFcBIVoFGwz9tQb/kxtnMAogAa2sHyhnYNzL+3HKUW3WDHYOC5fRjiCMJP+Sgpog9R5zJ7TfkFtg6nRANUByZAPWysPi59LtGf0wuIWQ+Ra4Si2GCRqIFEDWBdN5v4Nf+Td3mNbeCb7DNIfQ+gF/9z7rv06Ynb7fuMxw/2ALxofjMqL3nbVjEpidjdq2+Dn4ft9aQmmdcbasXV0l+/SGwlZC1+NDIl/SPOGH1IEpm8CfV5VPOjjIIuxXHiREB6HlNm5FUk5k5O0G1n/A5/ySfK6+mPF2gaYZpriB9v1mAdDG3AUayB1cnACcBnSPhLzY8Y0E74jCiRbYKIdjOahDTZIMNUOA";
                break;
            }
            case 10:
            {
                licenseCode = "MIIBIjANBgkqhkiG9w0YDRDNLUSAFO0ELNQACeMJPHKHae5shFPfzAc/bQzsN1HdOJ/eQdRvtFcjSQJEqjoa9t8sqmNRf07wHri1QnQbREoy1NaK7+8Avqy4KHqsjm6TKr/MwsJYn6MTJAtEhyO1eXQztHZeC/n1G/i2N+710UKzpsuDSE6phUYeHqzXLO9je7d718AVNq9es4743ZSkJ0De+huew1vnpoRyt2UpbiRFx8YIs2w8VIBZIfnPJ68C+2yToFo+Lf4oRtUZsQ9V2yesS87ZC5XvM86FxVn1Tl4WRb7mSKrssfBAfaojo2ueWBLHgK7t57ne56rODqPC29oQ8zaSh4himQqAid7MBaCUUQtkzV82XSCMFKCpAk+EBMKTZNDJ";
                break;
            }
            case 15:
            {
                licenseCode = "MIIBIjANBgkqhkiG9w0MOBZTQOABSU2ILODLTrLTECKHcpcLxaoSGNGeeqkjVpmq01oq1AeVdKPx4QQSJYly3AKBmlOoErmZlmijirPkqEq2Yx923sp7+8LvM2h/cZ9ZkqGtfO4zjYa3D00i2ZAJiuhr6BlLjfqmLvHvdeXEF95jXjk/qQ3fQeg/Eerb0LmrR5AF2lpJvl+iDDmDKN8/NHyeuKxaA1iCab18e6Owg34J/3EPCWYYML/II2I1GaSWxIZy9DoUgJ6CyTBdLPDrXTcB9Fkd+lV6SDR/hrw25BgzZep3h/uwOZZ9Kim8PIiWfjoKmO2vrdMuamADv8+JVlKCyAtVz8pt3ARoGGnj7N4wtfzttx+7BkJIPM5dIj4JmHQAJWFB";
                break;
            }
            case 5:
            {
                licenseCode = "MIIBIjANBgkqhkiG9w0ZGJCLMAFFPX9AJWNFSwCGXSLAsbQSFCJbG9LKMqQdEaer/qcN0RNkd2n+eMk76Vxw5gaufvcTG7LsXFdBQUTzofLOMZM29WJhCDoIdO6at2oLuwqPOBDWOatAqCEIS1Zp5Abm14tDJsu4Q8ZGlK6/sZeWbPWLucs0pC214+cdEGENff5awWROvHXE639HbvzyWDqX/p5BG9b8hVrI2dIkyUOrjCuMbCScF6KzNn/9ZysVGNbz1jcw8t9Yn3JLZlX2tIs9OJkfhW6PQ6VCanomP+IQvFIO3bAVYtGzUR5bNF6NKbaYPJZ2H9HLxlJPKZ55gTJvVRfBLhfTHdVURtN0iBb34lswE3+8dGgKOBmqk6dGifZWHEPT";
                break;
            }
            case 6:
            {
                licenseCode = "MIIBIjANBgkqhkiG9w0GDRLADRDOXM1QIMJGHdPJGXJBnQgsj+DuLetn4NmB0CBOaceUTHfQqmJqeJWNLsrfGqi8GSkqAQHmxAsJD64K1WaniTa2Uv1JmX1AVJl5VpA5yAnvflJueg1YYQ5D9ZnA4nnVDB0bYql3EbrGCJltdtpKE6yWRtvOe40E/CJ8MgL1hW0MRwOD3glx8GfajkWt2VYEPRwS5vNcArHG0vGzvkanok7UMHMsBl9pCiQTKTf9UPPpYg+cn7YP3DT9u4ki2yjfOMM2LzfTtI/Z6ccq+6HW3BM6bt5+drPEQL5Rhkl/mqZKo0GU3MgyOkwLqIREwydh7lTzLp91Jv8w0Ruy5BjFsip9A5qWeOssPTPW8R2jFgZJLQUO";
                break;
            }
            case 2:
            {
                // Example: the OLDIFY package maps to gen_mode 2 in getGenMode, which selects this
                // case.
                licenseCode = "MIIBIjANBgkqhkiG9w0FSVDTVJXVEQ0FCKVYPkCDHHWBtuas73UUeLqJPQaUrKNwTvbRcr0DlqiAfTO5Jh1d20QCpiuHwM7e8rr8tfg7oJxWoV5JjLMcNfEMV6NO9eaXwrTHHH6dhu8yhc+GvBcrwV7gibvocwSCqzRyZGjOxuy5NLJxhe76TsaBd44PglY2CnAcVhqugH6EXjaxG7H4ylXFxYf5F3uHQ3wR1oZyN7fbvKuovolgQPSelXrXIlpBwI0YUpvBMaZF0i4bLiRBuqncPfZY7YsYjOYf9UUXgjLnQEjjEE3Dd/hrjyPjU+seTQ5zq2yc1mBKiiE22oe4oAq3a6tDI8lgslVbeZlVh78v+0CxohjxJPf+EdDfJ76WCTGQIRIA"; //Oldify license
                break;
            }
            case 0:
            {
                licenseCode = "MIIBIjANBgkqhkiG9w0GREMEUULQLA5PGPTYHdXFNCIR08ohfNMVXjOBCNOXEe6tapd5XYgZWF0XBZ+FNg3cLJkbUL2pD9Fyfa1R47+zT6Capv/eBMQPJrGT+CQSg7TeYvoo7PsQ1MzbOk+5TbW7xBb/e5IuqPFDZAyaQShPD5NLklAe2ptMmcfwHn3JM12ptwV3Tbl6mNTYXA8vORmE3H4vKyR/lZQ7OjLu+kLi1Xp8nMKh3r6G0/wjrIbmYNDfAkjvGhfO9OIY2aTHUSQ7Q8mO7CrS9iSbVTF/36ZeG/gcEg8JxC1o05lXtm7YE6hQ1wf8dX3e7CnaXpYvVpE7q2/I6dyz5Jd0f9dJ34gJKTmE+3ywd4QRbEhBBoX7s5pzWDFCVLTG";
                break;
            }
            case 1:
            {
                licenseCode = "MIIBIjANBgkqhkiG9w0JLOPZPRHGXL5DDXZJSkXKUGOL5xx1ShaH4zwbFg2WEXU8mlH8YT7qhQ5jfpbwMPvIPVO6slrZbjMxZXKTp9KGPXO/F+F/FuT9Kds8M5IJq7qHmHcinsUghI6+nZol+9TfYo+weiBmSXIxF0b1SpS/24DWtjopoPfA1NgFLgqz1KGfxi+OsInjNAA6QInPDLUiWUe37lI5j/gkpuFA4djiud3WO6Bqh7dacbU+aeIEDBOVWaYzIBtpP2OY6dDfQuUWBR5ix1SIFqgsvgp84QhB3hRtSFyF5uudFr9YIvghM1EiMFzcWa02zRhE6tjiWZ15cQtnD3DlW50hK1b0Na1t/W5SZAOilQL0wI+VbIbexfLtBVQEDVKQ";
                break;
            }
            case 18:
            {
                licenseCode = "";
                break;
            }
            case 17:
            {
                licenseCode = "MIIBIjANBgkqhkiG9w0FOCECKYELGA3ZBPPSYbJOYOZKhwPgrMFlpsr4Gd9jBzsOdyV22H4GEJGnyQRPtG59AS2LKgs7STMuYMuPhIzjoUhHrOGTLECDxmUuDU6S3q1i3oCZGmFTHubC1wYJ4RLoclyYtXsXIsQzquFET0s1gjW7v7tDzLtQXN6g7KXKK9Qiffp+KrGCWBX7MgL5FHx0l1m4Yy++aMy6Dn1fcTvWOwN2Jsu6Wc1wVt8OQbIURQ5koqCDujw9Eggdp9n1OmxvQkAVV2OE11v31yFlnhESKgVrzwbL9Pm2w7pW9xaOmj6NLe47uOmsJ/J9T6s4Gq4R9sUTJMvFrv0p1sieXdkOK0iIHriWmRbkMotCRDaXJlJBOZMWIDXZ";
                break;
            }

        }
        return licenseCode;
    }

    //    Returns the email address for the app in respect.
    public static String getFeedbackEmailAddress()
    {
        int gen_mode = getGenMode();
        // The default is built for every mode from getAppName() lowercased and is then replaced
        // for modes 17 and 18, so renaming a label in getAppName changes this value for the
        // others.
        String EmailAddress = "support+"+getAppName().toLowerCase()+"@apps.example";

        if(gen_mode == 17)
        {
            EmailAddress = "info@partner.example";
        }
        else if(gen_mode == 18) //deadyourself
        {
            EmailAddress = "";
        }
        return EmailAddress;
    }

// returns true if the app for the given gen_mode is installed on the device.
    public static boolean isAppInstalled(int gen_mode) {

        // Maps a gen_mode back to a package through literals that repeat the package constants, so
        // a change to a constant must be made here too; any mode with no case, such as 22 or -1,
        // returns false without querying the package manager.
        Context c = ZaldatixApplication.context();
        boolean appAvailable = false;

        switch (gen_mode) {
            case 0: //Fatify (String FATIFY_PACKAGE_NAME="ly.appt.fatify";)
            {
                appAvailable = isPackageInstalled("ly.appt.fatify", c);
                break;
            }
            case 1: // Baldify (String BALDIFY_PACKAGE_NAME="ly.appt.baldify";)
            {
                appAvailable = isPackageInstalled("ly.appt.baldify", c);
                break;
            }
            case 2: // Oldify (String OLDIFY_PACKAGE_NAME="ly.appt.oldify";)
            {
                appAvailable = isPackageInstalled("ly.appt.oldify", c);
                break;
            }
            case 10: // Wolfify(String WOLFIFY_PACKAGE_NAME="ly.appt.wolfify";)
            {
                appAvailable = isPackageInstalled("ly.appt.wolfify", c);
                break;
            }
            case 3: // Stacheify (String STACHEIFY_PACKAGE_NAME="ly.appt.stacheify";)
            {
                appAvailable = isPackageInstalled("ly.appt.stacheify", c);
                break;
            }
            case 5: // Vampify (String VAMPIFY_PACKAGE_NAME="ly.appt.vampify";)
            {
                appAvailable = isPackageInstalled("ly.appt.vampify", c);
                break;
            }
            case 6: // Beardify (String BEARDIFY_PACKAGE_NAME="ly.appt.beardify";)
            {
                appAvailable = isPackageInstalled("ly.appt.beardify", c);
                break;
            }
            case 13: // Zombify (String ZOMBIFY_PACKAGE_NAME="ly.appt.zombify";)
            {
                appAvailable = isPackageInstalled("ly.appt.zombify", c);
                break;
            }
            case 15: // Robotify (String ROBOTIFY_PACKAGE_NAME="ly.appt.robotify";)
            {
                appAvailable = isPackageInstalled("ly.appt.robotify", c);
                break;
            }
            case 16: // Princeify (String PRINCEIFY_PACKAGE_NAME="ly.appt.princeify";)
            {
                appAvailable = isPackageInstalled("ly.appt.princeify", c);
                break;
            }
            case 17: // Smokerface (String SMOKERFACE_PACKAGE_NAME="com.agt.smokerface";)
            {
                appAvailable = isPackageInstalled("com.agt.smokerface", c);
                break;
            }
            case 18: // Dead Yourself (String DEADYOURSELF_PACKAGE_NAME="ly.appt.deadyourself";)
            {
                appAvailable = isPackageInstalled("ly.appt.deadyourself", c);
                break;
            }
        }

        return appAvailable;
    }

// returns true when the given package is installed on the device
    public static boolean isPackageInstalled(String packagename, Context context) {

        PackageManager pm = context.getPackageManager();
        boolean installed = false;

        try {
            // Only whether the lookup succeeds decides the result; the returned info is discarded,
            // and NameNotFoundException is printed and turned into false.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

//    Name of the shared preference used when running as an amazon app
    public static String getAmazonSharedPreferenceName(){
        // Appends a fixed suffix to the package name, so this file is separate from the plain
        // package-name file, and values written under one are not visible under the other.
        String packagename = ZaldatixApplication.context().getPackageName()+"amazon.iap";
        return packagename;
    }

//    Whether the Instagram page is shown for this app
    public static boolean shouldShowZaldatixInstagramPage()
    {
        // True only for the ROBOTIFY and VAMPIFY packages, tested with string literals rather than
        // the constants.
        String packageName = ZaldatixApplication.context().getPackageName();
        boolean instagram = false;
        if(packageName.equals("ly.appt.robotify") || packageName.equals("ly.appt.vampify"))
        {
            instagram = true;
        }
        return instagram;
    }

//    Shared preferences method, use for everything that you want to save to user defaults in, stored in one place
    static public SharedPreferences getSharedPreference()
    {
        Context context = ZaldatixApplication.context();
        SharedPreferences preferences;
        // Both file names come from the package name, so each flavor keeps its own store;
        // isAmazonApp() only decides which of the two files is read and written.
        if(ZaldatixApplication.isAmazonApp()){
            preferences = context.getSharedPreferences(ALAppController.getAmazonSharedPreferenceName(),Context.MODE_PRIVATE);
        }
        else{
            preferences = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        }
        return preferences;
    }

//    Adds to the stored number of infections, never going below zero.
    public static void addNumberOfInfections (int number) {
        SharedPreferences preferences = ALAppController.getSharedPreference();
        // A missing key counts as 0, so the first call starts from zero.
        int infection_number = preferences.getInt("PREFERENCE_ZOMBIFY_INFECTION_NUM",0);
        SharedPreferences.Editor editor = preferences.edit();
        infection_number = infection_number + number;
        // Example: stored 3 with number -5 gives -2, which is clamped to 0; stored 0 with number 4
        // gives 4.
        if(infection_number < 0){
            infection_number = 0;
        }
        editor.putInt("PREFERENCE_ZOMBIFY_INFECTION_NUM", infection_number);
        // commit() writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

//    Devices on which the device camera app is launched
    static public boolean shouldLaunchDeviceCamera()
    {
        String devicename = DeviceName.getDeviceName();
        // startsWith is case-sensitive and matches only a prefix of the name DeviceName reports,
        // so supporting another device means adding another prefix term.
        return( devicename.startsWith("ryu")
                ||devicename.startsWith("LG G3")
                || devicename.startsWith("Stylo")
                ||devicename.startsWith("K540")
                ||devicename.startsWith("LS775")
                ||devicename.startsWith("SC-03G")
                ||devicename.startsWith("SM-T70")
                ||devicename.startsWith("Xperia Z2")
                ||devicename.startsWith("GRA_")
                ||devicename.startsWith("GRA-")
                ||devicename.startsWith("R7")
                ||devicename.startsWith("HTC One")
                ||devicename.startsWith("Galaxy S4 Mini")
                ||devicename.startsWith("Galaxy S7 Edge")
                ||devicename.startsWith("B1-770")
        );

    }

//    For devices that dont support the latest android camera APIs iE: Camera2
    static public boolean shouldNotUseCamera2()
    {
        String  devicename = DeviceName.getDeviceName();
        // This uses the same case-sensitive prefix test, which is why some prefixes appear twice,
        // differing only by case or separator.
        return( devicename.startsWith("Galaxy S5")
                ||devicename.startsWith("RCT6203W46L")
                ||devicename.startsWith("HS_9DTB39")
                ||devicename.startsWith("W109G")
                ||devicename.startsWith("suntory")
                ||devicename.startsWith("W909G")
                ||devicename.startsWith("t801e")
                ||devicename.startsWith("HS-")
                ||devicename.startsWith("HS_")
                || devicename.startsWith("Hip")
                || devicename.startsWith("HIP")
                || devicename.startsWith("RCA")
        );
    }

//    Returns the word of mouth ID query string built from the stored Tapstream UUID
    public static String getWOMId()
    {
        String prefix = "?__tswom_id=";
        String cached_uuid = null;

        // Preference keys
        final String SHARED_PREFERENCES_NAME = "TapstreamSDKUUID";
        final String SHARED_U = "uuid";

        // Reads its own named preference file rather than getSharedPreference(), so the result
        // depends on whatever writes the uuid key in that file.
        Context app = ZaldatixApplication.context().getApplicationContext();
        SharedPreferences settings = app.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        cached_uuid = settings.getString(SHARED_U, null);

        // The result begins with the query key and its leading question mark, so it is meant to be
        // appended to a URL that has no query yet.
        return prefix + cached_uuid;
    }
}
