/*
 * Tests Realm's CompositeMediator and FilterableMediator with Listing stubs that record each
 * forwarded call in one shared log and return null. calls() runs all five forwarding methods for a
 * class, logged() builds the log a mediator should produce for them, and assertRefused expects
 * IllegalArgumentException from each one. No Realm is opened, so every argument except the class
 * or object is null; the stubs ignore them.
 */
package org.calbevel.decisioncrafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.modules.CompositeMediator;
import io.realm.internal.modules.FilterableMediator;

import org.calbevel.decisioncrafting.model.Criterion;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.Option;
import org.calbevel.decisioncrafting.model.Rating;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The composite and filtering mediators, handed small mediators that log each call. */
public class RealmMediatorsTest {

    /** Lists the given classes; logs each call as "name: method Class". */
    static class Listing extends RealmProxyMediator {
        /**
         * Prefix of each log entry, so the log shows which mediator got a call.
         */
        final String name;
        /**
         * Returned by getModelClasses, and so the set a composite or filter uses to pick or allow
         * a mediator.
         */
        final Set<Class<? extends RealmModel>> classes;
        /**
         * Returned as is by transformerApplied.
         */
        final boolean transformer;
        /**
         * Shared by every mediator in a test, so one list records the order of calls across them.
         */
        final List<String> log;

        @SafeVarargs
        Listing(String name, List<String> log, boolean transformer, Class<? extends RealmModel>... classes) {
            this.name = name;
            this.log = log;
            this.transformer = transformer;
            // Duplicate classes collapse into one entry, and the set compares by content with the
            // expected sets.
            this.classes = new HashSet<>(Arrays.asList(classes));
        }

        /**
         * The generic return type lets one helper return null as any of the stub methods' result
         * types.
         */
        private <T> T log(String method, Class<?> clazz) {
            log.add(name + ": " + method + " " + clazz.getSimpleName());
            return null;
        }

        public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema schema) {
            return log("schema", clazz);
        }

        public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
            return log("validate", clazz);
        }

        public <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
            // Logs the object's runtime class, so a proxy appears as "CriterionProxy" even though
            // routing goes by its model class.
            return log("copy", object.getClass());
        }

        public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
                boolean acceptDefaultValue, List<String> excludeFields) {
            return log("new", clazz);
        }

        public String getTableName(Class<? extends RealmModel> clazz) {
            return log("table", clazz);
        }

        public Set<Class<? extends RealmModel>> getModelClasses() {
            return classes;
        }

        public boolean transformerApplied() {
            return transformer;
        }
    }

    /** A Realm-made subclass of a model class; mediators know it by its model class. */
    static class CriterionProxy extends Criterion implements RealmObjectProxy {
    }

    /** Every forwarding method, called with the class (copyOrUpdate with the object). */
    private static List<Runnable> calls(RealmProxyMediator mediator, Class<? extends RealmModel> clazz, RealmModel object) {
        // Same order as logged(): schema, validate, copy, new, table.
        return Arrays.asList(() -> mediator.createRealmObjectSchema(clazz, null),
                () -> mediator.validateTable(clazz, null, false),
                () -> mediator.copyOrUpdate(null, object, false, null),
                () -> mediator.newInstance(clazz, null, null, null, false, null),
                () -> mediator.getTableName(clazz));
    }

    private static void assertRefused(RealmProxyMediator mediator, Class<? extends RealmModel> clazz, RealmModel object) {
        for (Runnable call : calls(mediator, clazz, object)) {
            try {
                call.run();
                // fail() throws AssertionError, which the catch below does not catch, so a call
                // that returns normally fails the test.
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    /** The log of calls(...) reaching the named mediator. */
    private static List<String> logged(String name, String clazz, String objectClass) {
        return Arrays.asList(name + ": schema " + clazz, name + ": validate " + clazz, name + ": copy " + objectClass,
                name + ": new " + clazz, name + ": table " + clazz);
    }

    @Test
    public void compositeForwardsToTheMediatorListingTheClass() {
        List<String> log = new ArrayList<>();
        // Decision is listed by both mediators, and the expected log shows the second one gets its
        // calls.
        CompositeMediator composite = new CompositeMediator(new Listing("first", log, true, Decision.class, Option.class),
                new Listing("second", log, true, Criterion.class, Decision.class));

        calls(composite, Option.class, new Option()).forEach(Runnable::run);
        // The proxy object is routed by its model class Criterion to "second".
        calls(composite, Criterion.class, new CriterionProxy()).forEach(Runnable::run);
        calls(composite, Decision.class, new Decision()).forEach(Runnable::run);

        List<String> expected = new ArrayList<>(logged("first", "Option", "Option"));
        expected.addAll(logged("second", "Criterion", "CriterionProxy"));
        expected.addAll(logged("second", "Decision", "Decision"));
        assertEquals(expected, log);
        // The composite reports the union of its mediators' classes.
        assertEquals(new HashSet<>(Arrays.asList(Decision.class, Option.class, Criterion.class)), composite.getModelClasses());
        assertTrue(composite.transformerApplied());
        // transformerApplied is true only when every mediator reports true.
        assertFalse(new CompositeMediator(new Listing("first", log, true, Option.class), new Listing("second", log, false, Rating.class)).transformerApplied());
    }

    @Test
    public void compositeRefusesAClassNoMediatorLists() {
        List<String> log = new ArrayList<>();
        assertRefused(new CompositeMediator(new Listing("first", log, true, Decision.class, Option.class)), Rating.class, new Rating());
        // A composite with no mediators refuses every class, and refused calls never reach the
        // log.
        assertRefused(new CompositeMediator(), Decision.class, new Decision());
        assertEquals(0, log.size());
    }

    @Test
    public void filterForwardsOnlyAllowedClassesTheDelegateKnows() {
        List<String> log = new ArrayList<>();
        Listing delegate = new Listing("delegate", log, false, Decision.class, Criterion.class, Option.class);
        // Rating is allowed but unknown to the delegate, and Decision is known but not allowed, so
        // neither may pass.
        FilterableMediator filter = new FilterableMediator(delegate, Arrays.asList(Criterion.class, Option.class, Rating.class));

        calls(filter, Criterion.class, new CriterionProxy()).forEach(Runnable::run);
        assertRefused(filter, Decision.class, new Decision());
        assertRefused(filter, Rating.class, new Rating());

        assertEquals(logged("delegate", "Criterion", "CriterionProxy"), log);
        // The filter reports only the classes that are both allowed and listed by the delegate.
        assertEquals(new HashSet<>(Arrays.asList(Criterion.class, Option.class)), filter.getModelClasses());
        // Follows the delegate's flag.
        assertFalse(filter.transformerApplied());

        // With no delegate even an allowed class is refused, and transformerApplied still reports
        // true.
        FilterableMediator withoutDelegate = new FilterableMediator(null, Arrays.asList(Criterion.class));
        assertRefused(withoutDelegate, Criterion.class, new Criterion());
        assertTrue(withoutDelegate.transformerApplied());
    }
}
