/*
 * Stateless helpers (null and empty checks, dp conversion, keyboard, network and screen queries, a
 * random colour) sit beside public static fields that screens read and write to hand state to each
 * other. These fields live for the whole process and are not tied to any one screen. The click
 * throttle keeps a single lastClickTime for every caller, so a click accepted on one screen also
 * blocks clicks on another for the next CLICK_INTERVAL.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;

import app.model.Product;
import app.model.ShoppingList;

import java.util.ArrayList;
import java.util.Random;

/**
 * The app's shared helpers and the state its screens hand to each other.
 */
public final class AppUtils {

    /**
     * In milliseconds, compared against SystemClock.elapsedRealtime().
     */
    public static final long CLICK_INTERVAL = 500;

    public static String currentListName;
    public static boolean hasCustomName;
    public static int listCounter;
    // hides the ad banner and the ad placeholder once ad content was taken
    public static boolean placeholderDisabled;
    public static boolean openedFromApp;
    public static ArrayList<Product> pendingProducts;
    public static ArrayList<ShoppingList> pendingShoppingLists;
    public static boolean showWelcome;
    public static boolean appStarted, awaitingAds, sessionStarted;

    /**
     * Starting at -CLICK_INTERVAL lets the first call pass even at an uptime of 0: 0 - (-500) =
     * 500, which is not below 500.
     */
    private static long lastClickTime = -CLICK_INTERVAL;

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * False for a click less than CLICK_INTERVAL after the last allowed one. A clock that went
     * back (a new run) allows it.
     */
    public static boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        // Example: last allowed 1000, now 1300 gives 300 < 500 and is refused; a refused click
        // does not update lastClickTime, so 1500 is allowed.
        if (now > lastClickTime && now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * A random colour of the given shade ("500") from the shade_&lt;shade&gt; array.
     */
    public static int getShade(Context context, String shade) {
        Resources res = context.getResources();
        // The array is looked up by name at run time; if no shade_ array exists for the given
        // shade, getIdentifier returns 0 and obtainTypedArray throws.
        TypedArray colors = res.obtainTypedArray(res.getIdentifier("shade_" + shade, "array", context.getPackageName()));
        // nextInt picks an index from 0 to length - 1; an entry that is not a colour gives 0.
        int color = colors.getColor(new Random().nextInt(colors.length()), 0);
        // The TypedArray is recycled after the colour is read out.
        colors.recycle();
        return color;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    public static int getScreenHeight() {
        // Resources.getSystem() needs no context and reports the device display, not this app's
        // window.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and the height then falls
        // back to 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
