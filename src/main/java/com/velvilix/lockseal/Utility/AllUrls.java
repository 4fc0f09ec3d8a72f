/*
 * Holds a base server address and the servlet paths appended to it; LOGIN and ADD_FORM name the
 * same servlet.
 */
package com.velvilix.lockseal.Utility;

public class AllUrls {
    public static String SERVER = "http://server.example/service/";
    public static String REGISTRATION = "loginStatusCheckServlet";
    public static String LOGIN = "inventoryManagementAppServlet";
    public static String ADD_FORM="inventoryManagementAppServlet";
}
