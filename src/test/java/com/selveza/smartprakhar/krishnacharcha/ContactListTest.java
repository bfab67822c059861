/*
 * Robolectric tests of the number screen Homepage1 and the contact list Phonepage. Each test seeds
 * preferences and database nodes through Steps, opens a screen, and reads what it built. rows and
 * avatar rely on the list layout: each child of linearlayout3 is a LinearLayout whose child 0 is
 * the name Button and whose child 1 is the avatar ImageView. picture makes image bytes for seeding
 * avatars.
 */
package com.selveza.smartprakhar.krishnacharcha;

import static com.selveza.smartprakhar.krishnacharcha.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    /**
     * Returns the labels of each row's Button in list order; a row laid out any other way fails
     * the casts.
     */
    static List<String> rows(Activity page) {
        List<String> rows = new ArrayList<>();
        LinearLayout list = page.findViewById(R.id.linearlayout3);
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((Button) ((LinearLayout) list.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return rows;
    }

    static ImageView avatar(Activity page, int row) {
        LinearLayout list = page.findViewById(R.id.linearlayout3);
        return (ImageView) ((LinearLayout) list.getChildAt(row)).getChildAt(1);
    }

    /**
     * Returns the PNG bytes of a solid red picture of the given size, so a seeded avatar can be
     * recognised by its width.
     */
    static byte[] picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    @Test
    public void firstStartKeepsTheNumberAndALaterStartGoesStraightToTheList() throws Exception {
        Homepage1 home = open(Homepage1.class).get();
        // Continue with an empty box neither finishes the screen nor starts anything, so
        // nextStarted is null.
        click(home, "Continue");
        assertFalse(home.isFinishing());
        assertNull(nextStarted());

        ((EditText) home.findViewById(R.id.edittextnumber)).setText(ME);
        click(home, "Continue");
        assertEquals(ME, prefs("MyPrefbx").getString("keynamebx", ""));
        assertEquals("1", prefs("glowbulbx").getString("glowbulbxy", ""));
        assertTrue(home.isFinishing());
        assertTrue(follow().get() instanceof Phonepage);

        // With the flag now "1", a fresh start finishes at once and forwards to Phonepage.
        Homepage1 later = open(Homepage1.class).get();
        assertTrue(later.isFinishing());
        assertTrue(follow().get() instanceof Phonepage);
    }

    @Test
    public void listShowsEachNumberOnceWithNameUnreadCountAndAvatarAndIsCached() {
        registered();
        write("messagenumbers", "1#" + CONTACT);
        // messagenumbers and messageimage are both "#" lists led by "1"; together they give
        // CONTACT the 7 by 5 picture, encoded in Base64, as its avatar.
        write("messageimage", "1#" + Base64.encodeToString(picture(7, 5), Base64.DEFAULT));
        // messagex names CONTACT twice and ME once, yet the list shows COMMON GROUP, OTHER and
        // Asha(1): each number appears once and ME is left out.
        write("messagex", "#" + CONTACT + "#" + ME + "#" + OTHER + "#" + CONTACT);
        prefs("fullprofilea").edit().putString("fullprofile" + CONTACT, "Asha").commit();
        // Storenotificationab holds one "#"-ended entry of CONTACT followed by ME per unread
        // message; one entry shows as "(1)" after the name.
        prefs("Storenotificationa").edit().putString("Storenotificationab", "#" + CONTACT + ME + "#").commit();

        Phonepage page = open(Phonepage.class).get();
        assertEquals(Arrays.asList("COMMON GROUP", OTHER, "Asha(1)"), rows(page));
        assertEquals(View.GONE, page.findViewById(R.id.loadingPanel).getVisibility());
        // A number without a picture shows the app logo.
        assertEquals(R.drawable.applogo, shadowOf(avatar(page, 1).getDrawable()).getCreatedFromResId());
        assertEquals(7, ((BitmapDrawable) avatar(page, 2).getDrawable()).getBitmap().getWidth());

        // Clearing messagex does not change a second opening, because the list comes from what the
        // first opening cached.
        write("messagex", "");
        Phonepage again = open(Phonepage.class).get();
        assertEquals(Arrays.asList("COMMON GROUP", OTHER, "Asha(1)"), rows(again));
    }

    @Test
    public void loadingRingShowsUntilTheListArrives() {
        registered();
        // With no messagex value, the loading ring stays and only the fixed COMMON GROUP row
        // shows.
        write("messagex", null);
        Phonepage waiting = open(Phonepage.class).get();
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.loadingPanel).getVisibility());
        assertEquals(Arrays.asList("COMMON GROUP"), rows(waiting));

        write("messagex", "");
        // create alone leaves the posted database answer queued; the ring hides only after idle
        // lets that answer run, even when the list is empty.
        Phonepage page = Robolectric.buildActivity(Phonepage.class).create().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.loadingPanel).getVisibility());
        idle();
        assertEquals(View.GONE, page.findViewById(R.id.loadingPanel).getVisibility());
    }

    @Test
    public void refreshEmptiesTheCacheAndReloads() throws Exception {
        registered();
        write("messagex", "#" + OTHER);
        open(Phonepage.class);
        // The first opening cached only OTHER, so the CONTACT added here is not shown by the
        // later, cached opening.
        write("messagex", "#" + OTHER + "#" + CONTACT);
        Phonepage cached = open(Phonepage.class).get();
        assertEquals(Arrays.asList("COMMON GROUP", OTHER), rows(cached));

        // Refresh finishes this page and starts a new one that reads messagex afresh.
        find(cached.findViewById(android.R.id.content), "Refresh").performClick();
        assertTrue(cached.isFinishing());
        assertEquals(Arrays.asList("COMMON GROUP", OTHER, CONTACT), rows(follow().get()));
    }

    @Test
    public void popupOpensAndCloses() {
        registered();
        Phonepage page = open(Phonepage.class).get();
        click(page, "Info");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView(), "Close");
        assertFalse(popup.isShowing());
    }

    @Test
    public void privacyPolicyAndAccountInfoOpen() throws Exception {
        registered();
        Phonepage page = open(Phonepage.class).get();
        click(page, "Privacy");
        Activity policy = follow().get();
        assertTrue(policy instanceof PrivacyPolicy);
        assertTrue(texts(policy).get(0).startsWith("Privacy policy"));

        click(page, "Account");
        Activity account = follow().get();
        assertTrue(account instanceof Accountinfo);
        // Account opens Accountinfo, whose only text is the registered number.
        assertEquals(Arrays.asList("Your number: " + ME), texts(account));
    }

    @Test
    public void fourthTapOnEditOpensTheNumberScreenAgain() throws Exception {
        registered();
        Phonepage page = open(Phonepage.class).get();
        // The first three Edit taps change nothing. The fourth sets glowbulbxy to "0" and returns
        // to Homepage1, which stays open for a new number because the flag is no longer "1".
        for (int tap = 1; tap <= 3; tap++) {
            click(page, "Edit");
        }
        assertFalse(page.isFinishing());
        assertEquals("1", prefs("glowbulbx").getString("glowbulbxy", ""));

        click(page, "Edit");
        assertEquals("0", prefs("glowbulbx").getString("glowbulbxy", ""));
        assertTrue(page.isFinishing());
        Activity home = follow().get();
        assertTrue(home instanceof Homepage1);
        assertFalse(home.isFinishing());
    }

    @Test
    public void tappingARowClearsUnreadCountsAndOpensTheChat() throws Exception {
        registered();
        write("messagex", "#" + CONTACT);
        prefs("fullprofilea").edit().putString("fullprofile" + CONTACT, "Asha").commit();
        prefs("Storenotificationa").edit().putString("Storenotificationab", "#" + CONTACT + ME + "#").commit();
        Phonepage page = open(Phonepage.class).get();
        click(page, "Asha(1)");
        // Opening the chat clears Storenotificationab to "#" and passes CONTACT as editornumber2,
        // with the display name as the chat title.
        assertEquals("#", prefs("Storenotificationa").getString("Storenotificationab", ""));
        Activity chat = follow().get();
        assertTrue(chat instanceof ChaiTime);
        assertEquals("Asha", chat.getTitle());
        assertEquals(CONTACT, ((ChaiTime) chat).editornumber2);
    }
}
