/*
 * Lets a user book an on-site bike service by picking a bike, a model, a service type, a date and
 * an hourly slot, and then posting the form to a booking endpoint. onCreate reads the user id,
 * phone and last bike number from the login preferences. When a connection is found, it starts
 * ProfileTask to work out the coin discount and loadlist to fill the bike spinner and the list of
 * the user's registered bikes. Choosing a bike starts bikesublist, which fills the model spinner,
 * while the date picker and the time slot adapter decide which slots can be chosen. The book
 * button copies the view values into string fields and validates them before Book_Service posts
 * them. A successful reply saves the bike name, model and number back to preferences, so the next
 * visit can preselect them, and then opens the history screen.
 */
package com.alvero.bike.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.bike.Adapter.Bikes;
import com.alvero.bike.Adapter.BikesAdbater;
import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.JsonHandler.JSONParser;
import com.alvero.bike.Other.Category;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Book_Bike_Service extends Activity implements
        OnClickListener, OnItemSelectedListener,OnTouchListener,TextWatcher {
    /**
     * Keys read from every task's reply; "success" is compared as text, so either a number 1 or
     * the string "1" counts as success.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    private static final int CODE_SIZE = 6;
    Button book;
    EditText bike_km, edit_date,pinEntry,edit_bike_no;
    TextView servicetypetext,coin_value;
    JSONParser jsonParser = new JSONParser();
    /**
     * Endpoint that Book_Service posts the booking form to.
     */
    private static final String BOOK_URL = "https://www.bikeservice.example/api/book_bike.php";
    // Progress Dialog
    private ProgressDialog pDialog;
    /**
     * Progress dialog owned by ProfileTask alone; pDialog is reassigned in onPreExecute by
     * Book_Service, bikesublist and loadlist.
     */
    private ProgressDialog mdialog;
    /**
     * Login preferences: read for bikeno, phone, userid, bikename and bikemodel, and rewritten
     * with the booked bike after a successful booking.
     */
    private SharedPreferences preferences;
    SharedPreferences.Editor edUi;
    /**
     * Snapshot of the form, taken in onClick before Book_Service starts; doInBackground reads
     * these fields instead of the views because it runs off the UI thread.
     */
    String bikestr,detail,bike,bikemodel,datestr,timestr,type;
    /**
     * phone and userid fall back to a single space when the preferences lack them, and they are
     * posted in that form.
     */
    String bikekmstr,phone,userid;
    String timeid;
    SwipeRefreshLayout swipeRefreshLayout;
    private RadioButton radioButton;
    private RadioGroup radioGroup;
    /**
     * The user's registered bikes from the "userbikes" array of the list reply; backs the
     * change-bike dialog, set_values and the model preselection in populateSpinner2.
     */
    ArrayList<Bikes> bikes_list;

    private Spinner main_list, sub_list,time_list;
    ArrayAdapter<String> spinnerAdapter,spinnerAdapter2;
    LinearLayout change_bike,ll_new;
    /**
     * Set from ConnectionDetector in onCreate and again on each book click; the refresh and coin
     * listeners use whatever value it last held.
     */
    Boolean isInternetPresent = false;
    // Connection detector class
    ConnectionDetector cd;
    /**
     * Bike names for the main spinner, cleared and refilled by loadlist, so a swipe refresh
     * replaces the entries instead of appending them.
     */
    private ArrayList<Category> categoriesList= new ArrayList<>();
    /**
     * Model list, recreated on every non-placeholder bike selection before bikesublist adds the
     * reply's series into it.
     */
    private ArrayList<Category> categoriesList2;
    private ArrayList<Category> categoriesList3= new ArrayList<>();
    /**
     * Model lookup endpoint posted to by bikesublist with the selected bike name.
     */
    private String URL_CATEGORIES2 = "https://bikeservice.example/api/get_bikeseries.php";
    private String URL_CATEGORIES3="https://bikeservice.example/api/get_bike_work_type.php";
    AlertDialog.Builder alert;
    private boolean delete = false;
    /**
     * Bike number saved by the last successful booking; it may be null, and it is restored into
     * pinEntry only when a saved bike name also exists.
     */
    private String lastbikeno;
    /**
     * Length of pinEntry's text after the previous watcher pass, used to tell typing (length grew)
     * from deleting (length shrank).
     */
    int count=0;
    /**
     * Time slot adapter: position 0 is the "Select Time" placeholder and positions 1 to 9 are the
     * hourly slots starting at 09 through 17, so the slot starting at hour H sits at position H-8.
     */
    ArrayAdapter<String> times =null;
    /**
     * Raw strings from the last entry of the "getcoin" array in the profile reply; ProfileTask
     * parses them after its loop.
     */
    String max_coin="",per_cooin="";

    String coins_url="https://www.bikeservice.example/api/profile.php";
    final String[] time = null;
    /**
     * Working values for ProfileTask's reply, overwritten on each run.
     */
    JSONArray  respArray = new JSONArray();
    JSONObject respObj = new JSONObject();
    String total_coin="";
    CheckBox use_coin;
    /**
     * coin is the full balance; ProfileTask splits it into used_coin, capped at the maximum, and
     * remain_coin. Both are posted with the booking.
     */
    int remain_coin=0,coin=0,used_coin=0;
    /**
     * Refreshed from edit_date on every isEnabled call, so the disabled slots follow the date
     * currently shown.
     */
    String selectedDate;
    /**
     * Set by set_values so that the next populateSpinner2 selects the chosen bike's model; pos is
     * the index into bikes_list, and populateSpinner2 clears is_change after using it.
     */
    boolean is_change=false;
    int pos=0;

    int success;
    /**
     * Shared reply holder: each task's doInBackground assigns it before returning it.
     */
    public JSONObject json;

    RelativeLayout backbutton, timelay,newbook;
    private String text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: views and listeners first, then the network tasks, then the time
        // adapter, and only after the initial date and slot are set does the second date watcher
        // get attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_bike_services);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        preferences = this.getSharedPreferences(
                "Shubham_motors_Login", MODE_PRIVATE);
        // Read once here; later bookings write a new value to preferences but not to this field.
        lastbikeno = preferences.getString("bikeno", null);
        phone = preferences.getString("phone", " ");
        userid = preferences.getString("userid", " ");

        bikes_list=new ArrayList<>();

        pinEntry = (EditText) findViewById(R.id.txt_pin_entry);
        coin_value=(TextView) findViewById(R.id.coin_value);
        change_bike=(LinearLayout)findViewById(R.id.change_bike);

        // The change-bike row opens a dialog listing bikes_list; loadlist shows the row only when
        // the user has more than one bike.
        change_bike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bikes_list();
            }
        });
        use_coin=(CheckBox)findViewById(R.id.use_coin);

        ll_new=(LinearLayout) findViewById(R.id.ll_new);
        ll_new.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the parent activity as the context, the same context bikes_list uses for
                // its dialog.
                startActivity(new Intent(getParent(), Ad_bike.class));
            }
        });


        // Checked and disabled before its listener is attached, so this call fires no listener and
        // the user cannot toggle it; coins are applied whenever ProfileTask succeeds.
        use_coin.setChecked(true);
        use_coin.setEnabled(false);

        // Inserts a space after each group while typing and removes it again while deleting
        pinEntry.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable edt)
            {
                // Groups the number in twos: when the length reaches 2, 5 or 8 while growing, a
                // space is appended. For example, typing "AB" becomes "AB ". When the length
                // reaches one of those values while shrinking, the last character is trimmed, so
                // deleting from "AB " (length 3) to "AB" (length 2) meets count 3 >= 2 and leaves
                // "A".
                if(count<=pinEntry.getText().toString().length() &&
                        (pinEntry.getText().toString().length()==2 || pinEntry.getText().toString().length()==5 || pinEntry.getText().toString().length()==8))
                {
                    // setText re-enters this watcher with the new length (3, 6 or 9), which
                    // matches neither branch and only updates count; the caret is then moved to
                    // the end.
                    pinEntry.setText(pinEntry.getText().toString()+" ");
                    int pos = pinEntry.getText().length();
                    pinEntry.setSelection(pos);
                }
                else if(count>=pinEntry.getText().toString().length() &&
                        (pinEntry.getText().toString().length()==2 || pinEntry.getText().toString().length()==5 || pinEntry.getText().toString().length()==8))
                {
                    pinEntry.setText(pinEntry.getText().toString().substring(0,pinEntry.getText().toString().length()-1));
                    int pos = pinEntry.getText().length();
                    pinEntry.setSelection(pos);
                }
                // Recorded after any adjustment so the next pass compares against the final text,
                // not the user's raw edit.
                count=pinEntry.getText().toString().length();
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }
            public void  onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        edit_date=(EditText)findViewById(R.id.edit_date);
        // TYPE_NULL keeps the soft keyboard away; the date is chosen only through the picker
        // opened in onTouch.
        edit_date.setInputType(EditorInfo.TYPE_NULL);

        radioGroup = (RadioGroup) findViewById(R.id.servicestype);
        // If no radio button is checked, getCheckedRadioButtonId returns -1 and this lookup yields
        // null.
        radioButton  = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
        book = (Button) findViewById(R.id.btn_book_services);
        backbutton = (RelativeLayout) findViewById(R.id.back);
        bike_km=(EditText)findViewById(R.id.bikekmedit);

        timelay=(RelativeLayout)findViewById(R.id.timelay) ;
        backbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back on this screen returns the dashboard to its first tab instead of closing
                // the activity.
                Dasboard.getCurrentTabHost().setCurrentTab(0);
            }
        });

        // The activity itself listens to the date field for clicks, touches and text changes; its
        // own TextWatcher methods are empty, and the date reactions live in the watcher added at
        // the end of onCreate.
        book.setOnClickListener(this);
        edit_date.setOnTouchListener(this);
        edit_date.addTextChangedListener(this);
        edit_date.setOnClickListener(this);

        main_list = (Spinner)findViewById(R.id.main_list);
        main_list.setOnItemSelectedListener(this);

        sub_list = (Spinner)findViewById(R.id.sub_list);

        servicetypetext=(TextView)findViewById(R.id.servicetypetext);

        // Defaults to today in dd-MM-yyyy, the same format the slot adapter and the date watcher
        // compare against.
        edit_date.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()));

        // The default service detail is the second servicetype entry, "Full Service".
        servicetypetext.setText(servicetype[1]);

        servicetypetext.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Opens the service-type popup, whose rows write their name back into this text
                // view.
                listview();
            }
        });

        time_list= (Spinner)findViewById(R.id.time);

        time_list.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the spinner still receive the touch and open its list after
                // the keyboard is hidden.
                hideSoftKeyboard(Book_Bike_Service.this);
                return false;
            }
        });

        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {

            // The coin lookup and the bike list load run side by side, each with its own progress
            // dialog.
            new ProfileTask().execute();

        }

        if(isInternetPresent) {
            new loadlist().execute();

        }else{
            Toast.makeText(getApplicationContext(),"No Internet & Wifi connection found in this device!",Toast.LENGTH_LONG).show();
        }

        use_coin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                // A check with a connection re-fetches the coin split; otherwise the whole balance
                // stays unused, so a booking would post remain_coin equal to coin and used_coin as
                // 0.
                if(b && isInternetPresent)
                {
                    new ProfileTask().execute();
                }
                else {
                    remain_coin=coin;
                    used_coin=0;
                    coin_value.setText("");
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner stops at once because loadlist shows its own progress
                // dialog.
                swipeRefreshLayout.setRefreshing(false);
                if(isInternetPresent) {
                    new loadlist().execute();
                }else{
                    Toast.makeText(getApplicationContext(),"No Internet & Wifi connection found in this device!",Toast.LENGTH_LONG).show();
                }

            }
        });

        // Slot labels are matched by text in getPosition, so changing any label here also changes
        // the lookups in time_for_booking and onCreate.
        times = new ArrayAdapter<String>(Book_Bike_Service.this,
                android.R.layout.simple_spinner_item, new String[] { "Select Time", "09-10 AM", "10-11 AM", "11-12 AM", "12-01 PM", "01-02 PM","02-03 PM","03-04 PM","04-05 PM","05-06 PM" })
        {
            // hour and today are computed once, when the adapter is created, so the disabled slots
            // follow the hour at which the screen was opened, not the current time.
            @SuppressLint("SimpleDateFormat")
            DateFormat df = new SimpleDateFormat("HH");
            String hour = df.format(Calendar.getInstance().getTime());
            Calendar c = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat df1 = new SimpleDateFormat("dd-MM-yyyy");
            String today = df1.format(c.getTime());

            // Disables the time slots that are already over when today is selected
            @Override
            public boolean isEnabled(int position) {

                // Read on each call because the user may change the date after the adapter was
                // built.
                selectedDate=edit_date.getText().toString();

                // Only for today's date: at hour H between 09 and 17, positions 0 to H-8 are
                // disabled. This covers the placeholder and every slot starting at or before H, so
                // at 13 positions 0 to 5 are off and "02-03 PM" is the first one offered.
                if(selectedDate.equals(today))
                {
                    // Hours before 09 fall to the default case and leave every position enabled,
                    // the placeholder included.
                    switch (hour) {
                        case "09":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            break;
                        case "10":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            if (position == 2) {
                                return false;
                            }
                            break;
                        case "11":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            if (position == 2) {
                                return false;
                            }

                            if (position == 3) {
                                return false;
                            }
                            break;
                        case "12":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            if (position == 2) {
                                return false;
                            }

                            if (position == 3) {
                                return false;
                            }

                            if (position == 4) {
                                return false;
                            }
                            break;
                        // At 13 the slot starting at 13, "01-02 PM" at position 5, is already off,
                        // matching time_for_booking's choice of position 6.
                        case "13":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            if (position == 2) {
                                return false;
                            }

                            if (position == 3) {
                                return false;
                            }

                            if (position == 4) {
                                return false;
                            }


                            if (position == 5) {
                                return false;
                            }
                            break;
                        case "14":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            if (position == 2) {
                                return false;
                            }

                            if (position == 3) {
                                return false;
                            }

                            if (position == 4) {
                                return false;
                            }

                            if (position == 5) {
                                return false;
                            }
                            if (position == 6) {
                                return false;
                            }
                            break;
                        case "15":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            if (position == 2) {
                                return false;
                            }

                            if (position == 3) {
                                return false;
                            }

                            if (position == 4) {
                                return false;
                            }
                            if (position == 5) {
                                return false;
                            }
                            if (position == 6) {
                                return false;
                            }
                            if (position == 7) {
                                return false;
                            }
                            break;
                        case "16":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            if (position == 2) {
                                return false;
                            }

                            if (position == 3) {
                                return false;
                            }

                            if (position == 4) {
                                return false;
                            }

                            if (position == 5) {
                                return false;
                            }
                            if (position == 6) {
                                return false;
                            }
                            if (position == 7) {
                                return false;
                            }
                            if (position == 8) {
                                return false;
                            }
                            break;
                        // From 17 onward every position is disabled for today, because the last
                        // slot starts at 17.
                        case "17":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            if (position == 2) {
                                return false;
                            }

                            if (position == 3) {
                                return false;
                            }

                            if (position == 4) {
                                return false;
                            }

                            if (position == 5) {
                                return false;
                            }
                            if (position == 6) {
                                return false;
                            }
                            if (position == 7) {
                                return false;
                            }
                            if (position == 8) {
                                return false;
                            }
                            if (position == 9) {
                                return false;
                            }
                            break;
                        // 18 and 19 share the all-disabled result of 17.
                        case "18":
                        case "19":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            if (position == 2) {
                                return false;
                            }

                            if (position == 3) {
                                return false;
                            }

                            if (position == 4) {
                                return false;
                            }

                            if (position == 5) {
                                return false;
                            }
                            if (position == 6) {
                                return false;
                            }
                            if (position == 7) {
                                return false;
                            }
                            if (position == 8) {
                                return false;
                            }
                            if (position == 9) {
                                return false;
                            }
                            break;
                        case "20":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            if (position == 2) {
                                return false;
                            }

                            if (position == 3) {
                                return false;
                            }

                            if (position == 4) {
                                return false;
                            }

                            if (position == 5) {
                                return false;
                            }
                            if (position == 6) {
                                return false;
                            }
                            if (position == 7) {
                                return false;
                            }

                            time_list.setSelection(0);

                            if (position == 8) {
                                return false;
                            }
                            if (position == 9) {
                                return false;
                            }
                            break;
                        // Late hours, like 18 to 20, leave no slot enabled for today.
                        case "21":
                        case "22":
                        case "23":
                        case "24":
                            if (position == 0) {
                                return false;
                            }
                            if (position == 1) {
                                return false;
                            }
                            if (position == 2) {
                                return false;
                            }

                            if (position == 3) {
                                return false;
                            }

                            if (position == 4) {
                                return false;
                            }

                            if (position == 5) {
                                return false;
                            }
                            if (position == 6) {
                                return false;
                            }
                            if (position == 7) {
                                return false;
                            }
                            if (position == 8) {
                                return false;
                            }
                            if (position == 9) {
                                return false;
                            }
                            break;
                        default:
                            break;
                    }

                }
                else if(selectedDate.isEmpty())
                {
                    if (position == 0) {
                        return false;
                    }
                    if (position == 1) {
                        return false;
                    }
                    if (position == 2) {
                        return false;
                    }

                    if (position == 3) {
                        return false;
                    }

                    if (position == 4) {
                        return false;
                    }

                    if (position == 5) {
                        return false;
                    }
                    if (position == 6) {
                        return false;
                    }
                    if (position == 7) {
                        return false;
                    }
                    if (position == 8) {
                        return false;
                    }
                    if (position == 9) {
                        return false;
                    }
                }
                // Any other date enables all ten positions; the placeholder is rejected later by
                // the check in onClick.
                return true;
            }
        };

        times.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        time_list.setAdapter(times);

        // Device clock hour in 24-hour form, "00" to "23"; this local is also captured by the date
        // watcher below.
        SimpleDateFormat df = new SimpleDateFormat("HH");
        String hour = df.format(Calendar.getInstance().getTime());

        // From 17:00 onward no slot is left today, so the date moves to tomorrow and the first
        // real slot is selected. Setting the text here fires only the listeners attached so far,
        // whose text callbacks are empty.
        if(Integer.parseInt(hour)>16){

            Calendar calendar=Calendar.getInstance();
            Date now = calendar.getTime();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Date tomorrow = calendar.getTime();

            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String tomorrowAsString = dateFormat.format(tomorrow);
            edit_date.setText(tomorrowAsString);

            // "09-10 AM" is position 1.
            int spinnerPosition = times.getPosition("09-10 AM");

            time_list.setSelection(spinnerPosition);

        }
        else {

            // Before 17:00 the next free slot for today is preselected.
            time_for_booking(hour);

        }

        // Attached after the initial date and slot are set, so the setText calls above do not
        // reach it.
        edit_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }


            @Override
            public void afterTextChanged(Editable v) {

                String str = v.toString();

                // A date other than today selects "09-10 AM". Today goes through time_for_booking
                // with the hour captured in onCreate, so picking today after 17:00 gets no listed
                // case there and lands on the placeholder.
                if(!str.equalsIgnoreCase(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date())))
                {

                    int spinnerPosition = times.getPosition("09-10 AM");
                    time_list.setSelection(spinnerPosition);
                }
                else
                {
                    time_for_booking(hour);
                }
            }

        });
    }

    /**
     * Shows the registered bikes in a cancelable dialog built on the parent activity; tapping a
     * row copies that bike into the form and closes the dialog.
     */
    private void bikes_list()
    {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View mView = layoutInflaterAndroid.inflate(R.layout.bike_list, null);
        android.app.AlertDialog.Builder alertDialogBuilderUserInput = new android.app.AlertDialog.Builder(getParent());
        alertDialogBuilderUserInput.setView(mView);
        alertDialogBuilderUserInput.setCancelable(true);

        ListView list=(ListView)mView.findViewById(R.id.bike_list);

        BikesAdbater bikesAdbater=new BikesAdbater(bikes_list,getParent());

        list.setAdapter(bikesAdbater);

        final android.app.AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                set_values(position);

                alertDialog.dismiss();

            }
        });

    }


    /**
     * Selects the bike's name in the main spinner, which starts a model fetch through
     * onItemSelected. If the name is absent, getPosition returns -1.
     */
    private void set_values(int pos)
    {
        String name=bikes_list.get(pos).getBike();

        int spinnerPosition = spinnerAdapter.getPosition(name);
        main_list.setSelection(spinnerPosition);
        // The model list arrives later through bikesublist, so these flags are set now and read
        // when populateSpinner2 runs, which then selects this bike's model instead of the saved
        // one.
        is_change=true;
        this.pos=pos;


        // The number passes through pinEntry's grouping watcher, which may append a space
        // depending on its length.
        pinEntry.setText(bikes_list.get(pos).getBike_no());

    }

    @Override
    protected void onResume()
    {
        super.onResume();

    }

    /**
     * Background Async Task to book the service
     * */

    private class Book_Service extends AsyncTask<String, Void, JSONObject> {

        /**
         * The dialog cannot be cancelled, so the form stays blocked until onPostExecute dismisses
         * it.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Book_Bike_Service.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Posts the snapshot fields taken in onClick, together with the coin split left by
         * ProfileTask or by the checkbox listener.
         */
        protected JSONObject doInBackground(String... args) {
            HttpHandlerPost sh = new HttpHandlerPost();

            // Making a request to url and getting response
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userid", String.valueOf(userid));
            nameValuePairs.put("phone",phone);
            nameValuePairs.put("bike", bike);
            nameValuePairs.put("km", bikekmstr);
            nameValuePairs.put("bikemodel", bikemodel);
            nameValuePairs.put("bikeno", bikestr);
            nameValuePairs.put("dat", datestr);
            nameValuePairs.put("tim",timestr);
            nameValuePairs.put("detail",detail);
            nameValuePairs.put("servicetype",type);
            nameValuePairs.put("coin",String.valueOf(remain_coin));
            nameValuePairs.put("used",String.valueOf(used_coin));

            // Every task in this activity passes the same code 2 to makeWebServiceCall.
            String  jsonStr = sh.makeWebServiceCall(BOOK_URL,2, nameValuePairs);

            try {
                // A reply that is not valid JSON becomes null, which onPostExecute reports as
                // "Server Slow!".
                json = new JSONObject(jsonStr);
            } catch (JSONException j) {
                j.printStackTrace();
                json = null;
            }

            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            // dismiss the dialog
            pDialog.dismiss();
            if (json != null) {
                try {
                    // A missing key makes get throw JSONException, which is only printed, so no
                    // toast appears in that case.
                    String result = json.get(TAG_SUCCESS).toString();
                    if (result.equals("1"))
                    {
                        // Stores the bike echoed by the server so populateSpinner and
                        // populateSpinner2 preselect it next time; apply writes asynchronously.
                        preferences = Book_Bike_Service.this.getSharedPreferences(
                                "Shubham_motors_Login", MODE_PRIVATE);
                        edUi = preferences.edit();
                        edUi.putString("bikename", json.get("bike_name").toString());
                        edUi.putString("bikemodel", json.get("bike_series").toString());
                        edUi.putString("bikeno", json.get("bikeno").toString());
                        edUi.apply();


                        // Opens the history screen, then toasts the server message over it.
                        startActivity(new Intent(getApplicationContext(), History.class));
                        String message = json.get(TAG_MESSAGE).toString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        String message = json.get(TAG_MESSAGE).toString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Server Slow!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            Log.i("", "onProgressUpdate");
        }
    }

    @Override
    public void onClick(View view)
        {
            // Only the book button does work here; a click on the date field is ignored because
            // onTouch already opens the picker.
            switch (view.getId())
            {
                case R.id.btn_book_services:
                    // Copies every field into the shared strings before validation so Book_Service
                    // reads a consistent snapshot.
                    bikestr = pinEntry.getText().toString();
                    bikekmstr=bike_km.getText().toString();
                    detail=servicetypetext.getText().toString();
                    bike=String.valueOf(main_list.getSelectedItem());

                    bikemodel=String.valueOf(sub_list.getSelectedItem());

                    datestr=edit_date.getText().toString();
                    timestr=time_list.getSelectedItem().toString();

                    // The service type posted is fixed to on-site service, whatever the radio
                    // group holds.
                    type="On Site Service";

            String bikeidstr=String.valueOf(main_list.getSelectedItemPosition());
            String serieidstr= String.valueOf(sub_list.getSelectedItemPosition());

            // matches is a whole-string regex, so "0|-1" catches only exactly "0" (placeholder) or
            // "-1" (nothing selected), not "10". For example, leaving the main spinner on "Select
            // Bike" gives "0" and shows "Required All".
            if (bike.matches("") || bikemodel.matches("") ||bikestr.matches("")  ||datestr.matches("")  || bikeidstr.matches("0|-1")
                    || serieidstr.matches("0|-1") || detail.matches("0")) {

                Toast.makeText(getApplicationContext(), "Required All ", Toast.LENGTH_LONG).show();
            }
            else
                {
                    // Connectivity is checked again at booking time, refreshing isInternetPresent
                    // for the other listeners too.
                    cd = new ConnectionDetector(this);
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent)
                    {

                        // The distance and the time slot are checked separately, with their own
                        // message; slot position 0 is the placeholder.
                        if (TextUtils.isEmpty(bikekmstr)||time_list.getSelectedItemPosition()==0)
                        {
                            Toast.makeText(getApplicationContext(), "All filed required !", Toast.LENGTH_LONG).show();

                        }

                        else
                        {
                            new Book_Service().execute();
                        }
                    } else
                    {
                        Toast.makeText(getApplicationContext(), "No Internet & Wifi Connection Found On this Device!", Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case R.id.edit_date:
                    break;
            }
        }


            @Override
            public boolean onTouch(View v, MotionEvent event) {

            // Runs on every touch event, not just the first.
            hideSoftKeyboard(this);

            // The picker opens only on ACTION_DOWN, so one tap creates one dialog rather than one
            // per touch event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                DatePickerDialog datePickerDialog;
                datePickerDialog = new DatePickerDialog(this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // The minimum is one second before now, so today can still be picked but earlier
                // days cannot.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }

            // Returning false lets the field keep handling the touch after the picker is shown.
            return  false;
    }

    /**
     * Created when the activity is constructed; holds the last picked date, so the picker reopens
     * on it.
     */
    Calendar myCalendar = Calendar.getInstance();

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // monthOfYear is zero-based like Calendar.MONTH, so it is stored without adjustment.
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }
    };

    /**
     * Writes the picked date in dd-MM-yyyy, which fires the date watcher that resets the time
     * slot.
     */
    private void updateLabel() {

        String myFormat = "dd-MM-yyyy";
        // Locale.US keeps the digits ASCII, matching the default-locale formats used in onCreate
        // only where the default locale prints the same digits.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        edit_date.setText(sdf.format(myCalendar.getTime()));

    }

    /**
     * Fetches the user's coin balance and limits, splits the balance into used and remaining
     * coins, and shows the resulting discount.
     */
    private class ProfileTask extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute()
        {
            mdialog = new ProgressDialog(Book_Bike_Service.this);
            mdialog.setMessage("Loading...");
            mdialog.setIndeterminate(false);
            mdialog.setCancelable(false);
            mdialog.show();
        }

        protected JSONObject doInBackground(String... args) {
            HttpHandlerPost sh = new HttpHandlerPost();

            // Making a request to url and getting response
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            // This endpoint is sent "user_id", unlike the "userid" key the other tasks post.
            nameValuePairs.put("user_id", String.valueOf(userid));

            String  jsonStr = sh.makeWebServiceCall(coins_url,2, nameValuePairs);

            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException j) {
                j.printStackTrace();
                json = null;
            }

            Log.d("Login attempt", String.valueOf(json));

            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            Log.i("login page....", "onPostExecute");
            mdialog.dismiss();
            if (json != null)
            {
                try {


                    // A non-"1" result shows nothing and leaves the earlier coin values in place.
                    String result = json.get("success").toString();

                    if (result.equals("1")) {

                        respArray = (JSONArray) json.get("getcoin");

                        // Each entry overwrites the three strings, so only the last entry of
                        // "getcoin" takes effect.
                        for (int i = 0; i < respArray.length(); i++) {
                            respObj = (JSONObject) respArray.opt(i);

                            total_coin = respObj.getString("coins");

                            max_coin = respObj.getString("max_coin");

                            per_cooin = respObj.getString("per_coin");
                        }

                        coin=Integer.parseInt(total_coin);

                        int maxcoin=Integer.parseInt(max_coin);

                        double per_coins=Double.parseDouble(per_cooin);

                        // Caps the coins spent at max_coin. For example, a balance of 150 with a
                        // maximum of 100 gives used 100 and remaining 50, while a balance of 60
                        // uses all 60 and leaves 0.
                        if(coin>maxcoin)
                        {
                            remain_coin=coin-maxcoin;
                            used_coin=maxcoin;

                        }
                        else
                        {
                            remain_coin=0;
                            used_coin=coin;
                        }

                        // Discount is used coins times the per-coin value. For example, 40 coins
                        // at 0.5 give 20.0, which "##.##" prints as "20" because empty fraction
                        // digits are dropped.
                        double discount=used_coin* per_coins;

                        DecimalFormat df = new DecimalFormat("##.##");

                        coin_value.setText("Reward discount is "+df.format(discount)+" & your reaming Coin "+remain_coin);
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
     * Registered only on the main bike spinner; each selection rebuilds the model spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

        // The placeholder gets a one-item model spinner and no request, so onClick's "0" check on
        // the model position rejects it.
        if(position==0)
        {
            String[] spinnerArray = {"Select Model"};
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            sub_list.setAdapter(spinnerArrayAdapter);

        }
        else {
            // Stored in the field because bikesublist reads it off the UI thread and
            // populateSpinner2 builds its header from it.
            bikename = main_list.getSelectedItem().toString();

            categoriesList2 = new ArrayList<>();
            new bikesublist().execute();

        }
    }

    /**
     * Rebuilds the model spinner with a header at position 0 followed by the fetched series, then
     * restores a selection.
     */
    private void populateSpinner2()
    {

        List<String> lables = new ArrayList<>();

        // matches with a literal pattern acts as an exact comparison here; a real bike name gives
        // a header such as "Select <name> Model".
        if (this.bikename.matches("Select Bike"))
        {
            lables.add("Select Model");
        }
        else
        {
            lables.add("Select " + this.bikename + " Model");
        }

        for (int i = 0; i < categoriesList2.size(); i++)
        {
            lables.add(categoriesList2.get(i).getName());
        }


        spinnerAdapter2 = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, lables);

        String savedBikeModel = preferences.getString("bikemodel", null);

        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sub_list.setAdapter(spinnerAdapter2);

        // A bike chosen from the change-bike dialog wins over the saved model; the flag is cleared
        // so later reselections fall back to the saved bikemodel.
        if(is_change)
        {
            String name=bikes_list.get(pos).getBike_model();

            int spinnerPosition = spinnerAdapter2.getPosition(name);
            sub_list.setSelection(spinnerPosition);
            is_change=false;
        }
        else if (savedBikeModel != null)
        {
            // A saved model absent from this bike's list gives -1 from getPosition.
            int spinnerPosition = spinnerAdapter2.getPosition(savedBikeModel);
            sub_list.setSelection(spinnerPosition);
        }
    }
    /**
     * Selected bike name, written in onItemSelected before bikesublist starts.
     */
    String bikename;

    private class bikesublist extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Book_Bike_Service.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected JSONObject doInBackground(String... args) {
            HttpHandlerPost sh = new HttpHandlerPost();

            // Making a request to url and getting response
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            // The model list is requested by bike name, not by the spinner's id.
            nameValuePairs.put("name", bikename);
            String  jsonStr = sh.makeWebServiceCall(URL_CATEGORIES2,2, nameValuePairs);

            try {
                json = new JSONObject(jsonStr);
                if (json != null) {
                    // Getting JSON Array node
                    JSONArray bikeArray = json.getJSONArray("bikes");

                    // Series are added to categoriesList2 here in the background; a JSONException
                    // part way leaves the entries added so far.
                    for (int i = 0; i < bikeArray.length(); i++) {
                        JSONObject bikes = (JSONObject) bikeArray.get(i);
                        Category category = new Category(bikes.getInt("id"),
                                bikes.getString("bike_series"));
                        categoriesList2.add(category);
                    }
                }
            } catch (JSONException j) {
                j.printStackTrace();
            }

            Log.d("Login attempt", String.valueOf(json));

            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            Log.i("login page....", "onPostExecute");
            pDialog.dismiss();
            if (json != null)
            {
                try {


                    String result = json.get("success").toString();


                    // Only a "1" result rebuilds the model spinner; anything else shows the server
                    // message.
                    if (!result.equals("1"))
                    {
                        String message = json.get("message").toString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    else if (result.equals("1"))
                    {
                        populateSpinner2();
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
     * Opens the service-type popup; the dialog is kept in a field so each row's click handler can
     * dismiss it.
     */
    public void listview()
    {

        LayoutInflater mInflater = getLayoutInflater();
        View layout = mInflater.inflate(R.layout.popuplist, null);
        ListView listView = (ListView) layout.findViewById(R.id.listview);
        listView.setAdapter(new CustomAdapter(this, servicetype, servicecharge));
        // Scrolls the list to its first row.
        listView.setSelectionAfterHeaderView();

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
    }
    /**
     * Parallel arrays: row i shows servicetype[i] with servicecharge[i], and getCount uses the
     * name array, so the charge array must be at least as long; both hold five entries.
     */
    public static String[] servicetype={"General Service","Full Service","Replacement of chain sprocket","Washing","Others"};
    public static String[] servicecharge={"₹ 200","₹ 300","₹ 100 ","₹ 80"," "};
    /**
     * Most recently shown service dialog, dismissed by the row clicks in CustomAdapter.
     */
    android.app.AlertDialog dialog;
    /**
     * Renders one row per service name with its charge; tapping the charge area copies the name
     * into servicetypetext and closes the popup.
     */
    public class CustomAdapter extends BaseAdapter
    {
        String[] servicetype;
        String[] servicecharge;
        Context context;
        private LayoutInflater inflater=null;
        public CustomAdapter(Context context, String[] servicetype, String[] servicecharge)
        {
            this.servicetype = servicetype;
            this.context = context;
            this.servicecharge = servicecharge;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return servicetype.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row's name.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            Holder holder=new Holder();
            View rowView;
            // A new row is inflated on every call; convertView is not reused.
            rowView = inflater.inflate(R.layout.list_itel, null);
            holder.tv=(TextView) rowView.findViewById(R.id.servicetype);
            holder.charge=(TextView) rowView.findViewById(R.id.charge);
            holder.servicechargerelative=(RelativeLayout)rowView.findViewById(R.id.servicechargerelative);
            holder.tv.setText(servicetype[position]);
            holder.charge.setText(servicecharge[position]);
            holder.servicechargerelative.setOnClickListener(new OnClickListener() {
                public void onClick(View v)
                {
                    // position is captured as final, so each row writes its own service name.
                    servicetypetext.setText(servicetype[position]);
                    dialog.dismiss();
                }
            });
            return rowView;
        }
        public class Holder
        {
            TextView tv;
            TextView charge;
            RelativeLayout servicechargerelative;
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Background Async Task to load the bike list
     * **/
    private class loadlist extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Book_Bike_Service.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected JSONObject doInBackground(String... args) {
            HttpHandlerPost sh = new HttpHandlerPost();

            // Making a request to url and getting response
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("userid", userid);

            // The same userid key posted by Book_Service is used here.
            String  jsonStr = sh.makeWebServiceCall("https://bikeservice.example/api/get_bikelist.php",2, nameValuePairs);

            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException j) {
                j.printStackTrace();
                json = null;
            }

            Log.d("Login attempt", String.valueOf(json));

            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            Log.i("login page....", "onPostExecute");
            pDialog.dismiss();
            if (json != null)
            {
                try {


                    String result = json.get("success").toString();

                    if (!result.equals("1"))
                    {
                        String message = json.get("message").toString();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    else
                    {


                        JSONArray bikeArray = json.getJSONArray("bikes");

                        // Clearing before refilling keeps a swipe refresh from duplicating names.
                        categoriesList.clear();
                        for (int i = 0; i < bikeArray.length(); i++) {
                            JSONObject bikes = (JSONObject) bikeArray.get(i);
                            Category category = new Category(bikes.getInt("id"),
                                    bikes.getString("bike_name"));
                            categoriesList.add(category);
                        }

                        // If "userbikes" is missing, getJSONArray throws after the catalogue was
                        // refilled and this list was cleared, so the spinner is not rebuilt.
                        bikes_list.clear();

                        JSONArray bikess = json.getJSONArray("userbikes");

                        for (int i = 0; i < bikess.length(); i++) {
                            JSONObject bik = (JSONObject) bikess.get(i);
                            Bikes bikes_one=new Bikes();
                            bikes_one.setBike(bik.getString("bike_cat"));
                            bikes_one.setBike_model(bik.getString("bike_model"));
                            bikes_one.setBike_no(bik.getString("bike_no"));

                            bikes_list.add(bikes_one);
                        }

                        // Switching bikes makes sense only with more than one; INVISIBLE hides the
                        // row but keeps its space in the layout.
                        if(bikes_list.size()>1)
                        {
                            change_bike.setVisibility(View.VISIBLE);
                        }
                        else
                            {
                                change_bike.setVisibility(View.INVISIBLE);;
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
         * Header "Select Bike" sits at position 0, which onItemSelected and onClick treat as no
         * choice.
         */
        private void populateSpinner() {

            List<String> lables = new ArrayList<>();

            lables.add("Select Bike");

            for (int i = 0; i < categoriesList.size(); i++) {
                lables.add(categoriesList.get(i).getName());
            }

            spinnerAdapter = new ArrayAdapter<>(Book_Bike_Service.this,
                    android.R.layout.simple_spinner_item, lables);


            String savedBikeName = preferences.getString("bikename", null);

            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            main_list.setAdapter(spinnerAdapter);

            // Selecting the saved name triggers onItemSelected, which fetches models and later
            // preselects the saved model in populateSpinner2.
            if (savedBikeName != null) {
                int spinnerPosition = spinnerAdapter.getPosition(savedBikeName);
                main_list.setSelection(spinnerPosition);

                // The saved number fills pinEntry only when a saved bike name exists; otherwise
                // the field is left as it was.
                if (lastbikeno != null && !lastbikeno.equals(null))
                {
                    pinEntry.setText(lastbikeno);
                }
                else
                    pinEntry.setText("");
            }
        }

        /**
         * Builds a work-detail label list with a placeholder at index 0 from categoriesList3 and
         * wraps it in an adapter local to this method.
         */
        private void populateSpinner3()
        {

            List<String> lables = new ArrayList<>();

            lables.add("Select Work Detail");

            for (int i = 0; i < categoriesList3.size(); i++)
            {
                lables.add(categoriesList3.get(i).getName());
            }


            ArrayAdapter<String> spinnerAdapter3 = new ArrayAdapter<>(Book_Bike_Service.this,
                    android.R.layout.simple_spinner_item, lables);

            spinnerAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        }
    }
    /**
     * Switches the dashboard to its first tab without calling super, so the activity is not
     * finished by the back key.
     */
    @Override
    public void onBackPressed()
    {
        Dasboard.getCurrentTabHost().setCurrentTab(0);
    } //  back button


    /**
     * Empty TextWatcher callbacks for the date field; the date reactions come from the watcher
     * added at the end of onCreate.
     */
    @Override
    public void beforeTextChanged(CharSequence v, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence v, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }



    private void initTextView() {



    }

    /**
     * Static so any activity can use it; if nothing has focus, getCurrentFocus is null and the
     * resulting NullPointerException is caught and printed, leaving the keyboard as it was.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (NullPointerException t) {
            t.printStackTrace();
        }
    }


    // Preselects the next free time slot for the given hour of the day
    public void time_for_booking( String hour)
    {

        // Hours not listed, "00" and "17" to "23", leave 0, the placeholder.
        int spinnerPosition = 0;

        switch (hour) {

            // Hours "01" to "08" all choose "09-10 AM", position 1.
            case "01":

                spinnerPosition = times.getPosition("09-10 AM");
                break;
            case "02":

                spinnerPosition = times.getPosition("09-10 AM");
                break;
            case "03":

                spinnerPosition = times.getPosition("09-10 AM");
                break;
            case "04":

                spinnerPosition = times.getPosition("09-10 AM");
                break;
            case "05":

                spinnerPosition = times.getPosition("09-10 AM");
                break;
            case "06":

                spinnerPosition = times.getPosition("09-10 AM");
                break;
            case "07":

                spinnerPosition = times.getPosition("09-10 AM");
                break;
            case "08":

                spinnerPosition = times.getPosition("09-10 AM");
                break;
            // From 09 to 16 the slot after the current hour is chosen, position H-7. This is the
            // first position isEnabled leaves on for today; for example, 09 gives "10-11 AM" at
            // position 2.
            case "09":

                spinnerPosition = times.getPosition("10-11 AM");

                break;
            case "10":
                spinnerPosition = times.getPosition("11-12 AM");
                break;

            case "11":
                spinnerPosition = times.getPosition("12-01 PM");
                break;
            case "12":
                spinnerPosition = times.getPosition("01-02 PM");
                break;
            case "13":
                spinnerPosition = times.getPosition("02-03 PM");
                break;
            case "14":

                spinnerPosition = times.getPosition("03-04 PM");
                // Position 7 is the index getPosition returns for "03-04 PM", so the call after
                // the switch selects the same slot again.
                time_list.setSelection(7);
                break;
            case "15":
                spinnerPosition = times.getPosition("04-05 PM");
                break;
            case "16":
                spinnerPosition = times.getPosition("05-06 PM");
                break;

        }

        // One final setSelection applies whichever position the switch picked.
        time_list.setSelection(spinnerPosition);
    }

    /**
     * The progress dialogs close with the screen, so a reply that comes later finds them dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each field holds only the dialog most recently assigned to it, and stays null if its
        // task never started.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        if (mdialog != null) {
            mdialog.dismiss();
        }
    }
}
