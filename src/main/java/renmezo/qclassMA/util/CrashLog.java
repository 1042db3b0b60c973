/*
 * Sends each message both to Android logcat, at the level the method name gives, and to the
 * Firebase Crashlytics log. The Crashlytics entry joins tag and message with no separator, so
 * "FFMPEG" and "Recebi stop" become "FFMPEGRecebi stop". The level constants equal the
 * android.util.Log values, but no method here reads them.
 */
package renmezo.qclassMA.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashLog {
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;




    public static void v(String tag, String mensagem){
        Log.v(tag, mensagem);
        FirebaseCrashlytics.getInstance().log(tag + mensagem);
    }

    public static void d(String tag, String mensagem){
        Log.d(tag, mensagem);
        FirebaseCrashlytics.getInstance().log(tag + mensagem);
    }

    public static void i(String tag, String mensagem){
        Log.i(tag, mensagem);
        FirebaseCrashlytics.getInstance().log(tag + mensagem);
    }

    public static void w(String tag, String mensagem){
        Log.w(tag, mensagem);
        FirebaseCrashlytics.getInstance().log(tag + mensagem);
    }

    public static void e(String tag, String mensagem){
        Log.e(tag, mensagem);
        FirebaseCrashlytics.getInstance().log(tag + mensagem);
    }
}
