/*
 * Runs a chat screen over Firebase Realtime Database nodes that each hold one long delimited
 * string, read, extended and written back whole. Chat records in message3 have the form
 * sender.text*date*.receiver#. A persistent listener compares each new value with the last one
 * drawn and routes the new records through Fetchingdata into bubbles in linearlayout3. Text typed
 * before message3 arrives is queued in preferences and flushed on the next callback. Images travel
 * as Base64 JPEG in parallel tag and data lists, a 100x100 thumbnail plus a 500x500 copy, and are
 * cached locally. A stored on/off flag, read by readswitch, gates the startup fetches and the
 * notifications.
 */
package com.selveza.smartprakhar.krishnacharcha;

import android.app.Notification;
import android.content.Context;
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

public class Newchaitime extends AppCompatActivity {

    /**
     * Set once in onCreate to a value from 1 to 10: Math.random()*10 lies in [0,10), the cast
     * truncates that to 0..9 and one is added.
     */
    int randomno;
    int controlscroll=1;
    /**
     * Whole current value of the message3 node as last delivered by the updatec listener. It stays
     * null until that listener fires, or while the node is absent, and that null decides whether
     * addtextview sends live or queues the text locally.
     */
    String latestMessages;
    /**
     * Value read from messagex by updatefirebase, written back with this user's key appended by
     * Firebase().
     */
    String firebase;
    /**
     * Part of message3 that is new since the previous listener callback, as computed by
     * fluctuatedata.
     */
    String difference="";
    /**
     * Copy of message3 cached in preferences by updatepush102 during an earlier session; onCreate
     * draws it straight away so the chat shows before the network answers.
     */
    String updatepushstring="";
    /**
     * Locally queued records, in the same sender.text*date*.receiver# format as message3, typed
     * while latestMessages was still null; persisted under readdropab in readdropa.
     */
    String readdropmessagesstring="";
    ScrollView scrollview1;
    EditText edittext1;
    String keyNameA;
    String keyNameB;
    String senderKey="";
    String messageText="";
    String messageInput;
    /**
     * Last message3 value already drawn; fluctuatedata cuts its length off the next value, so only
     * appended records are drawn again.
     */
    String unique="";
    /**
     * Notification id, starting at 990 and incremented at the end of every addview2 call, so each
     * notification posted gets its own id instead of replacing the previous one.
     */
    int crush=990;
    Button showpopupbutton;
    ImageView imageview99;
    PopupWindow fullviewpopupWindow;
    PopupWindow popupWindow;
    LinearLayout Relativering;
    LinearLayout linearlayoutgroup;
    RelativeLayout relativelayoutringnext;
    Bitmap totalbitmap;
    TextView node1;
    String editornumber2;
    TextView newnode;
    String onlinestring;
    PopupWindow pencil;
    /**
     * readStringimage and readStringnumbers hold this instance's reads of messageimagesharing and
     * messageappends while sending an image; the two new... fields hold the startup reads used to
     * fill the local thumbnail cache.
     */
    String readStringimage;//intermediate
    String readStringnumbers;//intermediate
    String newreadStringimage="";//intermediate
    String newreadStringnumbers="";//intermediate
    int  PICK_IMAGE_REQUEST = 71;
    Uri filepath;
    Bitmap originalbitmap;
    Bitmap imageBitmap;
    Bitmap fullviewimageBitmap;
    Bitmap fullviewimagebitmap;
    String originalencodedimage;
    String encodedImage="";
    String letscreatenewstring;
    String copyhow;
    /**
     * Request code shared by pushgallery and onActivityResult; both must use the same value for a
     * picked image to reach the preview.
     */
    int RESULT_LOAD_IMAGE = 1;
    ConstraintLayout constraintlayout;
    String appendedstring="";
    String PrakharStringnew;
    String PrakharString="";

    LinkedList<String> linkedlist1;
    LinkedList<String> linkedlist2;
    LinkedList<String> linkedlist3;
    /**
     * Static so it outlives each activity instance: updatec looks up the listener an earlier
     * instance registered for the same contact and removes it before adding its own, keeping at
     * most one message3 listener per contact key.
     */
    static HashMap<String,ValueEventListener> message3listeners=new HashMap<String,ValueEventListener>();

    LinearLayout.LayoutParams linearlayoutparams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chai_time);

        SharedPreferences sharedPrefs = getSharedPreferences("VidyaBalana", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("VidyaBalan","3");
        editor.apply();

        showpopupbutton=(Button) findViewById(R.id.showPopupBtn);
        // The loading spinner starts hidden, and the message3 listener hides it again on every
        // callback.
        relativelayoutringnext =(RelativeLayout)findViewById(R.id.loadingPanelnext);
        relativelayoutringnext.setVisibility(View.GONE);
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefax", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences1 = getSharedPreferences("MyPrefbx", Context.MODE_PRIVATE);

        // keyNameB is the key written as the sender of records this screen creates, and
        // editornumber2 is the contact or group name shown in the title and written as the
        // receiver; both fall back to the literal defaultvalue when never stored.
        keyNameA = sharedPreferences.getString("keynameax", "defaultvalue");
        keyNameB = sharedPreferences1.getString("keynamebx", "defaultvalue");

        SharedPreferences sharedPreferences2 = getSharedPreferences("MyPrefeditornumber2", Context.MODE_PRIVATE);
        editornumber2 = sharedPreferences2.getString("editornumber2", "defaultvalue");

        setTitle(editornumber2);



        linkedlist1=new LinkedList<String>();
        linkedlist2=new LinkedList<String>();
        linkedlist3=new LinkedList<String>();

        constraintlayout=(ConstraintLayout)findViewById(R.id.constraintlayout1);
        linearlayout1=(LinearLayout)findViewById(R.id.linearlayout1);
        linearlayout2=(LinearLayout)findViewById(R.id.linearlayout2);
        linearlayout3=(LinearLayout)findViewById(R.id.linearlayout3);
        scrollview1=(ScrollView)findViewById(R.id.scrollview1);

        Toast.makeText(getApplicationContext(),"Your messages are getting loaded,kindly wait",Toast.LENGTH_LONG).show();



        // Loads the contact's picture, used later as the notification's large icon.
        fetchthetotalimage(editornumber2);

        // These five fetches run before switchon, so readswitch still sees the value left by the
        // previous session: they run only when that value is off, which is what onBackPressed
        // writes. On a first launch the flag is empty, and none of them runs.
        seenotification4();

        seenotification10();

        seenotification2();

        seenotification3();

        seenotification();
        switchon();



        edittext1=(EditText)findViewById(R.id.edittext1);

        // Delayed by a second so the bubbles added during this creation have been laid out;
        // scrolling at once could stop short of the last one.
        scrollview1.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollview1.fullScroll(scrollview1.FOCUS_DOWN);
            }
        },1000);

        // Order matters: updatepush101 loads the cached message3 copy, Fetchingdata draws it, and
        // unique is set to it, so the first listener callback draws only what was appended since.
        // For a cache of R1#R2# and a server value of R1#R2#R3#, that callback draws only R3#.
        updatepush101();

        Fetchingdata(updatepushstring);

        readdropmessages();

        unique=updatepushstring;

        randomno = (int) (Math.random() * 10) + 1;

        setnewwallpaper();


    }
    /**
     * Decodes the Base64 picture cached under the phone number in the default preferences into
     * totalbitmap; with nothing cached, totalbitmap stays null.
     */
    public void fetchthetotalimage(String phoneNumber){

        String dpencodedDatanow=PreferenceManager.getDefaultSharedPreferences(this).getString(phoneNumber,"");
        if(!dpencodedDatanow.equals("")) {
            if (!dpencodedDatanow.equalsIgnoreCase("")) {
                byte[] bytedpImagenow = Base64.decode(dpencodedDatanow, Base64.DEFAULT);
                    totalbitmap = BitmapFactory.decodeByteArray(bytedpImagenow, 0, bytedpImagenow.length);

            }
        }
    }


    /**
     * Runs updatefirebase only on API 16 or later and only when readswitch is true.
     * seenotification10, seenotification2, seenotification3 and seenotification follow the same
     * pattern for updatec, readimagenew, readfullprofile and readfullimage.
     */
    public void seenotification4(){


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Notification.Builder buildernew = new Notification.Builder(this);

            if(readswitch()) {
                updatefirebase();
            }


            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        }


    }


    /**
     * Gate for updatec: when readswitch is false this instance registers no message3 listener, so
     * latestMessages stays null, only the cached copy drawn in onCreate is shown, and typed text
     * is queued instead of sent.
     */
    public void seenotification10(){


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Notification.Builder buildernew = new Notification.Builder(this);

            if(readswitch()) {
                updatec();
            }


            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        }


    }

    public void seenotification2(){


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Notification.Builder buildernew = new Notification.Builder(this);

            if(readswitch()) {
                readimagenew();
            }


            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        }


    }
    public void seenotification3(){


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Notification.Builder buildernew = new Notification.Builder(this);

            if(readswitch()) {
                readfullprofile();
            }


            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        }


    }

    /**
     * Expects tokens in pairs, number then profile: 555#text stores fullprofile555=text in
     * fullprofilea. An odd token count makes the second nextToken throw NoSuchElementException.
     * commit runs once per pair, each time writing synchronously.
     */
    public void storeprofile(String person){

        StringTokenizer str01=new StringTokenizer(person,"#");
        while(str01.hasMoreTokens()) {
            String phoneNumber = str01.nextToken();
            String profileList = str01.nextToken();
            SharedPreferences sharedPrefs = getSharedPreferences("fullprofilea", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("fullprofile" + phoneNumber, "" + profileList);
            editor.commit();
        }

    }


    /**
     * Splits the list on '/' and hands every entry except the literal 1 to storeprofile; for
     * 1/555#p/666#q the entries 555#p and 666#q are stored.
     */
    public void masterstring(String masterlist){

        StringTokenizer str00=new StringTokenizer(masterlist,"/");
        while(str00.hasMoreTokens()) {
            String oneplayer=str00.nextToken();
            if(!oneplayer.equals("1")) {
                storeprofile(oneplayer);
            }
        }

    }



    /**
     * One-shot read of messageprofile that fills the local profile cache; a missing node, read as
     * null, leaves the cache unchanged.
     */
    public void   readfullprofile()
    {

        FirebaseDatabase mFirebaseDatabase6;
        DatabaseReference mDatabaseReference6;

        mFirebaseDatabase6 = FirebaseDatabase.getInstance();

        mDatabaseReference6 = mFirebaseDatabase6.getReference().child("messageprofile");

        ValueEventListener postListener6=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String string = dataSnapshot.getValue(String.class);

                Log.d("message1", "Valueis:");

                if(string!=null){
                    masterstring(string);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("message1", "Failed to read value", databaseError.toException());
            }


        };
        mDatabaseReference6.addListenerForSingleValueEvent(postListener6);



    }
    /**
     * usegallery must have created the pencil popup first; until then pencil is null.
     */
    public  void closepencillay(View v){
        pencil.dismiss();
    }


    public void seenotification(){


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Notification.Builder buildernew = new Notification.Builder(this);

            if(readswitch()) {
                readfullimage();
            }


            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        }


    }

    /**
     * One-shot read of messagefullview; null or the literal 1 is ignored, otherwise storefullview
     * caches the tag#image pairs for the full-size view.
     */
    public void   readfullimage()
            {



                FirebaseDatabase mFirebaseDatabase6;
                DatabaseReference mDatabaseReference6;

                mFirebaseDatabase6 = FirebaseDatabase.getInstance();

                mDatabaseReference6 = mFirebaseDatabase6.getReference().child("messagefullview");

                ValueEventListener postListener6=new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String string = dataSnapshot.getValue(String.class);

                        Log.d("message1", "Valueis:" + firebase);

                        if(string!=null&&!string.equals("1")){

                            storefullview(string);
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Getting Post failed, log a message
                        Log.w("message1", "Failed to read value", databaseError.toException());
                    }


                };
                mDatabaseReference6.addListenerForSingleValueEvent(postListener6);



    }

    /**
     * Caches each tag and full image under fullview+tag in fullviewa; for image4#DATA the key is
     * fullviewimage4, which addview later builds from a tapped &image4& message through
     * correctfullview. Like storeprofile, an odd token count throws.
     */
    public void storefullview(String fullimage){

       StringTokenizer str00=new StringTokenizer(fullimage,"#");

        while(str00.hasMoreTokens()) {
            String tag=str00.nextToken();
            String fullimagenow=str00.nextToken();
                SharedPreferences sharedPrefs = getSharedPreferences("fullviewa", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("fullview" + tag, "" + fullimagenow);
                editor.commit();
            }
    }


    /**
     * First step of the startup thumbnail sync: reads the image list into newreadStringimage, and
     * only when it exists reads the tag list through singlethread and readimagenumbers, so
     * storeimages is reached only with both lists non-null.
     */
    public void   readimagenew()
    {



        FirebaseDatabase mFirebaseDatabase6;
        DatabaseReference mDatabaseReference6;

        mFirebaseDatabase6 = FirebaseDatabase.getInstance();

        mDatabaseReference6 = mFirebaseDatabase6.getReference().child("messageimagesharing");

        ValueEventListener postListener6=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                newreadStringimage = dataSnapshot.getValue(String.class);

                Log.d("message1", "Valueis:" + firebase);

                if(newreadStringimage!=null) {
                    singlethread();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("message1", "Failed to read value", databaseError.toException());
            }


        };
        mDatabaseReference6.addListenerForSingleValueEvent(postListener6);



    }

    public void singlethread(){
        readimagenumbers();
    }

    /**
     * Caches a thumbnail under its tag wrapped in '&', the same text that appears as the chat
     * message, so fetchtheimage can look it up with the message itself; the placeholder tag 1 is
     * skipped.
     */
    public void storetheimage(String imagedetectorcode,String imagesnow){


        if(!imagedetectorcode.equals("1")){
            SharedPreferences sharedPrefs =PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("&" + imagedetectorcode+"&" , "" + imagesnow);
            editor.commit();
        }


    }

    /**
     * Walks the tag list and the image list in step, one token from each per pass, splitting on
     * '#' and space. For tags 1#image2#image3 and images P#A#B, &image2& gets A and &image3& gets
     * B, while the leading pair is skipped. If the image list has fewer tokens, str02.nextToken
     * throws NoSuchElementException; surplus image tokens are ignored.
     */
    public void  storeimages(){

        StringTokenizer str01 = new StringTokenizer(newreadStringnumbers, "# ");

        StringTokenizer str02 = new StringTokenizer(newreadStringimage, "# ");

        while (str01.hasMoreTokens()) {

            String imagedetectorcode = str01.nextToken();
            String imagesnow = str02.nextToken();

            storetheimage(imagedetectorcode,imagesnow);

        }


    }

    /**
     * Second read of the startup sync; the tag list goes into newreadStringnumbers, and
     * storeimages pairs it with the image list read just before.
     */
    public void   readimagenumbers()
    {




        FirebaseDatabase mFirebaseDatabase6;
        DatabaseReference mDatabaseReference6;

        mFirebaseDatabase6 = FirebaseDatabase.getInstance();

        mDatabaseReference6 = mFirebaseDatabase6.getReference().child("messageappends");

        ValueEventListener postListener6=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                newreadStringnumbers = dataSnapshot.getValue(String.class);

                Log.d("message1", "Valueis:" + firebase);

                if(newreadStringnumbers!=null) {
                    storeimages();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("message1", "Failed to read value", databaseError.toException());
            }


        };
        mDatabaseReference6.addListenerForSingleValueEvent(postListener6);



    }




    /**
     * Marks the chat as open; readswitch returns false while this value is on.
     */
    public void switchon(){
        SharedPreferences sharedPrefs =getSharedPreferences("switchona", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("switchonab" , "on");
        editor.commit();
    }

    /**
     * switchoff is written before leaving, so the next creation runs its startup fetches. The
     * message3 listener stays in message3listeners after finish, so records arriving later still
     * reach addview2 with readswitch true, and their notifications fire. Phonepage is started
     * explicitly and this activity finished before super.onBackPressed runs.
     */
    @Override
    public void onBackPressed() {
        switchoff();

        Intent intendfurtherwiththeapp =new Intent(Newchaitime.this, Phonepage.class);
        startActivity(intendfurtherwiththeapp);
        finish();

        super.onBackPressed();

    }
    public void switchoff(){
        SharedPreferences sharedPrefs =getSharedPreferences("switchona", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("switchonab" , "off");
        editor.commit();
    }


    /**
     * Handles only the gallery pick started by pushgallery: the picture is loaded, forced to
     * 500x500 and shown in the Veer preview. If loading throws, the method returns before the
     * preview, and imageBitmap keeps its previous value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When an Image is picked
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            // Get the Image from data

            Uri selectedImage = data.getData();

            try {
                imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);

                imageBitmap=scaleoriginal(imageBitmap);

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            Veer();

            filepath = data.getData();

        }
    }

    /**
     * Encodes the current imageBitmap, 500x500 and possibly rotated, as quality-100 JPEG in
     * Base64; this becomes the full-view copy sent to messagefullview.
     */
    public void encodeoriginal(){
        ByteArrayOutputStream byteArrayOutputStreamnew = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStreamnew);
        originalencodedimage = Base64.encodeToString(byteArrayOutputStreamnew.toByteArray(),Base64.DEFAULT);
    }
    /**
     * encodeoriginal must run before scalethumbnail, because imageBitmap is replaced by the
     * 100x100 thumbnail right after; in the other order the thumbnail would also be sent as the
     * full-size copy. The thumbnail's Base64 goes into encodedImage for messageimagesharing and
     * the local counter store.
     */
    public void transferimage(View v){

        encodeoriginal();

        imageBitmap=scalethumbnail(imageBitmap);

        ByteArrayOutputStream byteArrayOutputStream =new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        encodedImage = Base64.encodeToString(imageBytes,Base64.DEFAULT);



        calldropimages();

    }

    /**
     * Each call turns the preview a further 90 degrees clockwise and swaps width and height, so
     * four calls return it to its starting orientation. The rotated bitmap replaces imageBitmap,
     * so what is sent matches the preview.
     */
    public void letsdorotation(View v){
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        imageBitmap=Bitmap.createBitmap(imageBitmap,0,0,imageBitmap.getWidth(),imageBitmap.getHeight(),matrix,true);
        ImageView iv =(ImageView)popupWindow.getContentView().findViewById(R.id.imageviewsample);
        iv.setImageBitmap(imageBitmap);
    }
    public void closethepopup(View v){
        popupWindow.dismiss();
    }
    public void newclosethefullviewpopup(View v){
        fullviewpopupWindow.dismiss();
    }

    /**
     * Shows fullviewimagebitmap, which the caller must decode first, in a centred popup anchored
     * to imageview99, the image view most recently created by addview or addview2.
     */
    public void Veerfullview(String imagexbnow){
        LayoutInflater inflater1 =(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customView1 =inflater1.inflate(R.layout.layoutfullview,null);

        fullviewpopupWindow=new PopupWindow(customView1, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView iv =(ImageView)fullviewpopupWindow.getContentView().findViewById(R.id.imagefullviewsample);
        iv.setImageBitmap(fullviewimagebitmap);

        fullviewpopupWindow.showAtLocation(imageview99, Gravity.CENTER,0,0);
    }

    /**
     * Previews imageBitmap in popupWindow; letsdorotation, closethepopup and readimage all use
     * this popup, so Veer must have run before any of them.
     */
    public void Veer(){
        LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View customView=inflater.inflate(R.layout.layout,null);

        popupWindow=new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView iv =(ImageView)popupWindow.getContentView().findViewById(R.id.imageviewsample);
        iv.setImageBitmap(imageBitmap);

        popupWindow.showAtLocation(showpopupbutton, Gravity.CENTER,0,0);
    }


    /**
     * Keeps a copy of the thumbnail under imageshared, then goes on to the upload only when a
     * keynamebx value is stored; otherwise the preview stays open and nothing is sent.
     */
    public void calldropimages(){
        SharedPreferences sharedPrefs =PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString( "imageshared" , "" + encodedImage);
        editor.commit();

        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefax", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences1 = getSharedPreferences("MyPrefbx", Context.MODE_PRIVATE);

        String keyNamea= sharedPreferences.getString("keynameax", "");
        String keyNameb=sharedPreferences1.getString("keynamebx","");

        if(!keyNameb.equals("")){
            readimage();
        }

    }
    // Returns the last '#'-separated tag, or "image1" when nothing has been appended yet
    public String append(String fac){
        // For 1#image2#image5 the loop keeps overwriting appendstr and returns image5. An empty
        // input returns an empty string, which removeimage leaves empty, and Integer.parseInt in
        // firebasenumbers cannot parse that.
        String appendstr="";
        if(!fac.equals("1")) {
            StringTokenizer str = new StringTokenizer(fac, "#");

            while (str.hasMoreTokens()) {
                appendstr = str.nextToken();
            }
        }

        else{
            appendstr="image1";
        }

        return appendstr;

    }
/**
 * Closes the preview, then reads messageimagesharing once. With no node yet, restfunctions only
 * stores the thumbnail locally; otherwise firebaseimage appends it and starts the tag chain.
 */
public void readimage(){
    popupWindow.dismiss();
    FirebaseDatabase mFirebaseDatabase6;
    DatabaseReference mDatabaseReference6;

    mFirebaseDatabase6 = FirebaseDatabase.getInstance();

    mDatabaseReference6 = mFirebaseDatabase6.getReference().child("messageimagesharing");

    ValueEventListener postListener6=new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            readStringimage = dataSnapshot.getValue(String.class);

            if(readStringimage!=null) {
                firebaseimage();
            }
            else {
                restfunctions();
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Getting Post failed, log a message
            Log.w("message1", "Failed to read value", databaseError.toException());
        }


    };
    mDatabaseReference6.addListenerForSingleValueEvent(postListener6);

}
    /**
     * Local store used when messageimagesharing is absent: sharedcounter in sharedcountera,
     * starting at 0, is incremented and the thumbnail stored in shareddropimagea under the new
     * count, so the first image gets key 1 and the next key 2. A stored counter that is not a
     * number makes parseInt throw.
     */
    public void restfunctions(){
        SharedPreferences sharedPreferencesca = getSharedPreferences("sharedcountera", Context.MODE_PRIVATE);
        String sharedimagecounter=sharedPreferencesca.getString("sharedcounter","0");

        int countnow=Integer.parseInt(sharedimagecounter);

        countnow++;

        SharedPreferences sharedPrefs =getSharedPreferences("shareddropimagea", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString( Integer.toString(countnow) , "" + encodedImage);
        editor.commit();
        SharedPreferences.Editor editorca = sharedPreferencesca.edit();
        editorca.putString("sharedcounter",Integer.toString(countnow));
        editorca.commit();
    }
    /**
     * Forces 500x500 whatever the source's aspect ratio, so non-square pictures are stretched;
     * scalethumbnail does the same at 100x100.
     */
    public Bitmap scaleoriginal(Bitmap original){
        Matrix matrix=new Matrix();
        original=Bitmap.createScaledBitmap(original,500,500,true);
        return original;
    }
public Bitmap scalethumbnail(Bitmap source){
    Matrix matrix=new Matrix();
    source=Bitmap.createScaledBitmap(source,100,100,true);
    return source;
}



    /**
     * Returns true only for the exact value off; an unset flag or on gives false.
     */
    public boolean readswitch(){
        SharedPreferences sharedPreferencesnew = getSharedPreferences("switchona", Context.MODE_PRIVATE);
        String switchon=sharedPreferencesnew.getString("switchonab","");

        if(switchon.equals("off")){

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Adds the online marker to the title when any '#'-separated entry equals the contact;
     * onlinestring must be non-null here, because StringTokenizer cannot take null.
     */
    public void makecurrentonline(){
        StringTokenizer str=new StringTokenizer(onlinestring,"#");
        while(str.hasMoreTokens()){

            String fetchednumber=str.nextToken();

            if(editornumber2.equals(fetchednumber)){
                setTitle(editornumber2+"    online");
            }
        }
    }

    /**
     * Reads and then rewrites messagenew: makecurrentonline runs first, so the title reflects the
     * list before this user's key is added to it.
     */
    public void letsseewhoisonline() {



        FirebaseDatabase mFirebaseDatabase6;
        DatabaseReference mDatabaseReference6;

        mFirebaseDatabase6 = FirebaseDatabase.getInstance();

        mDatabaseReference6 = mFirebaseDatabase6.getReference().child("messagenew");

        ValueEventListener postListener6=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                onlinestring= dataSnapshot.getValue(String.class);

                Log.d("message1", "Valueis:" + firebase);

                makecurrentonline();
                letsmakeyouonline();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("message1", "Failed to read value", databaseError.toException());
            }


        };
        mDatabaseReference6.addListenerForSingleValueEvent(postListener6);

    }

    /**
     * Writes the list last read back with keyNameB and '#' appended, so 111#222# becomes
     * 111#222#333# for key 333. Each call appends again, so repeated calls add duplicate entries.
     */
    public void letsmakeyouonline(){

        FirebaseDatabase mFirebaseDatabase3 = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference3 = mFirebaseDatabase3.getReference().child("messagenew");
        mDatabaseReference3.setValue(onlinestring+keyNameB+"#");

    }

/**
 * Runs on every message3 callback. Once latestMessages exists and the queue is non-empty, the
 * queue is removed from preferences, copied into letscreatenewstring and cleared before
 * Stringhandle1 writes latestMessages plus the queue; clearing first keeps a callback caused by
 * that write from sending the queue twice. While latestMessages is null, the queued records are
 * only drawn.
 */
public void adddroptextview(){

        if(latestMessages!=null){
            if(!readdropmessagesstring.equals("")){
                deletefetcheddata(readdropmessagesstring);
                letscreatenewstring=readdropmessagesstring;
                readdropmessagesstring="";
                Stringhandle1();
           }
        }
        else{
            if(!readdropmessagesstring.equals(""))
            {
                fetchdropstring(readdropmessagesstring);
            }
        }
}

/**
 * Empties the persisted queue; adddroptextview clears the in-memory copy separately.
 */
public void deletefetcheddata(String readdropdata){
    SharedPreferences sharedPrefs =getSharedPreferences("readdropa", MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putString("readdropab","");
    editor.commit();
}
    /**
     * Appends the thumbnail as a new '#' token to the image list just read, then writex14 adds the
     * matching tag. The pairing in storeimages depends on each sent image adding exactly one token
     * to both lists.
     */
    public void firebaseimage() {

        FirebaseDatabase mFirebaseDatabase3 = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference3 = mFirebaseDatabase3.getReference().child("messageimagesharing");
        mDatabaseReference3.setValue(readStringimage+"#"+encodedImage);

        writex14();
    }
    /**
     * Takes the last tag and adds one to its number: for 1#image2#image3 the last tag is image3,
     * removeimage gives 3, and image4 is written, making 1#image2#image3#image4. For the bare
     * placeholder 1, append returns image1, so the first tag written is image2.
     */
    public void firebasenumbers(){


        FirebaseDatabase mFirebaseDatabase3 = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference3 = mFirebaseDatabase3.getReference().child("messageappends");
        appendedstring=append(readStringnumbers);
        appendedstring="image"+Integer.toString(Integer.parseInt(removeimage(appendedstring))+1);
        mDatabaseReference3.setValue(readStringnumbers+"#"+appendedstring);

        callfullview();

        // Sends the tag as a chat message by putting &imageN& into the input box and simulating a
        // tap on button1; receivers recognise it through checkimage.
        edittext1.setText("&"+appendedstring+"&");

        Button buttletx =(Button)findViewById(R.id.button1) ;
        buttletx.performClick();
    }
    /**
     * Overwrites messagelasttag with the given tag.
     */
    public void lasttag(String lasttag){
        FirebaseDatabase mFirebaseDatabase3 = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference3 = mFirebaseDatabase3.getReference().child("messagelasttag");
        mDatabaseReference3.setValue(lasttag);
    }
    /**
     * Overwrites the whole messagefullview node with one tag#image pair, unlike the image and tag
     * lists, which grow; a later readfullimage can therefore cache only the most recent full-size
     * image.
     */
    public void callfullview() {

        FirebaseDatabase mFirebaseDatabase3 = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference3 = mFirebaseDatabase3.getReference().child("messagefullview");
        mDatabaseReference3.setValue(appendedstring+"#"+originalencodedimage);

    }

    // Strips the leading "image" prefix, leaving the number
    public String removeimage(String appendedstring){
        // Starts at index 5, the length of image: image12 gives 12, and any string of five
        // characters or fewer gives an empty string.
        String removestring="";

        for(int i=5;i<=appendedstring.length()-1;i++){
            removestring+=appendedstring.charAt(i);
        }

        return removestring;
    }


    /**
     * Reads the tag list after the image was appended and, when it exists, goes on to
     * firebasenumbers; a missing tag list ends the chain with the image already written.
     */
    public void writex14() {
        FirebaseDatabase mFirebaseDatabase6;
        DatabaseReference mDatabaseReference6;

        mFirebaseDatabase6 = FirebaseDatabase.getInstance();

        mDatabaseReference6 = mFirebaseDatabase6.getReference().child("messageappends");

        ValueEventListener postListener6=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                readStringnumbers= dataSnapshot.getValue(String.class);

                if(readStringnumbers!=null) {
                    firebasenumbers();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("message1", "Failed to read value", databaseError.toException());
            }


        };
        mDatabaseReference6.addListenerForSingleValueEvent(postListener6);
    }

    // Drops the date part (second '*'-separated token) from a message
    public String Cleanthestring(String messageText){

        // For text*D* the tokens are text and D, and only the second is dropped, giving text; for
        // a*b*D* the result is aD. StringTokenizer skips empty tokens, so input with no token at
        // all, such as ***, is returned unchanged.
        StringTokenizer str=new StringTokenizer(messageText,"*");
        int filter=1;
        String negligiblestring="";

        while(str.hasMoreTokens()){
            String temp=str.nextToken();
            if(filter!=2){
                negligiblestring+=temp;
            }
            filter++;
        }

        if(negligiblestring!=""){
            return negligiblestring;
        }
        else
        {
            return messageText;
        }

    }
    /**
     * Returns the second '*'-separated token, the timestamp inside a record's text part: text*D*
     * gives D, and text without '*' gives an empty string.
     */
    public String fetchthedate(String messageText){
        StringTokenizer str=new StringTokenizer(messageText,"*");
        int filter=1;
        String neededstring="";

        while(str.hasMoreTokens()){
            String temp=str.nextToken();
            if(filter==2){
                neededstring=temp;
            }
            filter++;
        }
        return neededstring;
    }

    /**
     * Parses queued records as Fetchingdata does: each '#' record is split on '.', the first and
     * last tokens are joined into senderKey, the second starts messageText, and middle tokens are
     * re-joined with '.'. For A.x.y*D*.B the key is AB and the text x.y*D*. Only records whose key
     * is keyNameB followed by editornumber2 are drawn, so queued text for other contacts is
     * skipped.
     */
    public void fetchdropstring(String fetcheddrop){
        StringTokenizer str=new StringTokenizer(fetcheddrop,"#");
        String date="";


        while(str.hasMoreTokens()){

            senderKey="";
            messageText="";

            StringTokenizer str1=new StringTokenizer(str.nextToken(),".");
            int filter=1;
            while(str1.hasMoreTokens()){
                String temp1=str1.nextToken();
                if(filter==2){
                    messageText=temp1;
                }
                else if(filter>2&&str1.hasMoreTokens()){
                    messageText+="."+temp1;
                }
                else{
                    senderKey+=temp1;
                }
                filter++;
            }
            if(!messageText.equals("")) {

                if (senderKey.equals(keyNameB+editornumber2)) {
                    date=fetchthedate(messageText);

                    messageText = Cleanthestring(messageText);


                    adddropview(messageText, date);
                }
            }
        }
    }

    /**
     * Chooses the path by latestMessages. Once message3 has been read, the text goes straight to
     * the database through Stringhandle, and its bubble appears when the listener sees it come
     * back. Before that, the text is queued in preferences and drawn at once as a drop bubble.
     * Empty input is ignored on both paths.
     */
    public void addtextview(View v){

        if (latestMessages != null) {
            messageInput = edittext1.getText().toString();
            if (!messageInput.equals("")) {

                Stringhandle();

                edittext1.setText("");
            }
        } else {
            messageInput = edittext1.getText().toString();

            if (!messageInput.equals("")) {
                writedropmessages();

                String date = usecalander();
                String shownDate = messageInput.equals("") ? "" : date;

                adddropview(messageInput, shownDate);
            }
        }

    }
    /**
     * Draws a queued message: a full-width blank spacer first, then the dropchatbubble text
     * followed by the time part of its date.
     */
    public void adddropview(String messageInput,String date){
        String time=fetchthetime(date);
        scrollview1.fullScroll(scrollview1.FOCUS_DOWN);

        newnode=new TextView(this);
        newnode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        newnode.setText(" ");
        linearlayout3.addView(newnode);

        node1 = new TextView(this);
        node1.setText(messageInput + "                   " + time);
        node1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        node1.setBackgroundDrawable(getResources().getDrawable(R.drawable.dropchatbubble));
        node1.setTypeface(null, Typeface.BOLD_ITALIC);
        node1.setPadding(60, 30, 30, 30);
        linearlayout3.addView(node1);
    }
    /**
     * Loads the persisted queue into readdropmessagesstring; onCreate runs this before any
     * listener callback can flush or draw the queue.
     */
    public void readdropmessages(){

        SharedPreferences sharedPreferencesc = getSharedPreferences("readdropa", Context.MODE_PRIVATE);
                  readdropmessagesstring=sharedPreferencesc.getString("readdropab","");

    }
    /**
     * Appends the input as one record in message3 format, with this user as sender and the contact
     * as receiver, and persists the whole queue; for key K, text hi and contact C it adds
     * K.hi*D*.C#, where D is the usecalander timestamp.
     */
    public void writedropmessages(){

        SharedPreferences sharedPrefs =getSharedPreferences("readdropa", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        readdropmessagesstring=readdropmessagesstring+keyNameB+"."+messageInput+"*"+usecalander()+"*."+editornumber2+"#";
        editor.putString("readdropab",readdropmessagesstring);
        editor.commit();

    }

    /**
     * Keeps the last space-separated token: for a yyyy-MM-dd HH:mm:ss value that is the HH:mm:ss
     * part, and an empty date gives an empty time.
     */
    public String fetchthetime(String timepresent){

        String timenow="";
        StringTokenizer str=new StringTokenizer(timepresent," ");
        while(str.hasMoreTokens()){
            timenow=str.nextToken();
        }
        return timenow;
    }


    /**
     * linearlayout3 receives every bubble, spacer and image this class draws.
     */
    LinearLayout linearlayout1;
    LinearLayout linearlayout2;
    LinearLayout linearlayout3;

    // Drops the first and last character (the '&' markers)
    public String correctfullview(String correctviewdata){
        String zeropositionstring="";
        // &image4& gives image4; input shorter than two characters gives an empty string.
        for(int i=1;i<=correctviewdata.length()-2;i++){
            zeropositionstring+=correctviewdata.charAt(i);
        }
        return zeropositionstring;
    }
    /**
     * Draws a record whose key is keyNameB followed by editornumber2, with no gravity set and the
     * incomingchatbubble drawable. An image tag is expanded above its text only after it was
     * tapped: the tap stores call+tag in calla and restarts this activity, and the new instance
     * finds that entry while replaying the cached chat. Because calla persists, a tapped image
     * stays expanded on later visits.
     */
    public void addview(String messageinput,String date){

        String time=fetchthetime(date);

        imageview99=new ImageView(this);
        scrollview1.fullScroll(scrollview1.FOCUS_DOWN);


        SharedPreferences sharedPreferencesBen = getSharedPreferences("calla", Context.MODE_PRIVATE);
        String Control=sharedPreferencesBen.getString("call"+messageinput,"");

        if(Control.equals(messageinput)){



                copyhow=messageinput;

                copyhow=correctfullview(copyhow);

                SharedPreferences sharedPreferencesBena = getSharedPreferences("fullviewa", Context.MODE_PRIVATE);
                String Controlimagefullview=sharedPreferencesBena.getString("fullview"+copyhow,"");

                fetchtheimage(messageinput, Controlimagefullview);

                imageview99.setLayoutParams(new LinearLayout.LayoutParams(600, 600));

                ((LinearLayout.LayoutParams) imageview99.getLayoutParams()).gravity = Gravity.CENTER;

                linearlayout3.addView(imageview99);
            }



        node1 = new TextView(this);
        node1.setText(messageinput + "                   " + time);
        node1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        node1.setBackgroundDrawable(getResources().getDrawable(R.drawable.incomingchatbubble));
        node1.setTypeface(null, Typeface.BOLD_ITALIC);
        node1.setPadding(60, 30, 30, 30);
        // Image tags are shown in blue and can be tapped; a tap relaunches this screen rather than
        // expanding the image in place, since the expansion happens only while drawing.
        if(checkimage(messageinput)){
            node1.setTextColor(Color.BLUE);
            node1.setClickable(true);
            node1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences sharedPrefsGio = getSharedPreferences("calla", MODE_PRIVATE);
                    SharedPreferences.Editor editorex = sharedPrefsGio.edit();
                    editorex.putString("call" + messageinput, messageinput);
                    editorex.commit();


                    Intent call_this = new Intent(Newchaitime.this, Newchaitime.class);
                    startActivity(call_this);
                    finish();



                }

            });
            }

        linearlayout3.addView(node1);

        // Spacer after the bubble; adddropview puts its spacer before the bubble instead.
        newnode=new TextView(this);
        newnode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        newnode.setText(" ");
        linearlayout3.addView(newnode);

    }

    /**
     * Group form of the right-hand bubble: a vertical container holds the sender label from
     * PrakharString in green above the message text and time. PrakharString must already hold the
     * sender's first ten key characters, as Fetchingdata sets them just before calling addview2.
     */
    public void modifygroupview(String messageinput,String time){

        LinearLayout linearlayout00=new LinearLayout(this);
        linearlayout00.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        linearlayout00.setOrientation(linearlayout00.VERTICAL);

        linearlayout00.setBackgroundDrawable(getResources().getDrawable(R.drawable.outgoingchatbubble));
        ((LinearLayout.LayoutParams) linearlayout00.getLayoutParams()).gravity = Gravity.RIGHT;

        linearlayout00.setPadding(30, 30, 60, 30);
        linearlayout3.addView(linearlayout00);

        TextView node = new TextView(this);
        node.setText(PrakharString);
        node.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        node.setTypeface(null, Typeface.BOLD_ITALIC);
        node.setTextColor(Color.GREEN);
        linearlayout00.addView(node);

        TextView nodenew = new TextView(this);
        if(checkimage(messageinput)){
            nodenew.setTextColor(Color.BLUE);
            nodenew.setClickable(true);

            nodenew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences sharedPrefs = getSharedPreferences("calla", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("call"+messageinput , messageinput);
                    editor.commit();

                    Intent call_this = new Intent(Newchaitime.this, Newchaitime.class);
                    startActivity(call_this);
                    finish();



                }
            });

        }
        nodenew.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            nodenew.setText(messageinput + "                   " + time);

        nodenew.setTypeface(null, Typeface.BOLD_ITALIC);
        linearlayout00.addView(nodenew);
    }


    /**
     * Looks up the thumbnail that storetheimage cached under the message text itself, such as
     * &image4&. When found, it fills imageview99, and a tap decodes the full-size Base64 passed in
     * imagexb into fullviewimagebitmap and shows it with Veerfullview; an empty imagexb makes the
     * tap do nothing. When no thumbnail is cached, layout3 is added to the chat instead, and the
     * caller still adds the empty imageview99.
     */
    public void fetchtheimage(String hiddenwithinText,String imagexb){

        String dpencodedDatanow=PreferenceManager.getDefaultSharedPreferences(this).getString(hiddenwithinText,"");

        if(!dpencodedDatanow.equals("")) {
            if (!dpencodedDatanow.equalsIgnoreCase("")) {
                byte[] bytedpImagenow = Base64.decode(dpencodedDatanow, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytedpImagenow, 0, bytedpImagenow.length);

                imageview99.setImageBitmap(bitmap);

                imageview99.setClickable(true);
                imageview99.setBackgroundResource(R.color.common_google_signin_btn_text_dark_focused);
                imageview99.setPadding(5, 5, 5, 5);


                imageview99.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(!imagexb.equals("")) {
                            if (!imagexb.equalsIgnoreCase("")) {
                                byte[] byterpImage = Base64.decode(imagexb, Base64.DEFAULT);
                                fullviewimagebitmap = BitmapFactory.decodeByteArray(byterpImage, 0, byterpImage.length);
                                Veerfullview(imagexb);
                            }
                        }

                    }
                });
            }

        }
        else{

                LayoutInflater inflaterpencil = LayoutInflater.from(Newchaitime.this);
                View ringpencil = inflaterpencil.inflate(R.layout.layout3, null, false);
                linearlayout3.addView(ringpencil);

        }

    }

    // An image tag is wrapped in '&' on both sides
    public boolean checkimage(String messageinput){
       // Needs a non-empty string, because charAt(0) throws on empty input; every caller passes
       // text already checked to be non-empty. A lone & counts as a tag, since index 0 is also the
       // last index.
       if(messageinput.charAt(0)=='&'&&messageinput.charAt(messageinput.length()-1)=='&'){
           return true;
       }
       else{
           return false;
       }

    }



    /**
     * Quality-100 JPEG in Base64, the same encoding transferimage uses, so fetchtheforward can
     * decode the result.
     */
    public String encodethis(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,byteArrayOutputStream);

        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(imageBytes,Base64.DEFAULT);
    }

    /**
     * Stores the image last opened in full view under imagetobeshared, as the source for
     * transferimagetobeshared. A full view must have been opened in this instance first, otherwise
     * fullviewimagebitmap is null.
     */
    public void copy(View v) {



        String encodedImagey = encodethis(fullviewimagebitmap);

        SharedPreferences sharedPrefs = getSharedPreferences("Dishaa", MODE_PRIVATE);
        SharedPreferences.Editor editorexg = sharedPrefs.edit();
        editorexg.putString("imagetobeshared", "" + encodedImagey);
        editorexg.commit();

        Toast.makeText(getApplicationContext(), "Image saved to clipboard", Toast.LENGTH_LONG).show();

    }

    /**
     * Pastes the stored image into imageBitmap, closes the pencil popup and opens the Veer
     * preview, from which transferimage sends it like a gallery pick. With nothing stored,
     * imageBitmap keeps its previous value.
     */
    public void transferimagetobeshared(View v){


        SharedPreferences bensvidyas = getSharedPreferences("Dishaa", Context.MODE_PRIVATE);
        String imagetobeshared = bensvidyas.getString("imagetobeshared","");


        fetchtheforward(imagetobeshared);

        pencil.dismiss();

        Veer();

        Toast.makeText(getApplicationContext(),"Image transferred",Toast.LENGTH_LONG).show();
    }

    public void fetchtheforward(String imagetobeshared){

        if (!imagetobeshared.equals("")) {
            if (!imagetobeshared.equalsIgnoreCase("")) {
                byte[] bytedpImagenow = Base64.decode(imagetobeshared, Base64.DEFAULT);
                imageBitmap = BitmapFactory.decodeByteArray(bytedpImagenow, 0, bytedpImagenow.length);
            }
        }


    }

    /**
     * Draws a record routed here by Fetchingdata: a key of editornumber2 followed by keyNameB, or
     * a group record from another member. Image expansion works as in addview. When the key's
     * first ten characters differ from editornumber2, as for a group member, modifygroupview adds
     * a labelled bubble; otherwise a right-aligned outgoingchatbubble is used. Afterwards a
     * notification may be posted, and crush always advances and updatepush records the contact.
     */
    public void addview2(String messageinput,String date){

        String time=fetchthetime(date);

        imageview99=new ImageView(this);
        scrollview1.fullScroll(scrollview1.FOCUS_DOWN);


        SharedPreferences sharedPreferencesBena = getSharedPreferences("calla", Context.MODE_PRIVATE);
        String Control=sharedPreferencesBena.getString("call"+messageinput,"");

        if(Control.equals(messageinput)){



            copyhow=messageinput;

            copyhow=correctfullview(copyhow);

            SharedPreferences sharedPreferencesBe = getSharedPreferences("fullviewa", Context.MODE_PRIVATE);
            String Controlimagefullview=sharedPreferencesBe.getString("fullview"+copyhow,"");

            fetchtheimage(messageinput, Controlimagefullview);

            imageview99.setLayoutParams(new LinearLayout.LayoutParams(600, 600));

            ((LinearLayout.LayoutParams) imageview99.getLayoutParams()).gravity = Gravity.CENTER;

            linearlayout3.addView(imageview99);
        }


        if(!editornumber2.equals(PrakharString)) {

            modifygroupview(messageinput,time);
        }

        else {

        node1 = new TextView(this);
        node1.setText(messageinput + "                   " + time);
        node1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        node1.setBackgroundDrawable(getResources().getDrawable(R.drawable.outgoingchatbubble));
        ((LinearLayout.LayoutParams) node1.getLayoutParams()).gravity = Gravity.RIGHT;
        node1.setTypeface(null, Typeface.BOLD_ITALIC);
        node1.setPadding(30, 30, 60, 30);


        if(checkimage(messageinput)){
            node1.setTextColor(Color.BLUE);
            node1.setClickable(true);
            node1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    SharedPreferences sharedPrefsGio = getSharedPreferences("calla", MODE_PRIVATE);
                    SharedPreferences.Editor editorex = sharedPrefsGio.edit();
                    editorex.putString("call"+messageinput, messageinput);
                    editorex.commit();

                    Intent call_this = new Intent(Newchaitime.this, Newchaitime.class);
                    startActivity(call_this);
                    finish();

                }
            });
        }

        linearlayout3.addView(node1);
    }

        newnode=new TextView(this);
        newnode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        newnode.setText(" ");
        linearlayout3.addView(newnode);


        // Both blocks depend on readswitch, so the notification, the vibration and a launcher
        // badge of 1 happen only while the flag is off, for example after onBackPressed left the
        // listener running. Each call uses a different crush id, so notifications stack instead of
        // replacing one another.
        int icon = R.drawable.ic_sms_black_24dp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            Notification.Builder builder = new Notification.Builder(this);

            if(readswitch()) {
                builder.setSmallIcon(icon);
                builder.setLargeIcon(totalbitmap);
                builder.setNumber(1);

                builder.setAutoCancel(true);
                vibratephone();
            }

            if(readswitch()){
                storenotification();

                    builder.setPriority(Notification.PRIORITY_MAX);
                    ShortcutBadger.applyCount(Newchaitime.this,1);

                builder.setContentTitle("You have got message from"+editornumber2);

                builder.setContentText("See your Jss messenger messages of"+editornumber2);


                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

                notificationManager.notify(crush, builder.build());

            }

        }

        crush++;
        updatepush();



    }


    /**
     * Appends the contact, this user's key and '#' to the stored list, which starts from the
     * default #; the first call with contact C and key K stores #CK#.
     */
    public void storenotification(){
        String  storenotificationstring=retrievenotification();

        SharedPreferences sharedPreferencesc = getSharedPreferences("Storenotificationa", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferencesc.edit();
        editor.putString("Storenotificationab" ,storenotificationstring+ editornumber2 + keyNameB + "#");
        editor.commit();
    }

    /**
     * Opens the pencil popup that closepencillay and transferimagetobeshared later dismiss.
     */
    public void usegallery(View v)
    {

        LayoutInflater inflaterpencil = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customViewpencil = inflaterpencil.inflate(R.layout.layoutpencil, null);

        pencil = new PopupWindow(customViewpencil, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        pencil.showAtLocation(showpopupbutton, Gravity.CENTER, 0, 0);



    }
    /**
     * Starts the gallery picker; the result returns to onActivityResult under RESULT_LOAD_IMAGE.
     */
    public void pushgallery(View v){
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, RESULT_LOAD_IMAGE);

    }
    public void getgallery(View v){

    }
    /**
     * Returns # when nothing was stored, so the list built by storenotification always starts with
     * #.
     */
    public String retrievenotification(){

        SharedPreferences getnotification=getSharedPreferences("Storenotificationa",Context.MODE_PRIVATE);
        String retrievedstring=getnotification.getString("Storenotificationab","#");
        return retrievedstring;
    }

    /**
     * Caches the full message3 value, which updatepush101 reads back in the next onCreate; the
     * listener calls this only for non-null values.
     */
    public void updatepush102(){
        SharedPreferences sharedPrefs =getSharedPreferences("letsrocknrollanow", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("letsrocknrollabnow",latestMessages);
        editor.commit();
    }
    public void updatepush101(){
    SharedPreferences sharedPreferenceslatestMessages = getSharedPreferences("letsrocknrollanow", Context.MODE_PRIVATE);
    updatepushstring=sharedPreferenceslatestMessages.getString("letsrocknrollabnow","");
    }
    /**
     * Vibrates for 500 ms, through VibrationEffect from API 26 and through the older overload
     * before that.
     */
    public void vibratephone(){
        final Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(500);
        }
    }

    /**
     * Overwrites letsrocknrollab with just this contact and '#', so it holds only the last contact
     * that reached addview2.
     */
    public void updatepush(){


        SharedPreferences sharedPrefs =getSharedPreferences("letsrocknrolla", MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putString("letsrocknrollab",editornumber2+"#" );

        editor.commit();

    }
    /**
     * Writes back the value read by updatefirebase with '#' and this user's key appended, so A#B
     * becomes A#B#K for key K; each call adds one more entry.
     */
    public void Firebase() {
        FirebaseDatabase mFirebaseDatabase3 = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference3 = mFirebaseDatabase3.getReference().child("messagex");
        mDatabaseReference3.setValue(firebase+"#"+keyNameB);

    }
    /**
     * Local time at second precision. The format contains no '.', '#' or '*', so the timestamp
     * cannot break the record delimiters.
     */
    public String usecalander(){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * Replaces message3 with the value last delivered plus the queued records, as a plain
     * overwrite rather than the transaction Stringhandle uses.
     */
    public  void Stringhandle1(){

        FirebaseDatabase mFirebaseDatabase3 = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference3 = mFirebaseDatabase3.getReference().child("message3");
        mDatabaseReference3.setValue(latestMessages+letscreatenewstring);

    }

    // Message format: sender.text*date*.receiver#
    public void Stringhandle(){
        FirebaseDatabase mFirebaseDatabase3 = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference3 = mFirebaseDatabase3.getReference().child("message3");
        if(!messageInput.equals(""))
        {
            // Appends to the database's own value, so a message that came in meanwhile stays
            final String newmessage = keyNameB + "." + messageInput + "*" + usecalander() + "*." + editornumber2 + "#";
            // The record, timestamp included, is built once outside the handler, so the appended
            // text stays the same if the transaction reruns doTransaction against a newer value.
            mDatabaseReference3.runTransaction(new Transaction.Handler() {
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
     * One-shot read of messagex; only a non-null value is extended by Firebase().
     */
    public void updatefirebase() {
        FirebaseDatabase mFirebaseDatabase6;
        DatabaseReference mDatabaseReference6;

        mFirebaseDatabase6 = FirebaseDatabase.getInstance();

        mDatabaseReference6 = mFirebaseDatabase6.getReference().child("messagex");

        ValueEventListener postListener6=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                firebase= dataSnapshot.getValue(String.class);

                if(firebase!=null) {
                    Log.d("message1", "Valueis:" + firebase);
                    Firebase();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("message1", "Failed to read value", databaseError.toException());
            }


        };
        mDatabaseReference6.addListenerForSingleValueEvent(postListener6);
    }

    /**
     * Registers the live message3 listener that drives the chat. Each callback hides the spinner,
     * lets adddroptextview flush or draw the queue, caches the value, and then draws only the
     * appended part.
     */
    public void updatec() {
        FirebaseDatabase mFirebaseDatabase;
        DatabaseReference mDatabaseReference;
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        mDatabaseReference = mFirebaseDatabase.getReference().child("message3");

        // One listener a contact: the newest chat replaces the one before
        if(message3listeners.containsKey(editornumber2)){
            mDatabaseReference.removeEventListener(message3listeners.get(editornumber2));
        }
        message3listeners.put(editornumber2, mDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                  latestMessages = dataSnapshot.getValue(String.class);

                relativelayoutringnext.setVisibility(View.GONE);

                adddroptextview();

                if(latestMessages!=null) {
                    updatepush102();
                }
                if(latestMessages!=null) {
                    // Only the part appended since the last update is shown
                    if (!latestMessages.equals(unique)) {
                        // fluctuatedata assumes the new value starts with unique, which holds
                        // while writers only append: for unique R1# and a new value R1#R2# the
                        // difference is R2#.
                        difference = fluctuatedata(latestMessages, unique);

                    } else {
                        difference = "";
                    }
                    Log.d("message1", "Valueis:" + latestMessages);
                    Fetchingdata(difference);
                    // Updated after drawing, so the next callback is compared against what was
                    // drawn.
                    unique = latestMessages;
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w("message1", "Failed to read value", databaseError.toException());
            }


        }));

    }

    /**
     * Returns everything from index 10 on, the part after a ten-character number: for
     * nnnnnnnnnnPHARMA GROUP it returns PHARMA GROUP, and keys of ten characters or fewer give an
     * empty string.
     */
    public String aftergroupString(String originalmessage){
        String messageprakhar="";
        for(int i=0;i<originalmessage.length();i++){
            if(i>9){
                messageprakhar+=originalmessage.charAt(i);
            }
        }
        return messageprakhar;
    }

    /**
     * Parses each '#' record as fetchdropstring does and routes it by key. keyNameB followed by
     * editornumber2 goes to addview, and editornumber2 followed by keyNameB goes to addview2. In
     * the PHARMA GROUP chat, a key ending in PHARMA GROUP whose first ten characters are not
     * keyNameB also goes to addview2. Records without text are skipped.
     */
    public void Fetchingdata(String updatedstring){
       StringTokenizer str=new StringTokenizer(updatedstring,"#");

       while(str.hasMoreTokens()){

           senderKey="";
           messageText="";

           StringTokenizer str1=new StringTokenizer(str.nextToken(),".");
           int filter=1;
           while(str1.hasMoreTokens()){
               String temp1=str1.nextToken();
               if(filter==2){
                   messageText=temp1;
               }
               else if(filter>2&&str1.hasMoreTokens()){
                   messageText+="."+temp1;
               }
               else{
                   senderKey+=temp1;
               }
               filter++;
           }

           if(!messageText.equals("")) {

               if (senderKey.equals(keyNameB + editornumber2)) {

                   String date = fetchthedate(messageText);
                   messageText = Cleanthestring(messageText);

                   if(!messageText.equals(""))
                   {
                       addview(messageText, date);
                   }
               }
               // The first ten characters of the sender key are the sender's number
               PrakharString=extract10(senderKey);


             // Comparing the sender's first ten characters with keyNameB keeps this user's own
             // group records, already drawn by the first branch, out of this one.
             if(aftergroupString(senderKey).equals("PHARMA GROUP")&&editornumber2.equals("PHARMA GROUP")&&!PrakharString.equals(keyNameB)){

                 String date = fetchthedate(messageText);
                 messageText = Cleanthestring(messageText);

                 if(!messageText.equals(""))
                 {

                     addview2(messageText, date);
                 }

             }

               if(senderKey.equals(editornumber2+keyNameB)){
                   String date=fetchthedate(messageText);
                   messageText=Cleanthestring(messageText);

                   if(!messageText.equals(""))
                   {
                       addview2(messageText, date);
                   }
               }

           }
       }
    }
    /**
     * Requires a key of at least ten characters, since a shorter one makes charAt throw
     * StringIndexOutOfBoundsException, and Fetchingdata calls this for every record that has text.
     */
    public String extract10(String senderKey){
        String prakhar="";
        for(int i=0;i<=9;i++){
            prakhar+=senderKey.charAt(i);
        }
        return prakhar;
    }
    /**
     * Returns the six characters at indexes 10 to 15; keys shorter than 16 characters throw.
     */
    public String extractmore(String senderKey){
        String pre="";
        for(int i=0;i<=5;i++){
            pre+=senderKey.charAt(i+10);
        }
        return pre;
    }

    /**
     * Adds this user's key to linkedlist3 and writes the whole list to messagey, which the
     * database stores as children indexed from 0.
     */
    public void Updatephone(){
        Toast.makeText(getApplicationContext(),"Transferring the data to main server",Toast.LENGTH_LONG).show();

        FirebaseDatabase mFirebaseDatabase3 = FirebaseDatabase.getInstance();
        DatabaseReference mDatabaseReference3 = mFirebaseDatabase3.getReference().child("messagey");

        linkedlist3.add(keyNameB);

        mDatabaseReference3.setValue(linkedlist3);

    }

    public LinkedList rectifyc(){
        Iterator<String>iterator=linkedlist3.iterator();
        Iterator<String>iterator1=linkedlist3.iterator();
        int check=0;

        while(iterator.hasNext()){
            while(iterator1.hasNext()){
                if(iterator.next().equals(iterator1.next())){
                    check++;
                }
            }

            if(check==2){
                linkedlist3.remove(iterator.next());
            }
        }
        return linkedlist3;
    }



    /**
     * Re-registers the message3 listener; updatec first removes the one stored for this contact,
     * so calling it again does not double the callbacks.
     */
    public void updationc(){

        updatec();
    }

    // Returns the characters of latestdata past the length of uniquedata
    public String fluctuatedata(String latestdata,String uniquedata){
        String fluctuation="";

        // For uniquedata ab# and latestdata ab#cd# the loop starts at index 3 and returns cd#;
        // when latestdata is not longer than uniquedata the result is empty.
        for(int i=uniquedata.length();i<=latestdata.length()-1;i++){
            fluctuation+=latestdata.charAt(i);
        }
        return fluctuation;
    }
    /**
     * setwallpaper1 to setwallpaper10 each set one drawable as the background; onCreate applies
     * only the fixed colour from setnewwallpaper.
     */
    public void setwallpaper1(){
        constraintlayout.setBackgroundResource(R.drawable.wallpaper1);
    }
    public void setwallpaper2(){
        constraintlayout.setBackgroundResource(R.drawable.wallpaper2);
    }
    public void setwallpaper3(){
        constraintlayout.setBackgroundResource(R.drawable.wallpaper3);
    }
    public void setwallpaper4(){
        constraintlayout.setBackgroundResource(R.drawable.wallpaper4);
    }
    public void setwallpaper5(){
        constraintlayout.setBackgroundResource(R.drawable.wallpaper5);
    }
    public void setwallpaper6(){
        constraintlayout.setBackgroundResource(R.drawable.wallpaper6);
    }
    public void setwallpaper7(){
        constraintlayout.setBackgroundResource(R.drawable.wallpaper7);
    }
    public void setwallpaper8(){
        constraintlayout.setBackgroundResource(R.drawable.wallpaper8);
    }
    public void setwallpaper9(){
        constraintlayout.setBackgroundResource(R.drawable.wallpaper9);
    }
    public void setwallpaper10(){
        constraintlayout.setBackgroundResource(R.drawable.wallpaper10);
    }
    public void setnewwallpaper(){
        constraintlayout.setBackgroundColor(Color.parseColor("#93d6c3"));
    }
}
