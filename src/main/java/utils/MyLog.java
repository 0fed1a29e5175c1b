/*
 * Thin wrappers over android.util.Log that always use the tag "Airscale". String overloads call
 * the Log method named like the wrapper. Numeric overloads turn the number into text and write it
 * through Log.d.
 */
package utils;

import android.util.Log;

public class MyLog {
    /**
     * Every wrapper logs under this one tag, so filtering on it shows all output from these
     * methods.
     */
    private static final String TAG = "Airscale";

    public static final boolean logable = true;

    public static void d(int msg) {
        // Concatenating with an empty string converts the number to text. For example, 3.5f
        // becomes "3.5".
        Log.d(TAG, "" + msg);
    }

    public static void d(long msg) {
        Log.d(TAG,"" + msg);
    }

    public static void d(float msg) {
        Log.d(TAG,"" + msg);
    }

    public static void d(double msg) {
        Log.d(TAG,"" + msg);
    }

    public static void d(String msg) {
        Log.d(TAG,msg);
    }

    public static void i(int msg) {
        Log.d(TAG,"" + msg);
    }

    public static void i(long msg) {
        Log.d(TAG,"" + msg);
    }

    public static void i(float msg) {
        Log.d(TAG,"" + msg);
    }

    public static void i(double msg) {
        Log.d(TAG,"" + msg);
    }

    public static void i(String msg) {
        Log.i(TAG,msg);
    }

    public static void e(int msg) {
        Log.d(TAG,"" + msg);
    }

    public static void e(long msg) {
        Log.d(TAG,"" + msg);
    }

    public static void e(float msg) {
        Log.d(TAG,"" + msg);
    }

    public static void e(double msg) {
        Log.d(TAG,"" + msg);
    }

    public static void e(String msg) {
        Log.e(TAG,msg);
    }

    public static void v(int msg) {
        Log.d(TAG,"" + msg);
    }

    public static void v(long msg) {
        Log.d(TAG,"" + msg);
    }

    public static void v(float msg) {
        Log.d(TAG,"" + msg);
    }

    public static void v(double msg) {
        Log.d(TAG,"" + msg);
    }

    public static void v(String msg) {
        Log.v(TAG,msg);
    }

    public static void w(int msg) {
        Log.d(TAG,"" + msg);
    }

    public static void w(long msg) {
        Log.d(TAG,"" + msg);
    }

    public static void w(float msg) {
        Log.d(TAG,"" + msg);
    }

    public static void w(double msg) {
        Log.d(TAG,"" + msg);
    }

    public static void w(String msg) {
        Log.w(TAG,msg);
    }
}
