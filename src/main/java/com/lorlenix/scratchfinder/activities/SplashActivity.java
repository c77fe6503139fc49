/*
 * Shows the splash layout, then after a fixed delay opens the account screen and closes itself.
 */
package com.lorlenix.scratchfinder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.lorlenix.scratchfinder.R;

/**
 * Shows the splash screen for a moment, then opens the account screen.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds: 1.5 seconds.
     */
    private static final long SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MyAccountActivity.class));
                // Finishing takes the splash off the back stack, so Back from the account screen
                // does not return to it.
                finish();
            }
        }, SPLASH_TIME);
    }
}
