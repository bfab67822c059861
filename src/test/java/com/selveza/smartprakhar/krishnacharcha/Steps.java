/*
 * Test helpers that act as a user under Robolectric: they open activities, follow the ones the app
 * starts, find and tap views by text, and seed or read preferences and nodes of the in-memory
 * FirebaseDatabase. The database posts each listener answer to the main looper. The helpers that
 * write, read, tap or start an activity therefore end with idle; without it, answers would still
 * be queued when a test checks the screen. ME, CONTACT and OTHER are the three numbers the tests
 * use.
 */
package com.selveza.smartprakhar.krishnacharcha;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** What a user does and sees, under Robolectric, against the database stand-in. */
final class Steps {

    static final String ME = "5550100001";
    static final String CONTACT = "5550100002";
    static final String OTHER = "5550100003";

    private Steps() {
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as database answers and UI callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The state Homepage1 leaves after the first start with ME. */
    static void registered() {
        prefs("MyPrefbx").edit().putString("keynamebx", ME).commit();
        prefs("glowbulbx").edit().putString("glowbulbxy", "1").commit();
    }

    static void write(String node, String value) {
        // setValue only queues the answers to the node's listeners; idle delivers them so
        // listening screens update before the next step.
        FirebaseDatabase.getInstance().getReference(node).setValue(value);
        idle();
    }

    static String read(String node) {
        // The one-element array lets the anonymous listener hand its value out. The value stays
        // null for a missing node, and a value that is not a String fails getValue.
        final String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference(node).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value answer is posted rather than given at once, so idle must run before the
        // array is read.
        idle();
        return value[0];
    }

    static Intent nextStarted() {
        // Removes and returns the next activity intent the app started, or null if there is none;
        // each call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates and shows the activity that the app started last, and lets the main looper run. */
    static ActivityController<? extends Activity> follow() throws ClassNotFoundException {
        return start(nextStarted());
    }

    static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // The class to build comes from the intent's component, so an intent without an explicit
        // component fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, with this intent as
        // its getIntent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        idle();
        return controller;
    }

    /**
     * Walks the view tree depth first, each parent before its children, so the list follows layout
     * order. Buttons and EditTexts count too, since they are TextViews.
     */
    static List<TextView> textViews(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : textViews(view, new ArrayList<TextView>())) {
            texts.add(textView.getText().toString());
        }
        return texts;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.findViewById(android.R.id.content));
    }

    /**
     * Returns the first TextView whose whole text equals the given text; otherwise the error lists
     * every text seen.
     */
    static TextView find(View view, String text) {
        for (TextView textView : textViews(view, new ArrayList<TextView>())) {
            if (textView.getText().toString().equals(text)) {
                return textView;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + texts(view));
    }

    static void click(View view, String text) {
        find(view, text).performClick();
        idle();
    }

    static void click(Activity activity, String text) {
        click(activity.findViewById(android.R.id.content), text);
    }
}
