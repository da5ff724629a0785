package com.alvero.bike.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.alvero.bike.R;

/**
 * Shown after a buy request for a used bike was sent.
 */
public class PurchesSuccess extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purches_success);
    }
}
