/*
 * Checks how a decision's result is computed and exported: OptionScorer's scores and ranking, the
 * CSV and HTML files that ExportKt writes, and OptionColors.sanitizeFileName. Each test first gets
 * the application context and the default Realm in open(). It then builds a sample decision with
 * ResultTest.sample and sets weights and ratings in Realm transactions through weigh, rate or
 * rated. Only then does it call the code under test and compare the whole output text or file
 * path.
 */
package org.calbevel.decisioncrafting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.calbevel.decisioncrafting.ResultTest.rate;
import static org.calbevel.decisioncrafting.ResultTest.sample;

import android.content.Context;

import io.realm.Realm;
import io.realm.StoreReset;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.calbevel.decisioncrafting.backup.ExportKt;
import org.calbevel.decisioncrafting.backup.OptionScorer;
import org.calbevel.decisioncrafting.backup.OptionScorer.OptionResult;
import org.calbevel.decisioncrafting.model.Decision;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the result screen: ranking, the CSV and HTML exports and their file names. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest extends StoreReset {

    private Context context;
    private Realm realm;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        realm = Realm.getDefaultInstance();
    }

    /**
     * Gives weights[i] to criterion i in the decision's list order, all inside one transaction, so
     * callers pass weights in the same order as the sample's criteria.
     */
    private static void weigh(Realm realm, Decision d, double... weights) {
        realm.executeTransaction(r -> {
            for (int i = 0; i < weights.length; i++) d.getCriteria().get(i).setWeight(weights[i]);
        });
    }

    @Test
    public void rankingSumsRatingTimesWeightRoundsHalfUpAndKeepsTieOrder() {
        // options Train, Car, Bicycle; criteria Travel time, Cost, Comfort
        Decision d = sample(realm, "Bicycle vs Car vs Train");
        weigh(realm, d, 1.5, 0.5, 5);
        // rate takes the option index, the criterion index and the value, so this line gives Train
        // a 4 for Travel time.
        rate(realm, d, 0, 0, 4);
        rate(realm, d, 0, 1, 3);
        rate(realm, d, 1, 0, 5);
        rate(realm, d, 2, 0, 6);
        // The score is not rounded: Train gets 4 × 1.5 + 3 × 0.5 = 6 + 1.5 = 7.5.
        assertEquals(7.5, OptionScorer.INSTANCE.scoreOption(realm, d.getOptions().get(0), d), 1e-9);
        StringBuilder ranking = new StringBuilder();
        for (OptionResult result : OptionScorer.rankOptions(realm, d)) {
            ranking.append(result.getOption().getTitle()).append(' ').append(result.getPoints()).append(';');
        }
        // Bicycle scores 6 × 1.5 = 9 and Car scores 5 × 1.5 = 7.5. Points round half up, so 7.5
        // becomes 8 for both Train and Car. The tie keeps the options' list order, so Train stays
        // ahead of Car.
        assertEquals("Bicycle 9;Train 8;Car 8;", ranking.toString());
    }

    /** Weights Cost 3, Space 5, Location 1; Buy a house: Cost 2, Space 4 (26); Rent a flat: Cost 4, Location 3 (15). */
    private Decision rated() {
        Decision d = sample(realm, ResultTest.FLAT_OR_HOUSE);
        weigh(realm, d, 3, 5, 1);
        rate(realm, d, 1, 0, 2);
        rate(realm, d, 1, 1, 4);
        rate(realm, d, 0, 0, 4);
        rate(realm, d, 0, 2, 3);
        return d;
    }

    private static String read(File file) throws Exception {
        // Decodes the whole file as UTF-8 so the assertions compare the exact text, including CRLF
        // line ends.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void csvHasOneColumnPerRankedOptionAndPointsLast() throws Exception {
        File file = ExportKt.exportCsv(context, realm, rated());
        // The file goes in the cache dir's "share" folder and is named after the title, with each
        // space turned into '_'.
        assertEquals(new File(context.getCacheDir(), "share/Buy_a_house_vs_Rent_a_flat.csv"), file);
        // Rows are sorted by weight, highest first (Space 5, Cost 3, Location 1). Columns follow
        // the ranking, and a missing rating is written as 0. Text cells are quoted and numbers are
        // not, lines end in CRLF, and the points row has no line break after it.
        assertEquals("\"Criterion\",\"Weight\",\"Buy a house\",\"Rent a flat\"\r\n"
                + "\"Space\",5,4,0\r\n"
                + "\"Cost\",3,2,4\r\n"
                + "\"Location\",1,0,3\r\n"
                + "\"\",\"\",26,15", read(file));
    }

    @Test
    public void htmlHasEncodedTitleRatingsByWeightAndTitlesRow() throws Exception {
        Decision d = rated();
        // The '&' checks both the escaping in the HTML and the file name, where the space, '&' and
        // space each become one '_'.
        realm.executeTransaction(r -> d.setTitle("Rent & buy"));
        File file = ExportKt.exportHtml(context, realm, d);
        assertEquals(new File(context.getCacheDir(), "share/Rent___buy.html"), file);
        String html = read(file);
        assertTrue(html.startsWith("<meta charset=\"utf-8\"><b>Rent &amp; buy</b><br><table"));
        List<String> cells = new ArrayList<>();
        // The non-greedy group captures each th or td cell's content in document order and stops
        // at that cell's own closing tag.
        Matcher cell = Pattern.compile("<t[hd][^>]*>(.*?)</t[hd]>").matcher(html);
        while (cell.find()) cells.add(cell.group(1));
        // Unlike the CSV, the HTML shows values as decimals ("5.0"), puts the weight in brackets
        // after the criterion, and ends with a row of bold option titles under an empty first
        // cell.
        assertEquals("[Criterion, Buy a house, Rent a flat, Space (5.0), 4.0, 0.0, Cost (3.0), 2.0, 4.0, "
                + "Location (1.0), 0.0, 3.0, , <b>Buy a house</b>, <b>Rent a flat</b>]", cells.toString());
    }

    @Test
    public void fileNamesKeepSafeCharactersAndFit255Bytes() {
        // ':', '/' and '?' each become a single '_', and the extension follows a dot.
        assertEquals("Rent__flat_house_.png", OptionColors.sanitizeFileName("Rent: flat/house?", "png"));
        // Letters, digits, '-', '_' and '.' are kept. The space and the non-ASCII 'é' each become
        // one '_'.
        assertEquals("a-b_c.d_Caf_.csv", OptionColors.sanitizeFileName("a-b_c.d Café", "csv"));
        StringBuilder longTitle = new StringBuilder();
        for (int i = 0; i < 300; i++) longTitle.append('x');
        String name = OptionColors.sanitizeFileName(longTitle.toString(), "html");
        // 300 'x' plus ".html" would be 305 characters, so the title is cut to 250 'x' and the
        // extension is kept, giving exactly 255.
        assertEquals(255, name.length());
        assertTrue(name.endsWith("xxx.html"));
    }
}
