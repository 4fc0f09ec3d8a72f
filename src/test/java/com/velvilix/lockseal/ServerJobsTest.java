/*
 * End-to-end tests of sign-in, GRN, MMN and logout against InventoryServer on the loopback
 * address. Each test gets a new server and points AllUrls.SERVER at it before any activity is
 * built. Helpers type into the real views and press the real buttons. Through Drive they wait
 * until a toast appears, the activity finishes or a spinner gets a new adapter. The text of the
 * latest toast is the result the tests compare.
 */
package com.velvilix.lockseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.velvilix.lockseal.Utility.AllUrls;
import com.velvilix.lockseal.Utility.Controller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import inventoryserver.InventoryServer;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    InventoryServer server;

    @Before
    public void startServer() throws Exception {
        server = new InventoryServer();
        // This must run before the activity builds its URL; a new server per test also means no
        // serials carry over from another test.
        AllUrls.SERVER = server.url();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once without waiting for open exchanges.
        server.stop();
    }

    LoginActivity signIn(String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edtxt_username)).setText("ravi");
        ((EditText) login.findViewById(R.id.edtxt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Either outcome ends the wait: success finishes LoginActivity, and any failure shows a
        // toast.
        Drive.waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return login;
    }

    /**
     * Sets the four fields directly, date included, without opening the date picker.
     */
    static void fill(MainActivity main, String start, String end, String quantity) {
        ((EditText) main.findViewById(R.id.edtxt_start_serialno)).setText(start);
        ((EditText) main.findViewById(R.id.edtxt_end_serialno)).setText(end);
        ((EditText) main.findViewById(R.id.edtxt_qty)).setText(quantity);
        ((EditText) main.findViewById(R.id.edtxt_date)).setText("18/12/2026");
    }

    /** A GRN into South Cluster, as a user fills and submits it. */
    static String grn(MainActivity main, String start, String end, String quantity) {
        // For a GRN the server takes this place as both from and to, so the serials are stored at
        // South Cluster.
        Drive.select(main.findViewById(R.id.spinner_warehouse), "South Cluster");
        fill(main, start, end, quantity);
        return submit(main);
    }

    static String submit(MainActivity main) {
        // The wait looks for a different toast object, so a repeated text such as "Success" still
        // counts as a new answer.
        Toast before = ShadowToast.getLatestToast();
        main.findViewById(R.id.btn_form_submit).performClick();
        Drive.waitUntil(() -> ShadowToast.getLatestToast() != before);
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(MainActivity main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    /** Picks a place in From Cluster/Warehouse and waits for getSpinnerData to fill Transfer To. */
    static Spinner pickFrom(MainActivity main, String place) {
        Spinner transfer = main.findViewById(R.id.spinner_transfer_warehouse);
        // The adapter is replaced when getSpinnerData finishes, so a change of object marks the
        // reply.
        SpinnerAdapter before = transfer.getAdapter();
        Drive.select(main.findViewById(R.id.spinner_warehouse), place);
        Drive.waitUntil(() -> transfer.getAdapter() != before);
        return transfer;
    }

    /**
     * Switches the bottom navigation to the dashboard tab, which these tests use as the MMN form,
     * in the same activity.
     */
    static MainActivity openMmn(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        Spinner transfer = main.findViewById(R.id.spinner_transfer_warehouse);
        // The user can pick only once each request's progress dialog is gone.
        Drive.waitUntil(() -> transfer.getAdapter() != null && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return main;
    }

    @Test
    public void signInStoresTheSessionAndOpensMain() {
        // A password with & checks that encoding keeps it whole; a split at & would fail sign-in.
        MainActivity main = Drive.openMain(signIn("ravi&123"));
        assertEquals("Pune", Drive.session().getString(Controller.Branch, ""));
        assertEquals("Ravi Kumar", Drive.session().getString(Controller.EmployeeName, ""));
        assertEquals(new HashSet<>(Arrays.asList("", "North Cluster", "South Cluster", "East Cluster")),
                Drive.session().getStringSet(Controller.clusterWarehouses, null));
        // 9 entries are the empty choice, 3 clusters and so 5 warehouse names from the reply.
        assertEquals(9, Drive.session().getStringSet(Controller.FromWarehouse, null).size());
        // MainActivity shows the product code and name joined by " - ".
        assertEquals("LS01 - Lock Seal", text(main, R.id.edtxt_product_code));
        assertEquals("", ((Spinner) main.findViewById(R.id.spinner_warehouse)).getItemAtPosition(0));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = signIn("wrong");
        // The server's plain-text reply is not JSON, so LoginActivity shows it as it stands, stays
        // open and writes nothing.
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(Drive.session().getAll().isEmpty());
    }

    @Test
    public void grnIsAcceptedThenTheSameSerialsAreRefused() {
        MainActivity main = Drive.openMain(signIn("ravi&123"));
        // 2001 to 2005 inclusive is 2005 - 2001 + 1 = 5 serials, the quantity the server requires.
        assertEquals("Success", grn(main, "2001", "2005", "5"));
        assertEquals("", text(main, R.id.edtxt_start_serialno));
        assertEquals("", text(main, R.id.edtxt_date));

        // The stock from the first GRN remains, so the server stops at the first held serial,
        // 2001, and the form keeps its values.
        assertEquals("Serial no 2001 is already received", grn(main, "2001", "2005", "5"));
        assertEquals("2001", text(main, R.id.edtxt_start_serialno));
    }

    @Test
    public void grnWithoutStartSerialSendsNothing() {
        MainActivity main = Drive.openMain(signIn("ravi&123"));
        Dialog before = ShadowDialog.getLatestDialog();
        // MainActivity's check stops the request, so no new progress dialog is shown and the
        // latest dialog is unchanged.
        assertEquals("Enter start serial no", grn(main, "", "2005", "5"));
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void mmnMovesFromAClusterToItsWarehouse() {
        MainActivity main = Drive.openMain(signIn("ravi&123"));
        // The serials are stocked first, because an MMN needs each serial to be at its from place.
        assertEquals("Success", grn(main, "3001", "3002", "2"));
        Spinner transfer = pickFrom(openMmn(main), "South Cluster");
        assertEquals(Arrays.asList("North Cluster", "South Cluster", "East Cluster", "South WH 1", "South WH 2"), Drive.items(transfer));
        assertTrue(transfer.isEnabled());
        fill(main, "3001", "3002", "2");
        // With Transfer To left as getSpinnerData set it, the app refuses a move whose from and to
        // are the same.
        assertEquals("Both value not be same", submit(main));
        Drive.select(transfer, "South WH 1");
        assertEquals("Success", submit(main));
    }

    @Test
    public void pickingAWarehouseSetsTransferToOnItsCluster() {
        Spinner transfer = pickFrom(openMmn(Drive.openMain(signIn("ravi&123"))), "South WH 1");
        // Picking a warehouse fixes Transfer To on its cluster and disables the spinner so it
        // cannot be changed.
        assertEquals("South Cluster", transfer.getSelectedItem());
        assertFalse(transfer.isEnabled());
    }

    @Test
    public void logoutClearsTheSessionAndOpensSignIn() {
        MainActivity main = Drive.openMain(signIn("ravi&123"));
        // Logout must clear every session key and start LoginActivity.
        shadowOf(main).clickMenuItem(R.id.logout);
        assertTrue(Drive.session().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
