/*
 * Runs the launch path end to end and prints the decision list instead of asserting on it.
 * SplashActivity's next started intent is fed to MainActivity. The list is then laid out at a
 * fixed 1080 by 1920 size so that the RecyclerView binds the cards that fit. Each card's two
 * option rows are joined into one line, headed by the decision title that the fragment returns for
 * that card's adapter position.
 */
package org.calbevel.decisioncrafting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.calbevel.decisioncrafting.activity.MainActivity;
import org.calbevel.decisioncrafting.activity.SplashActivity;
import org.calbevel.decisioncrafting.fragment.DecisionsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host here: boots DCApplication, launches SplashActivity, follows it to
 * MainActivity and prints what the decision list shows: each decision's title and the option titles on its card. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        RecyclerView list = main.get().findViewById(R.id.decision_recycler_view);
        // Zero measure specs followed by a full-screen layout give the list a size, so it creates
        // child cards to print.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        DecisionsFragment fragment = (DecisionsFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
        System.out.println(main.get().getSupportActionBar().getTitle() + ":");
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Children without option rows are not decision cards and are skipped.
            if (card.findViewById(R.id.firstrow) == null) continue;
            StringBuilder line = new StringBuilder();
            for (int row : new int[]{R.id.firstrow, R.id.secondRow}) {
                LinearLayout layout = card.findViewById(row);
                for (int j = 0; j < layout.getChildCount(); j++) {
                    // Joins the titles with " | " across both rows, the first row's titles before
                    // the second row's.
                    line.append(line.length() > 0 ? " | " : "").append(((TextView) layout.getChildAt(j)).getText());
                }
            }
            System.out.println("- " + fragment.getDecision(list.getChildAdapterPosition(card)).getTitle() + ": " + line);
        }
    }
}
