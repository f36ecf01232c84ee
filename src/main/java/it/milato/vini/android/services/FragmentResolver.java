/*
 * Maps an integer section code to a new Fragment and fills the Bundle that fragment gets as its
 * arguments. resolveForSectionWithTitle stores a title and delegates to resolveForSection, which
 * picks the fragment class and puts in a layout resource id under "fragment_layout", tracker
 * values under "group_id", "section_id" and "content_id", and for many sections an "is_paywalled"
 * flag. Pages loaded from local assets also get a "url" built from the guide currently selected in
 * the ViniApplication singleton. The class holds no state of its own, so its methods can be called
 * in any order and on any instance.
 */
package it.milato.vini.android.services;

import android.app.Fragment;
import android.os.Bundle;

import it.milato.vini.android.R;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.application.ViniApplication;
import it.milato.vini.android.ui.fragment.AccountFragment;
import it.milato.vini.android.ui.fragment.AllCategoryFragment;
import it.milato.vini.android.ui.fragment.AllDenominazioniFragment;
import it.milato.vini.android.ui.fragment.AllFragment;
import it.milato.vini.android.ui.fragment.AllPriceFragment;
import it.milato.vini.android.ui.fragment.AllRatingFragment;
import it.milato.vini.android.ui.fragment.AllStarsFragment;
import it.milato.vini.android.ui.fragment.AllWineryFragment;
import it.milato.vini.android.ui.fragment.AllWinesFilteredFragment;
import it.milato.vini.android.ui.fragment.AllWinesInRankingFragment;
import it.milato.vini.android.ui.fragment.BaseEdicolaFragment;
import it.milato.vini.android.ui.fragment.BaseFragment;
import it.milato.vini.android.ui.fragment.BaseWebViewFragment;
import it.milato.vini.android.ui.fragment.BestsFragment;
import it.milato.vini.android.ui.fragment.DenominationDetailsFragment;
import it.milato.vini.android.ui.fragment.EdicolaFragment;
import it.milato.vini.android.ui.fragment.EnciclopedyItemFragment;
import it.milato.vini.android.ui.fragment.ExtraFragment;
import it.milato.vini.android.ui.fragment.FavoriteListFragment;
import it.milato.vini.android.ui.fragment.FavouriteDetailsEditFragment;
import it.milato.vini.android.ui.fragment.FavouriteDetailsFragment;
import it.milato.vini.android.ui.fragment.GlossaryFragment;
import it.milato.vini.android.ui.fragment.LibreriaFragment;
import it.milato.vini.android.ui.fragment.OutsidersFragment;
import it.milato.vini.android.ui.fragment.RegionDetailsFragment;
import it.milato.vini.android.ui.fragment.RegioniFragment;
import it.milato.vini.android.ui.fragment.SecondLevelExtraFragment;
import it.milato.vini.android.ui.fragment.SecondLevelFilterFragment;
import it.milato.vini.android.ui.fragment.ValueForMoneyFragment;
import it.milato.vini.android.ui.fragment.WebViewExtLinkFragment;
import it.milato.vini.android.ui.fragment.WineDetailFragment;
import it.milato.vini.android.ui.fragment.WineryDetailFragment;
import it.milato.vini.android.ui.fragment.WinesForWineryAndDenomFragment;

public class FragmentResolver {

    /**
     * Section codes used as the case labels in resolveForSection; every constant used as a label
     * must keep a distinct value, since two equal labels in one switch do not compile. SEARCH is
     * the only code here with no case, so it falls through to the plain BaseFragment and gets no
     * layout or tracker keys.
     */
    public static final int ECCELLENZE = 0;
    public static final int ALL = 1;
    public static final int OUTSIDERS = 2;
    public static final int QUAL_PREZZO = 3;
    public static final int REGIONI = 4;
    public static final int ACCOUNT = 5;
    public static final int EXTRA = 6;
    public static final int GLOSSARIO = 7;
    public static final int GLOSSARIO_ITEM = 8;
    public static final int PROFILO = 10;
    public static final int PREFERITI = 11;
    public static final int TUTTELEEDIZIONI = 13;
    public static final int INFORMAZIONI = 14;
    public static final int LEGENDA = 15;
    public static final int FAQ= 16;
    public static final int EDICOLA = 17;
    public static final int EDICOLA_HOME = 18;
    public static final int PAYWALL = 19;
    public static final int SEARCH = 20;
    public static final int ALL_WINERY = 30;
    public static final int ALL_DENOM = 31;
    public static final int ALL_TIPO = 32;
    public static final int ALL_PRICES = 33;
    public static final int ALL_RATES = 34;
    public static final int ALL_STARS = 35;


    /**
     * Second-level list codes; both map to the fragment_bests layout and are flagged paywalled.
     */
    public static final int SECOND_LEVEL = 40;
    public static final int EXTRA_SECOND_LEVEL = 41;



    /**
     * Detail and drill-down codes from 50 to 59; INTRO sits in this range but resolves to an asset
     * web page, not a detail list.
     */
    public static final int WINE_DETAILS = 50;
    public static final int WINERY_DETAILS = 51;
    public static final int REGION_DETAILS = 52;
    public static final int DENOMINATION_DETAILS = 53;
    public static final int WINES_FOR_WINERY_AND_DENOMINATION = 54;
    public static final int WINES_FOR_FILTERED_CONDITION= 55;
    public static final int FAVORITE_DETAIL_EDIT = 56;
    public static final int FAVORITE_DETAIL = 57;
    public static final int INTRO = 58;
    public static final int RANKINGS = 59;



    /**
     * Token swapped for the selected guide in each URL below; it must match the text inside those
     * URLs exactly, because String.replace returns the string unchanged when the token is not
     * found.
     */
    public static final String GUIDE_PLACEHOLDER = "#guide#";
    public static final String INFO_URL = "file:///android_asset/info.#guide#.html";
    public static final String LEGEND_URL = "file:///android_asset/legend.#guide#.html";
    public static final String FAQ_URL = "file:///android_asset/faq.#guide#.html";
    public static final String INTRO_URL = "file:///android_asset/intro.#guide#.html";

    /**
     * The title goes into the same Bundle as the layout and tracker keys, so the fragment reads
     * all of them from one arguments object. A null Bundle is replaced first so the title has
     * somewhere to go. A Bundle supplied by the caller is written into directly and becomes the
     * fragment's arguments, and a null title is stored as null.
     */
    public Fragment resolveForSectionWithTitle(int section, String title, Bundle arguments) {
        if (null == arguments)
            arguments = new Bundle();

        arguments.putString("fragment_title", title);

        return resolveForSection(section, arguments);
    }

    /**
     * Always returns a new, non-null Fragment whose arguments are the given Bundle, or a fresh one
     * when null, plus the keys for the section. Bundle puts replace existing values, so a caller's
     * "fragment_layout" or "group_id" is overwritten, while keys a section does not set keep the
     * caller's value. Example: resolveForSection(ALL, null) returns an AllFragment with
     * fragment_layout R.layout.fragment_bests, group_id CONTENT, content_id set to the text of
     * TrackerCluster.list and is_paywalled true.
     */
    public Fragment resolveForSection(int section, Bundle arguments){
        if (null == arguments)
            arguments = new Bundle();

        // Unknown sections fall back to a plain BaseFragment
        Fragment fragment = new BaseFragment();
        // Each case ends in break, so exactly one branch runs, and every branch replaces the
        // default fragment and sets at least fragment_layout and group_id.
        switch (section){
            case FAQ:
                fragment = new BaseWebViewFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_base_web_view);

                String faqUrl = FAQ_URL.replace(GUIDE_PLACEHOLDER, ViniApplication.getInstance().getSelectedGuide());
                arguments.putString("url", faqUrl);
                // group_id and section_id are stored as Serializable objects while content_id is
                // stored as the cluster's toString() text, so readers must use getSerializable and
                // getString to match.
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.ACCOUNT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.faq);
                arguments.putString("content_id", TrackerManager.TrackerCluster.text.toString());

                break;
            case LEGENDA:
                // Uses the same layout and asset URL scheme as the FAQ, info and intro pages, but
                // opens in WebViewExtLinkFragment rather than BaseWebViewFragment.
                fragment = new WebViewExtLinkFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_base_web_view);
                String legendUrl = LEGEND_URL.replace(GUIDE_PLACEHOLDER, ViniApplication.getInstance().getSelectedGuide());
                arguments.putString("url", legendUrl);

                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.ACCOUNT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.legenda);
                arguments.putString("content_id", TrackerManager.TrackerCluster.text.toString());
                break;
            case INTRO:
                fragment = new BaseWebViewFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_base_web_view);

                String introUrl = INTRO_URL.replace(GUIDE_PLACEHOLDER, ViniApplication.getInstance().getSelectedGuide());
                arguments.putString("url", introUrl);
                // Unlike the FAQ, legend and info pages, the intro page is tracked in the CONTENT
                // group rather than ACCOUNT.
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.intro);
                arguments.putString("content_id", TrackerManager.TrackerCluster.text.toString());

                break;
            case INFORMAZIONI:
                fragment = new BaseWebViewFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_base_web_view);

                String infoUrl = INFO_URL.replace(GUIDE_PLACEHOLDER, ViniApplication.getInstance().getSelectedGuide());
                arguments.putString("url", infoUrl);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.ACCOUNT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.info);
                arguments.putString("content_id", TrackerManager.TrackerCluster.text.toString());

                break;
            case EDICOLA:
                // EDICOLA and TUTTELEEDIZIONI share the fragment_edicola_in_drawer layout and
                // differ only in fragment class and section_id; EDICOLA_HOME below uses
                // fragment_edicola instead.
                fragment = new LibreriaFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_edicola_in_drawer);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.ACCOUNT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.libreria);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());

                break;
            case TUTTELEEDIZIONI:
                fragment = new BaseEdicolaFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_edicola_in_drawer);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.ACCOUNT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.edizioni);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());


                break;
            case GLOSSARIO:
                fragment = new GlossaryFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.INFO);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.glossario);
                arguments.putString("content_id", TrackerManager.TrackerCluster.index.toString());

                break;
            case GLOSSARIO_ITEM:
                // No content_id is set for a glossary item, so the fragment sees only one the
                // caller supplied. It is flagged paywalled, while the glossary index above is not.
                fragment = new EnciclopedyItemFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_glossary_details);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.INFO);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.glossario);
                arguments.putBoolean("is_paywalled", true);

                break;
            case EXTRA:
                fragment = new ExtraFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.EXTRA);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.guide);
                arguments.putString("content_id", TrackerManager.TrackerCluster.index.toString());


                break;
            case ACCOUNT:
                // ACCOUNT and PROFILO share section_id profilo but differ in fragment class,
                // layout and content_id, which is index here and profile there.
                fragment = new AccountFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.ACCOUNT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.profilo);
                arguments.putString("content_id", TrackerManager.TrackerCluster.index.toString());

                break;
            case REGIONI:
                fragment = new RegioniFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_all_winery);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.regioni);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());

                break;
            case QUAL_PREZZO:
                // QUAL_PREZZO, ALL, OUTSIDERS and ECCELLENZE put no section_id, so any section_id
                // the caller placed in the Bundle is what these fragments receive.
                fragment = new ValueForMoneyFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());
                arguments.putBoolean("is_paywalled", true);


                break;
            case ALL:
                fragment = new AllFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());
                arguments.putBoolean("is_paywalled", true);


                break;
            case OUTSIDERS:
                fragment = new OutsidersFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());
                arguments.putBoolean("is_paywalled", true);

                break;
            case ECCELLENZE:
                fragment = new BestsFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());
                arguments.putBoolean("is_paywalled", true);

                break;

            case EDICOLA_HOME:               
                // Same section_id as the PAYWALL page below, but with its own layout and a list
                // content_id.
                fragment = new EdicolaFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_edicola);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.edicola);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());


                break;
            case PAYWALL:
                // No url is written here, so the Bundle holds only a url the caller supplied, if
                // any. content_id is the selected guide string itself rather than a cluster name,
                // and this is the only section that also sets event_id.
                fragment = new BaseWebViewFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_base_web_view);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.edicola);
                arguments.putString("content_id", ViniApplication.getInstance().getSelectedGuide());
                arguments.putSerializable("event_id", TrackerManager.TrackerEventTypes.PAYWALL);
                break;

            case ALL_DENOM:
                // ALL_DENOM, ALL_TIPO and ALL_RATES set neither content_id nor section_id; only
                // the layout, group and paywall flag come from here.
                fragment = new AllDenominazioniFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putBoolean("is_paywalled", true);

                break;
            case ALL_TIPO:
                fragment = new AllCategoryFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putBoolean("is_paywalled", true);

                break;
            case ALL_RATES:
                fragment = new AllRatingFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putBoolean("is_paywalled", true);

                break;

            case ALL_WINERY:
                fragment = new AllWineryFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_all_winery);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());
                arguments.putBoolean("is_paywalled", true);

                break;
            case ALL_STARS:
                // ALL_STARS and ALL_PRICES put no is_paywalled key, so unless the caller supplied
                // one the flag is absent from their arguments.
                fragment = new AllStarsFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_all_winery);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);


                break;

            case ALL_PRICES:
                fragment = new AllPriceFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);

                break;

            case FAVORITE_DETAIL_EDIT:
                // Each favourite screen has its own layout and is flagged paywalled; neither sets
                // a section_id, unlike the PREFERITI list further down.
                fragment = new FavouriteDetailsEditFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_favourite_detail_edit);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putBoolean("is_paywalled", true);


                break;
            case FAVORITE_DETAIL:
                fragment = new FavouriteDetailsFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_favourite_detail);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putBoolean("is_paywalled", true);


                break;

            case DENOMINATION_DETAILS:
                // Region and denomination details both reuse fragment_bests and add the list
                // content_id.
                fragment = new DenominationDetailsFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());
                arguments.putBoolean("is_paywalled", true);

                break;

            case REGION_DETAILS:
                fragment = new RegionDetailsFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());
                arguments.putBoolean("is_paywalled", true);

                break;



            case WINERY_DETAILS:
                // Wine and winery details each get a dedicated layout and set no content_id.
                fragment = new WineryDetailFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_winery_detail);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putBoolean("is_paywalled", true);

                break;

            case WINE_DETAILS:
                fragment = new WineDetailFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_wine_detail);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putBoolean("is_paywalled", true);

                break;

            case SECOND_LEVEL:
                // SECOND_LEVEL and EXTRA_SECOND_LEVEL both reuse fragment_bests. The extra variant
                // shares the EXTRA group and guide section with the EXTRA index but is paywalled,
                // while that index is not.
                fragment = new SecondLevelFilterFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putBoolean("is_paywalled", true);
                break;

            case EXTRA_SECOND_LEVEL:
                fragment = new SecondLevelExtraFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.EXTRA);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.guide);
                arguments.putBoolean("is_paywalled", true);

                break;

            case WINES_FOR_WINERY_AND_DENOMINATION:
                fragment = new WinesForWineryAndDenomFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putBoolean("is_paywalled", true);

                break;

            case WINES_FOR_FILTERED_CONDITION:
                fragment = new AllWinesFilteredFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putBoolean("is_paywalled", true);
                break;

            case RANKINGS:
                // Like the region and denomination details, RANKINGS adds the list content_id; the
                // two wine-list cases just above do not.
                fragment = new AllWinesInRankingFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_bests);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.CONTENT);
                arguments.putString("content_id", TrackerManager.TrackerCluster.list.toString());
                arguments.putBoolean("is_paywalled", true);

                break;

            case PROFILO:
                // Reuses BaseWebViewFragment like the asset pages but writes no url, so the Bundle
                // carries only a url the caller put in.
                fragment = new BaseWebViewFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_base_web_view);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.ACCOUNT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.profilo);
                arguments.putString("content_id", TrackerManager.TrackerCluster.profile.toString());

                break;


            case PREFERITI:
                fragment = new FavoriteListFragment();
                arguments.putInt("fragment_layout", R.layout.fragment_favorite_list);
                arguments.putSerializable("group_id", TrackerManager.TrackerEventGroups.ACCOUNT);
                arguments.putSerializable("section_id", TrackerManager.TrackerSections.preferiti);
                // The favourite list is tracked with content_id guida rather than list.
                arguments.putString("content_id", TrackerManager.TrackerCluster.guida.toString());


                break;




        }

        // Done after the switch so every path, including the BaseFragment fallback, carries the
        // Bundle. The fragment holds this same Bundle object, so later changes the caller makes to
        // it are seen by the fragment.
        fragment.setArguments(arguments);
        return fragment;
    }

}
