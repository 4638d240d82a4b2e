/*
 * Runs one multiplication flash card per activity instance: two factors from 1 to 11 and four
 * choices, one of them their product. onCreate reads the saved counts, the music flag and the
 * music position from the "prefs" file, builds the card with generateCards, and wires the four
 * choice listeners. A wrong tap counts a question, vibrates and hides that choice. A right tap
 * counts a question and a correct answer, then correct() saves the counts and starts a new
 * PlayActivity after a delay. Counts and the music position pass between cards only through the
 * shared preferences, which is how the score and the background music carry from one card to the
 * next.
 */
package com.beldelor.flashmathforkids;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Random;

/**
 * Listens to its own preferences file, so a change to the "music" entry rebuilds the screen with
 * the new sound setting.
 */
public class PlayActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    FirebaseAnalytics mFirebaseAnalytics;
    TextView firstFactorView;
    TextView operatorView;
    TextView secondFactorView;
    /**
     * Four answer choices: generateCards puts the product on one of them and the three wrong
     * answers on the others.
     */
    TextView choiceButton1;
    TextView choiceButton2;
    TextView choiceButton3;
    TextView word;
    TextView choiceButton4;
    String firstFactorString;
    String secondFactorString;
    String score;
    String stringCorrectAns;
    String stringQuestionCount;
    String ansString;
    ImageButton home;
    ConstraintLayout constraintLayout;
    MediaPlayer musicPlay;
    /**
     * True when the saved "music" entry says to stay silent. It is read once in onCreate, and a
     * change to it recreates the activity.
     */
    public Boolean noSound;
    /**
     * Playback position of the background music in milliseconds. onPause saves it so the next
     * instance can resume at the same point.
     */
    int length;
    int firstFactor;
    int secondFactor;
    /**
     * Product of the two factors. ansString holds its text, and each choice listener compares the
     * tapped button's text with it.
     */
    int ans;
    /**
     * Three wrong choices that generateCards keeps distinct from each other, different from ans,
     * and nonzero.
     */
    int wAns1;
    int wAns2;
    int wAns3;
    int counter;
    Vibrator vibrate;
    String wAnsString1;
    String wAnsString2;
    String wAnsString3;
    /**
     * Keys of the counts in "prefs". The correct-answer count is stored under "intQCount1".
     */
    public static final String gINTQuestionCount = "intQCount";
    public static final String gINTCorrectAns = "intQCount1";
    public static final String gQuestionCount = "qCount";
    public static final String gCorrectAns = "gCorrect";
    /**
     * Working copies of the int counts. They are loaded in onCreate, raised by each tap, and
     * written back in correct() and onPause.
     */
    int gINTQuestionCountInt;
    /**
     * The same two counts are also kept as floats under their own keys and advanced in step with
     * the ints.
     */
    Float gQuestionCountFloat;
    int gINTCorrectAnsInt;
    SharedPreferences sharedPreferences;
    Float gCorrectAnsFloat;
    private SoundPool soundPool;
    private int soundID;
    boolean loaded = false;
    float actVolume, maxVolume, volume;
    AudioManager audioManager;
    MediaPlayer win;
    Animation fade;
    Animation lSlide;
    AdView adView;
    /**
     * Created with the activity on the main thread, so it runs the delayed relaunch posted by
     * correct() on that thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_activity);
        // Starts the ads SDK with an empty completion callback, then requests a banner. Both
        // happen again for every card, because each card is a new activity.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView2);
        adView.loadAd(new AdRequest.Builder().build());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "id");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        // Logs a SELECT_CONTENT event with fixed item values, once per created card.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        word = findViewById(R.id.lWords);
        firstFactorView = findViewById(R.id.a);
        operatorView = findViewById(R.id.a2);
        secondFactorView = findViewById(R.id.a3);
        choiceButton1 = findViewById(R.id.b1);
        choiceButton2 = findViewById(R.id.b2);
        choiceButton3 = findViewById(R.id.b3);
        choiceButton4 = findViewById(R.id.b4);
        home = findViewById(R.id.home);
        constraintLayout = findViewById(R.id.play_activity);

        // Everything that must outlive a card is read from "prefs" here. A missing count defaults
        // to 0, the music flag to false (sound on), and the position to 1.
        sharedPreferences = this.getSharedPreferences("prefs", MODE_PRIVATE);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        noSound = sharedPreferences.getBoolean("music", false);
        length = sharedPreferences.getInt("length", 1);
        gINTQuestionCountInt = sharedPreferences.getInt(gINTQuestionCount, 0);
        gINTCorrectAnsInt = sharedPreferences.getInt(gINTCorrectAns, 0);
        gQuestionCountFloat = sharedPreferences.getFloat(gQuestionCount, 0);
        gCorrectAnsFloat = sharedPreferences.getFloat(gCorrectAns, 0);
        vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        fade = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        lSlide = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);

        // The same slide-in animation is attached to both factors and the operator, so they enter
        // together.
        firstFactorView.setAnimation(lSlide);
        operatorView.setAnimation(lSlide);
        secondFactorView.setAnimation(lSlide);

        stringCorrectAns = String.valueOf(gINTCorrectAnsInt);
        stringQuestionCount = String.valueOf(gINTQuestionCountInt);
        // Shows the saved counts as they stood when this card opened, e.g. 3 right out of 5 taps
        // gives "Score: 3/5". It is not refreshed during the card; the next card reads the updated
        // values.
        score = "Score: " + stringCorrectAns + "/" + stringQuestionCount;
        word.setText(score);

        counter = 0;
        // AudioManager audio settings for adjusting the volume
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        actVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Ratio of the current music-stream level to its maximum, e.g. 7 of 15 gives about 0.47.
        // It is the left and right gain of the tap sound and is taken once per card.
        volume = actVolume / maxVolume;
        //Hardware buttons setting to adjust the media sound
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Pool of up to 10 simultaneous streams on the music stream. The click sound is loaded
        // into it once and replayed on every choice tap.
        this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
            }
        });
        soundID = this.soundPool.load(this, R.raw.button, 1);
        // Win sound, played once per right answer and released in onDestroy.
        win = MediaPlayer.create(this, R.raw.win);
        win.setLooping(false);


        // Fills the factor views and the four choices. The ansString set here is what the
        // listeners below compare taps against.
        generateCards();


        choiceButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap, right or wrong, plays the click sound at the card's volume with
                // priority 1, no loop and normal rate.
                soundPool.play(soundID, volume, volume, 1, 0, 1f);

                counter = counter++;

                // Each tap counts as a question, not each card. For example, two wrong taps
                // followed by the right one add 3 questions and 1 correct answer.
                gINTQuestionCountInt = gINTQuestionCountInt + 1;
                gQuestionCountFloat = gQuestionCountFloat + 1;
                // On a right choice, the other three buttons are hidden so only the answer stays
                // on screen, both correct counts rise, and correct() saves them and moves on.
                if (choiceButton1.getText().equals(ansString)) {
                    choiceButton2.setVisibility(View.INVISIBLE);
                    choiceButton3.setVisibility(View.INVISIBLE);
                    choiceButton4.setVisibility(View.INVISIBLE);


                    gCorrectAnsFloat = gCorrectAnsFloat + 1;
                    gINTCorrectAnsInt = gINTCorrectAnsInt + 1;
                    correct();
                } else {
                    // On a wrong choice: a 100 ms vibration, then the tapped button is hidden so
                    // it cannot be chosen again, then the background flashes.
                    vibrate.vibrate(100);
                    // Perform action on click
                    choiceButton1.setVisibility(View.INVISIBLE);
                    // setBackground exists only from API 16. On each wrong tap it installs the
                    // animated background drawable, which is then started below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        constraintLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_anim));
                    }
                    AnimationDrawable backgroundAnimation = (AnimationDrawable) constraintLayout.getBackground();
                    // Each frame appears at once and fades out over one second.
                    backgroundAnimation.setEnterFadeDuration(0);
                    backgroundAnimation.setExitFadeDuration(1000);
                    backgroundAnimation.start();
                }
            }
        });

        // Same handling as the first choice, with the second button as the tapped one.
        choiceButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                soundPool.play(soundID, volume, volume, 1, 0, 1f);

                counter = counter++;

                gINTQuestionCountInt = gINTQuestionCountInt + 1;
                gQuestionCountFloat = gQuestionCountFloat + 1;
                if (choiceButton2.getText().equals(ansString)) {
                    choiceButton1.setVisibility(View.INVISIBLE);
                    choiceButton3.setVisibility(View.INVISIBLE);
                    choiceButton4.setVisibility(View.INVISIBLE);


                    gCorrectAnsFloat = gCorrectAnsFloat + 1;
                    gINTCorrectAnsInt = gINTCorrectAnsInt + 1;

                    correct();

                } else {
                    vibrate.vibrate(100);
                    choiceButton2.setVisibility(View.INVISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        constraintLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_anim));
                    }
                    AnimationDrawable backgroundAnimation = (AnimationDrawable) constraintLayout.getBackground();
                    backgroundAnimation.setEnterFadeDuration(0);
                    backgroundAnimation.setExitFadeDuration(1000);
                    backgroundAnimation.start();
                }
            }
        });

        // Same handling as the first choice, with the third button as the tapped one.
        choiceButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                soundPool.play(soundID, volume, volume, 1, 0, 1f);

                counter = counter++;

                gINTQuestionCountInt = gINTQuestionCountInt + 1;
                gQuestionCountFloat = gQuestionCountFloat + 1;
                if (choiceButton3.getText().equals(ansString)) {
                    choiceButton1.setVisibility(View.INVISIBLE);
                    choiceButton2.setVisibility(View.INVISIBLE);
                    choiceButton4.setVisibility(View.INVISIBLE);


                    gCorrectAnsFloat = gCorrectAnsFloat + 1;
                    gINTCorrectAnsInt = gINTCorrectAnsInt + 1;

                    correct();

                } else {
                    vibrate.vibrate(100);
                    // Perform action on click
                    choiceButton3.setVisibility(View.INVISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        constraintLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_anim));
                    }
                    AnimationDrawable backgroundAnimation = (AnimationDrawable) constraintLayout.getBackground();
                    backgroundAnimation.setEnterFadeDuration(0);
                    backgroundAnimation.setExitFadeDuration(1000);
                    backgroundAnimation.start();
                }
            }
        });

        // Same handling as the first choice, with the fourth button as the tapped one.
        choiceButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Perform action on click
                soundPool.play(soundID, volume, volume, 1, 0, 1f);

                counter = counter++;

                gINTQuestionCountInt = gINTQuestionCountInt + 1;
                gQuestionCountFloat = gQuestionCountFloat + 1;
                if (choiceButton4.getText().equals(ansString)) {
                    choiceButton1.setVisibility(View.INVISIBLE);
                    choiceButton2.setVisibility(View.INVISIBLE);
                    choiceButton3.setVisibility(View.INVISIBLE);


                    gCorrectAnsFloat = gCorrectAnsFloat + 1;
                    gINTCorrectAnsInt = gINTCorrectAnsInt + 1;

                    correct();

                } else {
                    vibrate.vibrate(100);
                    // Perform action on click
                    choiceButton4.setVisibility(View.INVISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        constraintLayout.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_anim));
                    }
                    AnimationDrawable backgroundAnimation = (AnimationDrawable) constraintLayout.getBackground();
                    backgroundAnimation.setEnterFadeDuration(0);
                    backgroundAnimation.setExitFadeDuration(1000);
                    backgroundAnimation.start();

                }
            }
        });


        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the menu and finishes this card, so no quiz screen stays behind it.
                Intent intent = new Intent(getApplicationContext(), Menu.class);
                startActivity(intent);
                finish();
            }
        });

        // The looping background music is created for every card. Unless silenced, it resumes at
        // the saved position, so the tune continues across cards instead of restarting.
        musicPlay = MediaPlayer.create(this, R.raw.bg_sound);

        //Set the music to loop
        musicPlay.setLooping(true);

        if (!noSound) {
            musicPlay.seekTo(length);


            musicPlay.start();
        }

        // Turns off the window transition so the relaunch from correct() looks like the same
        // screen; only the layout fades in.
        overridePendingTransition(0, 0);
        constraintLayout.startAnimation(fade);
    }


    /**
     * Called from onCreate. It sets the factor, answer and choice fields for one card and writes
     * them into the views.
     */
    void generateCards() {
        //random number generator
        Random generator1 = new Random();
        Random generator2 = new Random();

        //The code below generates numbers from 0-11 for both factors; zero factors are rerolled
        firstFactor = generator1.nextInt(12);
        secondFactor = generator2.nextInt(12);
        // A zero factor triggers a recursive call that sets the fields to new values. When that
        // call returns, this one continues with the now nonzero factors and redraws the wrong
        // answers and layout. At a 1 in 12 chance per factor, about 16% of draws retry.
        if (firstFactor == 0 || secondFactor == 0) {
            generateCards();
        }

        Random wagenerator1 = new Random();
        Random wagenerator2 = new Random();
        Random wagenerator3 = new Random();
        // Wrong answers start between 0 and 143, which covers every product up to 11 × 11 = 121.
        wAns1 = wagenerator1.nextInt(12 * 12);
        wAns2 = wagenerator2.nextInt(12 * 12);
        wAns3 = wagenerator3.nextInt(12 * 12);

        // For example, 7 and 8 give 56.
        ans = firstFactor * secondFactor;

        // While a wrong answer is zero, duplicated or equal to ans, all three are shifted by a
        // randomly chosen set of offsets. For example, incrementer 2 turns 5, 5 and 40 into 22, 23
        // and 48. nextInt(4) yields 0 to 3, so 0 takes the default offsets.
        while (wAns1 == ans || wAns2 == ans || wAns3 == ans ||
                wAns1 == 0 || wAns2 == 0 || wAns3 == 0 ||
                wAns3 == wAns1 || wAns3 == wAns2 || wAns1 == wAns2) {
            // Offsets only add, so a wrong answer can end above 143; for example, 140 plus 45
            // gives 185.
            Random wrongAnswerProvider = new Random();
            int incrementer = wrongAnswerProvider.nextInt(4);
            switch (incrementer) {
                case 1:
                    wAns1 = wAns1 + 12;
                    wAns2 = wAns2 + 9;
                    wAns3 = wAns3 + 14;
                    break;
                case 2:
                    wAns1 = wAns1 + 17;
                    wAns2 = wAns2 + 18;
                    wAns3 = wAns3 + 8;
                    break;
                case 3:
                    wAns1 = wAns1 + 14;
                    wAns2 = wAns2 + 19;
                    wAns3 = wAns3 + 9;
                    break;
                case 4:
                    wAns1 = wAns1 + 6;
                    wAns2 = wAns2 + 10;
                    wAns3 = wAns3 + 26;
                    break;
                default:
                    wAns1 = wAns1 + 7;
                    wAns2 = wAns2 + 45;
                    wAns3 = wAns3 + 12;
            }
        }
            // These are kept in fields because the click listeners compare the button text with
            // ansString.
            firstFactorString = String.valueOf(firstFactor);
            secondFactorString = String.valueOf(secondFactor);
            ansString = String.valueOf(ans);
            wAnsString1 = String.valueOf(wAns1);
            wAnsString2 = String.valueOf(wAns2);
            wAnsString3 = String.valueOf(wAns3);

            firstFactorView.setText(firstFactorString);
            secondFactorView.setText(secondFactorString);
            int choiceOrientation;
            // Picks the answer's slot: 0 puts it on the first button, 1 on the second, 2 on the
            // third and 3 on the fourth. The wrong answers fill the remaining buttons in order 1,
            // 2, 3.
            choiceOrientation = new Random().nextInt(4);
            switch (choiceOrientation) {
                case 1:
                    choiceButton1.setText(wAnsString1);
                    choiceButton2.setText(ansString);
                    choiceButton3.setText(wAnsString2);
                    choiceButton4.setText(wAnsString3);
                    break;
                case 2:
                    choiceButton1.setText(wAnsString1);
                    choiceButton2.setText(wAnsString2);
                    choiceButton3.setText(ansString);
                    choiceButton4.setText(wAnsString3);
                    break;
                case 3:
                    choiceButton1.setText(wAnsString1);
                    choiceButton2.setText(wAnsString2);
                    choiceButton3.setText(wAnsString3);
                    choiceButton4.setText(ansString);
                    break;
                default:
                    choiceButton1.setText(ansString);
                    choiceButton2.setText(wAnsString1);
                    choiceButton3.setText(wAnsString2);
                    choiceButton4.setText(wAnsString3);
                    break;

            }

        }

        /**
         * Saves both count pairs, plays the win sound and shows a random praise word. 1400 ms
         * later it starts a new PlayActivity and finishes this one, which is how the next card
         * appears.
         */
        void correct() {
            // The card is answered: a further tap on the right button must not count or relaunch.
            choiceButton1.setClickable(false);
            choiceButton2.setClickable(false);
            choiceButton3.setClickable(false);
            choiceButton4.setClickable(false);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the next card's onCreate sees the new counts. These keys also reach
            // onSharedPreferenceChanged, which ignores them.
            sharedPreferences.edit().putInt(gINTCorrectAns, gINTCorrectAnsInt).apply();
            sharedPreferences.edit().putInt(gINTQuestionCount, gINTQuestionCountInt).apply();

            sharedPreferences.edit().putFloat(gCorrectAns, gCorrectAnsFloat).apply();
            sharedPreferences.edit().putFloat(gQuestionCount, gQuestionCountFloat).apply();
            win.start();

            String[] affirmativeWords = {
                    "accomplish", "admire", "adorable", "affirmative", "amazing", "approve",
                    "aptitude", "attractive", "awesome", "beautiful", "believe", "bliss",
                    "bountiful", "brave", "brilliant", "calm", "celebrate", "champ",
                    "champion", "choice", "clean", "commend", "composed", "congratulations",
                    "constant", "courageous", "creative", "delight", "delightful", "earnest",
                    "effective", "efficient", "encouraging", "enthusiastic", "esteemed",
                    "excellent", "exciting", "favor", "generous", "genuine", "giving",
                    "gorgeous", "grace", "kind"};

            Random generator3 = new Random();
            // Index from 0 to length - 1, so any listed word can be chosen.
            int affWord = generator3.nextInt(affirmativeWords.length);

            // The praise word replaces the score line in the same view.
            word.setVisibility(View.VISIBLE);
            word.setAnimation(lSlide);
            word.setText(affirmativeWords[affWord]);


            // Posted through the handler so that onDestroy can cancel the relaunch if the user
            // leaves first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), PlayActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1400);
        }

        @Override
        protected void onPause() {
            super.onPause();
            // The position is saved only while the music is playing and sound is on; otherwise the
            // stored length stays as it was.
            if (musicPlay.isPlaying()) {
                if (noSound == false) {
                    musicPlay.pause();
                    length = musicPlay.getCurrentPosition();
                    sharedPreferences.edit().putInt("length", length).apply();
                }
            }
            // Wrong taps add to the question count too, so it is saved here as well as in correct().
            sharedPreferences.edit().putInt(gINTQuestionCount, gINTQuestionCountInt).apply();
            sharedPreferences.edit().putFloat(gQuestionCount, gQuestionCountFloat).apply();
        }

        @Override
        protected void onRestart() {
            // Runs when the user comes back to this same instance. A new card resumes the music
            // through onCreate instead.
            super.onRestart();
            // Seeks to the length saved by onPause.
            if (!musicPlay.isPlaying()) {
                if (noSound == false) {
                    musicPlay.seekTo(length);
                    musicPlay.start();
                }
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();

            // Each card is its own activity with its own players and pool, so all of them are
            // released here.
            musicPlay.stop();
            musicPlay.release();
            soundPool.release();
            win.release();
            // A relaunch still pending after home or back must not reopen the quiz.
            handler.removeCallbacksAndMessages(null);
            // Pairs with the registration in onCreate, so a finished card is not recreated by a
            // later "music" change.
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the "music" key matters. recreate() rebuilds the activity so onCreate rereads
            // noSound and then starts or skips the music.
            if (key.equals("music")) {

                recreate();

            }
        }

        @Override
        public void onBackPressed() {
            // Back behaves like the home button: it opens the menu and finishes, rather than
            // returning to an earlier card.
            Intent intent = new Intent(PlayActivity.this, Menu.class);
            startActivity(intent);
            finish();
        }
    }
