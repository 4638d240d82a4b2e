/*
 * Robolectric checks of the quiz card: what it shows, how a right or wrong tap changes the views,
 * stored counts, sounds and vibration, when the next card opens, and how music follows "prefs".
 * Every test starts from setUp's seeded counts, so the expected scores and counts are those seeds
 * plus one. Time moves only when the main looper is idled, which lets the tests pin the next card
 * to an exact millisecond.
 */
package com.beldelor.flashmathforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The device's part: Robolectric's MediaPlayer plays only sources it has been told of.
        for (int id : new int[] {R.raw.win, R.raw.bg_sound}) {
            // Each source gets a 60-second duration and no preparation delay, so playback starts
            // at once and its position can advance while time is idled.
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://com.beldelor.flashmathforkids/" + id),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // commit() writes synchronously before any activity reads the file. These seeds give the
        // expected "Score: 3/5" and, after one right tap, 4 and 6.
        prefs.edit().putInt("intQCount1", 3).putInt("intQCount", 5)
                .putFloat("gCorrect", 3).putFloat("qCount", 5).commit();
    }

    private PlayActivity open() {
        return Robolectric.buildActivity(PlayActivity.class).setup().get();
    }

    private TextView[] choices(PlayActivity activity) {
        return new TextView[] {activity.choiceButton1, activity.choiceButton2,
                activity.choiceButton3, activity.choiceButton4};
    }

    /** The first choice that shows the product of the card's factors, or the first that doesn't. */
    private TextView choice(PlayActivity activity, boolean right) {
        // Both factor views are parsed as plain integers. If no choice has the requested
        // rightness, null is returned.
        int product = Integer.parseInt(activity.firstFactorView.getText().toString())
                * Integer.parseInt(activity.secondFactorView.getText().toString());
        for (TextView choice : choices(activity)) {
            if (choice.getText().toString().equals(String.valueOf(product)) == right) {
                return choice;
            }
        }
        return null;
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger's tap: down and up on the view, as the touch screen delivers it. */
    private void tap(View view) {
        // Unlike performClick, dispatched touches pass through the view's enabled and clickable
        // state and any touch listener. The click on ACTION_UP is posted, so idle(0) runs it.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
    }

    @Test
    public void cardShowsFactorsTheProductAmongItsChoicesAndTheScore() {
        PlayActivity activity = open();
        for (TextView factor : new TextView[] {activity.firstFactorView, activity.secondFactorView}) {
            int value = Integer.parseInt(factor.getText().toString());
            assertTrue(value >= 1 && value <= 11);
        }
        assertEquals("×", activity.operatorView.getText().toString());
        assertTrue(choice(activity, true) != null);
        assertEquals("Score: 3/5", activity.word.getText().toString());
        // logEvent logs the event name first under the "FirebaseAnalytics" tag, so the first such
        // line must start with select_content.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("select_content"));

        // Over many cards the four choices always differ, so exactly one shows the product.
        for (int i = 0; i < 5000; i++) {
            // generateCards is called directly on the same activity, dealing new factors and
            // choices without a new launch.
            activity.generateCards();
            Set<String> texts = new HashSet<>();
            for (TextView choice : choices(activity)) {
                texts.add(choice.getText().toString());
            }
            assertEquals(4, texts.size());
            assertTrue(choice(activity, true) != null);
        }
    }

    @Test
    public void rightTapStoresCountsPraisesAndOpensTheNextCard() {
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
        PlayActivity activity = controller.get();
        TextView right = choice(activity, true);
        right.performClick();
        // The time is taken right after the click, so the wait below is measured from the answer
        // even if the extra tap moves the clock.
        long answered = SystemClock.uptimeMillis();
        // A second tap while the praise word shows counts nothing and opens no second card.
        tap(right);

        for (TextView choice : choices(activity)) {
            assertEquals(choice == right ? View.VISIBLE : View.INVISIBLE, choice.getVisibility());
        }
        // Each count rose by exactly one despite the second tap: 3 to 4 right and 5 to 6 asked.
        assertEquals(4, prefs.getInt("intQCount1", 0));
        assertEquals(6, prefs.getInt("intQCount", 0));
        assertEquals(4f, prefs.getFloat("gCorrect", 0), 0);
        assertEquals(6f, prefs.getFloat("qCount", 0), 0);
        assertTrue(activity.win.isPlaying());
        assertTrue(!activity.word.getText().toString().startsWith("Score"));

        // Idling to 1399 ms after the answer starts nothing, and one more millisecond starts the
        // next card, so it opens exactly 1400 ms later. A further 1400 ms starts no second card.
        idle(answered + 1399 - SystemClock.uptimeMillis());
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        idle(1400);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Building from the started intent acts as the next launch; it reads the stored counts, so
        // its score is 4/6.
        PlayActivity nextCard = Robolectric.buildActivity(PlayActivity.class, next).setup().get();
        assertEquals("Score: 4/6", nextCard.word.getText().toString());

        // The finished card gives back its sound pool and win player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.win).getState());
        // The soundPool field is private, so it and the pool's mState are read by reflection.
        SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
                (int) ReflectionHelpers.getField(soundPool, "mState"));
    }

    @Test
    public void wrongTapVibratesHidesItAndFlashesTheBackground() {
        PlayActivity activity = open();
        TextView wrong = choice(activity, false);
        wrong.performClick();

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        for (TextView choice : choices(activity)) {
            assertEquals(choice == wrong ? View.INVISIBLE : View.VISIBLE, choice.getVisibility());
        }
        // A wrong tap counts the question (5 to 6) but not a right answer, which stays at 3.
        assertEquals(6, activity.gINTQuestionCountInt);
        assertEquals(3, activity.gINTCorrectAnsInt);
        // The flash is the layout's background, an AnimationDrawable created from background_anim
        // and already running.
        AnimationDrawable flash = (AnimationDrawable) activity.constraintLayout.getBackground();
        assertEquals(R.drawable.background_anim, shadowOf(flash).getCreatedFromResId());
        assertTrue(flash.isRunning());
    }

    @Test
    public void everyTapPlaysTheButtonSoundAtTheMusicVolume() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // The expected volume is the music stream's level over its maximum; with a maximum of 15,
        // for example, 6 gives 0.4. The level is set before the card opens.
        float volume = 6f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        PlayActivity activity = open();
        choice(activity, false).performClick();
        // The right choice is still found after the wrong tap, since hiding a view keeps its text.
        // One wrong and one right tap give two button-sound playbacks.
        choice(activity, true).performClick();

        SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
        assertEquals(2, shadowOf(soundPool).getResourcePlaybacks(R.raw.button).size());
        for (ShadowSoundPool.Playback playback : shadowOf(soundPool).getResourcePlaybacks(R.raw.button)) {
            assertEquals(volume, playback.leftVolume, 0);
            assertEquals(volume, playback.rightVolume, 0);
        }
    }

    @Test
    public void homeAndBackOpenMenuAndFinish() {
        PlayActivity activity = open();
        activity.home.performClick();
        assertEquals(Menu.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh activity is opened, because the first one is already finishing.
        activity = open();
        activity.onBackPressed();
        assertEquals(Menu.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicPlaysBgSoundLoopedFromTheSavedPositionWhichPauseSaves() {
        prefs.edit().putInt("length", 500).commit();
        // Only create() is run, so music must already be playing, looped and seeking to the saved
        // 500 ms before start or resume.
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).create();
        MediaPlayer music = controller.get().musicPlay;
        assertEquals(DataSource.toDataSource("android.resource://com.beldelor.flashmathforkids/"
                + R.raw.bg_sound), shadowOf(music).getDataSource());
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());
        assertEquals(500, shadowOf(music).getPendingSeek());

        controller.start().resume();
        // One idled second moves the position past 500. Pause must stop play and store that exact
        // position under "length", and restarting after stop plays again.
        idle(1000);
        controller.pause();
        assertFalse(music.isPlaying());
        assertTrue(music.getCurrentPosition() > 500);
        assertEquals(music.getCurrentPosition(), prefs.getInt("length", 0));
        controller.stop().restart();
        assertTrue(music.isPlaying());
    }

    @Test
    public void musicTrueKeepsTheQuizSilent() {
        // A "music" value of true means music off, so the card's player stays silent.
        prefs.edit().putBoolean("music", true).commit();
        assertFalse(open().musicPlay.isPlaying());
    }

    @Test
    public void changingMusicRecreatesTheOpenQuiz() {
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
        PlayActivity first = controller.get();
        prefs.edit().putBoolean("music", true).commit();
        // idle(0) runs any work the change posted to the main thread. After that, the controller
        // must hold a new activity with noSound set.
        idle(0);
        assertNotSame(first, controller.get());
        assertTrue(controller.get().noSound);
    }
}
