/*
 * Checks the rules the guide's browsing rests on, each test against the bundled edition databases
 * or the running app. The UI tests open an edition, tap drawer entries and rows through
 * GuideTest's helpers, and compare row values read from the shown list. The database tests open a
 * DBHelper per edition file, read the _id of each row of a query's cursor, and close the helper
 * themselves. The last test reads the Webtrekk log lines that tapping a region and a denomination
 * leaves.
 */
package it.milato.vini.android.guide;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import it.milato.vini.android.R;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;
import it.milato.vini.android.ui.application.ViniApplication;

import static it.milato.vini.android.guide.BrowseGuideTest.image;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the browsing jobs rest on: menu positions per edition, the guide's layout by year, the
 * ranking query per year, the second-level filter, bottles and stars, names made into resource
 * and tracking names.
 */
public class GuideRulesTest extends GuideTest {

    /** What each drawer entry opens: the section's fragment, or a ranking's id. */
    private static final String[][] MENUS = {
            {"guidavini2016", "Bests All Outsiders ValueForMoney Regioni Account Extra Glossary"},
            {"guidavini2017", "BaseWebView 359 357 358 AllWinery Regioni Account Extra Glossary"},
            {"guidavini2018", "BaseWebView 2384 2385 2383 2382 AllWinery Regioni Account Extra Glossary"},
            {"guidavini2019", "BaseWebView 2934 2935 2933 2936 2937 AllWinery Regioni Account Extra Glossary"},
            {"guidavini2020", "BaseWebView 2975 2974 2976 2978 2979 2977 AllWinery Regioni Account Extra Glossary"},
            {"guidavini2021", "BaseWebView 3586 3585 3588 3590 3587 3589 AllWinery Regioni Account Extra Glossary"}};

    @Test
    public void eachEditionsMenuPositionsOpenTheirSectionsAndRankingsWithRows() throws Exception {
        for (String[] edition : MENUS) {
            open(edition[0]);
            List<String> opened = new ArrayList<>();
            // The count of expected names is the number of drawer positions tried, so 2016 taps 8
            // entries and 2021 taps 13.
            for (int i = 0; i < edition[1].split(" ").length; i++) {
                Fragment section = menu(i);
                String ranking = section.getArguments().getString("ranking_id");
                // A ranking is recorded by its id, and any other section by its class name without
                // "Fragment", so BaseWebViewFragment is recorded as "BaseWebView".
                opened.add(ranking != null ? ranking : section.getClass().getSimpleName().replace("Fragment", ""));
                // Passes once the shown fragment has no ListView under mainList, or once its rows
                // carry an _id or a ZNAME value, so each list section must fill before the next
                // tap.
                assertTrue(edition[0] + " " + i, loop(() -> list() == null || !column("_id").isEmpty() || !column("ZNAME").isEmpty(), 20000));
            }
            // Comparing the joined string checks the order of the entries as well as which ones
            // appear.
            assertEquals(edition[0], edition[1], String.join(" ", opened));
        }
    }

    /**
     * Reads the cursor to its end and closes it, so a cursor can be read by this only once and
     * cannot be inspected afterwards.
     */
    private List<String> ids(Cursor cursor) {
        List<String> ids = new ArrayList<>();
        while (cursor.moveToNext())
            ids.add(cursor.getString(cursor.getColumnIndex("_id")));
        cursor.close();
        return ids;
    }

    private DBHelper helper(String guide) {
        // The edition name picks the file: guidavini2019 opens Vini.guidavini2019.sqlite.
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication(), "Vini." + guide + ".sqlite");
        helper.open();
        return helper;
    }

    @Test
    public void theYearInTheFileNameChoosesTheLinkTables() {
        // The year is parsed from the file name: 2016 keeps the old link tables, and 2017 and
        // later use the new ones.
        assertFalse(DBHelper.checkIsNewConfig("Vini.guidavini2016.sqlite"));
        assertTrue(DBHelper.checkIsNewConfig("Vini.guidavini2017.sqlite"));
        assertTrue(DBHelper.checkIsNewConfig("Vini.guidavini2021.sqlite"));
        try {
            // A file name with no year cannot be parsed and throws.
            DBHelper.checkIsNewConfig("Vini.guidavini.sqlite");
            fail();
        } catch (NumberFormatException expected) {
        }
        // The guide selected before this test does not count as new, and guidavini2018 does.
        assertFalse(ViniApplication.getInstance().checkIsNewGuide());
        ViniApplication.getInstance().setSelectedGuide("guidavini2018");
        assertTrue(ViniApplication.getInstance().checkIsNewGuide());

        // An old-layout and a new-layout edition must answer these two queries with the same rows
        // in the same order.
        for (String guide : new String[]{"guidavini2016", "guidavini2019"}) {
            DBHelper helper = helper(guide);
            assertEquals(guide, Arrays.asList("4", "5", "9", "8"), ids(helper.getDenominationsForRegion("2")));
            assertEquals(guide, Arrays.asList("4", "3"), ids(helper.getAllWineryWithDenomination("8")));
            helper.close();
        }
    }

    @Test
    public void eachYearsRankingsFollowItsQuery() {
        DBHelper helper = helper("guidavini2017");
        Cursor linkOrder = helper.getWinesInRanking("359");
        // This runs before ids(), which closes the cursor. The 2017 ranking query returns no
        // ZVALUE column.
        assertEquals(-1, linkOrder.getColumnIndex("ZVALUE"));
        assertEquals(Arrays.asList("7", "3", "15", "9"), ids(linkOrder));
        assertEquals(Arrays.asList("2", "1"), ids(helper.getWinesInRanking("111")));
        helper.close();

        helper = helper("guidavini2019");
        assertEquals(Arrays.asList("1", "8", "2", "10", "3"), ids(helper.getWinesInRanking("2934")));
        helper.close();

        helper = helper("guidavini2021");
        Cursor withVotes = helper.getWinesInRanking("3588");
        // From 2021 on, the ranking cursor carries a ZVALUE column.
        assertTrue(withVotes.getColumnIndex("ZVALUE") >= 0);
        assertEquals(Arrays.asList("10", "1", "8", "2", "3"), ids(withVotes));
        helper.close();
    }

    @Test
    public void theSecondLevelFilterJoinsTheOtherTwoDimensionsAndNarrowsByBoth() throws Exception {
        open("guidavini2016");
        // Drawer position 1 opens the Bests section in 2016, which offers Prezzi and Giudizi.
        menu(1);
        tap("ZNAME", "Prezzi");
        tap("ZNAME", "Da 20 a 40 €");
        expect("ZNAME", "Ottimo", "Eccellente", "Bianco", "Dolce Bianco", "Dolce Rosso", "Rosso", "Spumante");
        // After one dimension is chosen, the second level lists the values of the other two
        // dimensions, grouped under their section names.
        assertEquals(Arrays.asList("Giudizi", "Tipologie"), column("section"));
        tap("ZNAME", "Rosso");
        // Each choice adds one clause in the order it was tapped: "Da 20 a 40 €" adds ZPRICE = 40
        // and Rosso adds ZCATEGORY = 2.
        assertEquals("ZPRICE = 40 AND ZCATEGORY = 2", shown().getArguments().getString("where_condition"));
        expect("ZNAME", "Vigna Vecchia", "Le Sabbie", "Riserva");
        assertEquals(Arrays.asList("Rosso"), column("section"));

        // Three backs go from the wine list to the second level, then the price list, then the
        // first-level list.
        back();
        back();
        back();
        tap("ZNAME", "Giudizi");
        tap("ZNAME", "Buono");
        expect("ZNAME", "Fino a 10 €", "Da 10 a 20 €", "Rosato", "Rosso", "Spumante Rosato", "Spumante Rosso");
        assertEquals(Arrays.asList("Prezzi", "Tipologie"), column("section"));
        tap("ZNAME", "Da 10 a 20 €");
        // Here the rating is chosen first, so its clause comes first: Buono adds ZRATING = 1 and
        // "Da 10 a 20 €" adds ZPRICE = 20.
        assertEquals("ZRATING = 1 AND ZPRICE = 20", shown().getArguments().getString("where_condition"));
        expect("ZNAME", "Rosé Pas Dosé", "Rosato di Costa", "Chianti Classico", "Fumin");
    }

    @Test
    public void bottlesFollowCategoryAndRatingAndStarsFollowTheWinerysValues() throws Exception {
        // Each entry is a category name and a drawable name, split at the last space because names
        // such as "Spumante Rosato" contain spaces.
        String[] categories = {"Bianco vino_bianco", "Rosso vino_rosso", "Rosato vino_rosato", "Spumante vino_bianco_spumante",
                "Spumante Rosato vino_rosato_spumante", "Spumante Rosso spumante_rosso", "Dolce Bianco bianco_dolce_liquoroso",
                "Dolce Rosso rosso_dolce_liquoroso", "Dolce Rosato vino_rosato_dolce"};
        open("guidavini2016");
        Map<String, Integer> bottle = new HashMap<>();
        for (String category : categories)
            bottle.put(category.substring(0, category.lastIndexOf(' ')), drawable(category.substring(category.lastIndexOf(' ') + 1)));
        Bundle all = new Bundle();
        // This condition selects every wine, sorted by key, so the list shows ids 1 to 17.
        all.putString("where_condition", "ZWINE.Z_PK > 0");
        all.putString("sort_condition", "ZWINE.Z_PK ASC");
        all.putString("details", "ZWINERY");
        activity.pushFragment(new FragmentResolver().resolveForSection(55, all));
        expect("_id", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17");
        for (Map<String, Object> row : rows())
            if (row.containsKey("_id"))
                for (int i = 0; i < 5; i++)
                    assertEquals(row.toString(), i < Integer.parseInt((String) row.get("ZVALUE")) ? bottle.get(row.get("ZCATEGORY")) : 0, row.get("bottle" + i));
        // The 17 wines cover every one of the nine categories.
        assertEquals(bottle.keySet(), new HashSet<>(column("ZCATEGORY")));

        tap("_id", "3");
        View wine = shown().getView();
        assertEquals(drawable("rating_35"), image(wine, R.id.rate));
        List<Integer> bottles = new ArrayList<>();
        for (int id : new int[]{R.id.bottle0, R.id.bottle1, R.id.bottle2, R.id.bottle3, R.id.bottle4})
            bottles.add(image(wine, id));
        int red = drawable("vino_rosso");
        // Wine 3 is a Rosso with rating image rating_35 and four bottles, so the fifth bottle is
        // empty.
        assertEquals(Arrays.asList(red, red, red, red, 0), bottles);

        menu(1);
        tap("ZNAME", "Cantine");
        expect("ZNAME", "Azienda Agricola Rovere", "Cascina dei Venti", "Cave du Mont", "Fattoria San Lorenzo", "Poderi Bassi", "Tenuta dell'Olmo");
        List<String> stars = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = list().getAdapter().getView(i, null, list());
            // Rows with no stars view, such as headers, are skipped, so each pair belongs to one
            // winery in list order.
            if (row.findViewById(R.id.stars) != null)
                stars.add(image(row, R.id.stars) + "/" + image(row, R.id.whitestar));
        }
        int one = drawable("small_star_1"), white = drawable("small_star_99");
        // Each winery gives its star image and its white-star image: "0/0" has neither, and
        // small_star_99 appears only in the white-star slot.
        assertEquals(Arrays.asList("0/0", drawable("small_star_3") + "/0", one + "/0", "0/" + white, one + "/" + white,
                drawable("small_star_2") + "/0"), stars);
    }

    @Test
    public void aFooterRowShowsItsTextInTheFooterLayout() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        HashMap<String, Object> footer = new HashMap<>();
        footer.put(SectionSimpleAdapter.FOOTER, "Fine");
        rows.add(footer);
        // The from and to arrays are empty, so the footer text can only come from the FOOTER key.
        SectionSimpleAdapter adapter = new SectionSimpleAdapter(RuntimeEnvironment.getApplication(), rows, R.layout.regione_list_item,
                new String[0], new int[0]);
        assertEquals("Fine", ((TextView) adapter.getView(0, null, null).findViewById(R.id.headerTitle)).getText().toString());
    }

    @Test
    public void regionAndDenominationNamesBecomeIconAndTrackingNames() throws Exception {
        open("guidavini2016");
        expect("ZNAME", "Piemonte", "Toscana", "Valle d'Aosta");
        // Each icon name is the region name in lower case with spaces and apostrophes dropped:
        // "Valle d'Aosta" becomes valledaosta.
        assertEquals(Arrays.asList("" + drawable("piemonte"), "" + drawable("toscana"), "" + drawable("valledaosta")), column("ZICON"));
        tap("ZNAME", "Valle d'Aosta");
        expect("ZNAME", "Valle d'Aosta");
        // Valle d'Aosta lists one denomination with the same name, and that denomination lists one
        // winery.
        tap("ZNAME", "Valle d'Aosta");
        expect("ZNAME", "Cave du Mont");
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Webtrekk"))
            if (item.msg.contains("_valledaosta"))
                events.add(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
        // Opening the region list adds the region suffix, and opening the denomination list
        // appends doc- and the denomination's name.
        assertEquals(Arrays.asList("app.vini.1_0.content.guidavini2016_valledaosta.list.open",
                "app.vini.1_0.content.guidavini2016_valledaosta_doc-valledaosta.list.open"), events);
    }
}
