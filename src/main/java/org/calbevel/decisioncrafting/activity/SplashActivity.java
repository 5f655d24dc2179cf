/*
 * Launch screen that immediately opens MainActivity and finishes itself, so going back from the
 * main screen does not return here.
 */
package org.calbevel.decisioncrafting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public final class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent((Context) this, MainActivity.class));
        finish();
    }
}
