/*
 * Runs the onboarding slide show, either five layout-backed slides or only the closing result
 * slide, chosen by a boolean intent extra. Skip-button visibility comes from a second extra. Done
 * and Skip both lead to one helper that stores the completed flag in app preferences and then
 * closes the screen.
 */
package org.calbevel.decisioncrafting.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;

import com.github.paolorotolo.appintro.AppIntro2;

import org.calbevel.decisioncrafting.AppPreferences;
import org.calbevel.decisioncrafting.R;
import org.calbevel.decisioncrafting.fragment.layout.LayoutFragment;

public final class IntroActivity extends AppIntro2 {
    /**
     * The flag is saved before finish(), so whichever button ends the show, it counts as seen.
     */
    private final void markIntroSeenAndFinish() {
        new AppPreferences((Context) this).setAppIntroCompleted(true);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = (Context) this;
        setBackgroundView(LayoutInflater.from(context).inflate(R.layout.bg_app_intro, null));
        // A missing extra defaults to false, so a plain launch, such as the one from the settings
        // tips row, shows all five slides.
        boolean onlyResultSlide = getIntent().getBooleanExtra("onlyResultSlide", false);
        if (!onlyResultSlide) {
            LayoutFragment decisionFragment = new LayoutFragment();
            decisionFragment.setLayoutResId(R.layout.fragment_slide_decision);
            addSlide((Fragment) decisionFragment);
            LayoutFragment optionsFragment = new LayoutFragment();
            optionsFragment.setLayoutResId(R.layout.fragment_slide_options);
            addSlide((Fragment) optionsFragment);
            LayoutFragment criteriaFragment = new LayoutFragment();
            criteriaFragment.setLayoutResId(R.layout.fragment_slide_criteria);
            addSlide((Fragment) criteriaFragment);
            LayoutFragment ratingsFragment = new LayoutFragment();
            ratingsFragment.setLayoutResId(R.layout.fragment_slide_ratings);
            addSlide((Fragment) ratingsFragment);
        }
        // Added in both modes and always last, so with onlyResultSlide set the show has exactly
        // one slide.
        LayoutFragment resultFragment = new LayoutFragment();
        resultFragment.setLayoutResId(R.layout.fragment_slide_result);
        addSlide((Fragment) resultFragment);
        // Hidden unless the caller passes the extra as true.
        this.skipButtonEnabled = getIntent().getBooleanExtra("skipButtonEnabled", false);
        setProgressButtonEnabled(true);
        if (onlyResultSlide) {
            // Only the single-slide mode overrides the selected indicator color with the primary
            // color.
            this.selectedIndicatorColor = ContextCompat.getColor(context, R.color.primary);
        }
        setDepthAnimation();
    }

    @Override
    public void onDonePressed(Fragment fragment) {
        markIntroSeenAndFinish();
    }

    @Override
    public void onSkipPressed(Fragment fragment) {
        markIntroSeenAndFinish();
    }
}
