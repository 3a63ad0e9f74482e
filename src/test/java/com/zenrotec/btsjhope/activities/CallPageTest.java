/*
 * Checks the call screen's timed sequence on its MediaPlayer: a looping ringing tone with
 * "Calling..." until the 8000 ms mark, then "User Busy" with the busy tone, then finishing by
 * 13100 ms. It also checks that the end-call button closes the page at once. Each step is timed
 * only by idling the main looper, so the millisecond counts in each test add up along one
 * timeline.
 */
package com.zenrotec.btsjhope.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zenrotec.btsjhope.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallPageTest {

    private ActivityController<CallPage> controller;
    private CallPage page;

    @Before
    public void setUp() {
        // A phone plays the raw tones; Robolectric's media player must be told it can.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // setup() runs create, start and resume, so the ringing has already begun when each test
        // body starts.
        controller = Robolectric.buildActivity(CallPage.class).setup();
        page = controller.get();
    }

    private static void idle(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private ShadowMediaPlayer player() {
        // Reads the page's own mediaPlayer field; the shadow exposes the data source and state
        // that the real class keeps hidden.
        return shadowOf(page.mediaPlayer);
    }

    private DataSource tone(int raw) {
        return DataSource.toDataSource("android.resource://" + page.getPackageName() + "/" + raw);
    }

    @Test
    public void ringsThenTurnsBusyAndCloses() {
        TextView callingText = page.findViewById(R.id.calling_text);
        assertEquals(tone(R.raw.ringingphone), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertTrue(page.mediaPlayer.isLooping());
        // Idling 7900 ms and then 100 ms brackets the switch: still calling at 7900 ms, busy by
        // 8000 ms.
        idle(7900);
        assertEquals("Calling...", callingText.getText().toString());

        idle(100);
        assertEquals("User Busy", callingText.getText().toString());
        assertEquals(tone(R.raw.busysignal), player().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
        assertFalse(page.isFinishing());

        // Brings the total to 13100 ms; the page is finishing only after this, not at the busy
        // switch.
        idle(5100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void endCallButtonClosesAtOnce() {
        page.findViewById(R.id.imageView_end_call).performClick();
        assertTrue(page.isFinishing());

        // Once closed, the busy tone and the second close never come.
        controller.pause().stop().destroy();
        // 13100 ms covers the whole ring and busy span, so any delayed step still queued would
        // have run by now.
        idle(13100);
        assertNull(page.mediaPlayer);
    }
}
