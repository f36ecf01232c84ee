/*
 * Browses each guide edition in a DrawerActivity the way a reader would: it opens drawer entries,
 * taps list rows, types in search boxes and goes back. After each step it checks the fragment
 * shown and the rows, texts and images that fragment displays. The steps in a test run in sequence
 * on one open guide, each acting on whatever fragment the previous step left on screen. The image
 * and text helpers read a view as the reader sees it, turning hidden views into 0 or null, so a
 * missing field is asserted the same way as a present one.
 */
package it.milato.vini.android.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import it.milato.vini.android.R;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.application.ViniApplication;
import it.milato.vini.android.ui.fragment.AllWinesFilteredFragment;
import it.milato.vini.android.ui.fragment.AllWinesInRankingFragment;
import it.milato.vini.android.ui.fragment.BaseWebViewFragment;
import it.milato.vini.android.ui.fragment.DenominationDetailsFragment;
import it.milato.vini.android.ui.fragment.EnciclopedyItemFragment;
import it.milato.vini.android.ui.fragment.RegionDetailsFragment;
import it.milato.vini.android.ui.fragment.RegioniFragment;
import it.milato.vini.android.ui.fragment.SecondLevelFilterFragment;
import it.milato.vini.android.ui.fragment.WineDetailFragment;
import it.milato.vini.android.ui.fragment.WineryDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3 to 13: a guide opened as the newsstand opens it, browsed through its drawer and lists.
 */
public class BrowseGuideTest extends GuideTest {

    /** Guide, its titles array, its menu icons, its default entry. */
    private static final String[][] EDITIONS = {
            {"guidavini2016", "drawer_menu", "eccellenze tutti outsiders qualita_prezzo regioni account extra glossario", "Regioni"},
            {"guidavini2017", "drawer_menu_new", "introduzione da_comprare da_bere da_conservare tutti regioni account extra glossario", "Introduzione"},
            {"guidavini2018", "drawer_menu_2018", "introduzione da_comprare da_bere da_conservare da_riassaggiare tutti regioni account extra glossario", "Introduzione"},
            {"guidavini2019", "drawer_menu_2019", "introduzione da_bere da_bere da_bere da_bere da_bere tutti regioni account extra glossario", "Introduzione"},
            {"guidavini2020", "drawer_menu_2020", "introduzione da_bere da_bere da_bere da_bere da_bere da_bere tutti regioni account extra glossario", "Introduzione"},
            {"guidavini2021", "drawer_menu_2021", "introduzione da_bere da_bere da_bere da_bere da_bere da_bere tutti regioni account extra glossario", "Introduzione"}};

    /** The resource a shown image was made from, 0 when hidden or empty. */
    static int image(View parent, int id) {
        // A view that is not VISIBLE or has no drawable gives 0, and Math.max turns any negative
        // resource id into 0 as well.
        ImageView view = (ImageView) parent.findViewById(id);
        return view.getVisibility() != View.VISIBLE || view.getDrawable() == null ? 0 : Math.max(0, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private String text(int id) {
        // isShown is false when the view or any ancestor is hidden, so a field inside a hidden
        // part of the layout also reads as null.
        View view = shown().getView().findViewById(id);
        return view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    private String page() {
        // Returns the URL last loaded into the shown fragment's webView.
        return shadowOf((WebView) shown().getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Only the text is set, with no further action, because the tests expect the list to change as
     * soon as the text changes.
     */
    private void search(String text) {
        ((EditText) shown().getView().findViewById(R.id.search)).setText(text);
    }

    @Test
    public void aGuideOpensWithItsEditionsMenuLogoIconAndDefaultSection() {
        for (String[] edition : EDITIONS) {
            open(edition[0]);
            ListView menu = (ListView) activity.findViewById(R.id.list_menu);
            ListAdapter adapter = menu.getAdapter();
            // Adapter position 0 is the header, which shows the guide's logo_drawer_ drawable;
            // menu entries start at position 1.
            assertEquals(drawable("logo_drawer_" + edition[0]), image(adapter.getView(0, null, menu), R.id.headerLogo));
            List<String> titles = new ArrayList<>(), icons = new ArrayList<>(), selected = new ArrayList<>();
            for (int i = 1; i < adapter.getCount(); i++) {
                Map<?, ?> entry = (Map<?, ?>) adapter.getItem(i);
                // Joining the title and the selected title gives each entry's text whichever of
                // the two fields holds it; the selected list below proves that only the default
                // entry fills the selected field.
                titles.add("" + entry.get("menu_item_title") + entry.get("menu_item_title_selected"));
                // The normal and selected icon ids are added before the name lookup, so the name
                // resolves only when an entry carries its icon in one field and 0 in the other.
                icons.add(activity.getResources().getResourceEntryName((Integer) entry.get("menu_icon") + (Integer) entry.get("menu_icon_selected")));
                if (!"".equals(entry.get("menu_item_title_selected")))
                    selected.add((String) entry.get("menu_item_title_selected"));
            }
            // Looks up the edition's own title array by its name, since each edition names a
            // different one.
            int array = activity.getResources().getIdentifier(edition[1], "array", activity.getPackageName());
            assertEquals(Arrays.asList(activity.getResources().getStringArray(array)), titles);
            assertEquals(edition[2], String.join(" ", icons));
            assertEquals(Arrays.asList(edition[3]), selected);
            // The action bar's home icon is the drawable named after the guide itself.
            assertEquals(drawable(edition[0]), image(activity.getWindow().getDecorView(), android.R.id.home));
            // guidavini2016 defaults to Regioni and opens on the region list; the later editions
            // open on the introduction page in a web view fragment.
            assertEquals(edition[3].equals("Regioni") ? RegioniFragment.class : BaseWebViewFragment.class, shown().getClass());
        }

        // Another guide's intent reaching an open guide opens that guide in an activity of its own.
        ActivityController<DrawerActivity> guide = startGuide("guidavini2021");
        guide.newIntent(new Intent(activity, DrawerActivity.class).putExtra(DrawerActivity.DB_KEY, "guidavini2016"));
        // The open guide finishes and restarts with the incoming guide's DB_KEY instead of
        // switching in place.
        assertTrue(guide.get().isFinishing());
        assertEquals("guidavini2016", shadowOf(guide.get()).getNextStartedActivity().getStringExtra(DrawerActivity.DB_KEY));
    }

    @Test
    public void assetPagesAreTheGuidesOwnAndTheLegendSendsOtherLinksOut() throws Exception {
        open("guidavini2017");
        List<String> pages = new ArrayList<>(Arrays.asList(page()));
        // Entry 6 of guidavini2017, account in the EDITIONS icon list, lists the information, FAQ
        // and legend pages.
        menu(6);
        for (String entry : new String[]{"Informazioni", "Domande frequenti", "Legenda"}) {
            tap("ZNAME", entry);
            pages.add(page());
            // The legend page is left open, because the link checks below run on its WebView.
            if (!entry.equals("Legenda"))
                back();
        }
        // Every page is an asset file whose name carries the guide id, starting with the
        // introduction the guide opened on.
        assertEquals(Arrays.asList("file:///android_asset/intro.guidavini2017.html", "file:///android_asset/info.guidavini2017.html",
                "file:///android_asset/faq.guidavini2017.html", "file:///android_asset/legend.guidavini2017.html"), pages);
        for (String page : pages)
            try (InputStream in = activity.getAssets().open(page.substring("file:///android_asset/".length()))) {
                // The \A delimiter makes Scanner return the whole file as one token; the legend
                // must hold the outside link, and each other page a heading.
                assertTrue(new Scanner(in).useDelimiter("\\A").next().contains(page.contains("legend") ? "https://www.example.org/" : "<h1>"));
            }

        assertEquals(View.GONE, shown().getView().findViewById(R.id.progress).getVisibility());
        WebView web = (WebView) shown().getView().findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client handles a link outside the guide by passing it to another app as an
        // ACTION_VIEW intent for that URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.org/"));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.example.org/", out.getDataString());
        // The guide's own asset URL starts no activity.
        client.shouldOverrideUrlLoading(web, pages.get(3));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // From here on Robolectric fails any start that no activity resolves, so the logout link
        // below must be reported as handled without such a failure escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "ovo://logout"));
    }

    @Test
    public void aRankingListsItsWinesInLinkOrderAndOpensTheTappedOne() throws Exception {
        open("guidavini2020");
        // Entry 3 of guidavini2020 is a ranking, passed to its fragment as ranking_id.
        assertEquals("2976", menu(3).getArguments().getString("ranking_id"));
        // Wines keep the ranking's link order, not alphabetical order.
        expect("ZDENOMINATION", "Bolgheri Le Sabbie 2016", "Barolo Bricco dei Venti 2015", "Chianti Classico Riserva 2015",
                "Barolo Vigna Vecchia 2016", "Barbera d'Asti Superiore 2017");
        // Each ZWINERY cell shows the winery and the price joined by " - ".
        assertEquals(Arrays.asList("Fattoria San Lorenzo - 35€", "Cascina dei Venti - 55€", "Tenuta dell'Olmo - 32€",
                "Cascina dei Venti - 38€", "Poderi Bassi - 10€"), column("ZWINERY"));
        // The row built for adapter position 1 shows four red bottles, and image reads its hidden
        // or empty fifth slot as 0.
        View first = list().getAdapter().getView(1, null, list());
        int red = drawable("vino_rosso");
        assertEquals(Arrays.asList(red, red, red, red, 0), Arrays.asList(image(first, R.id.bottle0), image(first, R.id.bottle1),
                image(first, R.id.bottle2), image(first, R.id.bottle3), image(first, R.id.bottle4)));

        tap("ZDENOMINATION", "Bolgheri Le Sabbie 2016");
        shown(WineDetailFragment.class);
        // The detail's name puts the denomination and the wine on two lines.
        assertEquals("Bolgheri\nLe Sabbie 2016", text(R.id.name));
    }

    @Test
    public void wineriesAndStarsListBySectionAndFilterAsTheSearchIsTyped() throws Exception {
        open("guidavini2016");
        menu(1);
        tap("ZNAME", "Cantine");
        expect("ZNAME", "Azienda Agricola Rovere", "Cascina dei Venti", "Cave du Mont", "Fattoria San Lorenzo", "Poderi Bassi", "Tenuta dell'Olmo");
        // Six wineries fall under five letter sections, because two of them start with C.
        assertEquals(Arrays.asList("A", "C", "F", "P", "T"), column("section"));
        // Typing filters on part of the name, apostrophe included; clearing the box brings back
        // all six rows, checked here by their addresses in the same order.
        search("dell'");
        expect("ZNAME", "Tenuta dell'Olmo");
        search("");
        expect("ZADDRESS", "Via Roma 30", "Via dei Venti 12", "Hameau du Mont 3", "Via Bolgherese 20", "Regione Bassi 4", "Località Olmo 8");

        back();
        tap("ZNAME", "Stelle");
        expect("ZNAME", "Cave du Mont", "Poderi Bassi", "Tenuta dell'Olmo", "Cascina dei Venti");
        // Under Stelle the sections are star counts, and rows are ordered by them rather than by
        // name.
        assertEquals(Arrays.asList("1", "2", "3"), column("section"));
        // Only Cascina dei Venti has no "o", so the search drops just that row.
        search("o");
        expect("ZNAME", "Cave du Mont", "Poderi Bassi", "Tenuta dell'Olmo");
        tap("ZNAME", "Poderi Bassi");
        shown(WineryDetailFragment.class);
        assertEquals("Poderi Bassi", text(R.id.name));
    }

    @Test
    public void aWineryShowsItsDetailsAndWithTheFlagItsWines() throws Exception {
        open("guidavini2016");
        menu(1);
        tap("ZNAME", "Cantine");
        // The ids follow the alphabetical winery names, and coming back from a detail keeps that
        // order.
        expect("_id", "6", "1", "5", "4", "2", "3");
        tap("ZNAME", "Azienda Agricola Rovere");
        // A winery with no site hides that field, so text gives null, and with no stars the image
        // reads 0.
        assertEquals(null, text(R.id.site_value));
        assertEquals(0, image(shown().getView(), R.id.stars));
        back();
        expect("_id", "6", "1", "5", "4", "2", "3");
        tap("ZNAME", "Cascina dei Venti");
        View detail = shown(WineryDetailFragment.class).getView();
        assertEquals(Arrays.asList("Cascina dei Venti", "Via dei Venti 12\n12051 Alba (CN)", "0173 555 0101",
                "info@cascinadeiventi.example.org", "www.cascinadeiventi.example.org",
                "Azienda di famiglia con vigne esposte a sud sulle colline di Alba."), Arrays.asList(text(R.id.name),
                text(R.id.address_value), text(R.id.phone_value), text(R.id.email_value), text(R.id.site_value), text(R.id.comment_value)));
        // Three stars show as small_star_3, and the detail lists the winery's wines below.
        assertEquals(drawable("small_star_3"), image(detail, R.id.stars));
        expect("ZNAME", "Barolo Bricco dei Venti 2015", "Alta Langa Cuvée Brut 2015", "Barolo Vigna Vecchia 2016");

        tap("ZNAME", "Alta Langa Cuvée Brut 2015");
        assertEquals("5", shown(WineDetailFragment.class).getArguments().getString("id_wine"));
        shown().getView().findViewById(R.id.detail_winery).performClick();
        shown(WineryDetailFragment.class);
        assertEquals("Cascina dei Venti", text(R.id.name));
        // Reached from a wine, the winery detail hides its wine list, unlike the same detail
        // opened from the winery list above.
        assertEquals(View.GONE, shown().getView().findViewById(R.id.mainList).getVisibility());
    }

    @Test
    public void aWineShowsItsDetailsAndTheWinerysOtherWines() throws Exception {
        open("guidavini2016");
        menu(0);
        // Entry 0 is the first classic list; its ids are also the order that back returns to
        // later.
        expect("_id", "1", "8", "12", "16");
        tap("_id", "1");
        View detail = shown(WineDetailFragment.class).getView();
        // The detail puts the denomination and the wine on two name lines, the winery in the
        // detail field, and production with a bottiglie suffix.
        assertEquals(Arrays.asList("Barolo\nBricco dei Venti 2015", "Cascina dei Venti", "2015", "45€", "8000 bottiglie", "Nebbiolo",
                "Fermo", "Naso di rosa e spezie, tannino fitto e lungo finale."), Arrays.asList(text(R.id.name), text(R.id.detail),
                text(R.id.year_value), text(R.id.price_value), text(R.id.production_value), text(R.id.variety_value),
                text(R.id.type_value), text(R.id.description_value)));
        assertEquals(drawable("rating_50"), image(detail, R.id.rate));
        assertEquals(drawable("vino_rosso"), image(detail, R.id.bottle4));
        // Below the detail come the same winery's other wines, without wine 1 itself, each with
        // its price in ZDETAIL.
        expect("ZNAME", "Barolo Vigna Vecchia 2016", "Alta Langa Cuvée Brut 2015");
        assertEquals(Arrays.asList("38€", "28€"), column("ZDETAIL"));

        tap("ZNAME", "Barolo Vigna Vecchia 2016");
        assertEquals("Barolo\nVigna Vecchia 2016", text(R.id.name));
        back();
        // Two backs undo both detail screens and return to the list.
        back();
        expect("_id", "1", "8", "12", "16");
        tap("_id", "16");
        // Wine 16 shows no production field, so text reads null for it.
        assertEquals(null, text(R.id.production_value));
        assertEquals("Chardonnay", text(R.id.variety_value));
    }

    @Test
    public void regionsLeadToDenominationsWineriesAndWinesOrToTheirRankings() throws Exception {
        open("guidavini2016");
        expect("ZNAME", "Piemonte", "Toscana", "Valle d'Aosta");
        // Searching the region list opens the guide's paywall page from ApnManager instead of
        // showing results.
        search("Barolo");
        String paywall = ViniApplication.getInstance().getApnManager().getPayWallUrl("guidavini2016");
        assertEquals(paywall, page());
        back();
        // Back returns to the region list with the search box cleared.
        assertEquals("", ((EditText) shown(RegioniFragment.class).getView().findViewById(R.id.search)).getText().toString());

        expect("ZNAME", "Piemonte", "Toscana", "Valle d'Aosta");
        tap("ZNAME", "Piemonte");
        shown(RegionDetailsFragment.class);
        expect("ZNAME", "Alta Langa", "Barbera d'Asti", "Barolo", "Moscato d'Asti");
        tap("ZNAME", "Barolo");
        shown(DenominationDetailsFragment.class);
        expect("ZNAME", "Cascina dei Venti");
        // ZCOUNT gives each winery's wine count in the denomination; Cascina dei Venti has 2, and
        // tapping it opens a filtered list.
        assertEquals(Arrays.asList("2"), column("ZCOUNT"));
        tap("ZNAME", "Cascina dei Venti");
        shown(AllWinesFilteredFragment.class);
        expect("ZNAME", "Bricco dei Venti", "Vigna Vecchia");
        back();
        back();
        expect("ZNAME", "Alta Langa", "Barbera d'Asti", "Barolo", "Moscato d'Asti");
        tap("ZNAME", "Barbera d'Asti");
        expect("ZNAME", "Azienda Agricola Rovere", "Poderi Bassi");
        // With a count of 1, tapping the winery goes straight to the single wine's detail, here
        // wine 3.
        assertEquals(Arrays.asList("1", "1"), column("ZCOUNT"));
        tap("ZNAME", "Poderi Bassi");
        assertEquals("3", shown(WineDetailFragment.class).getArguments().getString("id_wine"));

        open("guidavini2018");
        // In guidavini2018 entry 6 is the region list, and a region lists its rankings instead of
        // its denominations.
        menu(6);
        expect("ZNAME", "Piemonte", "Toscana", "Valle d'Aosta");
        tap("ZNAME", "Piemonte");
        expect("ZNAME", "Alta Langa", "Barolo", "Altri vini");
        // Rankings keep their own order, not alphabetical, and each carries the ranking id its
        // wine list is built from.
        assertEquals(Arrays.asList("112", "111", "116"), column("ZRANKINGID"));
        tap("ZNAME", "Barolo");
        shown(AllWinesInRankingFragment.class);
        expect("_id", "2", "1");
        back();
        expect("ZNAME", "Alta Langa", "Barolo", "Altri vini");
        tap("ZNAME", "Altri vini");
        expect("_id", "3", "7", "4");

        // A denomination with rankings lists them after its wineries, and one opens its ranking.
        Bundle barolo = new Bundle();
        barolo.putString("id_denomination", "3");
        barolo.putString(DenominationDetailsFragment.TITLE_HEADER_ID, "Barolo");
        barolo.putString(DenominationDetailsFragment.TITLE_BODY_ID, "");
        barolo.putString(DenominationDetailsFragment.TITLE_BODY_DETAIL_ID, "");
        barolo.putString("fragment_title", "Barolo");
        activity.pushFragment(new FragmentResolver().resolveForSection(53, barolo));
        expect("ZNAME", "Cascina dei Venti", "Barolo");
        // The ranking row is tapped by its ZRANKINGID, 111, the same Barolo ranking reached from
        // the region above, so it lists the same wines 2 and 1.
        tap("ZRANKINGID", "111");
        shown(AllWinesInRankingFragment.class);
        expect("_id", "2", "1");
    }

    /**
     * NATIVE graphics mode lets measure lay out the header with real text sizes, so the expanded
     * and collapsed heights can differ.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void classicListsGroupWinesByRegionUnderAHeaderThatExpandsAndCollapses() throws Exception {
        open("guidavini2016");
        String valueForMoney = activity.getString(R.string.header_valueformoney);
        // Each row holds a menu index, the list's header title and its wine ids in order.
        String[][] lists = {{"0", "Le eccellenze", "1 8 12 16"}, {"2", activity.getString(R.string.header_outsiders), "6 4 11 14"},
                {"3", valueForMoney, "7 3 9 15"}};
        for (String[] classic : lists) {
            menu(Integer.parseInt(classic[0]));
            expect("_id", classic[2].split(" "));
            assertEquals(Arrays.asList("Piemonte", "Toscana", "Valle d'Aosta"), column("section"));
            assertEquals(Arrays.asList(classic[1]), column("header"));
        }
        // After the loop the value-for-money list is the one shown, and its ZDETAIL joins the
        // winery and the price.
        assertEquals(Arrays.asList("Poderi Bassi - 20€", "Poderi Bassi - 10€", "Dell'Olmo - 20€", "Cave du Mont - 20€"),
                column("ZDETAIL"));
        // The collapsed header height in pixels, rounded because layout parameters hold whole
        // pixels.
        int collapsed = Math.round(activity.getResources().getDimension(R.dimen.list_header_height));
        List<Object> heights = new ArrayList<>();
        List<Integer> shown = new ArrayList<>();
        // Three taps on the header go collapsed, expanded, collapsed; before each tap the loop
        // records the title's height parameter, the arrow's vertical scale and the measured header
        // height.
        for (int i = 0; i < 3; i++) {
            View header = list().getAdapter().getView(0, null, list());
            // The header is measured at the list's exact width with no height limit, so it takes
            // the height its content asks for.
            header.measure(View.MeasureSpec.makeMeasureSpec(list().getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            heights.add(header.findViewById(R.id.headerTitle).getLayoutParams().height);
            heights.add(header.findViewById(R.id.more_btn).getScaleY());
            assertEquals(drawable("more_arrow"), image(header, R.id.more_btn));
            shown.add(header.getMeasuredHeight());
            tap("header", valueForMoney);
        }
        // Collapsed, the title uses list_header_height and the arrow has scale 1; expanded, the
        // title wraps its content and the arrow flips to -1.
        assertEquals(Arrays.asList(collapsed, 1f, ViewGroup.LayoutParams.WRAP_CONTENT, -1f, collapsed, 1f), heights);
        // The expanded header measures taller than the collapsed one, and collapsing it again
        // restores the first height.
        assertTrue(shown.toString(), shown.get(0) < shown.get(1) && shown.get(0).equals(shown.get(2)));
        // Toggling the header leaves the wine rows and their order unchanged.
        expect("_id", "7", "3", "9", "15");
    }

    @Test
    public void allBrowsesDenominationsTypesPricesAndRatingsDownToTheWines() throws Exception {
        open("guidavini2016");
        menu(1);
        // Entry 1, tutti, opens the six ways to browse all the wines.
        expect("ZNAME", "Cantine", "Denominazioni", "Tipologie", "Prezzi", "Giudizi", "Stelle");
        tap("ZNAME", "Denominazioni");
        expect("ZNAME", "Alta Langa", "Barbera d'Asti", "Barolo", "Bolgheri", "Chianti Classico", "Elba Aleatico Passito",
                "Moscato d'Asti", "Valle d'Aosta", "Vin Santo del Chianti");
        // Nine denominations fall under six letter sections.
        assertEquals(Arrays.asList("A", "B", "C", "E", "M", "V"), column("section"));
        tap("ZNAME", "Vin Santo del Chianti");
        shown(DenominationDetailsFragment.class);
        expect("ZNAME", "Fattoria San Lorenzo", "Tenuta dell'Olmo");
        back();
        // Two backs leave the denomination detail and the denomination list, returning to the
        // browse menu.
        back();

        tap("ZNAME", "Tipologie");
        expect("ZNAME", "Bianco", "Dolce Bianco", "Dolce Rosato", "Dolce Rosso", "Rosato", "Rosso", "Spumante", "Spumante Rosato", "Spumante Rosso");
        tap("ZNAME", "Bianco");
        shown(SecondLevelFilterFragment.class);
        // A type opens a second level of filters: ratings under Giudizi, then price bands under
        // Prezzi.
        expect("ZNAME", "Ottimo", "Eccellente", "Da 10 a 20 €", "Da 20 a 40 €");
        assertEquals(Arrays.asList("Giudizi", "Prezzi"), column("section"));
        tap("ZNAME", "Eccellente");
        shown(AllWinesFilteredFragment.class);
        expect("ZNAME", "Chardonnay");
        assertEquals(Arrays.asList("Cave du Mont"), column("ZWINERY"));
        back();
        back();
        // Three backs leave the filtered wines, the second level and the type list.
        back();

        tap("ZNAME", "Prezzi");
        expect("ZNAME", "Fino a 10 €", "Da 10 a 20 €", "Da 20 a 40 €", "Da 40 a 60 €");
        back();
        tap("ZNAME", "Giudizi");
        expect("ZNAME", "Eccellente", "Ottimo", "Buono");
    }

    @Test
    public void extraTopicsOpenTheirSubTopicsAndAnEntryWithTextCaptionAndImage() throws Exception {
        open("guidavini2016");
        menu(6);
        // Entry 6, extra, lists topics, and a topic lists its sub-topics under a header that
        // describes it.
        expect("ZNAME", "Il vino in tavola", "Vitigni italiani");
        tap("ZNAME", "Il vino in tavola");
        expect("ZNAME", "Temperatura di servizio", "Abbinamenti");
        assertEquals(Arrays.asList("Come servire il vino e con quali piatti."), column("header"));
        tap("ZNAME", "Temperatura di servizio");
        View entry = shown(EnciclopedyItemFragment.class).getView();
        // An entry shows a title, a text and a caption, with the extra_temperatura image as its
        // icon.
        assertEquals(Arrays.asList("Temperatura di servizio", "I bianchi si servono freschi, intorno ai 10 gradi; i rossi strutturati a 16-18 gradi.",
                "Il termometro da vino"), Arrays.asList(text(R.id.title), text(R.id.content), text(R.id.caption)));
        assertEquals(drawable("extra_temperatura"), image(entry, R.id.icon));
    }

    @Test
    public void glossaryListsTermsUnderLettersAndATermOpensItsDefinition() throws Exception {
        open("guidavini2016");
        menu(7);
        // Six terms fall under five letter sections, with Abboccato and Acidità sharing A.
        expect("ZNAME", "Abboccato", "Acidità", "Barrique", "Cru", "Perlage", "Tannino");
        assertEquals(Arrays.asList("A", "B", "C", "P", "T"), column("section"));
        tap("ZNAME", "Barrique");
        shown(EnciclopedyItemFragment.class);
        assertEquals(Arrays.asList("Barrique", "Piccola botte di rovere da circa 225 litri."), Arrays.asList(text(R.id.title), text(R.id.content)));
    }
}
