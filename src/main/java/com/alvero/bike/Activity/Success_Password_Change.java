/*
 * Sends the user back to the login screen and closes this confirmation screen.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alvero.bike.R;

/**
 * Shown after the password was changed; its button leads back to the login screen.
 */
public class Success_Password_Change extends Activity implements View.OnClickListener {

    Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_password_change);

        login = (Button) findViewById(R.id.success_password_login);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Success_Password_Change.this, Loginactivity.class);
        // If a login screen is already in the task, the screens above it are closed and that one
        // is reused instead of stacking a second login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Removes this screen so Back from login cannot return to the confirmation.
        finish();
    }
}
