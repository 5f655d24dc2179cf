/*
 * Builds an about screen in one pass of onCreate. It inflates the layout and lets Butter Knife
 * fill the annotated view fields. It then writes the app version, a mailto feedback link, a bold
 * row per contributor name from a string array, a translation-offer button and one clickable HTML
 * link per entry in links. Each bound field is null-checked before use and throws an
 * uninitialized-property error if binding did not fill it, so ButterKnife.bind must run after
 * setContentView and before any of these reads. The action bar's Up button is routed to the back
 * action.
 */
package org.calbevel.decisioncrafting.activity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.calbevel.decisioncrafting.R;

public final class AboutActivity extends AppCompatActivity {
	/**
	 * Fixed, ordered list of library titles and URLs; onCreate turns each entry into one link row
	 * under usedLibraries, keeping this order.
	 */
	private final List<WebLink> links = CollectionsKt.listOf(new WebLink[]{new WebLink("Realm", "https://github.com/realm/realm-java"), new WebLink("Kotson", "https://github.com/SalomonBrys/Kotson"), new WebLink("Butter Knife", "https://github.com/JakeWharton/butterknife"), new WebLink("SmartTabLayout", "https://github.com/ogaclejapan/SmartTabLayout"), new WebLink("android-DecoView-charting", "https://github.com/bmarrdev/android-DecoView-charting"), new WebLink("MaterialEditText", "https://github.com/rengwuxian/MaterialEditText"), new WebLink("discreteSeekBar", "https://github.com/AnderWeb/discreteSeekBar"), new WebLink("AppIntro", "https://github.com/PaoloRotolo/AppIntro"), new WebLink("FABProgressCircle", "https://github.com/JorgeCastilloPrz/FABProgressCircle")});
	/**
	 * The annotated fields are public and non-final so the generated binding class can assign them
	 * and later set them back to null.
	 */
	@BindView(R.id.contributors)
	public LinearLayout contributors;
	@BindView(R.id.contributors_message)
	public TextView contributorsMessage;
	@BindView(R.id.feedback)
	public TextView feedback;
	@BindView(R.id.offer_translation_button)
	public Button offerTranslation;
	@BindView(R.id.used_libraries)
	public LinearLayout usedLibraries;
	@BindView(R.id.version)
	public TextView versionTextView;
	@BindView(R.id.about_view)
	public RelativeLayout view;

	/**
	 * Immutable title and URL pair with value equality: two links are equal only when both title
	 * and url match.
	 */
	private static final class WebLink {
		private final String title;
		private final String url;

		public WebLink(String title, String url) {
			Intrinsics.checkParameterIsNotNull(title, "title");
			Intrinsics.checkParameterIsNotNull(url, "url");
			this.title = title;
			this.url = url;
		}

		public final String getTitle() {
			return title;
		}

		public final String getUrl() {
			return url;
		}

		public boolean equals(Object other) {
			if (this != other) {
				if (other instanceof WebLink) {
					WebLink webLink = (WebLink) other;
					return Intrinsics.areEqual((Object) title, (Object) webLink.title) && Intrinsics.areEqual((Object) url, (Object) webLink.url);
				}
				return false;
			}
			return true;
		}

		public int hashCode() {
			int i = 0;
			// Combines the parts as title.hashCode() * 31 + url.hashCode(), using 0 for a null
			// part, which keeps equal links on equal hashes.
			int hashCode = (title != null ? title.hashCode() : 0) * 31;
			String str = url;
			if (str != null) {
				i = str.hashCode();
			}
			return hashCode + i;
		}

		public String toString() {
			StringBuilder append = new StringBuilder().append("WebLink(title=").append(title).append(", url=");
			return append.append(url).append(")").toString();
		}
	}

	/**
	 * Returns the root layout used as the Snackbar anchor; throws an uninitialized-property error
	 * if called before binding or after unbind.
	 */
	public final RelativeLayout getView() {
		RelativeLayout relativeLayout = view;
		if (relativeLayout == null) {
			Intrinsics.throwUninitializedPropertyAccessException("view");
		}
		return relativeLayout;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Every throwable is rethrown through sneakyThrow, so onCreate does not have to declare
		// the checked exception that getPackageInfo can raise.
		try {
			super.onCreate(savedInstanceState);
			setContentView((int) R.layout.activity_about);
			ButterKnife.bind((Activity) this);
			// getSupportActionBar is read and null-checked again before each of the three
			// settings, so an activity without an action bar just skips them.
			ActionBar supportActionBar = getSupportActionBar();
			if (supportActionBar != null) {
				supportActionBar.setDisplayHomeAsUpEnabled(true);
			}
			supportActionBar = getSupportActionBar();
			if (supportActionBar != null) {
				supportActionBar.setHomeButtonEnabled(true);
			}
			supportActionBar = getSupportActionBar();
			if (supportActionBar != null) {
				supportActionBar.setTitle((int) R.string.title_activity_about);
			}
			String name = getPackageName();
			// Looks up this app's own package with no flags; the name comes from getPackageName,
			// so the lookup refers to the running app.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(name, 0);
			TextView textView = versionTextView;
			if (textView == null) {
				Intrinsics.throwUninitializedPropertyAccessException("versionTextView");
			}
			// Version text is versionName followed by versionCode in parentheses, e.g. name 1.2
			// and code 12 give "1.2 (12)".
			textView.setText((CharSequence) (packageInfo.versionName + " (" + packageInfo.versionCode + ")"));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView feedback = this.feedback;
			if (feedback == null) {
				Intrinsics.throwUninitializedPropertyAccessException("feedback");
			}
			feedback.setLayoutParams((ViewGroup.LayoutParams) layoutParams);
			// The anchor becomes a URL span; together with LinkMovementMethod below, tapping it
			// opens the mail link instead of only showing text.
			feedback.setText((CharSequence) Html.fromHtml("<a href=\"mailto:feedback@app.example\">feedback@app.example</a>"));
			feedback.setClickable(true);
			feedback.setMovementMethod(LinkMovementMethod.getInstance());
			TextView contributorsMessage = this.contributorsMessage;
			if (contributorsMessage == null) {
				Intrinsics.throwUninitializedPropertyAccessException("contributorsMessage");
			}
			contributorsMessage.setText((CharSequence) getString(R.string.translation_contributors_message));
			// Names come from a resource array: an empty array adds no rows, and a repeated name
			// gives a repeated row.
			String[] contributorNames = getResources().getStringArray(R.array.contributors);
			Intrinsics.checkExpressionValueIsNotNull(contributorNames, "resources.getStringArray(R.array.contributors)");
			for (String contributor : contributorNames) {
				LinearLayout contributors = this.contributors;
				if (contributors == null) {
					Intrinsics.throwUninitializedPropertyAccessException("contributors");
				}
				// Each name gets a new bold TextView appended to contributors, so rows keep the
				// array order.
				TextView contributorView = new TextView((Context) this);
				contributorView.setTypeface(Typeface.DEFAULT_BOLD);
				contributorView.setText((CharSequence) contributor);
				contributors.addView((View) contributorView);
			}
			Button offerTranslation = this.offerTranslation;
			if (offerTranslation == null) {
				Intrinsics.throwUninitializedPropertyAccessException("offerTranslation");
			}
			offerTranslation.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
				public final void onClick(View it) {
					// A SEND intent carrying recipient, subject and a body from a string resource,
					// typed as HTML.
					Intent intent = new Intent("android.intent.action.SEND", Uri.fromParts("mailto", "translation@app.example", null));
					intent.setType("text/html");
					intent.putExtra("android.intent.extra.EMAIL", new String[]{"translation@app.example"});
					intent.putExtra("android.intent.extra.SUBJECT", "Translation Offer");
					intent.putExtra("android.intent.extra.TEXT", getString(R.string.translation_mail_template));
					// resolveActivity gives null when no installed app handles the intent; the
					// Snackbar on the root view then shows where to write, instead of calling
					// startActivity, which would throw ActivityNotFoundException.
					if (intent.resolveActivity(getPackageManager()) != null) {
						startActivity(intent);
					} else {
						Snackbar.make((View) getView(), (CharSequence) "Send a mail to translation@app.example", Snackbar.LENGTH_LONG).show();
					}
				}
			});
			for (WebLink webLink : links) {
				LinearLayout.LayoutParams linkLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// The anchor markup is plain concatenation of url and title, so the row text is
				// the title, e.g. Realm.
				String source = "<a href=\"" + webLink.getUrl() + "\">" + webLink.getTitle() + "</a>";
				LinearLayout usedLibraries = this.usedLibraries;
				if (usedLibraries == null) {
					Intrinsics.throwUninitializedPropertyAccessException("usedLibraries");
				}
				TextView linkView = new TextView((Context) this);
				linkView.setLayoutParams((ViewGroup.LayoutParams) linkLayoutParams);
				// From API 24 (N) the overload with flags is used in legacy mode; older releases
				// only have the single-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					linkView.setText((CharSequence) Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY));
				} else {
					linkView.setText((CharSequence) Html.fromHtml(source));
				}
				// Clickable plus LinkMovementMethod makes the anchor span react to taps.
				linkView.setClickable(true);
				linkView.setMovementMethod(LinkMovementMethod.getInstance());
				usedLibraries.addView((View) linkView);
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intrinsics.checkParameterIsNotNull(item, "item");
		// android.R.id.home is the Up button enabled in onCreate and acts like Back; every other
		// item goes to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// Rethrows any throwable unchanged, including checked ones such as NameNotFoundException
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so nothing is checked at runtime and the original
		// throwable propagates as it is; the RuntimeException return type only lets the caller
		// write throw in front of the call.
		throw (T) thrown;
	}
}
