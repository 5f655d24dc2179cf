/*
 * Test base whose @After hook empties the shared store map, so nothing one test writes reaches the
 * next; a helper drops one field from that class's schema in every store.
 */
package io.realm;

import org.junit.After;

/**
 * The stand-in's stores live as long as the test JVM; tests that extend this start each test with
 * the stores DCApplication makes, sample decisions included.
 */
public abstract class StoreReset {

    /** Takes the field out of the class's schema in every store, as in a store written before it existed. */
    protected static void removeField(String className, String fieldName) {
        for (Store store : Store.STORES.values()) store.table(className).fields.remove(fieldName);
    }

    @After
    public void dropStores() {
        Store.STORES.clear();
    }
}
