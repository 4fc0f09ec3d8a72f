/*
 * Robolectric tests of the screens without a server. They cover the launcher with and without a
 * stored session, the QR scan round trip into the serial range, the date picker and the cancel
 * button. Sessions come from Drive.startSignedIn, so MainActivity opens on GRN with the seeded
 * clusters.
 */
package com.velvilix.lockseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSignInFormWithoutSession() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.btn_login));
        // With no stored user name, LoginActivity stays and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedSessionOpensMainOnGrn() {
        MainActivity main = Drive.startSignedIn();
        assertEquals("GRN", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("ravi", ((TextView) main.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("LS01 - Lock Seal", ((EditText) main.findViewById(R.id.edtxt_product_code)).getText().toString());
        Spinner clusters = main.findViewById(R.id.spinner_warehouse);
        List<Object> listed = Drive.items(clusters);
        assertEquals("", listed.get(0));
        // The items are compared as sets because the stored HashSet keeps no order; only the empty
        // choice's first place is fixed.
        assertEquals(new HashSet<>(Arrays.asList("", "North Cluster", "South Cluster")), new HashSet<>(listed));
    }

    @Test
    public void scanningTheStartSerialFillsTheRange() {
        MainActivity main = Drive.startSignedIn();
        EditText start = main.findViewById(R.id.edtxt_start_serialno);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP one pixel inside the right edge and near the top hits the end of the field,
        // which MainActivity answers by asking for a scan.
        start.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, start.getRight() - 1, 5, 0));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QRCodeScanActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The start-serial scan is asked for with request code 1.
        assertEquals(1, asked.requestCode);

        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, asked.intent).setup().get();
        // The result carries only the decoded text, with no raw bytes or points, which is all
        // barcodeResult reads.
        scanner.barcodeResult(new BarcodeResult(new Result("1001-1010", null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();

        // "1001-1010" splits at the dash into start and end, and quantity is 1010 - 1001 + 1 = 10.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals("1001", start.getText().toString());
        assertEquals("1010", ((EditText) main.findViewById(R.id.edtxt_end_serialno)).getText().toString());
        assertEquals("10", ((EditText) main.findViewById(R.id.edtxt_qty)).getText().toString());

        // "1001-" has no end part: start is still filled, while end and quantity are cleared.
        result.putExtra("result", "1001-");
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
        assertEquals("1001", start.getText().toString());
        assertEquals("", ((EditText) main.findViewById(R.id.edtxt_end_serialno)).getText().toString());
        assertEquals("", ((EditText) main.findViewById(R.id.edtxt_qty)).getText().toString());
    }

    @Test
    public void datePickerWritesDayMonthYear() {
        MainActivity main = Drive.startSignedIn();
        EditText date = main.findViewById(R.id.edtxt_date);
        date.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The maximum date is about now, so later days cannot be picked; the one-minute margin
        // allows for test run time.
        assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 60000);
        // Months are zero-based, so 0 is January, and the field writes day, month and year with
        // two-digit day and month.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date-set listener write the field before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/01/2026", date.getText().toString());
    }

    @Test
    public void cancelClearsTheForm() {
        MainActivity main = Drive.startSignedIn();
        Spinner clusters = main.findViewById(R.id.spinner_warehouse);
        Drive.select(clusters, "South Cluster");
        int[] fields = {R.id.edtxt_start_serialno, R.id.edtxt_end_serialno, R.id.edtxt_qty, R.id.edtxt_date};
        for (int id : fields) {
            ((EditText) main.findViewById(id)).setText("7");
        }
        main.findViewById(R.id.btn_form_cancel).performClick();
        for (int id : fields) {
            assertEquals("", ((EditText) main.findViewById(id)).getText().toString());
        }
        // Cancel also returns the cluster spinner to position 0, the empty choice.
        assertEquals(0, clusters.getSelectedItemPosition());
    }
}
