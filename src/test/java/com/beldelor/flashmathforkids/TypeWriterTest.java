/*
 * Checks the typing view's timing on the paused main looper: characters appear one per delay after
 * a first wait, and new text restarts from empty.
 */
package com.beldelor.flashmathforkids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TypeWriterTest {

    private String after(TypeWriter typeWriter, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return typeWriter.getText().toString();
    }

    @Test
    public void typesOneMoreCharacterEachDelayAndRestartsOnNewText() {
        TypeWriter typeWriter = new TypeWriter(RuntimeEnvironment.getApplication());
        typeWriter.sDelay(50);
        // With a 50 ms delay the first character shows only after two delays: empty at 0 and 50
        // ms, "H" at 100, "Hi" at 150.
        typeWriter.anText("Hi");
        assertEquals("", after(typeWriter, 0));
        assertEquals("", after(typeWriter, 50));
        assertEquals("H", after(typeWriter, 50));
        assertEquals("Hi", after(typeWriter, 50));

        // "Yo" is replaced before any character shows, and "Go" again waits two delays from its
        // own call. The next 500 ms finish it.
        typeWriter.anText("Yo");
        assertEquals("", after(typeWriter, 0));
        typeWriter.anText("Go");
        assertEquals("", after(typeWriter, 50));
        assertEquals("G", after(typeWriter, 50));
        assertEquals("Go", after(typeWriter, 500));
    }
}
