/*
 * Signs the user in and keeps the session that later screens read. On start it looks for a stored
 * user name in the private preferences file and, if one is there, goes straight to MainActivity.
 * Otherwise it shows the form and checks both fields and the connection. It then sends a Volley
 * POST with the credentials and the other form values fixed to null or -1 in the query string. A
 * JSON reply becomes warehouse sets and profile values, which are committed before MainActivity
 * opens; a reply that is not JSON is shown to the user as it stands.
 */
package com.velvilix.lockseal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velvilix.lockseal.Utility.AllUrls;
import com.velvilix.lockseal.Utility.Controller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LoginActivity extends AppCompatActivity {

    /**
     * These views and the request queue are set in onCreate only when no session is stored; after
     * the early return they stay null.
     */
    EditText usernameEditText, passwordEditText;
    Button loginButton;
    SharedPreferences sharedPreferences;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences(Controller.SESSION_CONSTANT, MODE_PRIVATE);
        // A non-empty stored user name counts as signed in, and the stored password is not checked
        // again. finish() takes sign-in off the back stack, and the return skips the layout, so no
        // view or request queue is created.
        if (!TextUtils.isEmpty(sharedPreferences.getString(Controller.USER_NAME, ""))) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        requestQueue = Volley.newRequestQueue(LoginActivity.this);

        usernameEditText = findViewById(R.id.edtxt_username);
        passwordEditText = findViewById(R.id.edtxt_password);
        loginButton = findViewById(R.id.btn_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before the empty check and again when sent, so " ravi "
                // is sent as "ravi" and a password of only spaces is refused.
                if (TextUtils.isEmpty(usernameEditText.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "Enter username", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "Enter password", Toast.LENGTH_SHORT).show();
                } else if (Controller.isConnectedToInternet(getApplicationContext())) {
                    login(usernameEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
                } else {
                    Toast.makeText(getApplicationContext(), Controller.InternetText, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Volley delivers both listeners on the main thread, so they can touch views and the dialog.
     * The dialog cannot be cancelled, so it covers the form until a listener dismisses it.
     */
    private void login(final String username, final String password) {

        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.show();
        progressDialog.setMessage("Loading....");
        progressDialog.setCancelable(false);

        // Only user name and password are encoded. With "ravi&123", the & becomes %26, so the
        // server reads it as part of the password and not as a new parameter.
        String loginurl = AllUrls.SERVER + AllUrls.LOGIN + "?actionTask=Login&username=" + convertStringToUTF8(username) + "&password=" + convertStringToUTF8(password) + "&FromWarehouse=null&ToWarehouse=null&StartSerialNo=-1&EndSerialNo=-1&Quantity=-1&productCode=null&Branch=null&EmployeeName=null";
        Log.e("loginurl", AllUrls.SERVER + AllUrls.LOGIN);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, loginurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    // A reply that is not a JSON object, such as a plain error line, throws here
                    // and goes to the catch.
                    JSONObject loginJsonObject = new JSONObject(response);
                    JSONArray warehouseArray = loginJsonObject.getJSONArray("Warehouses");

                    // Both lists begin with an empty choice: MainActivity's checks and resets rest on it.
                    Set<String> fromWarehouses = new HashSet<>();
                    Set<String> clusters = new HashSet<>();
                    fromWarehouses.add("");
                    clusters.add("");
                    // Each array element maps cluster names to arrays of warehouse names. Clusters
                    // go into both sets and warehouses only into fromWarehouses. For example,
                    // {"North Cluster":["North WH 1"]} gives clusters {"", "North Cluster"} and
                    // fromWarehouses {"", "North Cluster", "North WH 1"}. Duplicate names collapse
                    // to one entry.
                    for (int i = 0; i < warehouseArray.length(); i++) {
                        JSONObject clusterJsonObject = warehouseArray.getJSONObject(i);
                        Iterator<String> iter = clusterJsonObject.keys();
                        while (iter.hasNext()) {
                            String cluster = iter.next();
                            clusters.add(cluster);
                            fromWarehouses.add(cluster);
                            JSONArray jsonArray = clusterJsonObject.getJSONArray(cluster);
                            for (int k = 0; k < jsonArray.length(); k++) {
                                fromWarehouses.add(jsonArray.getString(k));
                            }
                        }
                    }

                    // commit() writes before returning, so MainActivity reads these values once
                    // started. optString stores an empty string for a missing key. The sets are
                    // HashSets, so their order is not kept.
                    sharedPreferences.edit()
                            .putString(Controller.USER_NAME, username)
                            .putString(Controller.PASSWORD, password)
                            .putString(Controller.Branch, loginJsonObject.optString("Branch"))
                            .putString(Controller.PRODUCT_CODE, loginJsonObject.optString("productCode"))
                            .putString(Controller.productName, loginJsonObject.optString("productName"))
                            .putString(Controller.EmployeeName, loginJsonObject.optString("EmployeeName"))
                            .putStringSet(Controller.FromWarehouse, fromWarehouses)
                            .putStringSet(Controller.clusterWarehouses, clusters)
                            .commit();

                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } catch (JSONException e) {
                    // The session is left untouched. The server's text is shown trimmed, and an
                    // empty body gives the general error instead.
                    Toast.makeText(getApplicationContext(), response.isEmpty() ? Controller.CATCH_ERROR : response.trim(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This covers network failures, timeouts and HTTP error statuses. The dialog is
                // dismissed here so the user can try again.
                Log.e("error", error.toString());
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), Controller.CATCH_ERROR, Toast.LENGTH_SHORT).show();
            }
        });
        // Each try waits up to 30000 ms in place of Volley's default. Volley's default retry count
        // means a timed-out POST can be sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Percent-encodes the value as UTF-8 for use in a query string; for example, "a b&c" becomes
     * "a+b%26c".
     */
    public static String convertStringToUTF8(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
