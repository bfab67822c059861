/*
 * Registers the user's own number on the first start. savenumber saves the typed number in
 * "MyPrefbx", then saves the flag "1" in "glowbulbx", and then replaces this screen with
 * Phonepage. On later starts, onCreate finds the flag and forwards before it inflates any layout.
 * The number form therefore shows only until a non-empty number has been saved.
 */
package com.selveza.smartprakhar.krishnacharcha;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Launcher: asks once for the user's own number, keeps it in "MyPrefbx" and opens Phonepage.
 * Once "glowbulbxy" is "1" it goes straight to Phonepage.
 */
public class Homepage1 extends AppCompatActivity {

    EditText edittextnumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("glowbulbx", MODE_PRIVATE);
        // Any value other than "1" shows the form, including the "0" default for a missing flag
        // and the "0" that Phonepage's Edit reset writes.
        if (prefs.getString("glowbulbxy", "0").equals("1")) {
            openphonepage();
            return;
        }
        setContentView(R.layout.activity_homepage1);
        edittextnumber = (EditText) findViewById(R.id.edittextnumber);
    }

    public void savenumber(View view) {
        String number = edittextnumber.getText().toString();
        // An empty entry does nothing: no preference is written and the screen stays, so Continue
        // can be tapped again.
        if (!number.equals("")) {
            SharedPreferences.Editor editor = getSharedPreferences("MyPrefbx", MODE_PRIVATE).edit();
            editor.putString("keynamebx", number);
            // commit writes synchronously, so both values are stored before Phonepage starts and
            // reads them.
            editor.commit();
            SharedPreferences.Editor editora = getSharedPreferences("glowbulbx", MODE_PRIVATE).edit();
            editora.putString("glowbulbxy", "1");
            editora.commit();
            openphonepage();
        }
    }

    public void openphonepage() {
        Intent intent = new Intent(Homepage1.this, Phonepage.class);
        startActivity(intent);
        // finish removes this screen, so Back from Phonepage does not return to the number form.
        finish();
    }
}
