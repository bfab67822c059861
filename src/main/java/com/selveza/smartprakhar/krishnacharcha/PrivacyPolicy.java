/*
 * Shows the activity_privacy_policy layout and nothing else; the contact list opens it from its
 * PrivacyPolicy handler.
 */
package com.selveza.smartprakhar.krishnacharcha;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
