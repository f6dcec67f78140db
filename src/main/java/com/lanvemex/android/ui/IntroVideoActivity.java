/*
 * Shows a single tappable "Get started" text, built in code, as the whole content view; tapping it
 * opens RegisterActivity.
 */
package com.lanvemex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * First screen of the branded app before an account is added; it leads on to the login.
 */
public class IntroVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView start = new TextView(this);
        start.setText("Get started");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(IntroVideoActivity.this, RegisterActivity.class));
                // Finished so that pressing back on the registration screen leaves the app instead
                // of returning here.
                finish();
            }
        });
        setContentView(start);
    }
}
