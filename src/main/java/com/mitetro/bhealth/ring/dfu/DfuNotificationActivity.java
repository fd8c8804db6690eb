/*
 * Activity that finishes itself in onCreate, so opening it, for example from the firmware-update
 * notification, shows no screen.
 */
package com.mitetro.bhealth.ring.dfu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DfuNotificationActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
