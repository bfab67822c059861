package com.selveza.smartprakhar.krishnacharcha;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Starts the app under Robolectric as the launcher does and prints the screen that shows (README).
 * Not one of the tests: Surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Steps.start(launch).get();
        System.out.println("== " + screen.getTitle());
        for (TextView view : Steps.textViews(screen.findViewById(android.R.id.content), new ArrayList<TextView>())) {
            System.out.println(view.getText().length() > 0 ? view.getText() : "[" + view.getHint() + "]");
        }
    }
}
