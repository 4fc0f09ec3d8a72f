/*
 * Holds the preference file name and keys that LoginActivity writes and the other screens and
 * tests read. It also holds two user-facing messages and a check that a network connection is up.
 */
package com.velvilix.lockseal.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Controller {
    public static String SESSION_CONSTANT = "LockSealSession";
    public static String USER_NAME = "username";
    public static String PASSWORD = "password";
    public static String Branch = "Branch";
    public static String PRODUCT_CODE = "productCode";
    public static String productName = "productName";
    public static String EmployeeName = "EmployeeName";
    public static String FromWarehouse = "FromWarehouse";
    public static String clusterWarehouses = "clusterWarehouses";

    public static String CATCH_ERROR = "Something went wrong, please try again";
    public static String InternetText = "Please check your internet connection";

    /**
     * Asks only whether the active network reports itself connected and never contacts the server.
     * No active network gives null, and so false.
     */
    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
