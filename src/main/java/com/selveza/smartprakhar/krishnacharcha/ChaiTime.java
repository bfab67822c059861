/*
 * Runs one chat screen against Firebase Realtime Database nodes that each hold a single growing
 * string. onCreate reads the local key (keyNameB) and the open contact (editornumber2) from
 * SharedPreferences and first renders the "message3" snapshot saved on the last visit. It then
 * keeps one listener per contact on "message3"; each time that node changes, only the text
 * appended since the last render is parsed and shown. Entries are '#'-separated in the form
 * sender.message*date*.recipient. While "message3" is absent, typed text goes into a local queue
 * in prefs, and the queue is appended to the server once the node exists. Images are scaled,
 * Base64-encoded and appended to "messageimagesharing", with matching "imageN" tags in
 * "messageappends" and a full-size copy in "messagefullview"; each device caches these in prefs
 * and shows them when the tag text "&imageN&" is tapped.
 */
package com.selveza.smartprakhar.krishnacharcha;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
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
import android.widget.EditText;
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
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ChaiTime extends AppCompatActivity {
    /**
     * linearlayout3 is the vertical container that every chat bubble, spacer and image view is
     * appended to; the other two are only bound.
     */
    View linearlayout1, linearlayout2, linearlayout3;
    String typedMessage;
    EditText edittext1;
    LinearLayout Relativering;
    LinearLayout linearlayoutgroup;
    LinearLayout.LayoutParams linearlayoutparams;
    ScrollView scrollview1;
    TextView node1, newnode;
    /**
     * updatepushstring is the "message3" value saved on the previous visit, readdropmessagesstring
     * is the local queue of unsent entries, and message3 is the latest server value, which is null
     * while that node does not exist.
     */
    String updatepushstring, readdropmessagesstring, message3, phoneNumberOne, phoneNumberTwo;
    /**
     * senderKey and messageText are scratch results of the entry parsers and are reset for every
     * entry; unique is the "message3" text already rendered, so only the part past its length is
     * parsed on the next change.
     */
    String difference, senderKey, messageText, unique, keyNameA, keyNameB, PrakharStringnew;
    String UditaGoswami;
    String copyhow;
    String onlinestring;
    /**
     * Key of the open contact; it is the recipient part of outgoing entries, the fallback title,
     * and the key of this contact's listener in message3listeners.
     */
    String editornumber2;
    /**
     * Of these lists only linkedlist3 is written, by Updatephone, which sends it whole to the
     * "messagey" node.
     */
    LinkedList<String> linkedlist1, linkedlist2, linkedlist3;
    String letscreatenewstring;
    int randomno;
    ConstraintLayout constraintlayout;
    Button showpopupbutton;
    RelativeLayout relativelayoutringnext;
    String PrakharString;

    ImageView imageview99;
    int controlscroll = 1;
    String readStringimage, readStringnumbers;

    int PICK_IMAGE_REQUEST = 71;
    String encodedImage, appendedstring;
    String firebase;

    /**
     * Image being prepared for sending: set to 500x500 after picking, rotated in place by
     * letsdorotation, then replaced by a 100x100 thumbnail in transferimage.
     */
    Bitmap originalbitmap;
    String originalencodedimage, spareString;
    Uri filepath;
    /**
     * Request code passed by pushgallery and checked in onActivityResult; both must use the same
     * value for the picked image to be handled.
     */
    int RESULT_LOAD_IMAGE = 1;
    Bitmap imageBitmap;
    /**
     * Full-size image decoded when a thumbnail is tapped; the full-view popup shows it, and copy()
     * re-encodes it.
     */
    Bitmap fullviewimagebitmap;
    /**
     * Three popups: popupWindow previews the image before sending, pencil holds the image actions,
     * and fullviewpopupWindow shows the full-size picture.
     */
    PopupWindow popupWindow;
    PopupWindow pencil;
    PopupWindow fullviewpopupWindow;
    /**
     * Notification id; it starts at 990 and is raised after every addview2, so each message
     * notification gets its own id and does not replace the one before.
     */
    int crush = 990;
    /**
     * The contact's picture, decoded from default prefs, used as the large icon of message
     * notifications; it stays null when nothing is cached.
     */
    Bitmap totalbitmap;
    String newreadStringimage = "";
    /**
     * Trim flag: normally 3, set to 4 when the downloaded image list was shortened, so the tag
     * list read next is shortened the same way and the two stay aligned.
     */
    int Urmila = 3;
    Bitmap fullviewimageBitmap;

    String miketesting1, miketesting2;
    String newreadStringnumbers = "";
    /**
     * Static, so it outlives each activity instance: a listener registered for a contact keeps
     * firing after the screen closes, until a later updatec for the same key removes it.
     */
    static HashMap<String, ValueEventListener> message3listeners = new HashMap<String, ValueEventListener>();

    /**
     * Strings start empty so equals() and concatenation work before onCreate loads the real
     * values.
     */
    public ChaiTime() {
        encodedImage = "";
        appendedstring = "";
        updatepushstring = "";

        PrakharString = "";
        phoneNumberOne = "5550100001";
        phoneNumberTwo = "5550100002";
        readdropmessagesstring = "";
        difference = "";
        senderKey = "";
        messageText = "";
        unique = "";
        miketesting1 = "";
        miketesting2 = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chai_time);

        SharedPreferences sharedPreferences6 = getSharedPreferences("VidyaBalana", MODE_PRIVATE);
        showpopupbutton = (Button) findViewById(R.id.showPopupBtn);

        relativelayoutringnext = (RelativeLayout) findViewById(R.id.loadingPanelnext);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefax", MODE_PRIVATE);
        SharedPreferences sharedPreferences10 = getSharedPreferences("MyPrefbx", MODE_PRIVATE);
        // When the key is not yet saved, "defaultvalue" is used, and it then becomes part of every
        // entry this screen writes or matches.
        keyNameA = sharedPreferences.getString("keynameax", "defaultvalue");
        keyNameB = sharedPreferences10.getString("keynamebx", "defaultvalue");

        SharedPreferences sharedPreferences11 = getSharedPreferences("MyPrefeditornumber2", MODE_PRIVATE);
        editornumber2 = sharedPreferences11.getString("editornumber2", "defaultvalue");

        SharedPreferences sharedPreferences13 = getSharedPreferences("UditaGa", MODE_PRIVATE);
        // The title falls back to the contact key when no display string is saved for "UditaG".
        UditaGoswami = sharedPreferences13.getString("UditaG", editornumber2);
        setTitle(UditaGoswami);
        // Asynchronous: the online-list read completes later and may then change the title set
        // just above.
        letsseewhoisonline();
        linkedlist1 = new LinkedList<String>();
        linkedlist2 = new LinkedList<String>();
        linkedlist3 = new LinkedList<String>();

        constraintlayout = (ConstraintLayout) findViewById(R.id.constraintlayout1);
        linearlayout1 = (LinearLayout) findViewById(R.id.linearlayout1);
        linearlayout2 = (LinearLayout) findViewById(R.id.linearlayout2);
        linearlayout3 = findViewById(R.id.linearlayout3);
        scrollview1 = (ScrollView) findViewById(R.id.scrollview1);

        Toast.makeText(getApplicationContext(), "Your messages are getting loaded,kindly wait", Toast.LENGTH_LONG).show();
        fetchthetotalimage(editornumber2);
        // Each of these four checks readswitch() synchronously, before switchon() below writes
        // "on", so they see the value left by the previous exit ("off" after a back press) and
        // only then start their server reads.
        seenotification4();
        seenotification2();
        seenotification3();
        seenotification();
        // Marks the screen as open; readswitch() returns false from here until the back button
        // sets "off" again.
        switchon();
        edittext1 = (EditText) findViewById(R.id.edittext1);
        // The scroll is delayed by one second so it runs after the bubbles are laid out; an
        // immediate fullScroll would stop short of the last message.
        scrollview1.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollview1.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 1000);
        // Restores the snapshot saved by updatepush102 and renders it at once, so the history
        // shows before the server answers; the local drop queue is loaded next.
        updatepush101();
        Fetchingdata(updatepushstring);
        readdropmessages();

        // Treating the restored snapshot as already rendered means the first listener callback
        // shows only what was added since, e.g. saved "a#" and server "a#b#" gives "b#".
        unique = updatepushstring;
        randomno = (int) (Math.random() * 10) + 1;

        setnewwallpaper();
        // Registers the persistent "message3" listener that drives all later rendering.
        updatec();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(ChaiTime.this);
            // This second call removes the listener registered by the first, because both use the
            // same contact key, so only one stays attached.
            updatec();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ChaiTime.this);

        }
    }

    /**
     * The picture is cached in default prefs under the raw contact key as Base64 JPEG; an empty
     * value leaves totalbitmap as it was.
     */
    public void fetchthetotalimage(String phoneNumber) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ChaiTime.this);

        String Ramba = sharedPreferences.getString(phoneNumber, "");
        if (!Ramba.equals("")) {
            if (!Ramba.equalsIgnoreCase("")) {
                byte[] b5 = Base64.decode(Ramba, Base64.DEFAULT);
                totalbitmap = BitmapFactory.decodeByteArray(b5, 0, b5.length);
            }
        }


    }

    /**
     * Only when the flag reads "off" does this start the read of "messagex" that appends this
     * device's key to that node.
     */
    public void seenotification4() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(ChaiTime.this);
            if (readswitch()) {
                updatefirebase();
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ChaiTime.this);

        }
    }

    /**
     * Only when the flag reads "off" does this download the latest full-size image pair and cache
     * it in prefs.
     */
    public void seenotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(ChaiTime.this);
            if (readswitch()) {
                readfullimage();
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ChaiTime.this);

        }
    }

    /**
     * Expects '#'-separated key/name pairs, e.g. "K1#Ann#K2#Bob", and stores each name under
     * "fullprofile"+key, which modifygroupview uses as the sender header; an odd token count makes
     * the second nextToken() throw.
     */
    public void storeprofile(String string45) {
        StringTokenizer st1 = new StringTokenizer(string45, "#");
        String x, y;
        while (st1.hasMoreTokens()) {
            x = st1.nextToken();
            y = st1.nextToken();
            SharedPreferences sharedPreferences = getSharedPreferences("fullprofilea", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fullprofile" + x, "" + y);
            editor.commit();
        }
    }

    /**
     * Splits the profile node on '/' and passes each segment to storeprofile; a segment of exactly
     * "1" carries no pairs and is skipped.
     */
    public void masterstring(String string45) {
        StringTokenizer st1 = new StringTokenizer(string45, "/");
        String y;
        while (st1.hasMoreTokens()) {
            y = st1.nextToken();

            if (!y.equals("1")) {
                storeprofile(y);


            }
        }
    }

    /**
     * One-shot read of "messageprofile"; a null value (node absent) does nothing.
     */
    public void readfullprofile() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messageprofile");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                Log.d("message1", "Valueis:");
                if (value != null) {
                    masterstring(value);
                }

            }


            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w("message1", "Failed to read value", error.toException());

            }
        });
    }

    public void closepencillay(View view) {
        pencil.dismiss();
    }

    /**
     * Only when the flag reads "off" does this refresh the cached sender names.
     */
    public void seenotification3() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(ChaiTime.this);
            if (readswitch()) {
                readfullprofile();
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ChaiTime.this);

        }
    }

    /**
     * Only when the flag reads "off" does this download the shared image lists and cache each
     * thumbnail.
     */
    public void seenotification2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(ChaiTime.this);
            if (readswitch()) {
                readimagenew();
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ChaiTime.this);

        }
    }


    /**
     * "messagefullview" holds one tag#base64 pair for the most recently sent image; the value "1"
     * means nothing is stored.
     */
    public void readfullimage() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messagefullview");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                Log.d("message1", "Valueis:" + firebase);
                if (value != null) {
                    if (!value.equals("1")) {
                        storefullview(value);
                    }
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
     * Stores the full-size image under "fullview"+tag without the '&' marks, which is why addview
     * strips them with correctfullview before looking the image up.
     */
    public void storefullview(String readStringfullview) {
        StringTokenizer st1 = new StringTokenizer(readStringfullview, "#");
        String x, y;
        while (st1.hasMoreTokens()) {
            x = st1.nextToken();
            y = st1.nextToken();
            SharedPreferences sharedPreferences = getSharedPreferences("fullviewa", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fullview" + x, "" + y);
            editor.commit();
        }
    }

    // Keeps everything after the second '#'
    public String Chopra(String readStringimage) {
        // Used to drop the first two entries of an oversized list; e.g. "a#b#c#d" gives "c#d",
        // because characters are kept only once two '#' have been seen, and input with fewer than
        // two '#' gives "".
        String spareStr = "";
        int controler = 0;
        for (int x = 0; x <= readStringimage.length() - 1; x++) {
            char c = readStringimage.charAt(x);
            if (controler >= 2) {
                spareStr += c;
            }
            if (c == '#') {
                controler++;
            }
        }
        return spareStr;
    }

    /**
     * Overwrites the image list node with miketesting1 and then, through Mallika, the tag list
     * node with miketesting2.
     */
    public void Arora() {
        FirebaseDatabase.getInstance().getReference("messageimagesharing").setValue(miketesting1);
        Mallika();
    }

    public void Mallika() {
        FirebaseDatabase.getInstance().getReference("messageappends").setValue(miketesting2);
    }


    /**
     * Reads the full thumbnail list; once it is longer than 150000 characters the first two
     * entries are dropped before caching, and the trim flag tells readimagenumbers to drop the
     * same two tags.
     */
    public void readimagenew() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messageimagesharing");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                newreadStringimage = dataSnapshot.getValue(String.class);
                Log.d("message1", "Valueis:" + firebase);
                if (newreadStringimage != null) {
                    if (newreadStringimage.length() > 150000) {
                        Toast.makeText(getApplicationContext(), "Your messages are getting loaded,kindly wait", Toast.LENGTH_LONG).show();
                        // The trimmed value replaces newreadStringimage, so storeimages pairs the
                        // shortened lists.
                        newreadStringimage = Chopra(newreadStringimage);
                        Urmila = 4;
                        singlethread();
                    } else {
                        singlethread();
                    }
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
     * The tag list is read only after the image list has arrived, because storeimages needs both
     * fields filled.
     */
    public void singlethread() {
        readimagenumbers();
    }


    /**
     * The key is the tag wrapped in '&', the same form as the message text firebasenumbers sends,
     * so fetchtheimage can look the thumbnail up by the message text itself; the leading "1" entry
     * is skipped.
     */
    public void storetheimage(String x, String y) {
        if (!x.equals("1")) {
            SharedPreferences sharedPreferencez = PreferenceManager.getDefaultSharedPreferences(ChaiTime.this);
            SharedPreferences.Editor editor10 = sharedPreferencez.edit();
            String x1 = "&" + x + "&";
            editor10.putString(x1, y);
            editor10.commit();
        }
    }

    /**
     * Pairs the i-th tag with the i-th image, splitting both on '#' and space; the image list must
     * have at least as many tokens as the tag list, or nextToken() throws.
     */
    public void storeimages() {
        StringTokenizer st1 = new StringTokenizer(newreadStringnumbers, "# ");
        StringTokenizer st2 = new StringTokenizer(newreadStringimage, "# ");
        String x, y;
        while (st1.hasMoreTokens()) {
            x = st1.nextToken();
            y = st2.nextToken();
            storetheimage(x, y);
        }

    }

    /**
     * Reads the tag list and trims it to match the image list when that was shortened, then resets
     * the flag to 3 for the next run.
     */
    public void readimagenumbers() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messageappends");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                newreadStringnumbers = dataSnapshot.getValue(String.class);
                Log.d("message1", "Valueis:" + firebase);
                if (newreadStringnumbers != null) {
                    if (Urmila == 4) {
                        newreadStringnumbers = Chopra(newreadStringnumbers);
                        Urmila = 3;
                    }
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

    public void malaika() {
        Arora();
    }


    /**
     * Writes "on" while the screen is open; readswitch() treats only "off" as true.
     */
    public void switchon() {
        SharedPreferences sharedPreferences = getSharedPreferences("switchona", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("switchonab", "on");
        editor.commit();
    }

    /**
     * The flag must be written before the activity finishes, so listener callbacks that arrive
     * afterwards raise notifications.
     */
    @Override
    public void onBackPressed() {
        switchoff();
        super.onBackPressed();
    }

    public void switchoff() {
        SharedPreferences sharedPreferences = getSharedPreferences("switchona", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("switchonab", "off");
        editor.commit();
    }

    /**
     * Only a successful pick from the gallery request with data is handled; the picked image is
     * forced to 500x500 and shown in the preview popup, and an IOException returns without showing
     * anything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            Uri selectedImage = data.getData();
            try {
                imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                imageBitmap = scaleoriginal(imageBitmap);

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            Veer();
            filepath = data.getData();
        }
    }

    /**
     * Encodes the current 500x500 image as JPEG at quality 100; the result becomes the full-size
     * copy written by callfullview.
     */
    public void encodeoriginal() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageByte = byteArrayOutputStream.toByteArray();
        originalencodedimage = Base64.encodeToString(imageByte, Base64.DEFAULT);
    }

    /**
     * Order matters: the full-size copy must be encoded before scalethumbnail replaces imageBitmap
     * with the 100x100 thumbnail that is sent in the list.
     */
    public void transferimage(View v) {
        encodeoriginal();
        imageBitmap = scalethumbnail(imageBitmap);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageByte = byteArrayOutputStream.toByteArray();
        encodedImage = Base64.encodeToString(imageByte, Base64.DEFAULT);

        calldropimages();
    }

    /**
     * Each tap rotates 90 degrees clockwise and refreshes the preview; for the 500x500 image the
     * width and height stay the same.
     */
    public void letsdorotation(View view) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);

        ImageView image = (ImageView) popupWindow.getContentView().findViewById(R.id.imageviewsample);
        image.setImageBitmap(imageBitmap);

    }

    public void closethepopup(View view) {
        popupWindow.dismiss();
    }

    public void newclosethefullviewpopup(View view) {
        fullviewpopupWindow.dismiss();
    }

    /**
     * Shows fullviewimagebitmap, decoded by the thumbnail's click handler, centred over
     * imageview99; the string argument is not read.
     */
    public void Veerfullview(String fullviewimagestring) {
        LayoutInflater inflater = (LayoutInflater) ChaiTime.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layoutfullview, null);
        fullviewpopupWindow = new PopupWindow(layout, ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        ImageView image = (ImageView) fullviewpopupWindow.getContentView().findViewById(R.id.imagefullviewsample);
        image.setImageBitmap(fullviewimagebitmap);
        fullviewpopupWindow.showAtLocation(imageview99, Gravity.CENTER, 0, 0);

    }

    /**
     * Preview popup for imageBitmap with rotate, send and close actions, centred over the popup
     * button.
     */
    public void Veer() {
        LayoutInflater inflater = (LayoutInflater) ChaiTime.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout, null);

        popupWindow = new PopupWindow(layout, ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        ImageView image = (ImageView) popupWindow.getContentView().findViewById(R.id.imageviewsample);
        image.setImageBitmap(imageBitmap);
        popupWindow.showAtLocation(showpopupbutton, Gravity.CENTER, 0, 0);

    }

    /**
     * Saves the thumbnail under "imageshared" and starts the upload only when the "keynamebx" key
     * is set.
     */
    public void calldropimages() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ChaiTime.this);
        SharedPreferences.Editor editor10 = sharedPreferences.edit();
        editor10.putString("imageshared", encodedImage);
        editor10.commit();
        SharedPreferences sharedPreferences45 = getSharedPreferences("MyPrefax", MODE_PRIVATE);
        SharedPreferences sharedPreferences10 = getSharedPreferences("MyPrefbx", MODE_PRIVATE);
        sharedPreferences45.getString("keynameax", "");
        if (!sharedPreferences10.getString("keynamebx", "").equals("")) {
            readimage();
        }
    }

    /**
     * Returns the last '#' token of the tag list, e.g. "1#image2#image3" gives "image3"; the bare
     * list "1" gives "image1", so the first image sent is tagged "image2".
     */
    public String append(String readStringnumbers) {
        String finalappendedstring = "";
        if (!readStringnumbers.equals("1")) {
            StringTokenizer st1 = new StringTokenizer(readStringnumbers, "#");
            while (st1.hasMoreTokens()) {
                finalappendedstring = st1.nextToken();
            }
        } else {
            finalappendedstring = "image1";
        }
        return finalappendedstring;
    }


    /**
     * Dismisses the preview, then appends to the server list when it exists, or stores the
     * thumbnail locally through restfunctions when the node is null.
     */
    public void readimage() {
        popupWindow.dismiss();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messageimagesharing");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                readStringimage = dataSnapshot.getValue(String.class);
                if (readStringimage != null) {
                    firebaseimage();
                } else
                    restfunctions();

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w("message1", "Failed to read value", error.toException());

            }
        });
    }

    /**
     * Local fallback store: a counter kept as a string (starting from "0") names each slot, so the
     * first image goes under "1", the next under "2", and so on.
     */
    public void restfunctions() {
        SharedPreferences sharedPreferencexa = getSharedPreferences("sharedcountera", MODE_PRIVATE);
        int y = Integer.parseInt(sharedPreferencexa.getString("sharedcounter", "0"));
        y++;
        SharedPreferences sharedPreferencexb = getSharedPreferences("shareddropimagea", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferencexb.edit();
        editor.putString(Integer.toString(y), encodedImage);
        editor.commit();
        SharedPreferences.Editor editorx = sharedPreferencexa.edit();
        editorx.putString("sharedcounter", Integer.toString(y));
        editorx.commit();
    }


    /**
     * Forces 500x500 whatever the source shape, so the aspect ratio is not kept.
     */
    public Bitmap scaleoriginal(Bitmap bitmap) {

        Matrix matrix = new Matrix();

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, true);

        return scaledBitmap;
    }

    /**
     * Forces 100x100 for the thumbnail that goes into the shared list.
     */
    public Bitmap scalethumbnail(Bitmap bitmap) {

        Matrix matrix = new Matrix();

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);

        return scaledBitmap;
    }

    /**
     * Returns true only when the stored flag is exactly "off"; an unset flag reads as "" and gives
     * false.
     */
    public boolean readswitch() {
        SharedPreferences sharedPreferences = getSharedPreferences("switchona", MODE_PRIVATE);
        String x = sharedPreferences.getString("switchonab", "");
        if (x.equals("off")) {
            return true;
        } else
            return false;
    }


    /**
     * The title shows "online" when the contact key is one of the '#'-separated keys in
     * onlinestring; onlinestring must be non-null here.
     */
    public void makecurrentonline() {
        StringTokenizer st1 = new StringTokenizer(onlinestring, "#");
        while (st1.hasMoreTokens()) {
            String x = st1.nextToken();
            if (editornumber2.equals(x)) {
                setTitle(editornumber2 + "    " + "online");
            }
        }
    }

    /**
     * One-shot read of the online list, then the title update, then a write back of the same list
     * with this device's key appended.
     */
    public void letsseewhoisonline() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("messagenew");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                onlinestring = dataSnapshot.getValue(String.class);

                Log.d("message1", "Valueis:" + firebase);
                makecurrentonline();
                letsmakeyouonline();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w("message1", "Failed to read value", error.toException());

            }
        });
    }

    /**
     * Each call appends keyNameB and '#' to the value read earlier, so every visit adds another
     * copy of the key.
     */
    public void letsmakeyouonline() {
        FirebaseDatabase.getInstance().getReference("messagenew").setValue(onlinestring + keyNameB + "#");
    }


    /**
     * Called on every "message3" change. Once the node exists, a non-empty queue is cleared in
     * prefs and in memory and appended to the server; while the node is null, the queue is
     * rendered locally instead.
     */
    public void adddroptextview() {
        if (message3 != null) {
            if (!readdropmessagesstring.equals("")) {

                deletefetcheddata(readdropmessagesstring);
                letscreatenewstring = readdropmessagesstring;
                readdropmessagesstring = "";
                Stringhandle1();

            }
        } else {
            if (!readdropmessagesstring.equals("")) {
                fetchdropstring(readdropmessagesstring);
            }
        }
    }

    /**
     * The argument is not read; the stored queue is simply set to "".
     */
    public void deletefetcheddata(String string) {
        SharedPreferences sharedPreferences = getSharedPreferences("readdropa", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("readdropab", "");
        editor.commit();
    }


    /**
     * Appends '#' plus the new thumbnail to the shared list, then reads the tag list to give it a
     * tag.
     */
    public void firebaseimage() {
        FirebaseDatabase.getInstance().getReference("messageimagesharing").setValue(readStringimage + "#" + encodedImage);
        writex14();
    }

    /**
     * Builds the next tag from the last one, e.g. "1#image2#image3" gives "image3", then 3+1 = 4,
     * so "image4" is written and "&image4&" is put in the text box; clicking button1 then lets the
     * layout's handler send that text as a message.
     */
    public void firebasenumbers() {
        FirebaseDatabase databasex = FirebaseDatabase.getInstance();
        DatabaseReference myRefx = databasex.getReference("messageappends");
        appendedstring = append(readStringnumbers);
        appendedstring = "image" + Integer.toString(Integer.parseInt(removeimage(appendedstring)) + 1);
        myRefx.setValue(readStringnumbers + "#" + appendedstring);
        callfullview();
        edittext1.setText("&" + appendedstring + "&");
        Button openn = (Button) findViewById(R.id.button1);
        openn.performClick();

    }

    public void lasttag(String finalappendedstring21) {
        FirebaseDatabase.getInstance().getReference("messagelasttag").setValue(finalappendedstring21);
    }

    /**
     * Overwrites, not appends: the node holds only the latest tag#full-size pair, which receivers
     * cache through storefullview.
     */
    public void callfullview() {
        FirebaseDatabase.getInstance().getReference("messagefullview").setValue(appendedstring + "#" + originalencodedimage);

    }

    // Drops the leading "image" prefix
    public String removeimage(String appendedstring) {

        // Keeps characters from index 5 onward, e.g. "image12" gives "12"; a string of five
        // characters or fewer gives "".
        String removestring = "";
        for (int i = 5; i <= appendedstring.length() - 1; i++) {
            char temp = appendedstring.charAt(i);
            removestring += temp;
        }

        return removestring;
    }

    /**
     * One-shot read of the tag list; a null value stops the send at this point, after the
     * thumbnail was already appended.
     */
    public void writex14() {
        FirebaseDatabase databasex = FirebaseDatabase.getInstance();
        DatabaseReference myRefx = databasex.getReference("messageappends");
        myRefx.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                readStringnumbers = dataSnapshot.getValue(String.class);
                if (readStringnumbers != null) {
                    firebasenumbers();
                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w("message1", "Failed to read value", error.toException());

            }
        });

    }


    // Removes the date between the '*' marks
    public String Cleanthestring(String messageText) {
        // The '*'-separated pieces other than the second are joined without the '*', e.g. "hi*D*"
        // gives "hi" and "a*b*c" gives "ac"; when nothing is left the input is returned unchanged.
        StringTokenizer st = new StringTokenizer(messageText, "*");
        String entirestring = "";
        int counter = 1;
        while (st.hasMoreTokens()) {
            String temp1 = st.nextToken();
            if (counter != 2) {
                entirestring += temp1;
            }
            counter++;
        }


        if (entirestring != "") {
            return entirestring;
        } else
            return messageText;
    }

    /**
     * Returns the second '*'-separated piece, i.e. the timestamp written by usecalander, or ""
     * when there are fewer than two pieces.
     */
    public String fetchthedate(String messageText) {
        StringTokenizer st = new StringTokenizer(messageText, "*");
        int counter = 1;
        String entirestring = "";
        while (st.hasMoreTokens()) {
            String now = st.nextToken();
            if (counter == 2) {
                entirestring = now;
            }
            counter++;
        }
        return entirestring;
    }

    /**
     * Parses the local queue and renders only the entries sent from keyNameB to the open contact,
     * in the drop bubble style.
     */
    public void fetchdropstring(String x) {
        StringTokenizer dropstring = new StringTokenizer(x, "#");
        String dropdate = "";
        while (dropstring.hasMoreTokens()) {
            String y = dropstring.nextToken();
            senderKey = "";
            messageText = "";
            // Each entry is sender.message*date*.recipient
            StringTokenizer y1 = new StringTokenizer(y, ".");
            // The first token opens senderKey, the second starts messageText, middle tokens are
            // rejoined with '.', and the last token (the recipient) is appended to senderKey; e.g.
            // "A.hi.there*D*.B" gives senderKey "AB" and messageText "hi.there*D*".
            int counterforx1 = 1;
            while (y1.hasMoreTokens()) {
                String finalyname = y1.nextToken();
                if (counterforx1 == 2) {
                    messageText = finalyname;
                } else if (counterforx1 > 2 && y1.hasMoreTokens()) {
                    messageText += "." + finalyname;
                } else {
                    senderKey += finalyname;
                }
                counterforx1++;
            }
            if (!messageText.equals("")) {
                if (senderKey.equals(keyNameB + editornumber2)) {
                    dropdate = fetchthedate(messageText);
                    messageText = Cleanthestring(messageText);
                    adddropview(messageText, dropdate);
                }

            }

        }

    }

    /**
     * When the server node exists the text is sent through a transaction and the box is cleared;
     * otherwise it is queued in prefs and shown at once with the current time.
     */
    public void addtextview(View view) {
        if (message3 != null) {

            typedMessage = edittext1.getText().toString();
            if (!typedMessage.equals("")) {
                Stringhandle();
                edittext1.setText("");
            }
        } else {
            typedMessage = edittext1.getText().toString();
            if (!typedMessage.equals("")) {
                writedropmessages();
                String x = usecalander();
                if (typedMessage.equals("")) {
                    x = "";
                }

                adddropview(typedMessage, x);
            }
        }
    }

    /**
     * Shows only the last space-separated part of the timestamp (the HH:mm:ss time), and puts an
     * empty spacer view before the bubble.
     */
    public void adddropview(String typedMessage, String x) {
        String mike = fetchthetime(x);


        scrollview1.fullScroll(ScrollView.FOCUS_DOWN);

        newnode = new TextView(this);
        linearlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newnode.setLayoutParams(linearlayoutparams);
        newnode.setText(" ");
        ((LinearLayout) linearlayout3).addView(newnode);
        node1 = new TextView(this);
        node1.setText(typedMessage + "                   " + mike);
        linearlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        node1.setLayoutParams(linearlayoutparams);
        node1.setBackgroundDrawable(getResources().getDrawable(R.drawable.dropchatbubble));
        node1.setTypeface(null, Typeface.BOLD_ITALIC);
        node1.setPadding(60, 30, 30, 30);
        ((LinearLayout) linearlayout3).addView(node1);

    }

    public void readdropmessages() {
        SharedPreferences sharedPreferences = getSharedPreferences("readdropa", MODE_PRIVATE);
        readdropmessagesstring = sharedPreferences.getString("readdropab", "");
    }

    /**
     * Appends one entry in the same sender.message*date*.recipient# form the parsers expect and
     * saves the whole queue, so it survives a restart.
     */
    public void writedropmessages() {
        SharedPreferences sharedPreferences = getSharedPreferences("readdropa", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        readdropmessagesstring = readdropmessagesstring + keyNameB + "." + typedMessage + "*" + usecalander() + "*." + editornumber2 + "#";
        editor.putString("readdropab", readdropmessagesstring);
        editor.commit();
    }

    /**
     * Returns the last space-separated token, e.g. the time part of "yyyy-MM-dd HH:mm:ss"; an
     * empty input gives "".
     */
    public String fetchthetime(String date) {
        String x = "";
        StringTokenizer st = new StringTokenizer(date, " ");
        while (st.hasMoreTokens()) {
            x = st.nextToken();
        }

        return x;
    }


    // Strips the first and last character
    public String correctfullview(String copyhow) {
        // Removes the first and last character, e.g. "&image4&" gives "image4", the key form used
        // by storefullview; input shorter than two characters gives "".
        String spareStr = "";

        for (int x = 1; x <= copyhow.length() - 2; x++) {
            char c = copyhow.charAt(x);

            spareStr += c;
        }
        return spareStr;


    }

    /**
     * Renders an entry sent by keyNameB to the contact. If this tag was tapped before (its "call"
     * flag in "calla" equals the text), a 600x600 thumbnail is added above the bubble, and tapping
     * that opens the full-size view.
     */
    public void addview(final String how, String x) {
        String mike = fetchthetime(x);

        imageview99 = new ImageView(this);


        scrollview1.fullScroll(ScrollView.FOCUS_DOWN);

        SharedPreferences sharedPreferencesm = getSharedPreferences("calla", MODE_PRIVATE);
        String n = sharedPreferencesm.getString("call" + how, "");
        if (n.equals(how)) {
            copyhow = how;
            copyhow = correctfullview(copyhow);
            SharedPreferences sharedPreferencesm2 = getSharedPreferences("fullviewa", MODE_PRIVATE);

            fetchtheimage(how, sharedPreferencesm2.getString("fullview" + copyhow, ""));
            linearlayoutparams = new LinearLayout.LayoutParams(600, 600);
            imageview99.setLayoutParams(linearlayoutparams);
            ((LinearLayout.LayoutParams) imageview99.getLayoutParams()).gravity = Gravity.CENTER;
            ((LinearLayout) linearlayout3).addView(imageview99);

        }


        node1 = new TextView(this);
        node1.setText(how + "                   " + mike);
        linearlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        node1.setLayoutParams(linearlayoutparams);
        node1.setBackgroundDrawable(getResources().getDrawable(R.drawable.incomingchatbubble));
        node1.setTypeface(null, Typeface.BOLD_ITALIC);
        node1.setPadding(60, 30, 30, 30);
        // A tag text such as "&image4&" is shown in blue and is clickable; a tap saves its "call"
        // flag and restarts this activity so the rebuilt list includes the image. The flag is
        // never cleared here, so the image keeps showing on later visits.
        if (checkimage(how)) {
            node1.setTextColor(Color.BLUE);
            node1.setClickable(true);
            node1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferencesm = getSharedPreferences("calla", MODE_PRIVATE);
                    SharedPreferences.Editor editorm = sharedPreferencesm.edit();
                    editorm.putString("call" + how, how);
                    editorm.commit();
                    Intent intent = new Intent(ChaiTime.this, ChaiTime.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

        ((LinearLayout) linearlayout3).addView(node1);
        newnode = new TextView(this);
        linearlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newnode.setLayoutParams(linearlayoutparams);
        newnode.setText(" ");
        ((LinearLayout) linearlayout3).addView(newnode);

    }

    /**
     * Appends the contact key, keyNameB and '#' to the stored notification list, which starts as
     * "#" when unset.
     */
    public void storenotification() {
        String x = retrievenotification();
        SharedPreferences sharedPreferencesm = getSharedPreferences("Storenotificationa", MODE_PRIVATE);
        SharedPreferences.Editor editorm = sharedPreferencesm.edit();
        editorm.putString("Storenotificationab", x + editornumber2 + keyNameB + "#");
        editorm.commit();


    }

    /**
     * Opens the image actions popup over the popup button; closepencillay dismisses it.
     */
    public void usegallery(View v) {
        LayoutInflater inflater = (LayoutInflater) ChaiTime.this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layoutpencil, null);

        pencil = new PopupWindow(layout, ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        pencil.showAtLocation(showpopupbutton, Gravity.CENTER, 0, 0);
    }

    /**
     * Opens the system gallery picker for images; the result comes back to onActivityResult under
     * RESULT_LOAD_IMAGE.
     */
    public void pushgallery(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intent.setType("image/*");
        startActivityForResult(intent, RESULT_LOAD_IMAGE);
    }

    public void getgallery(View view) {
    }

    public String retrievenotification() {
        SharedPreferences sharedPreferencesm = getSharedPreferences("Storenotificationa", MODE_PRIVATE);
        String n = sharedPreferencesm.getString("Storenotificationab", "#");
        return n;

    }

    /**
     * Saves the latest "message3" value so the next onCreate can render it before the server
     * answers.
     */
    public void updatepush102() {
        SharedPreferences sharedPreferences = getSharedPreferences("letsrocknrollanow", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("letsrocknrollabnow", message3);
        editor.commit();
    }

    public void updatepush101() {
        SharedPreferences sharedPreferences = getSharedPreferences("letsrocknrollanow", MODE_PRIVATE);
        updatepushstring = sharedPreferences.getString("letsrocknrollabnow", "");
    }

    /**
     * From API 26 a one-shot VibrationEffect is used; older versions use the 500 ms vibrate call.
     */
    public void vibratephone() {
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
// Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }


    }


    /**
     * Stores the contact key plus '#', overwriting the previous value, each time addview2 renders
     * a message.
     */
    public void updatepush() {
        SharedPreferences sharedPreferences = getSharedPreferences("letsrocknrolla", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("letsrocknrollab", editornumber2 + "#");
        editor.commit();
    }

    /**
     * Writes back the value read from "messagex" with '#' and keyNameB appended.
     */
    public void Firebase() {
        FirebaseDatabase.getInstance().getReference("messagex").setValue(firebase + "#" + keyNameB);

    }

    /**
     * The timestamp uses the device's default locale and time zone; it has no '.', '#' or '*', so
     * the entry parsers never split inside it.
     */
    public String usecalander() {
        SimpleDateFormat formato = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return formato.format(new Date());


    }

    /**
     * Appends the queued entries to the "message3" value last received by the listener.
     */
    public void Stringhandle1() {
        FirebaseDatabase.getInstance().getReference("message3").setValue(message3 + letscreatenewstring);
    }

    public void Stringhandle() {

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("message3");
        if (!typedMessage.equals("")) {
            // Appends to the database's own value, so a message that came in meanwhile stays.
            final String newmessage = keyNameB + "." + typedMessage + "*" + usecalander() + "*." + editornumber2 + "#";
            myRef.runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    mutableData.setValue(mutableData.getValue(String.class) + newmessage);
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                }
            });

        }

    }

    /**
     * One-shot read of "messagex"; when the node exists, Firebase() writes it back with this
     * device's key appended.
     */
    public void updatefirebase() {
        FirebaseDatabase.getInstance().getReference("messagex").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                firebase = dataSnapshot.getValue(String.class);
                if (firebase != null) {
                    Log.d("message1", "Valueis:" + firebase);
                    Firebase();
                }

            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("message1", "Failed to read value", databaseError.toException());
            }
        });
    }

    public void updatec() {

        // One listener a contact: the newest chat replaces the one before, and after the user
        // leaves it, it still alerts of that contact's messages.
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("message3");
        if (message3listeners.containsKey(editornumber2)) {
            myRef.removeEventListener(message3listeners.get(editornumber2));
        }
        // addValueEventListener returns the listener it was given, so storing its result keeps the
        // handle that the next call for this contact needs for removal.
        message3listeners.put(editornumber2, myRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                message3 = dataSnapshot.getValue(String.class);

                // Runs before rendering, so a queue held while the node was absent is pushed as
                // soon as the node appears.
                adddroptextview();

                if (message3 != null) {
                    // The loading panel is hidden once the node has a value, and that value is
                    // saved as the snapshot for the next visit.
                    relativelayoutringnext.setVisibility(View.GONE);
                    updatepush102();
                }
                if (message3 != null) {


                    // The new tail is taken by length only, e.g. unique "a#" and message3 "a#b#"
                    // gives "b#"; if the node shrank below the rendered length, the tail is "" and
                    // nothing is shown.
                    if (!message3.equals(unique)) {

                        difference = fluctuatedata(message3, unique);
                    } else {
                        difference = "";
                    }

                    Log.d("message1", "Valueis:" + message3);

                    Fetchingdata(difference);
                    // Recording the value only after rendering keeps the next difference limited
                    // to text added after this callback.
                    unique = message3;


                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("message1", "Failed to read value", databaseError.toException());
            }
        }));

    }

    /**
     * Drops the first ten characters, e.g. a ten-character sender followed by "COMMON GROUP" gives
     * "COMMON GROUP"; this relies on sender keys being exactly ten characters.
     */
    public String aftergroupString(String x1) {
        String v2 = "";
        for (int z = 0; z < x1.length(); z++) {
            if (z > 9) {
                v2 += x1.charAt(z);
            }
        }
        return v2;
    }

    /**
     * Renders parsed entries in three cases: sent by keyNameB to the contact (addview); a group
     * entry from another sender while the group is open (addview2 with a sender header); and sent
     * by the contact to keyNameB (addview2).
     */
    public void Fetchingdata(String message3) {
        StringTokenizer st = new StringTokenizer(message3, "#");
        while (st.hasMoreTokens()) {
            String x = st.nextToken();
            senderKey = "";
            messageText = "";
            // Each entry is sender.message*date*.recipient
            StringTokenizer y1 = new StringTokenizer(x, ".");
            int c = 1;
            while (y1.hasMoreTokens()) {
                String finalyname = y1.nextToken();
                if (c == 2) {
                    messageText = finalyname;
                } else if (c > 2 && y1.hasMoreTokens()) {
                    messageText += "." + finalyname;
                } else {
                    senderKey += finalyname;
                }
                c++;
            }
            if (!messageText.equals("")) {
                // senderKey is sender plus recipient, so keyNameB+editornumber2 matches only
                // entries this key sent to the open contact.
                if (senderKey.equals(keyNameB + editornumber2)) {
                    x = fetchthedate(messageText);
                    messageText = Cleanthestring(messageText);
                    if (!messageText.equals("")) {
                        addview(messageText, x);
                    }
                }

                PrakharString = "";
                // Sets the field that addview2 and modifygroupview read to tell whether to add a
                // sender header; it must be set before those calls, and a senderKey shorter than
                // ten characters makes extract10 throw.
                PrakharString = extract10(senderKey);
                if (aftergroupString(senderKey).equals("COMMON GROUP") && editornumber2.equals("COMMON GROUP") && !PrakharString.equals(keyNameB)) {
                    x = fetchthedate(messageText);

                    messageText = Cleanthestring(messageText);
                    if (!messageText.equals("")) {
                        addview2(messageText, x);
                    }

                }

                // The reversed pair matches entries the contact sent to keyNameB.
                if (senderKey.equals(editornumber2 + keyNameB)) {
                    x = fetchthedate(messageText);
                    messageText = Cleanthestring(messageText);
                    if (!messageText.equals("")) {
                        addview2(messageText, x);

                    }
                }


            }

        }
    }

    /**
     * Returns the first ten characters; the input must be at least ten long, or charAt throws
     * StringIndexOutOfBoundsException.
     */
    public String extract10(String x1) {
        String number10 = "";
        for (int y = 0; y <= 9; y++) {
            number10 += x1.charAt(y);
        }
        return number10;
    }

    /**
     * Returns the six characters at positions 10 to 15; the input must be at least sixteen long.
     */
    public String extractmore(String x1) {
        String extracted = "";
        for (int i = 0; i <= 5; i++) {
            extracted += x1.charAt(i + 10);
        }
        return extracted;
    }

    /**
     * Adds keyNameB to the list and writes the whole list to "messagey", which Firebase stores as
     * an indexed array.
     */
    public void Updatephone() {
        Toast.makeText(getApplicationContext(), "Transferring the data to main server", Toast.LENGTH_LONG).show();
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("messagey");
        linkedlist3.add(keyNameB);
        myRef.setValue(linkedlist3);

    }


    public LinkedList rectifyc() {

        Iterator<String> itr = linkedlist3.iterator();
        Iterator<String> itr2 = linkedlist3.iterator();
        int counter = 0;
        while (itr.hasNext()) {
            while (itr2.hasNext()) {
                if ((itr.next()).equals(itr2.next())) {
                    counter++;
                }

            }
            if (counter == 2)
                linkedlist3.remove(itr.next());
        }
        return linkedlist3;
    }


    /**
     * Re-registers the listener; because updatec removes the one already stored for this contact,
     * repeated calls never stack listeners.
     */
    public void updationc() {
        updatec();
    }

    // Returns the part of message31 beyond the length of unique1
    public String fluctuatedata(String message31, String unique1) {
        // Assumes message31 starts with unique1 and copies from index unique1.length() onward,
        // e.g. "a#" and "a#b#" gives "b#"; when message31 is not longer, the result is "".
        String y = "";
        for (int x = unique1.length(); x <= message31.length() - 1; x++) {
            char c = message31.charAt(x);
            y = y + "" + c;
        }
        return y;
    }

    /**
     * Each numbered setter swaps the root layout background to the matching drawable;
     * setnewwallpaper instead sets a solid colour.
     */
    public void setwallpaper1() {
        constraintlayout.setBackgroundResource(R.drawable.wallpaper1);

    }

    public void setwallpaper2() {
        constraintlayout.setBackgroundResource(R.drawable.wallpaper2);

    }

    public void setwallpaper3() {
        constraintlayout.setBackgroundResource(R.drawable.wallpaper3);

    }

    public void setwallpaper4() {
        constraintlayout.setBackgroundResource(R.drawable.wallpaper4);

    }

    public void setwallpaper5() {
        constraintlayout.setBackgroundResource(R.drawable.wallpaper5);

    }

    public void setwallpaper6() {
        constraintlayout.setBackgroundResource(R.drawable.wallpaper6);

    }

    public void setwallpaper7() {
        constraintlayout.setBackgroundResource(R.drawable.wallpaper7);

    }

    public void setwallpaper8() {
        constraintlayout.setBackgroundResource(R.drawable.wallpaper8);

    }

    public void setwallpaper9() {
        constraintlayout.setBackgroundResource(R.drawable.wallpaper9);

    }

    public void setwallpaper10() {
        constraintlayout.setBackgroundResource(R.drawable.wallpaper10);

    }

    public void setnewwallpaper() {
        constraintlayout.setBackgroundColor(Color.parseColor("#93d6c3"));
    }

    /**
     * Renders an entry addressed to keyNameB or to the open group, with the same tapped-tag
     * thumbnail logic as addview.
     */
    public void addview2(String x2, String x) {
        String currenttime = fetchthetime(x);


        imageview99 = new ImageView(this);


        scrollview1.fullScroll(ScrollView.FOCUS_DOWN);

        SharedPreferences sharedPreferencesm = getSharedPreferences("calla", MODE_PRIVATE);
        String n = sharedPreferencesm.getString("call" + x2, "");
        if (n.equals(x2)) {
            copyhow = x2;
            copyhow = correctfullview(copyhow);
            SharedPreferences sharedPreferencesm2 = getSharedPreferences("fullviewa", MODE_PRIVATE);

            fetchtheimage(x2, sharedPreferencesm2.getString("fullview" + copyhow, ""));
            linearlayoutparams = new LinearLayout.LayoutParams(600, 600);
            imageview99.setLayoutParams(linearlayoutparams);
            ((LinearLayout.LayoutParams) imageview99.getLayoutParams()).gravity = Gravity.CENTER;
            ((LinearLayout) linearlayout3).addView(imageview99);

        }


        // When the open chat is not the sender (a group message), the bubble gets a header with
        // the sender's saved name; otherwise a right-aligned bubble is used.
        if (!editornumber2.equals(PrakharString)) {
            modifygroupview(x2, currenttime);
        } else {

            node1 = new TextView(this);
            node1.setText(x2 + "                   " + currenttime);
            linearlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            node1.setLayoutParams(linearlayoutparams);
            node1.setBackgroundDrawable(getResources().getDrawable(R.drawable.outgoingchatbubble));
            ((LinearLayout.LayoutParams) node1.getLayoutParams()).gravity = Gravity.RIGHT;
            node1.setTypeface(null, Typeface.BOLD_ITALIC);
            node1.setPadding(30, 30, 60, 30);
            if (checkimage(x2)) {
                node1.setTextColor(Color.BLUE);
                node1.setClickable(true);
                node1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences sharedPreferencesm = getSharedPreferences("calla", MODE_PRIVATE);
                        SharedPreferences.Editor editorm = sharedPreferencesm.edit();
                        editorm.putString("call" + x2, x2);
                        editorm.commit();
                        Intent intent = new Intent(ChaiTime.this, ChaiTime.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }

            ((LinearLayout) linearlayout3).addView(node1);
        }


        newnode = new TextView(this);
        linearlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newnode.setLayoutParams(linearlayoutparams);
        newnode.setText(" ");
        ((LinearLayout) linearlayout3).addView(newnode);

        // Notifications are only built while the flag reads "off", i.e. after a back press, when
        // the static listener keeps calling this on the closed screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder builder = new Notification.Builder(ChaiTime.this);
            if (readswitch()) {
                builder.setSmallIcon(R.drawable.ic_sms_black_24dp);
                builder.setLargeIcon(totalbitmap);

                builder.setNumber(1);
                builder.setAutoCancel(true);

                vibratephone();
            }
            if (readswitch()) {
                storenotification();
                builder.setPriority(Notification.PRIORITY_MAX);
                // The launcher badge is set to 1, not incremented, whatever the number of unread
                // messages.
                ShortcutBadger.applyCount(ChaiTime.this, 1);
                builder.setContentTitle("You have got message from" + UditaGoswami);
                builder.setContentText("See your Jss messenger messages of" + UditaGoswami);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ChaiTime.this);

                notificationManager.notify(crush, builder.build());

            }

        }
        // Raised even when no notification was posted, so ids keep growing with every rendered
        // message.
        crush++;
        updatepush();

    }

    /**
     * True only when the text starts and ends with '&', e.g. "&image4&"; the text must be
     * non-empty, or charAt(0) throws, so callers pass only non-empty text.
     */
    public boolean checkimage(String how) {
        if (how.charAt(0) == '&' && how.charAt(how.length() - 1) == '&') {
            return true;
        } else
            return false;
    }

    /**
     * JPEG at quality 100 then Base64 with line breaks (DEFAULT flag), the same encoding the
     * decoders here expect.
     */
    public String encodethis(Bitmap x) {
        ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
        x.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream2);
        byte[] imageByte2 = byteArrayOutputStream2.toByteArray();
        return Base64.encodeToString(imageByte2, Base64.DEFAULT);
    }

    /**
     * The "clipboard" is a private prefs entry, not the system clipboard; transferimagetobeshared
     * reads it back.
     */
    public void copy(View view) {
        String w = encodethis(fullviewimagebitmap);
        SharedPreferences sharedPreferencesd = getSharedPreferences("Dishaa", MODE_PRIVATE);
        SharedPreferences.Editor editord = sharedPreferencesd.edit();
        editord.putString("imagetobeshared", w);
        editord.commit();
        Toast.makeText(getApplicationContext(), "Image saved to clipboard", Toast.LENGTH_LONG).show();

    }

    /**
     * Loads the saved image into imageBitmap and opens the preview, so it can be rotated and sent
     * like a newly picked image; when nothing is saved, the previous imageBitmap is shown.
     */
    public void transferimagetobeshared(View view) {
        SharedPreferences sharedPreferencesd = getSharedPreferences("Dishaa", MODE_PRIVATE);
        String encodedstring = sharedPreferencesd.getString("imagetobeshared", "");
        fetchtheforward(encodedstring);
        pencil.dismiss();
        Veer();

        Toast.makeText(getApplicationContext(), "Image transferred", Toast.LENGTH_LONG).show();


    }

    /**
     * An empty value leaves imageBitmap as it was.
     */
    public void fetchtheforward(String Ramba) {
        if (!Ramba.equals("")) {
            if (!Ramba.equalsIgnoreCase("")) {
                byte[] b5 = Base64.decode(Ramba, Base64.DEFAULT);
                imageBitmap = BitmapFactory.decodeByteArray(b5, 0, b5.length);
            }
        }
    }

    /**
     * Builds a right-aligned vertical bubble: a green header with the name stored under
     * "fullprofile" plus the sender key (or the raw key when none is cached), then the message and
     * time, with the same tap-to-show behaviour for image tags.
     */
    public void modifygroupview(String x2, String currenttime) {
        LinearLayout linearlayout = new LinearLayout(this);
        linearlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearlayout.setLayoutParams(linearlayoutparams);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        linearlayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.outgoingchatbubble));
        ((LinearLayout.LayoutParams) linearlayout.getLayoutParams()).gravity = Gravity.RIGHT;
        linearlayout.setPadding(30, 30, 60, 30);

        ((LinearLayout) linearlayout3).addView(linearlayout);


        TextView nodetop = new TextView(this);
        SharedPreferences sharedPreferencesm2 = getSharedPreferences("fullprofilea", MODE_PRIVATE);

        String Ramba = sharedPreferencesm2.getString("fullprofile" + PrakharString, PrakharString);
        nodetop.setText(Ramba);
        linearlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nodetop.setLayoutParams(linearlayoutparams);
        nodetop.setTypeface(null, Typeface.BOLD_ITALIC);
        nodetop.setTextColor(Color.GREEN);
        linearlayout.addView(nodetop);

        TextView node1new = new TextView(this);
        if (checkimage(x2)) {
            node1new.setTextColor(Color.BLUE);
            node1new.setClickable(true);
            node1new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferencesm = getSharedPreferences("calla", MODE_PRIVATE);
                    SharedPreferences.Editor editorm = sharedPreferencesm.edit();
                    editorm.putString("call" + x2, x2);
                    editorm.commit();
                    Intent intent = new Intent(ChaiTime.this, ChaiTime.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
        linearlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        node1new.setLayoutParams(linearlayoutparams);
        node1new.setText(x2 + "                   " + currenttime);
        node1new.setTypeface(null, Typeface.BOLD_ITALIC);
        linearlayout.addView(node1new);
    }

    /**
     * The thumbnail is looked up in default prefs under the message text itself ("&imageN&"), and
     * the full-size Base64 passed as the second argument is decoded only when the thumbnail is
     * tapped; when no thumbnail is cached, a placeholder layout is added instead.
     */
    public void fetchtheimage(String how, String Ramba) {
        SharedPreferences sharedPreferencesm2 = PreferenceManager.getDefaultSharedPreferences(ChaiTime.this);

        String x = sharedPreferencesm2.getString(how, "");
        if (!x.equals("")) {
            if (!x.equalsIgnoreCase("")) {
                byte[] b5 = Base64.decode(x, Base64.DEFAULT);
                Bitmap bm = BitmapFactory.decodeByteArray(b5, 0, b5.length);
                imageview99.setImageBitmap(bm);
                imageview99.setClickable(true);
                imageview99.setBackgroundResource(R.color.common_google_signin_btn_text_dark_focused);
                imageview99.setPadding(5, 5, 5, 5);
                imageview99.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Ramba.equals("")) {
                            if (!Ramba.equalsIgnoreCase("")) {
                                byte[] b5 = Base64.decode(Ramba, Base64.DEFAULT);
                                fullviewimagebitmap = BitmapFactory.decodeByteArray(b5, 0, b5.length);
                                Veerfullview(Ramba);
                            }
                        }
                    }
                });

            }
        } else {
            View relativeone = LayoutInflater.from(ChaiTime.this).inflate(R.layout.layout3, null, false);
            ((LinearLayout) linearlayout3).addView(relativeone);
        }


    }


}
