/*
 * Robolectric checks of the start screen: that the manifest launches it, that its title appears
 * one character at a time, that the play button starts the quiz, and that the music box stores the
 * inverse of its checked state in "prefs".
 */
package com.beldelor.flashmathforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * setup() runs create, start and resume and makes the activity visible, so listeners are
     * attached and the typing has begun.
     */
    private Menu open() {
        return Robolectric.buildActivity(Menu.class).setup().get();
    }

    @Test
    public void launcherIsMenuAndTypesItsTitle() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        assertEquals(Menu.class.getName(),
                context.getPackageManager().resolveActivity(launch, 0).activityInfo.name);

        // The typing only advances as the paused main looper is idled. With the 150 ms delay, the
        // title is still empty at first and shows "T" at 300 ms, two delays in. The test expects
        // the whole title by five seconds.
        Menu menu = open();
        assertEquals("", menu.title.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("T", menu.title.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(context.getString(R.string.title), menu.title.getText().toString());
    }

    @Test
    public void playOpensPlayActivity() {
        Menu menu = open();
        menu.play.performClick();
        assertEquals(PlayActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musicSettingWritesMusicOffAsTrue() {
        Menu menu = open();
        SharedPreferences prefs = menu.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // With no stored "music" key, the default false leaves the box checked. Each click flips
        // the box and writes the opposite value. The second read uses default true, so it passes
        // only if false was really written.
        assertTrue(menu.music.isChecked());
        menu.music.performClick();
        assertTrue(prefs.getBoolean("music", false));
        menu.music.performClick();
        assertFalse(prefs.getBoolean("music", true));
    }
}
