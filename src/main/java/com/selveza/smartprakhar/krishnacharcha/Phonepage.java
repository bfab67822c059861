/*
 * Shows the messenger's contact list: a "COMMON GROUP" row plus one button row per phone number,
 * each with a stored Base64 picture and a count of notification tokens. With nothing cached under
 * "gettogetherab", a chain of single Firebase reads (readimage, then readimagenumbers, then
 * updatefirebase) stores the pictures by number, deduplicates the number list, caches it and draws
 * the rows. With a cache present, rows are drawn straight from it. Fields such as firebase,
 * readStringimage, readStringnumbers and Urmila carry state between those callbacks. Each onResume
 * rewrites the "messagenew" list without keyNameB, and tapping a row saves the number and display
 * name before opening ChaiTime.
 */
package com.selveza.smartprakhar.krishnacharcha;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.StringTokenizer;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Phonepage extends AppCompatActivity {

    /**
     * Working copy of the "messagex" number list; rockfirebase and intersection rewrite it in
     * place before it is cached and drawn.
     */
    String firebase = "";
    String comeon = "";
    String manupulateda = "";
    /**
     * Tap count for letseditdetails; starting at 1 means the fourth tap reaches 5.
     */
    int counter=1;
    Button closePopupBtn;
    Button showPopupBtn;
    ScrollView scrollview1;
    ConstraintLayout constraintlayout;
    ImageView imageview99;
    /**
     * '#'-separated notification tokens, read once in onCreate and counted by chinatown.
     */
    String jannat2;
    LinearLayout linearlayout99;
    TextView newnode;
    Button node1;
    View linearlayout3;
    /**
     * Holds the cached list from onCreate; intersection skips that many leading characters of the
     * fetched list.
     */
    String retrievestring = "";
    /**
     * Number list cached under "gettogetherab"; empty means a full fetch is needed.
     */
    String remainingstring = "";
    /**
     * Set to 4 by readimage when it trims the picture string, so that readimagenumbers trims the
     * numbers string the same way and then resets it to 3.
     */
    int Urmila = 3;
    String miketesting1 = "";
    String miketesting2 = "";
    String readStringimage = "";
    String readStringnumbers = "";
    /**
     * keyNameB is compared against numbers to hide its row and to strip it from "messagenew";
     * onlinestring holds that list while it is rewritten.
     */
    String keyNameB, c, onlinestring;
    PopupWindow popupWindow;
    RelativeLayout relativelayoutring;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonepage);
        constraintlayout = (ConstraintLayout) findViewById(R.id.constraintlayout1);
        showPopupBtn = (Button)findViewById(R.id.showPopupBtn);
        linearlayout3=findViewById(R.id.linearlayout3);
        scrollview1 = (ScrollView) findViewById(R.id.scrollview1);
        setTitle("Jss messenger");
        relativelayoutring = (RelativeLayout) findViewById(R.id.loadingPanel);
        relativelayoutring.setVisibility(View.GONE);
        // Needs constraintlayout, so it must come after the lookup above.
        setwallpaper();
        jannat2 = retrievenotification();
        SharedPreferences prefs = getSharedPreferences("MyPrefbx", MODE_PRIVATE);
        keyNameB = prefs.getString("keynamebx", "defaultvalue");
        SharedPreferences prefs2 = getSharedPreferences("gettogethera", MODE_PRIVATE);
        remainingstring = prefs2.getString("gettogetherab", "");

        // The full fetch chain starts only inside this SDK check, and only when nothing is cached.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder mBuilder =
                    new Notification.Builder(this);
            if (remainingstring.equals("")) {
                readimage();}

            NotificationManagerCompat.from(this);
        }
        // Resets the launcher badge count to zero.
        ShortcutBadger.applyCount(this, 0);
        if (remainingstring.equals("")) {
            relativelayoutring.setVisibility(View.VISIBLE);

        }
        // Added before any number rows, so it sits above them.
        addtextview("COMMON GROUP");
        letsgetpush();

        if (!remainingstring.equals("")) {
            Firebase1();
        }
        // readimage has only queued its read at this point, so its later callbacks see this value;
        // on a full fetch it is empty and intersection skips nothing.
        retrievestring = remainingstring;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, removing keyNameB from the "messagenew" list.
        letsmakeyouoffline();
    }

    public void PrivacyPolicy(View view){
        Intent intent = new Intent(Phonepage.this, PrivacyPolicy.class);
        startActivity(intent);
    }

    public void accountinfo(View view){
        Intent intent = new Intent(Phonepage.this, Accountinfo.class);
        startActivity(intent);
    }

    public void letsgetpush(){
        SharedPreferences prefs2 = getSharedPreferences("letsrocknrolla", MODE_PRIVATE);
        comeon = prefs2.getString("letsrocknrollab", "");
    }

    /**
     * Shows the popup layout centred over showPopupBtn and keeps it in popupWindow for
     * closethepopup.
     */
    public void Veer(View view){
        //Instantiating the Layout Inflater from service
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating the popup layout
        View popupView= layoutInflater.inflate(R.layout.popup, null);
        //Retrieving button present in the popup layout
        closePopupBtn = (Button)popupView.findViewById(R.id.closePopupBtn);
        //Instantiating popup window
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //Showing the popup window
        popupWindow.showAtLocation(showPopupBtn,Gravity.CENTER, 0, 0);
    }

    /**
     * Relies on Veer having run, since popupWindow is only assigned there.
     */
    public void closethepopup(View view){
        popupWindow.dismiss();
    }



    public void manupulatephonenos(View view) {
        // Emptying the cache makes the restarted activity fetch everything again; this one fetches
        // too (readimage below), so it forgets its cached part as well and caches the whole list.
        letsgettogethernull();
        retrievestring = "";
        Intent intent = new Intent(Phonepage.this, Phonepage.class);
        startActivity(intent);
        finish();
        readimage();
    }

    /**
     * Returns everything after the second '#'; that '#' is not kept because the check runs before
     * z is raised. "a#b#c#d" gives "c#d", and a string with fewer than two '#' gives "".
     */
    public String Chopra(String s) {
        String kajol = "";
        int z = 0;
        int m = s.length() - 1;
        for (int i = 0; i <= m; i++) {
            char c = s.charAt(i);
            if (z >= 2) {
                kajol += c;
            }
            if (c == '#') {
                z++;
            }

        }
        return kajol;
    }

    /**
     * First step of the full fetch: reads "messageimage" once and passes on to readimagenumbers; a
     * null value ends the chain here.
     */
    public void readimage() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messageimage");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                readStringimage = dataSnapshot.getValue(String.class);
                Log.d("message1", "Valueis:" + firebase);
                if (readStringimage != null) {
                    // A string of 150000 characters or more loses everything up to its second '#'.
                    // Setting Urmila to 4 makes readimagenumbers cut the numbers string the same
                    // way, so the two lists stay paired.
                    if (readStringimage.length() >= 150000) {
                        Toast.makeText(Phonepage.this.getApplicationContext(),
                                "Your messages are getting loaded,kindly wait", Toast.LENGTH_LONG).show();
                        readStringimage = Chopra(readStringimage);
                        Urmila = 4;
                    }
                    readimagenumbers();
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w("message1", "Failed to read value", error.toException());
            }
        });
    }

    public void malaika(){
        Arora();
    }

    /**
     * Overwrites "messageimagesharing" with miketesting1, then calls Mallika, which overwrites
     * "messageappends" with miketesting2.
     */
    public void Arora(){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messageimagesharing");
        myRef.setValue(miketesting1);
        Mallika();
    }

    public void Mallika() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messageappends");
        myRef.setValue(miketesting2);
    }

    /**
     * Second step: reads "messagenumbers" once. Firebase delivers callbacks on the main thread, so
     * storeimages finishes before the updatefirebase callback draws rows, and fetchtheimage can
     * then find the pictures.
     */
    public void readimagenumbers() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messagenumbers");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                readStringnumbers = dataSnapshot.getValue(String.class);
                Log.d("message1", "Valueis:" + firebase);

                if (readStringnumbers != null) {

                    if (Urmila == 4) {
                        readStringnumbers = Chopra(readStringnumbers);
                        Urmila = 3;
                    }

                    updatefirebase();
                    storeimages();
                }

            }
            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w("message1", "Failed to read value", error.toException());
            }
        });
    }

    /**
     * Pairs the i-th number with the i-th picture, splitting both on '#' and space. The picture
     * string needs at least as many tokens as the numbers string, or nextToken throws
     * NoSuchElementException.
     */
    public void storeimages() {
        StringTokenizer tokens = new StringTokenizer(readStringnumbers, "# ");
        StringTokenizer tokensimage = new StringTokenizer(readStringimage, "# ");

        while (tokens.hasMoreTokens()) {

            String myString1 = tokens.nextToken();
            String myString2 = tokensimage.nextToken();
            storetheimage(myString1, myString2);

        }
    }

    /**
     * Saves the picture under its number in the default preferences, where fetchtheimage looks it
     * up; the key "1" is skipped.
     */
    public void storetheimage(String key, String value) {
        if (!key.equals("1")) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(key, value);
            editor.commit();

        }
    }


    /**
     * Overwrites "messagenew" with onlinestring as rebuilt by letsremoveyou.
     */
    public void putthemanupulatedstring() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messagenew");
        myRef.setValue(onlinestring);
    }

    /**
     * Rebuilds onlinestring without tokens equal to keyNameB; every kept token ends with '#'. With
     * keyNameB = "me", "a#me#b" becomes "a#b#".
     */
    public void letsremoveyou() {
        StringTokenizer tokens = new StringTokenizer(onlinestring, "#");
        onlinestring = "";
        while (tokens.hasMoreTokens()) {
            String myString1 = tokens.nextToken();
            if (keyNameB.equals(myString1)) {
                onlinestring += "";
            } else {
                onlinestring += myString1 + "#";
            }

        }

    }

    /**
     * Read-modify-write of "messagenew": reads it once, drops keyNameB through letsremoveyou and
     * writes the result back.
     */
    public void letsmakeyouoffline() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messagenew");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                onlinestring = dataSnapshot.getValue(String.class);
                Log.d("message1", "Valueis:" + firebase);
                letsremoveyou();
                putthemanupulatedstring();

            }
            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w("message1", "Failed to read value", error.toException());
            }
        });
    }

    /**
     * Caches the processed list, so the next onCreate draws rows through Firebase1 and skips the
     * fetch.
     */
    public void letsgettogether() {
        SharedPreferences.Editor editor = getSharedPreferences("gettogethera", MODE_PRIVATE).edit();
        editor.putString("gettogetherab", firebase);
        editor.commit();
    }

    /**
     * Empties the cache so the next onCreate runs the full fetch.
     */
    public void letsgettogethernull() {
        SharedPreferences.Editor editor = getSharedPreferences("gettogethera", MODE_PRIVATE).edit();
        editor.putString("gettogetherab", "");
        editor.commit();
    }

    /**
     * Keeps the part of firebase past retrievestring's length; the local Urmila shadows the field.
     * With retrievestring "a#b#" and firebase "a#b#c#", it leaves "c#". A firebase no longer than
     * retrievestring becomes empty.
     */
    public void intersection() {
        int Urmila = retrievestring.length();
        String subString = "";
        for (int i = Urmila; i <= (firebase.length() - 1); i++) {
            if (i <= firebase.length() - 1) {
                subString += firebase.charAt(i);
            }

        }
        firebase = subString;
    }

    /**
     * Third step: reads "messagex" once and, if it is non-null, deduplicates it, trims the cached
     * prefix, hides the loading ring, caches the result and draws the rows, in that order.
     */
    public void updatefirebase() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messagex");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                firebase = dataSnapshot.getValue(String.class);
                Log.d("message1", "Valueis:" + firebase);
                if (firebase != null) {
                    rockfirebase();
                    intersection();
                    relativelayoutring.setVisibility(View.GONE);
                    // Caches firebase as already trimmed by intersection.
                    letsgettogether();
                    Firebase();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w("message1", "Failed to read value", error.toException());
            }


        });
    }

    /**
     * Replaces the stored notification string with "#", leaving no tokens for chinatown to count
     * until it is written again.
     */
    public void storenotification() {
        SharedPreferences.Editor editor = getSharedPreferences("Storenotificationa", MODE_PRIVATE).edit();
        String notificationstring="#";
        editor.putString("Storenotificationab", notificationstring);
        editor.commit();
    }

    /**
     * Defaults to "#", which yields no tokens.
     */
    public String retrievenotification(){
        SharedPreferences prefs = getSharedPreferences("Storenotificationa", MODE_PRIVATE);
        String jannat = prefs.getString("Storenotificationab", "#");
        return jannat;
    }

    /**
     * Each kept token gets a trailing '#', in order of where each token last appears: "a#b#a#"
     * becomes "b#a#". Every token rescans the whole string.
     */
    public void rockfirebase() {

        StringTokenizer tokens = new StringTokenizer(firebase, "# ");
        int k = 1;
        int l = 1;
        int count = 0;
        String unique = "";

        String myString1 = "";

        // keep only the last occurrence of each token
        while (tokens.hasMoreTokens()) {
            myString1 = tokens.nextToken();
            k++;
            count = 0;
            l = 1;

            StringTokenizer tokens1 = new StringTokenizer(firebase, "# ");

            String myString2 = "";
            while (tokens1.hasMoreTokens()) {
                myString2 = tokens1.nextToken();

                // k - 1 is the outer token's 1-based position, so only later tokens are compared.
                if (l > (k - 1)) {
                    if (myString1.equals(myString2)) {
                        count++;
                    }
                }
                l++;
            }

            if (count == 0) {
                unique += myString1 + "#";
            }

        }
        firebase = unique;

    }

    /**
     * Draws rows from the cached list without any network read.
     */
    public void Firebase1() {
        StringTokenizer tokens = new StringTokenizer(remainingstring, "# ");
        while (tokens.hasMoreTokens()) {
            String myString1 = tokens.nextToken();
            addtextview(myString1);
        }
    }

    /**
     * Draws rows from firebase once updatefirebase has deduplicated and trimmed it.
     */
    public void Firebase() {
        StringTokenizer tokens = new StringTokenizer(firebase, "# ");
        while (tokens.hasMoreTokens()) {
            String myString1 = tokens.nextToken();
            addtextview(myString1);
        }
    }


    /**
     * The user's own number keyNameB never gets a row.
     */
    public void addtextview(final String name) {
        if (!(keyNameB.equals(name))) {
            linearlayout99 = new LinearLayout(this);
            LinearLayout.LayoutParams params = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearlayout99.setLayoutParams(params);
            // The button (weight 1) and the picture (weight 4) share this sum of 5.
            linearlayout99.setWeightSum(5.0f);
            linearlayout99.setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) linearlayout3).addView(linearlayout99);

            node1 = new Button(this);
            node1.setBackgroundDrawable(getResources().getDrawable(R.drawable.stylishellipse));
            node1.setPadding(30, 60, 50, 65);
            node1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            ((LinearLayout.LayoutParams) node1.getLayoutParams()).gravity = Gravity.CENTER;

            // With name "98" and a count of 2, manupulateda is "98(2)", and Zareen below turns it
            // into "(2)".
            if (!(chinatown(name).equals("0"))) {
                manupulateda = name + "(" + chinatown(name) + ")";
            } else {
                manupulateda = name;
            }
            SharedPreferences switchState = getSharedPreferences("fullprofilea", MODE_PRIVATE);
            // Display name saved under "fullprofile" plus the number, falling back to the number
            // itself.
            final String Udita = switchState.getString("fullprofile" + name, name);
            String cube = Udita + Zareen(manupulateda, name);
            node1.setText(cube);
            linearlayout99.addView(node1);

            imageview99 = new ImageView(this);
            imageview99.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 4.0f));
            imageview99.setImageResource(R.drawable.applogo);

            // Must follow the assignment above, since fetchtheimage sets the bitmap on the
            // imageview99 field; without a stored picture, the logo stays.
            fetchtheimage(name);

            linearlayout99.addView(imageview99);


            // Captures the final name and Udita, not the row fields, so each row opens its own
            // number.
            node1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The commits are synchronous, so ChaiTime starts with the number in
                    // "editornumber2" and the display name in "UditaG" already written.
                    storenotification();
                    SharedPreferences.Editor editor = getSharedPreferences("MyPrefeditornumber2", MODE_PRIVATE).edit();
                    editor.putString("editornumber2", name);
                    editor.commit();
                    SharedPreferences.Editor editora = getSharedPreferences("UditaGa", MODE_PRIVATE).edit();
                    editora.putString("UditaG", Udita);
                    editora.commit();
                    Intent intent = new Intent(Phonepage.this, ChaiTime.class);
                    startActivity(intent);
                }
            });


        }

    }


    /**
     * Returns anrg without its first confused.length() characters, or "" when anrg is no longer
     * than that; "98(2)" with "98" gives "(2)".
     */
    public String Zareen(String anrg, String confused) {
        int babu = confused.length();
        String gopi = "";
        for (int i = babu; i <= anrg.length() - 1; i++) {
            gopi += anrg.charAt(i);
        }
        return gopi;
    }


    /**
     * Counts tokens in jannat2 equal to kim followed by keyNameB; "0" when none match.
     */
    public String chinatown(String kim) {
        String abc = "";
        StringTokenizer tokens = new StringTokenizer(jannat2, "# ");
        int count = 0;
        while (tokens.hasMoreTokens()) {
            abc = tokens.nextToken();
            // Tokens are split on '#' and space; with keyNameB "55", kim "98" matches only the
            // token "9855".
            if (abc.equals(kim + keyNameB)) {
                count++;
            }

        }
        return Integer.toString(count);
    }

    /**
     * Looks up the Base64 picture that storetheimage saved under this number; an empty or missing
     * value keeps the logo.
     */
    public void fetchtheimage(String key) {
        SharedPreferences shre = PreferenceManager.getDefaultSharedPreferences(this);
        String previouslyEncodedImage = shre.getString(key, "");
        if (!previouslyEncodedImage.equals("") && (!previouslyEncodedImage.equalsIgnoreCase(""))) {
            byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, and that null then
            // replaces the logo.
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            imageview99.setImageBitmap(bitmap);
        }
    }

    /**
     * Each tap raises counter; at 5 it saves "0" under "glowbulbxy", opens Homepage1 and closes
     * this screen.
     */
    public void letseditdetails(View view){
        counter++;
        if(counter>=5){
            SharedPreferences.Editor editor = getSharedPreferences("glowbulbx", MODE_PRIVATE).edit();
            editor.putString("glowbulbxy", "0");
            editor.commit();
            Intent intent = new Intent(Phonepage.this, Homepage1.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sets a fixed background colour on the root layout found in onCreate.
     */
    public void setwallpaper(){
        constraintlayout.setBackgroundColor(Color.parseColor("#93d6c3"));
    }
}
