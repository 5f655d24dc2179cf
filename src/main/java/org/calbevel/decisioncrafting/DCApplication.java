package org.calbevel.decisioncrafting;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import io.realm.s;

import org.calbevel.decisioncrafting.model.Decision;

public final class DCApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // s.a must run with the context before the configuration is passed to s.b.
        s.a(this);
        s.b(RealmSetup.getRealmConfiguration());

        AppPreferences prefs = new AppPreferences(this);

        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // rethrow never returns; the throw keeps packageInfo definitely assigned.
            throw rethrow(e);
        }

        // Any change in versionName, including a null one, clears the read-update-note flag.
        if (!prefs.getLastVersionName().equals(packageInfo.versionName)) {
            prefs.setReadUpdateNote(false);
        }
        prefs.setLastVersionName(packageInfo.versionName);
        prefs.setLastVersionCode(packageInfo.versionCode);

        if (prefs.isFirstStart()) {
            s realm = s.n();
            // Sample data is seeded only when this count is zero, so existing rows are never
            // duplicated.
            if (realm.a(Decision.class).a() == 0L) {
                RealmSetup.seedSampleData(this);
                prefs.setReadUpdateNote(true);
            }
        }
        // Cleared even when seeding was skipped, so seeding is attempted at most once.
        prefs.setFirstStart(false);
    }

    // Lets a checked exception propagate unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the checked exception propagates unwrapped.
        throw (T) thrown;
    }
}
