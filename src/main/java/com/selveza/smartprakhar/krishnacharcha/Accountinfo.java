/*
 * Reads the number that Homepage1 saves under "keynamebx" in the "MyPrefbx" preferences and shows
 * it after the prefix "Your number: "; if no number is saved, only the prefix shows.
 */
package com.selveza.smartprakhar.krishnacharcha;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the user's own number, as kept by Homepage1 in "MyPrefbx".
 */
public class Accountinfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountinfo);
        SharedPreferences prefs = getSharedPreferences("MyPrefbx", MODE_PRIVATE);
        TextView textviewnumber = (TextView) findViewById(R.id.textviewnumber);
        textviewnumber.setText("Your number: " + prefs.getString("keynamebx", ""));
    }
}
