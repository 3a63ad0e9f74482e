/*
 * Drives the chat page through its scripted conversation, read from system_message_array so the
 * expectations follow the resource. Each send adds a user row; about a second later the status
 * reads as typing and a Typer row appears, and by 4500 ms the reply is the next script line,
 * sometimes with an emoji. Other tests cover the offline end of the script, the phone button's
 * delay, the apology posted on return from a call, the keyboard scroll and the minute thread
 * ending on destroy. Helpers find widgets by id and read cells out of TableRows.
 */
package com.zenrotec.btsjhope.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenrotec.btsjhope.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainChatPageTest {

    /**
     * JUnit makes a new instance per test, so every test gets its own set-up activity; the fields
     * initialise in order, so page and script depend on controller above them.
     */
    private final ActivityController<MainChatPage> controller =
            Robolectric.buildActivity(MainChatPage.class).setup();
    private final MainChatPage page = controller.get();
    private final String[] script =
            page.getResources().getStringArray(R.array.system_message_array);

    private static void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private EditText field() {
        return page.findViewById(R.id.eidtText_type_message);
    }

    private String status() {
        return ((TextView) page.findViewById(R.id.textView_online_typing)).getText().toString();
    }

    private LinearLayout chat() {
        return page.findViewById(R.id.msgContainer);
    }

    /**
     * Each chat row is a TableRow with the message text in column 0 and its time in column 1.
     */
    private String cell(int row, int column) {
        return ((TextView) ((TableRow) chat().getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private void send(String text) {
        field().setText(text);
        page.findViewById(R.id.imageView_send).performClick();
    }

    private void sendAndAwaitReply(String text) {
        send(text);
        // 4500 ms is enough for a whole reply: the test below sees it finished after 1000 + 600 +
        // 2900 ms.
        idle(4500);
    }

    /** The scroll animates as the phone draws frames; Robolectric draws none, so run it here. */
    private int scrollY() {
        page.scrollV.computeScroll();
        return page.scrollV.getScrollY();
    }

    private void call() {
        page.findViewById(R.id.image_button_phone).performClick();
    }

    private Intent startedActivity() {
        return shadowOf(page).getNextStartedActivity();
    }

    private void backFromCall() {
        // Pause and stop, then restart, start and resume: the callbacks an activity gets when it
        // leaves and comes back to the front.
        controller.pause().stop().restart().start().resume();
    }

    @Test
    public void openingShowsFirstScriptLineWithTime() {
        assertEquals(1, chat().getChildCount());
        assertEquals(script[0], cell(0, 0));
        // Matches a time such as 9:05 anywhere in the cell, so a suffix like AM or PM also passes.
        assertTrue(cell(0, 1).matches(".*\\d+:\\d\\d.*"));
        assertEquals("online", status());
    }

    @Test
    public void sendAddsUserRowThenTypesTheScriptedReply() {
        send("Hello");
        assertEquals("Hello", cell(1, 0));
        assertTrue(cell(1, 1).matches(".*\\d+:\\d\\d.*"));
        assertEquals("", field().getText().toString());
        assertEquals(2, chat().getChildCount());

        idle(1000);
        assertEquals(page.getString(R.string.user_typing), status());
        // At 1000 ms the reply row's text cell is a Typer, and by 1600 ms it shows one to fifteen
        // dots.
        assertTrue(((TableRow) chat().getChildAt(2)).getChildAt(0) instanceof Typer);
        idle(600);
        assertTrue(cell(2, 0).matches("\\.{1,15}"));

        idle(2900);
        assertEquals(script[1] + page.getEmojiByUnicode(0x1F603), cell(2, 0));
        assertTrue(cell(2, 1).matches(".*\\d+:\\d\\d.*"));
        assertEquals("online", status());
    }

    @Test
    public void aReplyWhoseIndexHasNoEmojiIsThePlainLine() {
        sendAndAwaitReply("one");
        sendAndAwaitReply("two");
        sendAndAwaitReply("three");
        // After the opening row, user n sits at row 2n-1 and its reply at row 2n, so the third
        // reply is row 6 with script[3].
        assertEquals(script[3], cell(6, 0));
    }

    @Test
    public void emptySendShowsAnErrorThatTheNextEditClears() {
        send("");
        assertEquals("Please type your message", field().getError().toString());
        assertEquals(1, chat().getChildCount());
        field().setText("H");
        assertNull(field().getError());
    }

    @Test
    public void scriptEndsOfflineAfterTheEighteenthReply() {
        for (int i = 1; i <= 17; i++) {
            sendAndAwaitReply("message " + i);
        }
        assertEquals("online", status());
        sendAndAwaitReply("message 18");
        assertEquals("offline", status());
        // By the same layout the eighteenth reply is row 36.
        assertEquals(script[18] + page.getEmojiByUnicode(0x1F603), cell(36, 0));

        send("one more");
        idle(4500);
        // Rows 0 to 36 make 37, so once offline a send clears the field but adds no row.
        assertEquals(37, chat().getChildCount());
        assertEquals("", field().getText().toString());

        // The chat was scrolled down to its last row.
        assertEquals(chat().getHeight() - page.scrollV.getHeight(), scrollY());
    }

    @Test
    public void phoneButtonWaitsTwoSecondsUnlessAReplyHasBegun() {
        call();
        assertNull(startedActivity());
        idle(2100);
        assertEquals(CallPage.class.getName(), startedActivity().getComponent().getClassName());

        send("Hi");
        // At 1000 ms the reply has begun, so this call starts CallPage without the two-second
        // wait.
        idle(1000);
        call();
        assertEquals(CallPage.class.getName(), startedActivity().getComponent().getClassName());

        // The button clears the mark, so the next call waits again.
        call();
        assertNull(startedActivity());
    }

    @Test
    public void comingBackFromACallPostsTheApologyOncePerCallAfterAMessage() {
        call();
        idle(2100);
        backFromCall();
        idle(4500);
        // A call before any message brings no apology: only the opening row remains.
        assertEquals(1, chat().getChildCount());

        sendAndAwaitReply("Hi");
        call();
        backFromCall();
        idle(1000);
        assertEquals(page.getString(R.string.user_typing), status());
        // Rows 0 to 2 plus the new typing row make 4.
        assertEquals(4, chat().getChildCount());
        idle(3500);
        assertTrue(cell(3, 0).startsWith("I am really sorry"));
        assertEquals("online", status());

        backFromCall();
        idle(4500);
        // A second return with no new message adds nothing.
        assertEquals(4, chat().getChildCount());
    }

    @Test
    public void keyboardOpeningScrollsTheChatDown() {
        for (int i = 1; i <= 3; i++) {
            sendAndAwaitReply("message " + i);
        }
        View root = page.findViewById(R.id.layout_rootView);
        // Settles any scroll still in motion before jumping to the top, so the next check sees
        // only what the layout pass does.
        scrollY();
        page.scrollV.scrollTo(0, 0);
        root.requestLayout();
        idle(500);
        assertEquals(0, scrollY());

        // Shrinking the root by 150 px imitates a soft keyboard resizing the window.
        root.getLayoutParams().height = root.getHeight() - 150;
        root.requestLayout();
        idle(500);
        assertTrue(scrollY() > 0);
    }

    @Test
    public void closingTheChatEndsTheMinuteAdThread() throws InterruptedException {
        assertTrue(page.intervalThread.isAlive());
        controller.pause().stop().destroy();
        // intervalThread is a real thread, not on the looper, so this waits up to 2000 ms of wall
        // time for it to end.
        page.intervalThread.join(2000);
        assertFalse(page.intervalThread.isAlive());
    }
}
