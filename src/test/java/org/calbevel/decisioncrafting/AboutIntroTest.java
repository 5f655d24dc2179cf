/*
 * Checks the About screen and the intro slides under Robolectric. The About test reads the version
 * line and the feedback and library links, then taps the translation offer twice. With no mail app
 * installed the tap shows a snackbar; after a mail activity is registered, the same tap starts a
 * send intent. The intro test builds IntroActivity from its two boolean extras and compares its
 * slides by layout resource. It then checks that both skip and done finish the activity and mark
 * the intro as completed.
 */
package org.calbevel.decisioncrafting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import io.realm.StoreReset;

import org.calbevel.decisioncrafting.activity.AboutActivity;
import org.calbevel.decisioncrafting.activity.IntroActivity;
import org.calbevel.decisioncrafting.fragment.layout.LayoutFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutIntroTest extends StoreReset {

    /**
     * Returns the URL of the view's only link; the assertion fails the test if the text carries no
     * link or more than one, and the cast assumes the text is Spanned.
     */
    private static String link(TextView view) {
        URLSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class);
        assertEquals(1, spans.length);
        return spans[0].getURL();
    }

    @Test
    public void aboutShowsVersionLinksAndTranslationOffer() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0 (1)", about.versionTextView.getText().toString());
        assertEquals("feedback@app.example", about.feedback.getText().toString());
        assertEquals("mailto:feedback@app.example", link(about.feedback));
        assertEquals(about.getString(R.string.translation_contributors_message), about.contributorsMessage.getText().toString());
        assertEquals(about.getResources().getStringArray(R.array.contributors).length, about.contributors.getChildCount());
        // Nine library rows are expected, each with one link that must start with the prefix the
        // loop checks.
        assertEquals(9, about.usedLibraries.getChildCount());
        for (int i = 0; i < 9; i++) assertTrue(link((TextView) about.usedLibraries.getChildAt(i)).startsWith("https://github.com/"));
        assertEquals("Realm", ((TextView) about.usedLibraries.getChildAt(0)).getText().toString());

        about.offerTranslation.performClick();
        // The click posts the snackbar to the main looper, so the looper is drained before the
        // snackbar text is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = about.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Send a mail to translation@app.example", snackbar.getText().toString());

        // Registers an activity that accepts ACTION_SEND of text/html in the default category, so
        // the second click finds a handler for the mail and starts it instead of showing the
        // snackbar.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/html");
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(mail, filter);
        about.offerTranslation.performClick();
        Intent sent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The mail goes to the translation address, passed as a one-element EXTRA_EMAIL array,
        // with the translation template as its body.
        assertArrayEquals(new String[]{"translation@app.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(about.getString(R.string.translation_mail_template), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static IntroActivity intro(boolean onlyResultSlide, boolean skipButtonEnabled) {
        Intent intent = new Intent().putExtra("onlyResultSlide", onlyResultSlide).putExtra("skipButtonEnabled", skipButtonEnabled);
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    /**
     * Maps each slide to its layout id; every slide is cast to LayoutFragment, so a slide of any
     * other type fails the test with ClassCastException.
     */
    private static int[] layouts(IntroActivity intro) {
        return intro.getSlides().stream().mapToInt(slide -> ((LayoutFragment) slide).getLayoutResId()).toArray();
    }

    @Test
    public void introSlidesSkipAndDone() {
        // With skipButtonEnabled false, the skip button is anything but VISIBLE.
        assertNotEquals(View.VISIBLE, intro(false, false).findViewById(com.github.paolorotolo.appintro.R.id.skip).getVisibility());
        IntroActivity full = intro(false, true);
        assertArrayEquals(new int[]{R.layout.fragment_slide_decision, R.layout.fragment_slide_options, R.layout.fragment_slide_criteria,
                R.layout.fragment_slide_ratings, R.layout.fragment_slide_result}, layouts(full));
        View skip = full.findViewById(com.github.paolorotolo.appintro.R.id.skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertTrue(full.isFinishing());
        assertTrue(new AppPreferences(full).isAppIntroCompleted());

        // Clears the flag so that the done path below has to set it again, rather than passing on
        // the value the skip left.
        new AppPreferences(full).setAppIntroCompleted(false);
        IntroActivity result = intro(true, false);
        assertArrayEquals(new int[]{R.layout.fragment_slide_result}, layouts(result));
        result.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(result.isFinishing());
        assertTrue(new AppPreferences(result).isAppIntroCompleted());
    }
}
