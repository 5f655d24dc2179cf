/*
 * Writes every decision with its options, criteria and ratings from the default Realm into a
 * timestamped JSON file in a DecisionCrafting folder on external storage, and reads such a file
 * back into Realm. Export gathers decision ids in visualOrder, builds one JsonObject holding a
 * "decisions" array and a flat "ratings" array in buildBackupJson, and streams it through Gson.
 * Import parses a named file into a JsonObject and hands it to restoreFromJson, which replaces
 * records with matching ids inside one transaction. Both directions share createDateFormat for
 * dates and getBackupDirectory for the folder, and each opens its own Realm instance and closes it
 * with the file stream.
 */
package org.calbevel.decisioncrafting.backup;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.github.salomonbrys.kotson.BuilderKt;
import com.github.salomonbrys.kotson.ElementKt;
import com.github.salomonbrys.kotson.GsonBuilderKt;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

import org.calbevel.decisioncrafting.model.Criterion;
import org.calbevel.decisioncrafting.model.Decision;
import org.calbevel.decisioncrafting.model.DecisionKt;
import org.calbevel.decisioncrafting.model.Option;
import org.calbevel.decisioncrafting.model.Rating;

public final class DecisionBackup {

    /**
     * Returns a file Uri for the written backup. The name carries only the minute of export, so
     * two exports in the same minute target the same file; an existing file is reused, and
     * FileOutputStream then overwrites its content. Exceptions from any step are printed and
     * passed through sneakyThrow, so callers receive the original exception although only
     * IOException is declared.
     */
    public static final Uri exportToFile(Function1<? super Float, Unit> onProgress) throws IOException {
        try {
            File dir = getBackupDirectory();
            // Fails before any file is touched when the folder is unavailable or storage is not
            // mounted writable; dir then prints as null in the message.
            if (dir == null || !isStorageWritable()) {
                throw new Exception("Unable to write to external storage! - path: " + dir);
            }
            // The zero-padded, minute-resolution stamp keeps the names in time order as strings,
            // which listBackupFiles relies on to put the newest first.
            String date = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault()).format(new Date());
            File file = new File(dir.getPath() + File.separator + "decision_backup_" + date + ".json");
            if (!file.exists() && !file.createNewFile()) {
                throw new Exception("Unable to create file! - path: " + file.getPath());
            }
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8));
            Realm realm = Realm.getDefaultInstance();
            // Sorting by visualOrder fixes the order of decisions in the backup; the LinkedHashSet
            // below keeps that order while dropping any repeated id.
            RealmResults<Decision> decisions = realm.where(Decision.class).findAll().sort("visualOrder");
            List<String> decisionIds = new ArrayList<>();
            for (Decision decision : decisions) {
                decisionIds.add(decision.getId());
            }
            Set<String> decisionIdSet = new LinkedHashSet<>(decisionIds);
            // Lenient mode lets the writer accept values strict JSON forbids, such as NaN or
            // infinite numbers in weights or ratings.
            writer.setLenient(true);
            Uri uri;
            try {
                Gson gson = new GsonBuilder().create();
                // The whole backup tree is built in memory before Gson streams it to the file.
                gson.toJson(buildBackupJson(realm, decisionIdSet, onProgress), writer);
                uri = Uri.fromFile(file);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                // Closing the writer flushes its buffered output; the Realm is closed here too, so
                // the Uri is returned only after both are released.
                writer.close();
                realm.close();
            }
            return uri;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads each decision twice: first to emit its fields, options and criteria, then to collect
     * its ratings, reporting progress after each decision in each pass. Example: with 3 ids
     * totalSteps is 6, and onProgress receives 0, then 1/6 to 3/6 over the first pass and 4/6 to
     * 6/6 over the second. With no ids totalSteps is 0, so the only report is 0/0, which is NaN in
     * float arithmetic.
     */
    private static final JsonObject buildBackupJson(Realm realm, Set<String> allDecisionsIds,
            Function1<? super Float, Unit> onProgress) {
        SimpleDateFormat sdf = createDateFormat();

        // one step per decision for the decisions and one for its ratings
        float totalSteps = allDecisionsIds.size() * 2.0F;
        if (onProgress != null) {
            onProgress.invoke(0 / totalSteps);
        }

        List<JsonObject> decisionObjects = new ArrayList<>();
        int currentStep = 0;
        for (String decisionId : allDecisionsIds) {
            Decision decision = realm.where(Decision.class)
                    .equalTo("id", decisionId)
                    .findFirst();
            // Dates are written as text with createDateFormat, the same pattern restoreFromJson
            // parses them with.
            JsonObject decisionJson = BuilderKt.jsonObject(
                    TuplesKt.to("id", decision.getId()),
                    TuplesKt.to("title", decision.getTitle()),
                    TuplesKt.to("visualOrder", Long.valueOf(decision.getVisualOrder())),
                    TuplesKt.to("createDate", sdf.format(decision.getCreateDate())),
                    TuplesKt.to("updateDate", sdf.format(decision.getUpdateDate())));
            RealmResults<Option> options = decision.getOptions().sort("visualOrder");
            List<JsonObject> optionsArray = new ArrayList<>();
            for (Option option : options) {
                // The option's color is stored under the key "color", and import reads "color"
                // back into setColor, so both sides must change together.
                optionsArray.add(BuilderKt.jsonObject(
                        TuplesKt.to("id", option.getId()),
                        TuplesKt.to("title", option.getTitle()),
                        TuplesKt.to("color", Integer.valueOf(option.getColor())),
                        TuplesKt.to("visualOrder", Long.valueOf(option.getVisualOrder()))));
            }
            RealmResults<Criterion> criteria = decision.getCriteria().sort("visualOrder");
            List<JsonObject> criteriaArray = new ArrayList<>();
            for (Criterion criterion : criteria) {
                // The weight is written under the key emphasis, which restoreFromJson reads back
                // into setWeight.
                criteriaArray.add(BuilderKt.jsonObject(
                        TuplesKt.to("id", criterion.getId()),
                        TuplesKt.to("title", criterion.getTitle()),
                        TuplesKt.to("emphasis", Double.valueOf(criterion.getWeight())),
                        TuplesKt.to("visualOrder", Long.valueOf(criterion.getVisualOrder()))));
            }
            decisionJson.add("options", BuilderKt.jsonArray(optionsArray));
            decisionJson.add("criteria", BuilderKt.jsonArray(criteriaArray));
            currentStep++;
            if (onProgress != null) {
                onProgress.invoke(currentStep / totalSteps);
            }
            decisionObjects.add(decisionJson);
        }
        JsonArray decisionsArray = BuilderKt.jsonArray(decisionObjects);

        List<JsonObject> ratingObjects = new ArrayList<>();
        for (String decisionId : allDecisionsIds) {
            Decision decision = realm.where(Decision.class).equalTo("id", decisionId).findFirst();
            // Ratings are fetched per decision through DecisionKt.getRatings and flattened into
            // one top-level array, each entry naming its decision, option and criterion by id.
            Iterable<Rating> ratings = DecisionKt.getRatings(decision, realm);
            List<JsonObject> ratingArray = new ArrayList<>();
            for (Rating rating : ratings) {
                Decision ratingDecision = rating.getDecision();
                String ratingDecisionId = ratingDecision != null ? ratingDecision.getId() : null;
                Option ratingOption = rating.getOption();
                String optionId = ratingOption != null ? ratingOption.getId() : null;
                Criterion ratingCriterion = rating.getCriteria();
                String criteriaId = ratingCriterion != null ? ratingCriterion.getId() : null;
                // A rating whose decision, option or criterion is null is left out, so every
                // exported rating carries all three ids.
                if (ratingDecisionId != null && optionId != null && criteriaId != null) {
                    ratingArray.add(BuilderKt.jsonObject(
                            TuplesKt.to("id", rating.getId()),
                            TuplesKt.to("decision", ratingDecisionId),
                            TuplesKt.to("option", optionId),
                            TuplesKt.to("criteria", criteriaId),
                            TuplesKt.to("rating", Double.valueOf(rating.getValue()))));
                }
            }
            currentStep++;
            if (onProgress != null) {
                onProgress.invoke(currentStep / totalSteps);
            }
            ratingObjects.addAll(ratingArray);
        }
        JsonArray ratingsArray = BuilderKt.jsonArray(ratingObjects);

        // create backup json
        return BuilderKt.jsonObject(
                TuplesKt.to("decisions", decisionsArray),
                TuplesKt.to("ratings", ratingsArray));
    }

    /**
     * Returns file names, not paths, of the .json files in the backup folder. Reverse string order
     * puts names made by exportToFile newest first, because their stamp fields run from year down
     * to minute and are zero-padded. An empty list comes back when the folder is unavailable or
     * storage is neither mounted nor mounted read-only.
     */
    public static final List<String> listBackupFiles() {
        File dir = getBackupDirectory();
        if (dir != null && isStorageReadable()) {
            File[] files = dir.listFiles();
            List<String> names = new ArrayList<>();
            // listFiles gives null for a folder that cannot be listed.
            for (File file : files != null ? files : new File[0]) {
                if (file.getPath().endsWith(".json")) {
                    names.add(file.getName());
                }
            }
            List<String> sorted = new ArrayList<>(names);
            Collections.sort(sorted, Collections.<String>reverseOrder());
            return sorted;
        }
        return Collections.emptyList();
    }

    /**
     * All writes happen in one Realm transaction, so an exception partway, such as a missing array
     * or a non-string id, rolls the whole import back. Decisions come first, each replacing any
     * stored record with the same id together with its options, criteria and their ratings.
     * Ratings follow once every decision and its children exist, so the id lookups for option and
     * criterion can find them.
     */
    private static final void restoreFromJson(JsonObject json, Realm realm) {
        SimpleDateFormat sdf = createDateFormat();

        // restore decisions
        JsonArray decisionsArray = ElementKt.getArray(json.get("decisions"));

        // imported decisions, looked up again by the ratings
        final List<Decision> decisionsList = new ArrayList<>();

        realm.executeTransaction(transactionRealm -> {
            for (JsonElement decisionElement : decisionsArray) {
                JsonObject decision = ElementKt.getObj(decisionElement);

                String decisionId = ElementKt.getString(decision.get("id"));
                // clear out old copies
                RealmResults<Decision> oldDecisions = realm.where(Decision.class).equalTo("id", decisionId).findAll();
                for (Decision oldDecision : oldDecisions) {
                    oldDecision.getOptions().deleteAllFromRealm();
                    oldDecision.getCriteria().deleteAllFromRealm();
                    realm.where(Rating.class).equalTo("decision.id", decisionId).findAll().deleteAllFromRealm();
                    oldDecision.deleteFromRealm();
                }

                // begin import
                Decision validDecision = realm.createObject(Decision.class, decisionId);
                validDecision.setTitle(ElementKt.getString(decision.get("title")));
                long decisionVisualOrder;
                try {
                    decisionVisualOrder = ElementKt.getLong(decision.get("visualOrder"));
                } catch (Exception e) {
                    decisionVisualOrder = Decision.Companion.nextVisualOrder(realm);
                }
                validDecision.setVisualOrder(decisionVisualOrder);
                // A count above 1 means another decision already holds this order, and the
                // imported one is moved to nextVisualOrder. Example: a backup order of 3 while a
                // stored decision also has 3 gives a count of 2, so the imported decision is
                // reassigned.
                if (realm.where(Decision.class)
                        .equalTo("visualOrder", Long.valueOf(validDecision.getVisualOrder()))
                        .count() > 1) {
                    validDecision.setVisualOrder(Decision.Companion.nextVisualOrder(realm));
                }
                Date createDate;
                try {
                    // A date that fails to parse with createDateFormat falls back to the current
                    // time instead of aborting the import.
                    createDate = sdf.parse(ElementKt.getString(decision.get("createDate")));
                } catch (Exception e) {
                    createDate = new Date();
                }
                validDecision.setCreateDate(createDate);
                Date updateDate;
                try {
                    updateDate = sdf.parse(ElementKt.getString(decision.get("updateDate")));
                } catch (Exception e) {
                    updateDate = new Date();
                }
                validDecision.setUpdateDate(updateDate);

                // store
                realm.copyToRealmOrUpdate(validDecision);

                // import options
                for (JsonElement optionElement : ElementKt.getArray(decision.get("options"))) {
                    JsonObject option = ElementKt.getObj(optionElement);
                    String optionId = ElementKt.getString(option.get("id"));
                    // clear out old copies
                    realm.where(Option.class).equalTo("id", optionId).findAll().deleteAllFromRealm();
                    realm.where(Rating.class).equalTo("option.id", optionId).findAll().deleteAllFromRealm();
                    RealmList<Option> options = validDecision.getOptions();
                    Option validOption = realm.createObject(Option.class, optionId);
                    validOption.setTitle(ElementKt.getString(option.get("title")));
                    // Reads the color from "color", matching the export key.
                    validOption.setColor(ElementKt.getInt(option.get("color")));
                    long optionVisualOrder;
                    try {
                        optionVisualOrder = ElementKt.getLong(option.get("visualOrder"));
                    } catch (Exception e) {
                        optionVisualOrder = Option.Companion.nextVisualOrder(realm);
                    }
                    validOption.setVisualOrder(optionVisualOrder);
                    // Same collision rule as for decisions, but counted across every option in the
                    // Realm rather than per decision.
                    if (realm.where(Option.class)
                            .equalTo("visualOrder", Long.valueOf(validOption.getVisualOrder()))
                            .count() > 1) {
                        validOption.setVisualOrder(Option.Companion.nextVisualOrder(realm));
                    }
                    realm.copyToRealmOrUpdate(validOption);
                    options.add(validOption);
                }

                // import criteria
                for (JsonElement criterionElement : ElementKt.getArray(decision.get("criteria"))) {
                    JsonObject criterion = ElementKt.getObj(criterionElement);
                    String criterionId = ElementKt.getString(criterion.get("id"));
                    // Criteria with an empty id are skipped, unlike options, which are imported
                    // whatever their id.
                    if (criterionId.length() > 0) {
                        // clear out old copies
                        realm.where(Criterion.class).equalTo("id", criterionId).findAll().deleteAllFromRealm();
                        realm.where(Rating.class).equalTo("criteria.id", criterionId).findAll().deleteAllFromRealm();
                        RealmList<Criterion> criteria = validDecision.getCriteria();
                        Criterion validCriterion = realm.createObject(Criterion.class, criterionId);
                        validCriterion.setTitle(ElementKt.getString(criterion.get("title")));
                        // The weight comes from the emphasis key written by buildBackupJson.
                        validCriterion.setWeight(ElementKt.getDouble(criterion.get("emphasis")));
                        long criterionVisualOrder;
                        try {
                            criterionVisualOrder = ElementKt.getLong(criterion.get("visualOrder"));
                        } catch (Exception e) {
                            criterionVisualOrder = Criterion.Companion.nextVisualOrder(realm);
                        }
                        validCriterion.setVisualOrder(criterionVisualOrder);
                        if (realm.where(Criterion.class)
                                .equalTo("visualOrder", Long.valueOf(validCriterion.getVisualOrder()))
                                .count() > 1) {
                            validCriterion.setVisualOrder(Criterion.Companion.nextVisualOrder(realm));
                        }
                        realm.copyToRealmOrUpdate(validCriterion);
                        criteria.add(validCriterion);
                    }
                }

                // store
                if (validDecision != null) {
                    decisionsList.add(validDecision);
                }
            }

            // restore ratings
            JsonArray ratingsArray = ElementKt.getArray(json.get("ratings"));

            // Runs after every decision is imported, so a rating naming a decision from this
            // backup finds it in decisionsList; otherwise a stored decision with that id is used.
            for (JsonElement ratingElement : ratingsArray) {
                JsonObject rating = ElementKt.getObj(ratingElement);

                String ratingId = ElementKt.getString(rating.get("id"));
                // clear out old copies
                realm.where(Rating.class).equalTo("id", ratingId).findAll().deleteAllFromRealm();

                String ratingDecisionId = ElementKt.getString(rating.get("decision"));
                String optionId = ElementKt.getString(rating.get("option"));
                String criterionId = ElementKt.getString(rating.get("criteria"));

                Decision decision = null;
                for (Decision importedDecision : decisionsList) {
                    if (ratingDecisionId.equals(importedDecision.getId())) {
                        decision = importedDecision;
                        break;
                    }
                }
                if (decision == null) {
                    decision = realm.where(Decision.class).equalTo("id", ratingDecisionId).findFirst();
                }
                // A rating whose decision id matches nothing is logged and skipped, and the rest
                // of the import continues.
                if (decision == null) {
                    Log.e("DecisionImport", "Rating - No decision found for id - " + ratingDecisionId);
                } else {
                    // The decision is queried again by id, and option and criterion are looked up
                    // across the whole Realm; findFirst yields null for an id that is not stored,
                    // and that null is passed to the Rating constructor as is.
                    Decision ratingDecision = realm.where(Decision.class).equalTo("id", ratingDecisionId).findFirst();
                    Option ratingOption = realm.where(Option.class).equalTo("id", optionId).findFirst();
                    Criterion ratingCriterion = realm.where(Criterion.class).equalTo("id", criterionId).findFirst();
                    double value = ElementKt.getDouble(rating.get("rating"));

                    // store
                    realm.copyToRealmOrUpdate(new Rating(ratingId, ratingDecision, ratingOption, ratingCriterion, value));
                }
            }
        });
    }

    /**
     * Resolves filename inside the backup folder, so it takes a bare name such as those returned
     * by listBackupFiles. The file is decoded as UTF-8, parsed as one JsonObject and restored. The
     * stream and Realm are closed whether or not the restore succeeds, and failures are printed
     * and rethrown unchanged through sneakyThrow.
     */
    public static final void importBackup(String filename) throws IOException {
        try {
            File dir = getBackupDirectory();
            if (dir == null || !isStorageReadable()) {
                throw new Exception("Unable to read from external storage! - path: " + dir);
            }
            File file = new File(dir.getPath() + File.separator + filename);
            if (!file.exists()) {
                throw new Exception("File does not exist! - path: " + file.getPath());
            }
            InputStreamReader inputStream = new InputStreamReader(new FileInputStream(file), Charsets.UTF_8);
            Realm realm = Realm.getDefaultInstance();
            try {
                Gson gson = new Gson();
                JsonReader reader = new JsonReader(inputStream);
                // The TypeToken yields JsonObject itself, which is not a parameterized type, so
                // the else branch applies and fromJson is asked for a JsonObject.
                Type type = new TypeToken<JsonObject>() {}.getType();
                Type rawType;
                if (type instanceof ParameterizedType && GsonBuilderKt.isWildcard((ParameterizedType) type)) {
                    rawType = ((ParameterizedType) type).getRawType();
                } else {
                    rawType = GsonBuilderKt.removeTypeWildcards(type);
                }
                JsonObject backupJson = gson.fromJson(reader, rawType);
                restoreFromJson(backupJson, realm);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                inputStream.close();
                realm.close();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the DecisionCrafting folder directly under the external storage root, creating it
     * with any missing parents on first use. Returns null when the root lookup throws or yields
     * null, or when the folder is missing and cannot be created; both exporting and importing
     * treat null as unavailable storage.
     */
    public static final File getBackupDirectory() {
        File storageDir = null;
        try {
            storageDir = Environment.getExternalStorageDirectory();
        } catch (Exception e) {
            // external storage not available
        }
        if (storageDir != null) {
            File dir = new File(storageDir.getPath() + File.separator + "DecisionCrafting");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            return dir;
        }
        return null;
    }

    /**
     * SimpleDateFormat holds mutable parsing state, so each caller gets its own instance.
     * Locale.US keeps the written fields the same on every device, so a backup written under one
     * default locale parses under another.
     */
    private static final SimpleDateFormat createDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    private static final boolean isStorageWritable() {
        // Writing requires storage mounted read-write.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static final boolean isStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Reading also accepts a read-only mount.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(t) as a closing
        // statement, though the method never returns.
        throw (T) thrown;
    }
}
