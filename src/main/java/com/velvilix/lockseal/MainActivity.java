/*
 * Drives a single form for recording serial-number ranges of one product against warehouses or
 * clusters, and sends each filled form to the server as a GRN, MMN or MIN entry. Session values
 * and the cluster and warehouse name sets come from SharedPreferences in onCreate. The
 * bottom-navigation handler switches modes by setting warehouseposition and the text of
 * mTextMessage, which setSpinner, submitForm and onActivityResult all branch on. In the warehouse
 * mode, picking a source entry calls getSpinnerData, which fetches the warehouse tree and fills
 * the transfer spinner. Scans come back through onActivityResult and fill the serial fields and
 * the quantity.
 */
package com.velvilix.lockseal;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.velvilix.lockseal.Utility.AllUrls;
import com.velvilix.lockseal.Utility.Controller;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Built from a string set in SharedPreferences, so its order is whatever the set iterates in,
     * not sorted; setSpinner uses it as the source list when warehouseposition is 1.
     */
    ArrayList<String> FromWarehouseStrings;
    /**
     * Rebuilt on every getSpinnerData response: first every cluster key, then the warehouses of
     * the selected cluster, if any.
     */
    ArrayList<String> ToWarehouseStrings;
    /**
     * Source list for the first spinner when warehouseposition is 0, read from the same
     * preferences file as FromWarehouseStrings.
     */
    ArrayList<String> clustersStrings;
    EditText startserialEditText,endserialEditText,qtyEditText,productcodeEditText,productnameEditText;
    TextView title1TextView;
    EditText dateEditText;
    TextInputLayout textInputLayout;
    SearchableSpinner warehouseSpinner,transferWarehouseSpinner;
    Button submitButton, cancelButton;
    IntentIntegrator qrScan;
    ScrollView bodyScrollView;
    /**
     * Session values loaded once in onCreate; empty when the key is absent. submitForm and
     * getSpinnerData put them into request URLs.
     */
    String usernameString="",branchString="",productcodeString="",productnameString="",passwordString="",employeeNameString="";
    /**
     * The two serial flags record which field's scan icon was tapped last (1 marks it, 0 clears
     * it) and are read only in the last branch of onActivityResult. warehouseposition picks the
     * first spinner's list in setSpinner: 0 for clusters, 1 for from-warehouses.
     */
    int startserialnoAnInt=0,endserialAnInt=0,warehouseposition=0;
    SharedPreferences sharedPreferences;
    RequestQueue requestQueue;
    LinearLayout transferWarehouseLinearLayout,warehouseLinearLayout;
    TextView titleTextView;
    SharedPreferences.Editor editor;
    TextView usernameTextView;
    /**
     * Cluster chosen by getSpinnerData to preselect in the transfer spinner; reset to empty at the
     * start of each parse, so it never carries over between selections.
     */
    String selectedcluster="";
    private TextView mTextMessage;
    boolean warehouseABoolean=false,transferBoolean=false;
    private int mYear, mMonth, mDay;
    /**
     * Each tab sets warehouseposition before setSpinner runs, because setSpinner reads it to
     * choose the list. The tab then relabels the form, clears the serial, quantity and date fields
     * and resets both spinners to position 0.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Returning true marks the tab as selected; an unknown id returns false, so the
            // navigation view leaves the selection unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Position 0 gives the cluster list with no selection listener attached by
                    // setSpinner, so picking here does not load transfer data.
                    warehouseposition=0;
                    setSpinner();
                    setToolbarTitle(R.string.title_home);

                    mTextMessage.setText(R.string.title_home);
                    titleTextView.setText("Cluster *");
                    title1TextView.setText("Transfer To Warehouse *");
                    textInputLayout.setHint("GRN Date *");
                    bodyScrollView.scrollTo(0,0);
                    startserialEditText.setText("");
                    endserialEditText.setText("");
                    qtyEditText.setText("");
                    dateEditText.setText("");
                    warehouseSpinner.setSelection(0);
                    transferWarehouseSpinner.setSelection(0);
                    // Hidden in this mode because only MMN sends a ToWarehouse value; GRN sends
                    // the literal null.
                    transferWarehouseLinearLayout.setVisibility(View.GONE);
                    return true;
                case R.id.navigation_dashboard:
                    // Position 1 loads the from-warehouse list and attaches the listener that
                    // calls getSpinnerData on each pick.
                    warehouseposition=1;
                    setSpinner();
                    setToolbarTitle(R.string.title_dashboard);

                    mTextMessage.setText(R.string.title_dashboard);
                    titleTextView.setText("From Cluster/Warehouse *");
                    title1TextView.setText("Transfer To Warehouse/Cluster *");
                    textInputLayout.setHint("MMN Date *");
                    bodyScrollView.scrollTo(0,0);
                    startserialEditText.setText("");
                    endserialEditText.setText("");
                    qtyEditText.setText("");
                    dateEditText.setText("");
                    warehouseSpinner.setSelection(0);
                    transferWarehouseSpinner.setSelection(0);
                    // Shown only in this mode, since the MMN checks in the submit handler read the
                    // transfer spinner.
                    transferWarehouseLinearLayout.setVisibility(View.VISIBLE);
                    return true;
                case R.id.navigation_notifications:
                    warehouseposition=1;
                    setSpinner();
                    setToolbarTitle(R.string.title_notifications);

                    mTextMessage.setText(R.string.title_notifications);
                    titleTextView.setText("Warehouse *");
                    title1TextView.setText("Transfer To Warehouse *");
                    textInputLayout.setHint("MIN Date *");
                    bodyScrollView.scrollTo(0,0);
                    startserialEditText.setText("");
                    endserialEditText.setText("");
                    qtyEditText.setText("");
                    dateEditText.setText("");
                    warehouseSpinner.setSelection(0);
                    transferWarehouseSpinner.setSelection(0);
                    transferWarehouseLinearLayout.setVisibility(View.GONE);
                    return true;
            }
            return false;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // One queue per activity instance; getSpinnerData and submitForm add to it.
        requestQueue = Volley.newRequestQueue(MainActivity.this);

        // Every session key comes from this private preferences file, and the logout item clears
        // the same file.
        sharedPreferences=getSharedPreferences(Controller.SESSION_CONSTANT,MODE_PRIVATE);
        usernameString=sharedPreferences.getString(Controller.USER_NAME,"");
        passwordString=sharedPreferences.getString(Controller.PASSWORD,"");
        branchString=sharedPreferences.getString(Controller.Branch,"");
        productcodeString=sharedPreferences.getString(Controller.PRODUCT_CODE,"");
        productnameString=sharedPreferences.getString(Controller.productName,"");
        employeeNameString=sharedPreferences.getString(Controller.EmployeeName,"");

        // The empty HashSet default means a missing key yields an empty list rather than null, so
        // the adapters in setSpinner always get a list.
        Set<String> warehouseset = sharedPreferences.getStringSet(Controller.FromWarehouse, new HashSet<String>());
        FromWarehouseStrings=new ArrayList<>(warehouseset);

        Set<String> clusterset = sharedPreferences.getStringSet(Controller.clusterWarehouses, new HashSet<String>());
        clustersStrings=new ArrayList<>(clusterset);

        BottomNavigationView navView = findViewById(R.id.nav_view);

        // The menu item is removed at start-up, so the navigation view lists only the home and
        // dashboard tabs.
        navView.getMenu().removeItem(R.id.navigation_notifications);

        // Formatted once when the activity is created and not refreshed afterwards.
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

        TextView currentdateTextView=findViewById(R.id.txt_current_date);
        currentdateTextView.setText(date);

        mTextMessage = findViewById(R.id.message);
        bodyScrollView=findViewById(R.id.liner_body);
        startserialEditText=findViewById(R.id.edtxt_start_serialno);
        endserialEditText=findViewById(R.id.edtxt_end_serialno);
        qtyEditText=findViewById(R.id.edtxt_qty);
        warehouseSpinner=findViewById(R.id.spinner_warehouse);
        transferWarehouseSpinner=findViewById(R.id.spinner_transfer_warehouse);
        transferWarehouseLinearLayout=findViewById(R.id.linear_transfer_warehouse);
        warehouseLinearLayout=findViewById(R.id.linear_warehouse);
        productcodeEditText=findViewById(R.id.edtxt_product_code);
        productnameEditText=findViewById(R.id.edtxt_product_name);
        usernameTextView=findViewById(R.id.txt_username);
        submitButton=findViewById(R.id.btn_form_submit);
        cancelButton=findViewById(R.id.btn_form_cancel);
        titleTextView=findViewById(R.id.txt_title);
        title1TextView=findViewById(R.id.txt_title1);
        dateEditText=findViewById(R.id.edtxt_date);
        textInputLayout=findViewById(R.id.txtinput_date);

        qrScan = new IntentIntegrator(this);
        // Same title as the home tab, matching the GRN-style labels and the hidden transfer row
        // that the layout starts with.
        setToolbarTitle(R.string.title_home);

        transferWarehouseLinearLayout.setVisibility(View.GONE);

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        bodyScrollView.scrollTo(0,0);

        mTextMessage.setText(R.string.title_home);

        transferWarehouseSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    warehouseABoolean=true;
                    transferBoolean=false;
                }
                else
                {
                    warehouseABoolean=false;
                    transferBoolean=false;
                }
            }
        });

        // A tap on the right-hand icon opens the scanner for the start field. Taps elsewhere
        // return false so the text field still gets focus and the keyboard.
        startserialEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables returns left, top, right and bottom in that order, so index
                // 2 is the right-hand icon.
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // The tap counts only when its x position lies within the icon's width of the
                    // field's right edge; the check runs on ACTION_UP so one tap opens one
                    // scanner.
                    if(event.getRawX() >= (startserialEditText.getRight() - startserialEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
                    {
                        // Marks the start field as the target, so a plain scanned value lands
                        // there in onActivityResult.
                        startserialnoAnInt=1;
                        endserialAnInt=0;
                        Intent intent=new Intent(MainActivity.this,QRCodeScanActivity.class);
                        // Request code 1 is the only code onActivityResult handles; both scan
                        // icons share it and are told apart by the two flags.
                        startActivityForResult(intent,1);
                        return true;
                    }
                }
                return false;

            }
        });

        endserialEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    if(event.getRawX() >= (endserialEditText.getRight() - endserialEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))
                    {
                        startserialnoAnInt=0;
                        endserialAnInt=1;
                        Intent intent=new Intent(MainActivity.this,QRCodeScanActivity.class);
                        startActivityForResult(intent,1);
                        return true;
                    }
                }
                return false;

            }
        });

        // Opens a date picker starting on today's date and writes the picked date back as
        // dd/MM/yyyy.
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, and DatePickerDialog takes it the same way, so no
                // offset is needed here.
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                Log.e("date",""+mDay+"/"+mMonth+"/"+mYear);

                DatePickerDialog datePickerDialog = new DatePickerDialog(MainActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // The picker reports months zero-based, hence the +1; checkDigit
                                // pads day and month to two digits, so day 5 of month index 2
                                // gives 05/03.
                                dateEditText.setText(checkDigit(dayOfMonth)+ "/"+checkDigit(monthOfYear + 1)+ "/"+checkDigit(year));

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

                // Caps the picker at the current moment, so only today or earlier dates can be
                // chosen.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            }
        });

        // warehouseposition is still 0 here, so the first spinner starts with the cluster list.
        setSpinner();

        productnameEditText.setText(productnameString);
        // The code field shows code and name joined by " - ", while submitForm sends only
        // productcodeString.
        productcodeEditText.setText(productcodeString+" - "+productnameString);
        usernameTextView.setText(usernameString);

        // The handler picks a rule set from the text of mTextMessage. Checks run in order and the
        // first failure shows its toast and stops. The form is sent only when every check passes
        // and Controller.isConnectedToInternet returns true.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the exact texts GRN, MIN or MMN start a submission; any other text makes
                // the click do nothing.
                if(mTextMessage.getText().toString().trim().equals("GRN"))
                {
                    // An empty-string entry in the list counts as no selection.
                    if(warehouseSpinner.getSelectedItem().toString().equals(""))
                    {
                        Toast.makeText(getApplicationContext(), "Select Cluster", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(startserialEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter start serial no", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(endserialEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter end serial no", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(qtyEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter start quantity", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(dateEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter GRN Date", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(Controller.isConnectedToInternet(getApplicationContext()))
                        {
                            submitForm();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), Controller.InternetText, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else if(mTextMessage.getText().toString().trim().equals("MIN"))
                {
                    if(warehouseSpinner.getSelectedItem().toString().equals(""))
                    {
                        Toast.makeText(getApplicationContext(), "Select Warehouse", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(startserialEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter start serial no", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(endserialEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter end serial no", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(qtyEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter start quantity", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(dateEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter MIN Date", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(Controller.isConnectedToInternet(getApplicationContext()))
                        {
                            submitForm();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), Controller.InternetText, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else if(mTextMessage.getText().toString().trim().equals("MMN"))
                {
                    if(warehouseSpinner.getSelectedItem().toString().equals(""))
                    {
                        Toast.makeText(getApplicationContext(), "Select From Cluster/Warehouse", Toast.LENGTH_SHORT).show();
                    }
                    else if(transferWarehouseSpinner.getSelectedItem().toString().equals(""))
                    {
                        Toast.makeText(getApplicationContext(), "Transfer To Warehouse/Cluster", Toast.LENGTH_SHORT).show();
                    }
                    else if(warehouseSpinner.getSelectedItem().toString().equals(transferWarehouseSpinner.getSelectedItem().toString()))
                    {
                        Toast.makeText(getApplicationContext(), "Both value not be same", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(startserialEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter start serial no", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(endserialEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter end serial no", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(qtyEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter start quantity", Toast.LENGTH_SHORT).show();
                    }
                    else if(TextUtils.isEmpty(dateEditText.getText().toString().trim()))
                    {
                        Toast.makeText(getApplicationContext(), "Enter MMN Date", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(Controller.isConnectedToInternet(getApplicationContext()))
                        {
                            submitForm();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), Controller.InternetText, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Clears the inputs and resets both spinners to their first entry, but leaves the mode,
        // the lists and the date label unchanged.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startserialEditText.setText("");
                endserialEditText.setText("");
                qtyEditText.setText("");
                dateEditText.setText("");
                warehouseSpinner.setSelection(0);
                transferWarehouseSpinner.setSelection(0);
            }
        });



    }

    /**
     * Pads values of 9 or less with a leading zero, so 7 becomes 07 and 12 stays 12.
     */
    public String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    /**
     * Fetches the warehouse tree and rebuilds the transfer spinner for the entry picked in the
     * first spinner. The response must be a JSON object whose Warehouses array holds objects, each
     * keyed by a cluster name and mapping to an array of warehouse names. The dialog blocks the
     * form until the response, an error or a parse failure dismisses it.
     */
    private void getSpinnerData(final String selectedItem){

        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.show();
        progressDialog.setMessage("Loading....");
        progressDialog.setCancelable(false);

        // Sent to the login endpoint with real credentials; the other query fields carry null or
        // -1 so only the lookup data comes back.
        String loginurl= AllUrls.SERVER+AllUrls.LOGIN+"?actionTask=Login&username="+LoginActivity.convertStringToUTF8(usernameString)+"&password="+LoginActivity.convertStringToUTF8(passwordString)+"&FromWarehouse=null&ToWarehouse=null&StartSerialNo=-1&EndSerialNo=-1&Quantity=-1&productCode=null&Branch=null&EmployeeName=null";
        Log.e("loginurl",AllUrls.SERVER+AllUrls.LOGIN);
        // POST with every value in the query string, since getParams below adds no body fields.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, loginurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("loginresponse",response);
                if(!response.isEmpty())
                {
                    try {
                        JSONObject loginJsonObject=new JSONObject(response);

                        // getJSONArray throws when Warehouses is missing, which lands in the catch
                        // below and shows the generic error toast.
                        JSONArray warehouseArray=loginJsonObject.getJSONArray("Warehouses");
                        ToWarehouseStrings=new ArrayList<>();
                        ArrayList<String> clusterNames=new ArrayList<>();

                        // Collects every key of every element into both lists. The transfer list
                        // thus always starts with all cluster names, whatever was picked.
                        for (int i=0;i<warehouseArray.length();i++)
                        {
                            Iterator<String> iter = warehouseArray.getJSONObject(i).keys();
                            while (iter.hasNext())
                            {
                                final String key = iter.next();
                                ToWarehouseStrings.add(key);
                                clusterNames.add(key);
                            }
                        }
                        // Re-enables the transfer spinner, which the selection listener disabled,
                        // only when the pick is itself a cluster name; picking a warehouse leaves
                        // it disabled.
                        if(clusterNames.contains(selectedItem))
                        {
                            Log.e("selectedItem",""+selectedItem);
                            transferWarehouseSpinner.setEnabled(true);
                            transferWarehouseSpinner.setClickable(true);
                        }

                        // Reset before the scan, so a pick matching nothing leaves no cluster to
                        // preselect.
                        selectedcluster="";
                        if(clusterNames.size()!=0)
                        {
                            // The index i pairs element i with clusterNames.get(i), which holds
                            // only while every element has exactly one key.
                            for (int i=0;i<warehouseArray.length();i++)
                            {
                                JSONObject jsonObject=warehouseArray.getJSONObject(i);
                                // Picking a cluster appends that cluster's warehouses after the
                                // cluster names. For Warehouses
                                // [{"C1":["W1","W2"]},{"C2":["W3"]}], picking C1 gives C1, C2, W1,
                                // W2 and preselects C1 at index 0.
                                if (selectedItem.equals(clusterNames.get(i)))
                                {
                                    selectedcluster=selectedItem;
                                    JSONArray jsonArray=jsonObject.getJSONArray(clusterNames.get(i));
                                    Log.e("clusterr",selectedcluster);
                                    if(jsonArray.length()!=0)
                                    {
                                        for (int k=0;k<jsonArray.length();k++)
                                        {
                                            ToWarehouseStrings.add(jsonArray.getString(k));
                                        }
                                    }
                                }
                                else if(jsonObject.toString().contains(JSONObject.quote(selectedItem)))
                                {
                                    // Reached when the pick is a warehouse: the quoted-name text
                                    // match finds the element that lists it, and its key becomes
                                    // the cluster to preselect. In the example above, picking W3
                                    // gives C1, C2 and preselects C2 at index 1.
                                    Iterator<String> iter = jsonObject.keys();
                                    while (iter.hasNext())
                                    {
                                        final String key = iter.next();
                                        Log.e("key",key);

                                        selectedcluster=key;
                                    }
                                }
                            }
                        }

                        // Replacing the adapter resets the transfer spinner, so the preselection
                        // below must come after it.
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.content_spinner_text, ToWarehouseStrings);
                        dataAdapter.setDropDownViewResource(R.layout.content_spinner_text);
                        transferWarehouseSpinner.setAdapter(dataAdapter);
                        // When no element matched, the spinner keeps the adapter's default first
                        // entry.
                        if(!TextUtils.isEmpty(selectedcluster))
                        {
                            if(ToWarehouseStrings.size()!=0)
                            {
                                Log.e("clusterr1",selectedcluster);
                                // The loop does not stop at the first hit, so when a name appears
                                // twice the last matching index is selected.
                                for (int i=0;i<ToWarehouseStrings.size();i++)
                                {
                                    if(selectedcluster.equals(ToWarehouseStrings.get(i)))
                                    {
                                        Log.e("clusterr2",selectedcluster+","+ToWarehouseStrings.get(i));
                                        transferWarehouseSpinner.setSelection(i);
                                    }
                                }
                            }
                        }
                        progressDialog.dismiss();
                    }catch (Exception e){
                        // Any JSON error, such as a wrong type or a missing key, dismisses the
                        // dialog here so the form does not stay blocked.
                        Log.e("exception",e.toString());
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), Controller.CATCH_ERROR, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), Controller.CATCH_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error",error.toString());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), Controller.CATCH_ERROR, Toast.LENGTH_SHORT).show();
            }
        }){
            // Returns an empty map because all values already travel in the URL.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        // 30000 ms timeout per try with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy( 30000 , DefaultRetryPolicy.DEFAULT_MAX_RETRIES , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
        requestQueue.add(stringRequest);
    }

    /**
     * Refills the first spinner for the current mode. Any prior selection is replaced along with
     * the adapter.
     */
    private void setSpinner(){

        Log.e("position",""+warehouseposition);
        // Position 0 sets only the adapter; a listener attached earlier by the position-1 branch
        // is not removed here.
        if(warehouseposition==0)
        {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.content_spinner_text, clustersStrings);
            dataAdapter.setDropDownViewResource(R.layout.content_spinner_text);
            warehouseSpinner.setAdapter(dataAdapter);
        }
        else if(warehouseposition==1)
        {
            // Position 1 shows the from-warehouse names read from preferences in onCreate.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                    R.layout.content_spinner_text, FromWarehouseStrings);
            dataAdapter.setDropDownViewResource(R.layout.content_spinner_text);
            warehouseSpinner.setAdapter(dataAdapter);
            if(warehouseposition==1)
            {
                // Each pick disables the transfer spinner until getSpinnerData decides, from the
                // response, whether to enable it again.
                warehouseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String selectedItem = parent.getItemAtPosition(position).toString();
                        Log.e("selectedItem",selectedItem);
                        transferWarehouseSpinner.setEnabled(false);
                        transferWarehouseSpinner.setClickable(false);

                        getSpinnerData(selectedItem);
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

        }
    }

    /**
     * Sets the custom toolbar title text for a mode; called from onCreate and from each navigation
     * tab.
     */
    private void setToolbarTitle(int stringResourceId){
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTextView = toolbar.findViewById(R.id.toolbar_title);
        // setSupportActionBar runs on every call, so the toolbar is reattached each time the mode
        // changes.
        setSupportActionBar(toolbar);

        toolbarTextView.setText(stringResourceId);
        // Hides the action bar's built-in title so only the custom TextView shows text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Sends the current form as one POST whose action and fields depend on the mode text. It is
     * called only from the submit handler after that text matched GRN, MIN or MMN, so url is
     * always set before the request is built.
     */
    private void submitForm(){

        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.show();
        progressDialog.setMessage("Loading....");
        progressDialog.setCancelable(false);

        // Username, password and warehouse names pass through LoginActivity.convertStringToUTF8;
        // serials, quantity, product code, branch, employee name and date are appended as they
        // are.
        String url="";
        if(mTextMessage.getText().toString().trim().equals("GRN"))
        {
            // GRN sends the first spinner as FromWarehouse and the literal null as ToWarehouse.
            url=AllUrls.SERVER+AllUrls.ADD_FORM+"?actionTask=GRN&username="+LoginActivity.convertStringToUTF8(usernameString)+"&password="+LoginActivity.convertStringToUTF8(passwordString)+
                    "&FromWarehouse="+LoginActivity.convertStringToUTF8(warehouseSpinner.getSelectedItem().toString())+"&ToWarehouse=null&StartSerialNo="
                    +startserialEditText.getText().toString().trim()+"&EndSerialNo="+endserialEditText.getText().toString().trim()+"&Quantity="+qtyEditText.getText().toString().trim()+
                    "&productCode="+productcodeString+"&Branch="+branchString+"&EmployeeName="+employeeNameString+"&Date="+dateEditText.getText().toString().trim();
        }
        else if(mTextMessage.getText().toString().trim().equals("MMN"))
        {
            // MMN is the only action that sends the transfer spinner's entry as ToWarehouse.
            url=AllUrls.SERVER+AllUrls.ADD_FORM+"?actionTask=MMN&username="+LoginActivity.convertStringToUTF8(usernameString)+"&password="
                    +LoginActivity.convertStringToUTF8(passwordString)+"&FromWarehouse="+LoginActivity.convertStringToUTF8(warehouseSpinner.getSelectedItem().toString())+"&ToWarehouse="
                    +LoginActivity.convertStringToUTF8(transferWarehouseSpinner.getSelectedItem().toString())+"&StartSerialNo="
                    +startserialEditText.getText().toString().trim()+"&EndSerialNo="+endserialEditText.getText().toString().trim()+"&Quantity="+qtyEditText.getText().toString().trim()+
                    "&productCode="+productcodeString+"&Branch="+branchString+"&EmployeeName="+employeeNameString+"&Date="+dateEditText.getText().toString().trim();
        }
        else if(mTextMessage.getText().toString().trim().equals("MIN"))
        {
            // MIN matches GRN's layout and differs only in actionTask.
            url=AllUrls.SERVER+AllUrls.ADD_FORM+"?actionTask=MIN&username="+LoginActivity.convertStringToUTF8(usernameString)+"&password="+LoginActivity.convertStringToUTF8(passwordString)+
                    "&FromWarehouse="+LoginActivity.convertStringToUTF8(warehouseSpinner.getSelectedItem().toString())+"&ToWarehouse=null&StartSerialNo="
                    +startserialEditText.getText().toString().trim()+"&EndSerialNo="+endserialEditText.getText().toString().trim()+"&Quantity="+qtyEditText.getText().toString().trim()+
                    "&productCode="+productcodeString+"&Branch="+branchString+"&EmployeeName="+employeeNameString+"&Date="+dateEditText.getText().toString().trim();
        }

        Log.e("url",AllUrls.SERVER+AllUrls.ADD_FORM);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("loginresponse",response);
                if(!response.isEmpty())
                {
                    // Accepts Success with or without one trailing newline; any other non-empty
                    // text counts as a failure and is shown to the user as it is.
                    if(response.equals("Success") || response.equals("Success\n")) {
                        progressDialog.dismiss();

                        // A successful send clears the inputs and resets both spinners so the next
                        // entry starts fresh, keeping the mode and date label.
                        startserialEditText.setText("");
                        endserialEditText.setText("");
                        qtyEditText.setText("");
                        dateEditText.setText("");
                        warehouseSpinner.setSelection(0);
                        transferWarehouseSpinner.setSelection(0);
                        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Non-success text from the server is shown as is and the inputs are kept,
                        // so the user can correct and resend.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // An empty body is treated as an error, the same as a network failure below.
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), Controller.CATCH_ERROR, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error",error.toString());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), Controller.CATCH_ERROR, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy( 30000 , DefaultRetryPolicy.DEFAULT_MAX_RETRIES , DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );
        requestQueue.add(stringRequest);
    }

    /**
     * Takes a scanner result for request code 1 and fills the serial and quantity fields. A value
     * with a dash or the word To is read as a range; a plain value fills both serials in MIN and
     * MMN, and in other modes fills the field whose icon was tapped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The scanner returns its text in the result extra; a result without RESULT_OK
                // leaves the fields untouched.
                String qrResult = result.getStringExtra("result");
                Log.e("result",qrResult);
                 // The dash test runs before the To test, so a value holding both is split on the
                 // dash.
                 if(qrResult.contains("-"))
                {
                    startserialEditText.setText("");
                    endserialEditText.setText("");
                    qtyEditText.setText("");

                    // The -1 limit keeps empty trailing parts, so 100- gives 100 and an empty end
                    // that fails to parse, clearing the quantity. Parts after the second are
                    // ignored.
                    String qrCode[]=qrResult.split("-", -1);
                    startserialEditText.setText(qrCode[0]);
                    endserialEditText.setText(qrCode[1]);
                    try
                    {
                        // Inclusive count end - (start - 1): 100-149 gives 149 - 99 = 50. Any part
                        // that is not a whole number clears the quantity instead.
                        qtyEditText.setText(""+(Long.parseLong(qrCode[1].trim())-(Long.parseLong(qrCode[0].trim())-1)));
                    }catch (NumberFormatException e)
                    {
                        qtyEditText.setText("");
                    }
                }
                 else if(qrResult.contains("To"))
                {
                    startserialEditText.setText("");
                    endserialEditText.setText("");
                    qtyEditText.setText("");

                    // Case-sensitive split on To, with each part trimmed: 100 To 149 fills 100 and
                    // 149 and gives a quantity of 50.
                    String qrCode[]=qrResult.split("To", -1);
                    startserialEditText.setText(qrCode[0].trim());
                    endserialEditText.setText(qrCode[1].trim());
                    try
                    {
                        qtyEditText.setText(""+(Long.parseLong(qrCode[1].trim())-(Long.parseLong(qrCode[0].trim())-1)));
                    }catch (NumberFormatException e)
                    {
                        qtyEditText.setText("");
                    }
                }

                else if(mTextMessage.getText().toString().trim().equals("MIN") || mTextMessage.getText().toString().trim().equals("MMN"))
                {
                    // A plain scanned value counts as one item in these modes, so it is both start
                    // and end with quantity 1.
                    startserialEditText.setText(qrResult);
                    endserialEditText.setText(qrResult);
                    qtyEditText.setText("1");
                }
                else if(mTextMessage.getText().toString().trim().equals("GRN"))
                {

                }
                else {
                    // Used only when the mode text is none of GRN, MIN or MMN. The flags set by
                    // the icon tap choose which field receives the value.
                    if(startserialnoAnInt==1)
                    {
                        startserialEditText.setText(qrResult);
                    }
                    else if(endserialAnInt==1)
                    {
                        endserialEditText.setText(qrResult);
                    }
                    // The quantity is recalculated only once both fields hold text, so a single
                    // scanned field leaves it unchanged.
                    if(!TextUtils.isEmpty(startserialEditText.getText().toString().trim()) && !TextUtils.isEmpty(endserialEditText.getText().toString().trim()))
                    {
                        try
                        {
                            // Same inclusive rule as the range branches: start 20 and end 20 give
                            // 1.
                            qtyEditText.setText(""+(Long.parseLong(endserialEditText.getText().toString().trim())-(Long.parseLong(startserialEditText.getText().toString().trim())-1)));
                        }catch (NumberFormatException e)
                        {
                            qtyEditText.setText("");
                        }

                    }
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the logout item.
        getMenuInflater().inflate(R.menu.side_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only logout has an action; every other item still returns true, marking it handled.
        int id = item.getItemId();

        if (id == R.id.logout) {

            // clear removes every session key, including the credentials and warehouse sets, and
            // commit writes them out before the next screen opens.
            editor=sharedPreferences.edit();
            editor.clear();
            editor.commit();

            // Starting LoginActivity and then calling finish removes this screen, so the back
            // button does not return to the form.
            Intent intent=new Intent(MainActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return true;
    }
}
