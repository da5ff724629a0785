/*
 * Lets a logged-in user add a bike by picking a make, then a model, and typing the bike's number,
 * and then posts these to the server. On creation it fetches the list of makes into the first
 * spinner. Choosing a make fetches that make's models into the second spinner. The booking button
 * sends the stored user id with the chosen make, model and number. Each network step runs as an
 * AsyncTask that shows a progress dialog, parses the reply into the shared json field and acts on
 * the data only when its success value reads "1".
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.JsonHandler.JSONParser;
import com.alvero.bike.Other.Category;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the booking button and its own selection listener for the
 * make spinner.
 */
public class Ad_bike extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener,View.OnTouchListener,TextWatcher {
    private SharedPreferences preferences;
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    /**
     * Shared by all three tasks: each onPreExecute replaces it with a new dialog, and each
     * onPostExecute dismisses whichever dialog is stored at that moment, as onDestroy does.
     */
    private ProgressDialog pDialog;
    private static final String BOOK_URL = "https://www.bikeservice.example/api/bike_ad.php";
    JSONParser jsonParser = new JSONParser();
    String userid;
    /**
     * Holds the last reply parsed by any of the three tasks; each task also hands the same object
     * to its own onPostExecute.
     */
    public JSONObject json;
    Button book;
    String timestr,datestr,selectedDate;
    EditText bike_km;
    TextView servicetypetext;
    private Spinner main_list,sub_list;
    String detail,type;
    private Spinner time_list;
    String bike,bikemodel,bikestr;
    RelativeLayout timelay,backbutton;
    int success;
    String phone,bikekmstr,timeid;
    private String lastbikeno;
    RelativeLayout newbook;
    private static final int CODE_SIZE = 6;
    EditText edit_date,pinEntry,edit_bike_no;
    AlertDialog.Builder alert;
    android.app.AlertDialog dialog;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * Makes in the order the server sent them; spinner position p shows element p-1, because
     * position 0 holds the "Select Bike" placeholder.
     */
    private ArrayList<Category> categoriesList = new ArrayList<>();
    /**
     * Models of the chosen make; it is replaced with an empty list before each fetch, so models of
     * different makes are never mixed.
     */
    private ArrayList<Category> categoriesList2;
    private ArrayList<Category> categoriesList3 = new ArrayList<>();
    private String text;
    private ProgressDialog mdialog;
    private String URL_CATEGORIES2 = "https://bikeservice.example/api/get_bikeseries.php";
    private String URL_CATEGORIES3 = "https://bikeservice.example/api/get_bike_work_type.php";
    private boolean delete = false;
    /**
     * Length of pinEntry after the previous edit, which its text watcher reads to tell typing from
     * erasing; it starts at 0 for the empty field.
     */
    int count = 0;
    ArrayAdapter<String> times = null;
    String max_coin = "",per_cooin = "";
    String coins_url = "https://www.bikeservice.example/api/profile.php";
    /**
     * Text of the chosen make, sent to the model lookup and shown in the model placeholder.
     */
    String bikename;

    SharedPreferences.Editor edUi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_bikes);
        preferences = getSharedPreferences("Shubham_motors_Login", MODE_PRIVATE);
        // The user id falls back to a single space when no login is stored, and that value is what
        // booking would then send.
        userid = preferences.getString("userid", " ");


         pinEntry = (EditText) findViewById(R.id.txt_pin_entry);


            // Groups the bike number with spaces while it is typed or erased
            pinEntry.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    int pos;
                    // The field grew or kept its length since the last edit: at 2, 5 or 8
                    // characters a space is appended and the cursor moves to the end, so typing AB
                    // gives "AB " and the next character follows the space.
                    if (count <= pinEntry.getText().toString()
                            .length()) {
                        if (pinEntry.getText().toString().length() == 2 ) {

                            // setText runs this watcher again before count is updated; the nested
                            // call sees length 3, 6 or 9, matches no case and sets count, so the
                            // recursion stops after one level.
                            pinEntry.setText(pinEntry
                                    .getText()
                                    .toString()
                                    + " ");
                            pos = pinEntry.getText()
                                    .length();
                            pinEntry.setSelection(pos);
                        }else if (pinEntry.getText().toString().length() == 5 ) {

                            pinEntry.setText(pinEntry
                                    .getText()
                                    .toString()
                                    + " ");
                            pos = pinEntry.getText()
                                    .length();
                            pinEntry.setSelection(pos);
                        }else if(pinEntry.getText().toString().length() == 8){
                            pinEntry.setText(pinEntry
                                    .getText()
                                    .toString()
                                    + " ");
                            pos = pinEntry.getText()
                                    .length();
                            pinEntry.setSelection(pos);
                        }
                    } else if (count >= pinEntry.getText().toString()
                            .length()) {
                        if (pinEntry.getText().toString().length() == 2 ) {
                            pinEntry.setText(pinEntry
                                    .getText()
                                    .toString()
                                    .substring(
                                            0,
                                            pinEntry.getText().toString().length() - 1));
                            pos = pinEntry.getText()
                                    .length();
                            pinEntry.setSelection(pos);
                        }else if (pinEntry.getText().toString().length() == 5 ) {
                            pinEntry.setText(pinEntry
                                    .getText()
                                    .toString()
                                    .substring(
                                            0,
                                            pinEntry.getText().toString().length() - 1));
                            pos = pinEntry.getText()
                                    .length();
                            pinEntry.setSelection(pos);
                        }else if (pinEntry.getText().toString().length() == 8 ) {
                            pinEntry.setText(pinEntry
                                    .getText()
                                    .toString()
                                    .substring(
                                            0,
                                            pinEntry.getText().toString().length() - 1));
                            pos = pinEntry.getText()
                                    .length();
                            pinEntry.setSelection(pos);
                        }
                    }
                    // Recorded after every edit, including the nested ones caused by setText, so
                    // the next call compares against the current length.
                    count = pinEntry.getText()
                            .toString().length();

                }
            });

        book = (Button) findViewById(R.id.btn_book_services);
        backbutton = (RelativeLayout) findViewById(R.id.back);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        book.setOnClickListener(this);
        main_list = (Spinner) findViewById(R.id.main_list);
        // Only the make spinner reports selections to this activity; the model spinner is read
        // only at booking time.
        main_list.setOnItemSelectedListener(this);
        sub_list = (Spinner) findViewById(R.id.sub_list);

        servicetypetext = (TextView) findViewById(R.id.servicetypetext);

        cd = new ConnectionDetector(Ad_bike.this);
        // Check if Internet present
        isInternetPresent = cd.isConnectingToInternet();
        // Makes are fetched only when a connection is found at creation; otherwise only a toast is
        // shown and the make spinner gets no items.
        if (isInternetPresent) {
           new loadlist().execute();
        } else {
            Toast.makeText(getApplicationContext(),
                    "No Internet & Wifi connection found in this device!",
                    Toast.LENGTH_LONG).show();
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_book_services:
                // The form values are copied into fields here, so Book_Service sends exactly what
                // was shown at the moment of the click.
                bikestr = pinEntry.getText().toString();
                bike = String.valueOf(main_list.getSelectedItem());
                bikemodel = String.valueOf(sub_list.getSelectedItem());


                cd = new ConnectionDetector(Ad_bike.this);
                // Check if Internet present
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // Position 0 is the placeholder and -1 means nothing is selected, so both
                    // count as missing; the bike number only needs to be non-empty.
                    if (main_list.getSelectedItemPosition() <= 0 || sub_list.getSelectedItemPosition() <= 0
                            || TextUtils.isEmpty(bikestr)) {
                        Toast.makeText(getApplicationContext(),
                                "All filed required !", Toast.LENGTH_LONG).show();
                    }else{
                        new Book_Service().execute();

                    }

                } else {
                    Toast.makeText(getApplicationContext(),
                            "No Internet & Wifi Connection Found On this Device!",
                            Toast.LENGTH_LONG).show();
                }
                break;

        }
    }


    /**
     * Fetches all makes with an empty parameter map and fills the make spinner; it is started only
     * from onCreate.
     */
    private class loadlist extends AsyncTask<String, Void, JSONObject> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Ad_bike.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Creating service handler class instance
            HttpHandlerPost sh = new HttpHandlerPost();

            HashMap<String, String> dataToSend = new HashMap<String, String>();

            String jsonStr = sh.makeWebServiceCall("https://bikeservice.example/api/get_bikelist.php", 2, dataToSend);


            // A reply that cannot be parsed leaves json null, which onPostExecute treats as no
            // result, showing nothing.
            try {
                json = new JSONObject(jsonStr);
            } catch (final JSONException e) {
                e.printStackTrace();
                json = null;
            }

            Log.d("Login attempt", String.valueOf(json));
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {


            Log.i("login page....", "onPostExecute");
            pDialog.dismiss();
            //showing result

            if (json != null) {
                try {
                    // success is compared as text, so a numeric 1 and the string "1" both pass;
                    // any other value shows the server's message instead.
                    if (!json.get("success").toString().equals("1")) {
                        Toast.makeText(getApplicationContext(), json.get("message").toString(),
                                Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray category = json.getJSONArray("bikes");
                        for(int i=0; i<category.length(); i++){
                            JSONObject jsonObject = (JSONObject) category.get(i);

                            // Each entry needs an integer id and a bike_name; a missing key throws
                            // and stops the loop, which keeps the makes read so far in the list
                            // but leaves the spinner unfilled.
                            Category cat = new Category(jsonObject.getInt("id"),jsonObject.getString("bike_name"));
                            // adding bike to list
                            categoriesList.add(cat);

                        }
                        populateSpinner();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }

        @Override
        protected void onProgressUpdate(Void... values) {

            Log.i("", "onProgressUpdate");

        }
        /**
         * Puts "Select Bike" before the make names, so the spinner holds one more item than
         * categoriesList, and binds these labels to the make spinner.
         */
        private void populateSpinner() {
            List<String> lables = new ArrayList<String>();
            lables.add("Select Bike");

            for (int i = 0; i < categoriesList.size(); i++) {
                lables.add(categoriesList.get(i).getName());
            }

            // Creating adapter for spinner
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(Ad_bike.this, android.R.layout.simple_spinner_item, lables);
            // Drop down layout style - list view with radio button
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            main_list.setAdapter(spinnerAdapter);
        }


    }
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {

        // The keyboard is hidden on every touch event, while the date picker opens only on the
        // initial press; returning false leaves the event to the view's own handling.
        hideSoftKeyboard(this);
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, date, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH));
            // The minimum is set just before the current moment, so past days cannot be chosen.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();

        }
        return false;
    }
    /**
     * Starts at the current date and keeps the last picked date, so the picker reopens on it.
     */
    Calendar myCalendar = Calendar.getInstance();

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };
    /**
     * Writes myCalendar into edit_date as day-month-year with a zero-padded two-digit day and
     * month; Locale.US keeps the digits fixed whatever the device language.
     */
    private void updateLabel() {

        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        edit_date.setText(sdf.format(myCalendar.getTime()));

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0, the placeholder make, resets the model spinner to a single "Select Model"
        // item without any request; any other position starts a model fetch for the chosen make.
        if (position == 0) {
            List<String> lables = new ArrayList<String>();
            lables.add("Select Model");
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(Ad_bike.this, android.R.layout.simple_spinner_item, lables);
            // Drop down layout style - list view with radio button
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            sub_list.setAdapter(spinnerAdapter);

        } else {
            bikename = main_list.getSelectedItem().toString();
            // A fresh list is made for each selection, so picking another make discards the
            // earlier models instead of appending to them.
            categoriesList2 = new ArrayList<>();
            new bikesublist().execute();
        }
    }
    /**
     * Labels the model spinner with a make-specific placeholder first, followed by the model
     * names; a make named N gives "Select N Model". matches compares the whole string as a regular
     * expression.
     */
    private void populateSpinner2() {
        List<String> lables = new ArrayList<String>();
        if(bikename.matches("Select Bike")) {
            lables.add("Select Model");
        }else{
            lables.add("Select "+bikename+" Model");
        }

        for (int i = 0; i < categoriesList2.size(); i++) {
            lables.add(categoriesList2.get(i).getName());
        }

        // Creating adapter for spinner
        ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lables);
        // Drop down layout style - list view with radio button
        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        sub_list.setAdapter(spinnerAdapter2);
    }
    /**
     * Posts the chosen make as name and reads its models into categoriesList2 on the background
     * thread; the spinner is filled on the UI thread only when success reads "1".
     */
    private class bikesublist extends AsyncTask<String, Void, JSONObject> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Ad_bike.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Creating service handler class instance
            HttpHandlerPost sh = new HttpHandlerPost();

            HashMap<String, String> dataToSend = new HashMap<String, String>();
            dataToSend.put("name",bikename );

            String jsonStr = sh.makeWebServiceCall(URL_CATEGORIES2, 2, dataToSend);


            try {
                json = new JSONObject(jsonStr);

                if (json != null) {

                    // looping through all bike series
                    JSONArray category = json.getJSONArray("bikes");

                    for (int i = 0; i < category.length(); i++) {
                        JSONObject c = (JSONObject) category.get(i);

                        // Storing each json item in variable
                        Category category2 = new Category(c.getInt("id"),c.getString("bike_series"));

                        categoriesList2.add(category2);

                    }
                }

            } catch (final JSONException e) {
                e.printStackTrace();
            }

            Log.d("Login attempt", String.valueOf(json));
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {


            Log.i("login page....", "onPostExecute");
            pDialog.dismiss();
            //showing result

            if (json != null) {
                try {
                    if (!json.get("success").toString().equals("1")) {
                        Toast.makeText(getApplicationContext(), json.get("message").toString(),
                                Toast.LENGTH_LONG).show();
                    } else {
                        if(json.get("success").toString().equals("1")) {

                            populateSpinner2();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }

        @Override
        protected void onProgressUpdate(Void... values) {

            Log.i("", "onProgressUpdate");

        }


    }

    /**
     * Hides the keyboard for whichever view has focus; when no view has focus, getCurrentFocus
     * gives null and the resulting NullPointerException is caught and only logged.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posts the user id, make, model and number captured in onClick, and resets the form on
     * success.
     */
    private class Book_Service extends AsyncTask<String, Void, JSONObject> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Ad_bike.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Creating service handler class instance
            HttpHandlerPost sh = new HttpHandlerPost();

            // Building Parameters
            HashMap<String, String> dataToSend = new HashMap<String, String>();
            dataToSend.put("userid", userid);
            dataToSend.put("bike", bike);
            dataToSend.put("bikemodel", bikemodel);
            dataToSend.put("bikeno", bikestr);


            String jsonStr = sh.makeWebServiceCall(BOOK_URL, 2, dataToSend);


            try {
                // As in loadlist, a reply that cannot be parsed yields null, so no message is
                // shown.
                json = new JSONObject(jsonStr);
            } catch (final JSONException e) {
                e.printStackTrace();
                json = null;
            }

            return  json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            pDialog.dismiss();
            //showing result

            if (json != null) {
                try {
                    // Both outcomes show the server's message; only success also clears the form.
                    if (!json.get("success").toString().equals("1")) {
                        Toast.makeText(getApplicationContext(), json.get("message").toString(),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), json.get("message").toString(),
                                Toast.LENGTH_LONG).show();
                        // Returning the make spinner to position 0 runs onItemSelected with the
                        // placeholder, which resets the model list.
                        main_list.setSelection(0);
                        sub_list.setSelection(0);
                        // Clearing the number runs the watcher with count above the new length,
                        // which matches no case and sets count to 0, so grouping starts over.
                        pinEntry.setText("");


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {

            Log.i("", "onProgressUpdate");

        }




    }

    /**
     * The progress dialog closes with the screen, so a reply that comes later finds it dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
