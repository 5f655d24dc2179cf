package io.realm;

import org.junit.After;

/**
 * The stand-in's stores live as long as the test JVM; tests that extend this start each test with
 * the stores DCApplication makes, sample decisions included.
 */
public abstract class StoreReset {

    @After
    public void dropStores() {
        Store.STORES.clear();
    }
}
