/*
 * Test helpers that run the real activities through Robolectric. They seed the session preferences
 * and follow LoginActivity on to MainActivity. They idle the main looper until a condition holds
 * while the server answers on its own thread, and they read or pick spinner items. All methods are
 * static and share only the app's preferences file.
 */
package com.velvilix.lockseal;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import com.velvilix.lockseal.Utility.Controller;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app as a user would: from the launcher, waiting for the server's answers on the main looper. */
class Drive {
    static SharedPreferences session() {
        // Mode 0 is MODE_PRIVATE, the same file and mode that LoginActivity opens.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Controller.SESSION_CONSTANT, 0);
    }

    /** Starts the launcher with a session stored as sign-in stores it; it opens MainActivity. */
    static MainActivity startSignedIn() {
        // The sets follow what login builds, empty choice included; Branch and EmployeeName are
        // left unset.
        session().edit().putString(Controller.USER_NAME, "ravi").putString(Controller.PASSWORD, "ravi&123")
                .putString(Controller.PRODUCT_CODE, "LS01").putString(Controller.productName, "Lock Seal")
                .putStringSet(Controller.clusterWarehouses, new HashSet<>(Arrays.asList("", "North Cluster", "South Cluster")))
                .putStringSet(Controller.FromWarehouse, new HashSet<>(Arrays.asList("", "North Cluster", "North WH 1", "South Cluster")))
                .commit();
        // setupActivity runs onCreate, which finds the user name, starts MainActivity and
        // finishes.
        return openMain(Robolectric.setupActivity(LoginActivity.class));
    }

    static MainActivity openMain(LoginActivity login) {
        // Robolectric records started intents instead of launching them, so the recorded intent is
        // built by hand into MainActivity.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    static void waitUntil(BooleanSupplier done) {
        // The wait is limited to 20 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs callbacks that Volley posted to the main looper, and the yield gives the
            // network threads time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    static void select(Spinner spinner, String item) {
        // indexOf compares with equals, so the item text must match exactly.
        int position = items(spinner).indexOf(item);
        if (position < 0) {
            throw new AssertionError(item + " not listed");
        }
        spinner.setSelection(position);
        // Idling lets any selection callback posted by the spinner run before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
