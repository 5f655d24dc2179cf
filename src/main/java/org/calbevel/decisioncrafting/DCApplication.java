package org.calbevel.decisioncrafting;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import io.realm.Realm;

import org.calbevel.decisioncrafting.model.Decision;

public final class DCApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Realm.init must run with the context before the default configuration is set.
        Realm.init(this);
        Realm.setDefaultConfiguration(RealmSetup.getRealmConfiguration());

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
            Realm realm = Realm.getDefaultInstance();
            // Sample data is seeded only when this count is zero, so existing rows are never
            // duplicated.
            if (realm.where(Decision.class).count() == 0L) {
                RealmSetup.seedSampleData(this);
                prefs.setReadUpdateNote(true);
            }
            realm.close();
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
