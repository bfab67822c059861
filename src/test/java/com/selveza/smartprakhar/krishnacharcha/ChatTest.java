/*
 * Robolectric tests of the chat screens ChaiTime and Newchaitime. They run as the registered user
 * ME through the Steps helpers, against the in-memory FirebaseDatabase. The tests treat the string
 * node "message3" as the whole chat log: "#"-ended records of the form sender.text*yyyy-MM-dd
 * HH:mm:ss*.recipient, where the recipient is a number or COMMON GROUP. Each test seeds
 * preferences and nodes, opens a chat from the Phonepage list or directly, taps and writes, and
 * then checks node values and the rows of linearlayout3. The helpers share the list field, so back
 * needs an earlier openChat.
 */
package com.selveza.smartprakhar.krishnacharcha;

import static com.selveza.smartprakhar.krishnacharcha.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Holds the Phonepage controller from the latest openChat; it is null until a chat has been
     * opened that way.
     */
    ActivityController<Phonepage> list;

    /** From the contact list, as the registered user ME, taps the row with this text. */
    ChaiTime openChat(String row) throws Exception {
        list = open(Phonepage.class);
        click(list.get(), row);
        // The list is paused because the chat now covers it. follow then builds and resumes the
        // ChaiTime that the row tap started, and the cast fails if the tap started another screen.
        list.pause();
        return (ChaiTime) follow().get();
    }

    /** Back from the chat to the contact list. */
    void back(ChaiTime chat) {
        chat.onBackPressed();
        // Resuming the list and draining the looper lets the list handle the database answers it
        // has queued; the online-status test reads messagenew right after this.
        list.resume();
        idle();
    }

    /**
     * Collects the text of every TextView in the chat's list, in layout order. The assertions
     * below show each message as its text row followed by a single space row.
     */
    static List<String> messages(Activity chat) {
        return texts(chat.findViewById(R.id.linearlayout3));
    }

    /**
     * Returns the popup shown most recently in the application, so a call after a tap that opens a
     * popup returns that new popup.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the chat with CONTACT and shares a picked gallery picture: preview, rotate, send. */
    ChaiTime shareFromGallery() throws Exception {
        registered();
        // messagex is the "#"-led list of numbers that the contact list shows; putting CONTACT
        // there gives openChat a row to tap.
        write("messagex", "#" + CONTACT);
        ChaiTime chat = openChat(CONTACT);
        click(chat, "Image");
        click(popup().getContentView(), "Gallery");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The Gallery tap starts an ACTION_PICK for a result. The test answers it with a content
        // URI, as a gallery would, and idle lets the chat load the picture into the preview popup.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        PopupWindow preview = popup();
        ImageView sample = preview.getContentView().findViewById(R.id.imageviewsample);
        Bitmap picked = ((BitmapDrawable) sample.getDrawable()).getBitmap();
        assertEquals(500, picked.getWidth());
        click(preview.getContentView(), "Rotate");
        // Rotate sets a new Bitmap object on the view, so comparing identity rather than pixels
        // shows that it ran.
        assertNotSame(picked, ((BitmapDrawable) sample.getDrawable()).getBitmap());
        click(preview.getContentView(), "Send");
        assertFalse(preview.isShowing());
        return chat;
    }

    /** Types the text in the chat and taps Send. */
    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.edittext1)).setText(text);
        click(chat, "Send");
    }

    /** The contact's answer reaches the database before the phone has it; then the user sends "home". */
    static String sendHomeAfterAnUnseenAnswer(Activity chat, String before, String answer) {
        // The answer is written without idle, so its listener answer to the chat is still queued
        // when Send runs, and the chat's own copy of message3 still ends at before.
        FirebaseDatabase.getInstance().getReference("message3").setValue(before + answer);
        send(chat, "home");
        String all = read("message3");
        // The new record lands after the unseen answer, so sending builds on the node's current
        // value. With before "A#" and answer "B#", the node starts "A#B#" followed by ME's record
        // for home.
        assertTrue(all, all.startsWith(before + answer + ME + ".home*"));
        return all;
    }

    @Test
    public void oneToOneMessagesAreSentAndShownWithTheirTime() throws Exception {
        registered();
        write("messagex", "#" + CONTACT);
        ChaiTime chat = openChat(CONTACT);
        // Send with an empty box writes nothing, so message3 stays the empty string.
        click(chat, "Send");
        assertEquals("", read("message3"));

        send(chat, "hello");
        String sent = read("message3");
        // Expects one record from ME to CONTACT, with a stamp of a four-digit year and two-digit
        // month, day, hour, minute and second.
        assertTrue(sent, sent.matches(ME + "\\.hello\\*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\*\\." + CONTACT + "#"));
        // The time of day lies between the only space, which separates date from time, and the
        // last '*', which closes the stamp; for example 10:00:00.
        String time = sent.substring(sent.indexOf(' ') + 1, sent.lastIndexOf('*'));
        String both = sendHomeAfterAnUnseenAnswer(chat, sent, CONTACT + ".hi. Where are you?*2026-12-17 10:00:00*." + ME + "#");
        // After home is sent, the last space in the log lies inside home's stamp, because the
        // spaces in the answer's text come earlier.
        String homeTime = both.substring(both.lastIndexOf(' ') + 1, both.lastIndexOf('*'));
        // A record from OTHER to ME is not part of this chat and must not appear in it.
        write("message3", both + OTHER + ".not here*2026-12-17 10:01:00*." + ME + "#");
        // Each row is the text, 19 spaces and the time of day, in log order and from both sides,
        // with one space row after each message.
        assertEquals(Arrays.asList("hello                   " + time, " ", "hi. Where are you?                   10:00:00", " ",
                "home                   " + homeTime, " "), messages(chat));
    }

    @Test
    public void groupMessagesFromOthersShowUnderTheSendersName() throws Exception {
        registered();
        // fullprofilea maps "fullprofile" plus a number to a display name; the group chat labels
        // OTHER's messages with that name.
        prefs("fullprofilea").edit().putString("fullprofile" + OTHER, "Ravi").commit();
        ChaiTime chat = openChat("COMMON GROUP");
        // Writes three records: OTHER to the group, CONTACT to ME alone, and ME to the group. Only
        // the two group records belong in the group chat.
        write("message3", OTHER + ".namaste*2026-12-17 10:00:00*.COMMON GROUP#"
                + CONTACT + ".to me*2026-12-17 10:01:00*." + ME + "#"
                + ME + ".mine*2026-12-17 10:02:00*.COMMON GROUP#");
        // A message from another member gets a name row above it, while ME's own group message
        // shows without one.
        assertEquals(Arrays.asList("Ravi", "namaste                   10:00:00", " ", "mine                   10:02:00", " "),
                messages(chat));
    }

    @Test
    public void messagesTypedBeforeMessage3ArrivesAreKeptAndSentAtTheNextOpening() throws Exception {
        registered();
        write("messagex", "#" + CONTACT);
        list = open(Phonepage.class);
        click(list.get(), CONTACT);
        // Only create runs and nothing idles, so the posted answer carrying message3 has not
        // reached this chat when the two messages are sent.
        ChaiTime offline = Robolectric.buildActivity(ChaiTime.class, nextStarted()).create().get();
        for (String typed : new String[] {"kept", "also"}) {
            ((EditText) offline.findViewById(R.id.edittext1)).setText(typed);
            find(offline.findViewById(android.R.id.content), "Send").performClick();
        }
        // The unsent messages wait in readdropa under readdropab, as records in the message3
        // format concatenated in typing order.
        String kept = prefs("readdropa").getString("readdropab", "");
        assertTrue(kept, kept.matches(ME + "\\.kept\\*[^#]*\\." + CONTACT + "#" + ME + "\\.also\\*[^#]*\\." + CONTACT + "#"));
        String shown = messages(offline).get(1);
        // A waiting message still shows at once, as its text, 19 spaces and a time of day.
        assertTrue(shown, shown.matches("kept {19}\\d\\d:\\d\\d:\\d\\d"));

        offline.onBackPressed();
        find(list.get().findViewById(android.R.id.content), CONTACT).performClick();
        // setup runs the whole start and resume of the reopened chat. Once message3 is answered,
        // the chat writes the waiting records into the empty node and clears readdropab.
        ChaiTime chat = Robolectric.buildActivity(ChaiTime.class, nextStarted()).setup().get();
        assertEquals(kept, read("message3"));
        assertEquals("", prefs("readdropa").getString("readdropab", ""));
        assertTrue(messages(chat).get(0).startsWith("kept "));
        assertTrue(messages(chat).get(2).startsWith("also "));
    }

    @Test
    public void aPickedImageIsSharedAsThumbnailTagAndFullView() throws Exception {
        ChaiTime chat = shareFromGallery();

        // Sharing writes four nodes: messageimagesharing, starting "1#"; messageappends, with the
        // new tag image2 added after "#"; messagefullview, starting with that tag; and a message3
        // record from ME whose text is the tag wrapped in '&'.
        assertTrue(read("messageimagesharing").startsWith("1#"));
        assertEquals("1#image2", read("messageappends"));
        assertTrue(read("messagefullview").startsWith("image2#"));
        assertTrue(read("message3").startsWith(ME + ".&image2&*"));
        assertTrue(messages(chat).get(0).startsWith("&image2& "));
    }

    @Test
    public void imageTagsFollowTheLastTagOfMessageappends() throws Exception {
        registered();
        ChaiTime chat = openChat("COMMON GROUP");
        // append returns the last "#"-separated entry of a messageappends value, reading a bare
        // "1" as image1, and removeimage strips the "image" prefix. A share takes the next number:
        // from "1" the first picture becomes image2, and from "1#image2" the next becomes image3.
        assertEquals("image1", chat.append("1"));
        assertEquals("image9", chat.append("1#image2#image9"));
        assertEquals("10", chat.removeimage("image10"));
    }

    @Test
    public void aSharedImageShowsInTheChatAndOpensInFullViewAndCanBeForwarded() throws Exception {
        ChaiTime chat = shareFromGallery();
        // CONTACT answers ME with a picture of its own, tagged &image9&.
        write("message3", read("message3") + CONTACT + ".&image9&*2026-12-17 10:00:00*." + ME + "#");
        back(chat);

        chat = openChat(CONTACT);
        // After reopening, the picture shared as &image2& is kept in the default shared
        // preferences under that tag.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(chat).getString("&image2&", null));
        // Tapping the &image2& row starts a chat that shows the picture as a 100-pixel-wide
        // thumbnail at child 0; tapping the thumbnail opens a full view at the shared width of
        // 500.
        click(chat, messages(chat).get(0));
        chat = (ChaiTime) follow().get();
        ImageView thumbnail = (ImageView) ((LinearLayout) chat.findViewById(R.id.linearlayout3)).getChildAt(0);
        assertEquals(100, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        thumbnail.performClick();
        PopupWindow fullView = popup();
        assertTrue(fullView.isShowing());
        ImageView full = fullView.getContentView().findViewById(R.id.imagefullviewsample);
        assertEquals(500, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());

        // Copy keeps the full-view picture, so the image popup then offers "Paste copied image".
        // Sending it takes the next tag, image3, and its record directly follows ME's previous
        // record in message3.
        click(fullView.getContentView(), "Copy");
        click(fullView.getContentView(), "Close");
        assertFalse(fullView.isShowing());
        click(chat, "Image");
        click(popup().getContentView(), "Paste copied image");
        click(popup().getContentView(), "Send");
        assertEquals("1#image2#image3", read("messageappends"));
        assertTrue(read("message3").contains("." + ME + "#" + ME + ".&image3&*"));

        click(chat, "&image9&                   10:00:00");
        chat = (ChaiTime) follow().get();
        LinearLayout shown = chat.findViewById(R.id.linearlayout3);
        assertTrue(shown.getChildAt(3) instanceof RelativeLayout);
        assertEquals("&image9&                   10:00:00", ((TextView) shown.getChildAt(5)).getText());
    }

    @Test
    public void aNewMessageAfterLeavingTheChatAlertsAndCountsAsUnread() throws Exception {
        registered();
        write("messagex", "#" + CONTACT);
        prefs("fullprofilea").edit().putString("fullprofile" + CONTACT, "Asha").commit();
        Context app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Badges");
        // Adds a receiver that declares the BADGE_COUNT_UPDATE action under a test launcher
        // component, as a launcher with badges would have.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        // The chat with CONTACT, listed as Asha, is opened and left twice before the message
        // arrives.
        back(openChat("Asha"));
        back(openChat("Asha"));

        // One record from CONTACT to ME after leaving must raise one notification titled with the
        // sender's name, a 500 ms vibration, a badge broadcast with count 1, and the row Asha(1)
        // on the list.
        write("message3", CONTACT + ".are you there*2026-12-17 10:00:00*." + ME + "#");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification alert = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("You have got message fromAsha", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_sms_black_24dp, alert.getSmallIcon().getResId());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", 0));
        assertEquals(Arrays.asList("COMMON GROUP", "Asha(1)"), ContactListTest.rows(open(Phonepage.class).get()));
    }

    @Test
    public void reopeningAChatFetchesDisplayNamesAndAddsTheUserToTheList() throws Exception {
        registered();
        write("messagex", "#" + CONTACT);
        // messageprofile is "1" followed by "/"-separated number#name pairs, here CONTACT as Asha
        // and OTHER as Ravi.
        write("messageprofile", "1/" + CONTACT + "#Asha/" + OTHER + "#Ravi");
        ChaiTime chat = openChat(CONTACT);
        // The first opening leaves messagex as it was.
        assertEquals("#" + CONTACT, read("messagex"));
        back(chat);

        // Only the reopening stores each name under fullprofile plus its number and appends "#"
        // and ME to messagex.
        openChat(CONTACT);
        assertEquals("Asha", prefs("fullprofilea").getString("fullprofile" + CONTACT, ""));
        assertEquals("Ravi", prefs("fullprofilea").getString("fullprofile" + OTHER, ""));
        assertEquals("#" + CONTACT + "#" + ME, read("messagex"));
    }

    @Test
    public void inAChatTheContactShowsOnlineAndBackOnTheListTheUserIsOffline() throws Exception {
        registered();
        write("messagex", "#" + CONTACT);
        // messagenew lists the numbers shown as online, each ended by "#".
        write("messagenew", CONTACT + "#");
        ChaiTime chat = openChat(CONTACT);
        // The title is the number, four spaces and "online" because CONTACT is listed. While the
        // chat is open, ME is listed too, and going back removes ME again.
        assertEquals(CONTACT + "    online", chat.getTitle());
        assertEquals(CONTACT + "#" + ME + "#", read("messagenew"));

        back(chat);
        assertEquals(CONTACT + "#", read("messagenew"));
    }

    @Test
    public void theSecondChatScreenIsDeclaredAndStarts() throws Exception {
        registered();
        Context app = RuntimeEnvironment.getApplication();
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, Newchaitime.class), 0));
        // Newchaitime takes its contact from MyPrefeditornumber2 under editornumber2; the test
        // opens it with a plain intent.
        prefs("MyPrefeditornumber2").edit().putString("editornumber2", CONTACT).commit();
        Newchaitime offline = open(Newchaitime.class).get();
        assertEquals(CONTACT, offline.getTitle());
        // On this first opening the chat does not follow message3, so both messages wait in
        // readdropab.
        send(offline, "kept");
        send(offline, "also");
        String kept = prefs("readdropa").getString("readdropab", "");
        assertTrue(kept, kept.startsWith(ME + ".kept*") && kept.contains("#" + ME + ".also*"));

        // Messages are followed once the user has left a chat before.
        offline.onBackPressed();
        // Leaving once more and opening a third time delivers the waiting records into message3.
        open(Newchaitime.class).get().onBackPressed();
        Newchaitime chat = open(Newchaitime.class).get();
        assertEquals(kept, read("message3"));
        String all = sendHomeAfterAnUnseenAnswer(chat, kept, CONTACT + ".ok. Bye*2026-12-17 10:00:00*." + ME + "#");
        assertTrue(messages(chat).contains("ok. Bye                   10:00:00"));

        chat.onBackPressed();
        // Storenotificationab is reset to "#" so that only the new entry shows. A record from
        // CONTACT to ME after leaving appends CONTACT, ME and "#", the entry that the list counts
        // as one unread message.
        prefs("Storenotificationa").edit().putString("Storenotificationab", "#").commit();
        write("message3", all + CONTACT + ".Bye*2026-12-17 10:05:00*." + ME + "#");
        assertEquals("#" + CONTACT + ME + "#", prefs("Storenotificationa").getString("Storenotificationab", ""));
    }
}
