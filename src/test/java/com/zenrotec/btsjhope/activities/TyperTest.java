/*
 * Checks Typer's letter-by-letter reveal on the main looper. With the default 150 ms delay the
 * first letter shows only after the second tick, so n letters show at (n+1)*150 ms and the full
 * text stays. A new animateText with its own delay starts over from empty.
 */
package com.zenrotec.btsjhope.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TyperTest {

    /**
     * Typer is built on the application context, so no activity is needed.
     */
    private final Typer typer = new Typer(RuntimeEnvironment.getApplication());

    private String afterMillis(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return typer.getText().toString();
    }

    @Test
    public void revealsOneCharacterEvery150Millis() {
        typer.animateText("abc");
        assertEquals("", afterMillis(150));
        assertEquals("a", afterMillis(150));
        assertEquals("ab", afterMillis(150));
        assertEquals("abc", afterMillis(150));
        assertEquals("abc", afterMillis(1000));
    }

    @Test
    public void aNewAnimationWithItsOwnDelayCancelsTheRunningOne() {
        typer.setCharacterDelay(100);
        typer.animateText("hello");
        afterMillis(150);
        typer.animateText("xy");
        // "xy" starts empty and adds a letter per 100 ms, with no letters left over from "hello".
        assertEquals("", afterMillis(100));
        assertEquals("x", afterMillis(100));
        assertEquals("xy", afterMillis(1000));
    }
}
