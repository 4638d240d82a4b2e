package com.beldelor.flashmathforkids;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Start screen: types out its title, opens the quiz and keeps the music setting in "prefs".
 */
public class Menu extends AppCompatActivity {
    TypeWriter title;
    Button play;
    CheckBox music;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);

        title = findViewById(R.id.title);
        play = findViewById(R.id.play);
        music = findViewById(R.id.music);
        sharedPreferences = this.getSharedPreferences("prefs", MODE_PRIVATE);

        title.sDelay(150);
        title.anText(getString(R.string.title));

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PlayActivity.class);
                startActivity(intent);
            }
        });

        // PlayActivity reads "music" into noSound, so true means the music is off and the box is
        // unchecked.
        music.setChecked(!sharedPreferences.getBoolean("music", false));
        music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("music", !isChecked).apply();
            }
        });
    }
}
