/*
 * The hub screen. The videos button starts MainActivity and the talk button starts CAnonimous,
 * each with a plain explicit intent and no extras.
 */
package com.dravovo.englishspeaking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.callanynimous.CAnonimous;

/**
 * The hub SplashActivity opens: one button for the IELTS videos, one for a call with a stranger.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MainActivity.class));
            }
        });
        // Neither handler calls finish, so pressing Back on the started screen returns here.
        findViewById(R.id.talk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, CAnonimous.class));
            }
        });
    }
}
