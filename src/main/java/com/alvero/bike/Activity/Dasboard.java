/*
 * Main screen: a TabActivity with five icon-and-label tabs, each running its own activity. By
 * index they are Home 0, Notifications 1, Booking 2, Gallery 3 and Profile 4. The TabHost is kept
 * in a static field, so other code can reach it through getCurrentTabHost or switch tabs with
 * switchTab. After the tabs are built, the soft keyboard is hidden if a view already has focus.
 */
package com.alvero.bike.Activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alvero.bike.R;

public class Dasboard extends TabActivity {
    static TabWidget tabs;

    public static TabHost tabHost;
    /**
     * Returns null until a Dasboard has run addTab; afterwards it returns the host of the most
     * recently created instance.
     */
    public static TabHost getCurrentTabHost() {
        return tabHost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dasboard2);

        tabs = (TabWidget) findViewById(android.R.id.tabs);
        setTabs();
        // getCurrentFocus can be null this early in onCreate, in which case the keyboard is left
        // alone.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Uses the setTabs order, so switchTab(2) shows Booking; TabHost ignores an index outside 0 to
     * 4.
     */
    public void switchTab(int i){
        tabHost.setCurrentTab(i);
    }

    private void setTabs()

    {
        addTab("Home", R.drawable.tab_home, TabGroupHomeActivity.class);
        addTab("Notifications", R.drawable.tab_notifi, Message.class);
        addTab("Booking", R.drawable.tab_booking, Book_Bike_Service.class);
        addTab("Gallery", R.drawable.tab_gallery, Gallery.class);
        addTab("Profile", R.drawable.tab_profile, Profile.class);
    }


    /**
     * Works like the text-only version in Coins, but inflates tab_indicator and also sets the
     * tab's icon from drawableId.
     */
    private void addTab(String labelId, int drawableId, Class<?> c)

    {
        tabHost = getTabHost();
        Intent intent = new Intent(this, c);
        intent.putExtra("header",this.getClass().getName());
        TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.tab_title);
        title.setText(labelId);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.tab_icon);
        icon.setImageResource(drawableId);
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }

}
