/*
 * Fills the profile texts from the login preferences and sends taps to other screens. onCreate
 * finds the views, registers this activity as the one click listener for all seven buttons, and
 * opens the preferences and the image loader that onResume needs. onResume then copies the stored
 * values into the views. onClick has two routes. Coins and bookings start their own activities.
 * The other five buttons go through show, which puts a new fragment into the single
 * profile_container.
 */
package com.alvero.bike.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvero.bike.Other.ImageLoader;
import com.alvero.bike.R;

/**
 * Profile tab: the logged-in user's stored details, buttons to the coins and bookings screens, and
 * buttons that show the used-bike, photo and share screens in the container below.
 */
public class Profile extends FragmentActivity implements View.OnClickListener {

    ImageView photo;
    TextView name, phone, email, city, address, bikename, bikemodel, bikeno, referralcode;
    Button coins, bookings, buyusedbike, bikephotos, mybuybike, mysalebike, share;
    SharedPreferences preferences;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        photo = (ImageView) findViewById(R.id.profile_photo);
        name = (TextView) findViewById(R.id.profile_name);
        phone = (TextView) findViewById(R.id.profile_phone);
        email = (TextView) findViewById(R.id.profile_email);
        city = (TextView) findViewById(R.id.profile_city);
        address = (TextView) findViewById(R.id.profile_address);
        bikename = (TextView) findViewById(R.id.profile_bikename);
        bikemodel = (TextView) findViewById(R.id.profile_bikemodel);
        bikeno = (TextView) findViewById(R.id.profile_bikeno);
        referralcode = (TextView) findViewById(R.id.profile_referralcode);

        coins = (Button) findViewById(R.id.profile_coins);
        bookings = (Button) findViewById(R.id.profile_bookings);
        buyusedbike = (Button) findViewById(R.id.profile_buyusedbike);
        bikephotos = (Button) findViewById(R.id.profile_bikephotos);
        mybuybike = (Button) findViewById(R.id.profile_mybuybike);
        mysalebike = (Button) findViewById(R.id.profile_mysalebike);
        share = (Button) findViewById(R.id.profile_share);
        coins.setOnClickListener(this);
        bookings.setOnClickListener(this);
        buyusedbike.setOnClickListener(this);
        bikephotos.setOnClickListener(this);
        mybuybike.setOnClickListener(this);
        mysalebike.setOnClickListener(this);
        share.setOnClickListener(this);

        // Opened here, before onResume first runs, because onResume reads from it without a null
        // check. The name must match the file the login screen writes, or every field shows blank.
        preferences = getSharedPreferences("Shubham_motors_Login", MODE_PRIVATE);
        imageLoader = new ImageLoader(this);
    }

    /**
     * Read on every resume, as a booking elsewhere changes the stored bike.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A key that was never stored gives "", so the label still shows with nothing after it,
        // e.g. "City: ".
        name.setText(preferences.getString("name", ""));
        phone.setText("Phone: " + preferences.getString("phone", ""));
        email.setText("Email: " + preferences.getString("email", ""));
        city.setText("City: " + preferences.getString("city", ""));
        address.setText("Address: " + preferences.getString("address", ""));
        bikename.setText("Bike: " + preferences.getString("bikename", ""));
        bikemodel.setText("Model: " + preferences.getString("bikemodel", ""));
        bikeno.setText("Bike No: " + preferences.getString("bikeno", ""));
        // The key is spelled "refencecode" and must match the key the writer uses exactly.
        referralcode.setText("Referral Code: " + preferences.getString("refencecode", ""));
        // With no stored photo this passes null, and what the image view then shows is left to
        // Glide.
        imageLoader.DisplayImage(preferences.getString("photo", null), photo);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case, such as any view other than the seven buttons, fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.profile_coins:
                startActivity(new Intent(Profile.this, Coins.class));
                break;
            case R.id.profile_bookings:
                startActivity(new Intent(Profile.this, My_bikes.class));
                break;
            case R.id.profile_buyusedbike:
                show(new BuyUsedBike());
                break;
            case R.id.profile_bikephotos:
                show(new MainActivity());
                break;
            case R.id.profile_mybuybike:
                show(new MyBuyBike());
                break;
            case R.id.profile_mysalebike:
                show(new MySaleBike());
                break;
            case R.id.profile_share:
                show(new Share());
                break;
        }
    }

    private void show(Fragment fragment) {
        // Replaces whatever fragment the container held, so only the last chosen screen is shown.
        // Nothing is added to the back stack, so Back leaves the activity instead of stepping back
        // through these fragments. commit runs the change later on the main thread, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.profile_container, fragment).commit();
    }
}
