/*
 * Hosts a navigation drawer whose sections and icons depend on the product id passed in the "db"
 * intent extra, and swaps the main content fragment when a section is chosen. onCreate picks the
 * section titles and icon array for the product and wires the drawer. It then calls setDBToOpen,
 * which opens the product's database, rebuilds the menu and selects a default section through
 * selectItem. selectItem turns a menu position into a FragmentResolver section id and a ranking
 * argument for that product. It then refreshes the highlighted row, clears the back stack and
 * replaces the content frame. onNewIntent either restarts the activity for a different product or
 * resets the current one to its default section.
 */
package it.milato.vini.android.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import it.milato.vini.android.R;
import it.milato.vini.android.apnmanager.ApnManagerExtension;
import it.milato.vini.android.services.DBHelper;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.trackers.TrackerManager;
import it.milato.vini.android.ui.adapter.SectionSimpleAdapter;
import it.milato.vini.android.ui.application.ViniApplication;
import it.milato.vini.android.ui.fragment.AllWinesInRankingFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The drawer list holds one header row (adapter position 0) followed by one row per section title,
 * so list positions run one ahead of section indexes.
 */
public class DrawerActivity extends BaseActivity
{
    /**
     * Prefix of the drawable name used for the drawer header image; the product id is appended to
     * it, so "guidavini2018" gives "logo_drawer_guidavini2018".
     */
    public static final String DRAWER_HEADER_PREFIX = "logo_drawer_";
    /**
     * Intent extra key that carries the product id; a new intent with a different value under this
     * key restarts the activity.
     */
    public static final String DB_KEY = "db";
    public static final String DB_GUIDE_ID = "#guidaId#";
    /**
     * Template for the database file name; getDBName swaps DB_GUIDE_ID for the product id, so
     * "guidavini2019" gives "Vini.guidavini2019.sqlite".
     */
    public static final String DB_PATTERN = "Vini." + DB_GUIDE_ID + ".sqlite";
    /**
     * Rebuilt from scratch each time the selection changes, because the selected row keeps its
     * title and icon under different keys than the other rows.
     */
    private SectionSimpleAdapter menuAdapter;
    /**
     * Product id read from the "db" extra; it stays null if the launching intent has none. It
     * selects the menu arrays, the selectItem branch, the header drawable and the database name.
     */
    private String productId;
    /**
     * Drawable id for the header row, resolved by name in formatDataForAdapter; it is 0 when no
     * drawable with that name exists.
     */
    private int topHeader;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private LinearLayout mDrawerMenu;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Icon per section, index-aligned with mSectionTitles; formatDataForAdapter reads icons[i] for
     * every title i, so this array must be at least as long as the title array.
     */
    private int[] menuIconsArray;
    private String[] mSectionTitles;
    /**
     * Title shown in the action bar while the drawer is open; onCreate sets both this and mTitle
     * to the empty string.
     */
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Map keys for each menu row. They pair by position with the view ids in the to array built in
     * formatDataForAdapter, so any reordering has to be done in both arrays.
     */
    private String ICON = "menu_icon";
    private String ICON_SELECTED = "menu_icon_selected";
    private String MENU_ITEM_TITLE = "menu_item_title";
    private String MENU_ITEM_TITLE_SELECTED = "menu_item_title_selected";
    /**
     * Section index last passed to setItemMenuFeedback; it starts at -1 and is what
     * onSaveInstanceState stores under LAST_SECTION.
     */
    private int selected_item = -1;
    private String LAST_SECTION = "last_section";

    /**
     * Created in setDBToOpen only when the database name is not empty; until then getDBHelper
     * returns null.
     */
    private DBHelper dbhelper;

    /**
     * Section positions, counted from 0 without the header row. Several names share a number (BUY,
     * ALL and RED are all 1), so the product branch in selectItem decides what a position opens.
     */
    public static final int INTRO = 0;
    public static final int ALL = 1;
    public static final int BUY = 1;
    public static final int SPUMA = 2;
    public static final int DRINK = 2;
    public static final int  KEEP = 3;
    public static final int WHITE = 3;
    public static final int RED = 1;
    public static final int ROSE = 4;
    public static final int DESSERT = 5;


    /**
     * Positions used by the classic menu; later menus reuse some of them with an offset, as in
     * REGIONI + NEW_OFFSET_2019 = 7.
     */
    public static final int ECCELLENZE = 0;
    public static final int OUTSIDERS = 2;
    public static final int QUAL_PREZZO = 3;
    public static final int WINERY = 4;
    public static final int REGIONI = 4;
    public static final int RE_TASTE = 4;
    public static final int ACCOUNT = 5;
    public static final int EXTRA = 6;
    public static final int GLOSSARIO = 7;


    /**
     * Offsets added to older positions in the newer menus, where extra ranking rows push the later
     * sections down; for example GLOSSARIO + NEW_OFFSET_2020 = 11.
     */
    public static final int NEW_OFFSET = 1;
    public static final int NEW_OFFSET_2018 = 2;
    public static final int NEW_OFFSET_2019 = 3;
    public static final int NEW_OFFSET_2020 = 4;

    /**
     * Icons for the classic menu: 8 entries, matching positions 0 to 7 in the default branch of
     * selectItem.
     */
    private static final int[] CLASSIC_MENU_ICONS = new int[]{
            R.drawable.eccellenze,
            R.drawable.tutti,
            R.drawable.outsiders,
            R.drawable.qualita_prezzo,
            R.drawable.regioni,
            R.drawable.account,
            R.drawable.extra,
            R.drawable.glossario
    };

    /**
     * Icons for "guidavini2017": 9 entries, covering positions 0 to 8 of that product's branch in
     * selectItem.
     */
    private static final int[] NEW_MENU_ICONS = new int[]{
            R.drawable.introduzione,
            R.drawable.da_comprare,
            R.drawable.da_bere,
            R.drawable.da_conservare,
            R.drawable.tutti,
            R.drawable.regioni,
            R.drawable.account,
            R.drawable.extra,
            R.drawable.glossario
    };

    /**
     * Icons for "guidavini2018": 10 entries, covering positions 0 to 9 (GLOSSARIO +
     * NEW_OFFSET_2018 is 9).
     */
    private static final int[] NEW_MENU_ICONS_2018 = new int[]{
            R.drawable.introduzione,
            R.drawable.da_comprare,
            R.drawable.da_bere,
            R.drawable.da_conservare,
            R.drawable.da_riassaggiare,
            R.drawable.tutti,
            R.drawable.regioni,
            R.drawable.account,
            R.drawable.extra,
            R.drawable.glossario
    };

    /**
     * Icons for "guidavini2019": 11 entries, covering positions 0 to 10; the five ranking rows
     * share one icon.
     */
    private static final int[] NEW_MENU_ICONS_2019 = new int[]{
            R.drawable.introduzione,
            R.drawable.da_bere,
            R.drawable.da_bere,
            R.drawable.da_bere,
            R.drawable.da_bere,
            R.drawable.da_bere,
            R.drawable.tutti,
            R.drawable.regioni,
            R.drawable.account,
            R.drawable.extra,
            R.drawable.glossario
    };

    /**
     * Icons shared by "guidavini2020" and "guidavini2021": 12 entries, covering positions 0 to 11
     * (GLOSSARIO + NEW_OFFSET_2020 is 11).
     */
    private static final int[] MENU_ICONS_2020 = new int[]{
            R.drawable.introduzione,
            R.drawable.da_bere,
            R.drawable.da_bere,
            R.drawable.da_bere,
            R.drawable.da_bere,
            R.drawable.da_bere,
            R.drawable.da_bere,
            R.drawable.tutti,
            R.drawable.regioni,
            R.drawable.account,
            R.drawable.extra,
            R.drawable.glossario
    };

    /**
     * Sets up the menu and drawer for the product in the intent and finishes by opening its
     * database and default section.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer_layout);

        // Without the extra, productId stays null and the classic menu arrays are chosen below.
        if (getIntent().getStringExtra(DB_KEY) != null) {
            productId = getIntent().getStringExtra(DB_KEY);
        }

        mDrawerTitle = mTitle = "";

        // The title array and the icon array below must be picked for the same product, since rows
        // pair titles[i] with icons[i]; products 2020 and 2021 have separate title arrays but one
        // icon array.
        mSectionTitles = getResources().getStringArray("guidavini2017".equals(productId) ? R.array.drawer_menu_new :
                                                       "guidavini2018".equals(productId) ? R.array.drawer_menu_2018 :
                                                       "guidavini2019".equals(productId) ? R.array.drawer_menu_2019 :
                                                       "guidavini2020".equals(productId) ? R.array.drawer_menu_2020 :
                                                       "guidavini2021".equals(productId) ? R.array.drawer_menu_2021 : R.array.drawer_menu);

        menuIconsArray = null;
        if("guidavini2017".equals(productId))
            menuIconsArray = NEW_MENU_ICONS ;
        else if("guidavini2018".equals(productId))
            menuIconsArray = NEW_MENU_ICONS_2018 ;
        else if("guidavini2019".equals(productId))
            menuIconsArray = NEW_MENU_ICONS_2019;
        else if("guidavini2020".equals(productId))
            menuIconsArray = MENU_ICONS_2020;
        else if("guidavini2021".equals(productId))
            menuIconsArray = MENU_ICONS_2020;
        else
            menuIconsArray = CLASSIC_MENU_ICONS;


        // The menu ListView sits inside the left drawer container; the container view itself is
        // what closeDrawer is later given.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerMenu = (LinearLayout) findViewById(R.id.left_drawer);
        mDrawerList = (ListView) mDrawerMenu.findViewById(R.id.list_menu);

        // After recreation, restores the highlighted row and title from the saved section index.
        if (savedInstanceState != null)
        {
            setItemMenuFeedback(savedInstanceState.getInt(LAST_SECTION));
        }

        // Builds a first list with section 0 highlighted; setDBToOpen at the end of onCreate
        // replaces it with the list for the default section.
        menuAdapter = formatDataForAdapter(menuIconsArray, mSectionTitles, 0);

        mDrawerList.setAdapter(menuAdapter);

        // Single choice mode lets setItemMenuFeedback mark exactly one row checked.
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // The toggle ties the home button to the drawer, and it swaps the action bar title between
        // mTitle (closed) and mDrawerTitle (open). invalidateOptionsMenu makes the menu get
        // prepared again for the new drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close)
        {
            @Override
            public void onDrawerClosed(View view)
            {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu();
            }
        };

        // Registering the toggle as listener is what makes its onDrawerOpened and onDrawerClosed
        // callbacks run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Must come after the list, adapter and toggle exist, because it sets the adapter on
        // mDrawerList and selectItem later closes the drawer through mDrawerLayout.
        setDBToOpen(productId);

    }

    /**
     * Saves the highlighted section index so onCreate can restore it through setItemMenuFeedback.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(LAST_SECTION, selected_item);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Another product gets its own activity, built for it from the intent, as the newsstand
        // and the library open one: this one is finished.
        if (intent.getStringExtra(DB_KEY) != null && !intent.getStringExtra(DB_KEY).equals(productId))
        {
            // The base class gets the intent before the activity finishes and relaunches itself
            // with the same intent.
            super.onNewIntent(intent);
            finish();
            startActivity(intent);
            return;
        }

        // FRAGMENT_TAG is the tag selectItem uses when it replaces the content, so this finds the
        // section on screen and hides its view before the reset.
        Fragment f = getFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        if (f != null)
            f.getView().setVisibility(View.GONE);

        // Pops one back stack entry synchronously, before a new section is selected.
        getFragmentManager().popBackStackImmediate();

        // Same product (or no extra): the id is kept or refreshed before the database name is
        // built from it.
        if (intent.getStringExtra(DB_KEY) != null)
            productId = intent.getStringExtra(DB_KEY);

        // Products whose database passes DBHelper.checkIsNewConfig start at INTRO (0); others
        // start at WINERY (4). When the application's checkIfAvaileble returns true, INTRO is
        // chosen either way.
        final int firstSelectableSection = (DBHelper.checkIsNewConfig(getDBName(productId))) ? INTRO : WINERY;

        selectItem((((ViniApplication) getApplication()).checkIfAvaileble()) ? INTRO : firstSelectableSection);

        super.onNewIntent(intent);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The toggle consumes the home button tap to open or close the drawer; other items go to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the list data as one header map followed by one map per title. The row whose index
     * equals selected puts its title and icon under the *_SELECTED keys and blanks the plain ones,
     * while every other row does the reverse. Example: with selected = 2 and 9 titles, the list
     * has 10 maps, and map 3 holds titles[2] under MENU_ITEM_TITLE_SELECTED and icons[2] under
     * ICON_SELECTED. A selected value outside 0..titles.length-1 leaves every row unhighlighted.
     */
    public SectionSimpleAdapter formatDataForAdapter(int[] icons, String[] titles, int selected)
    {
        ArrayList<HashMap<String, Object>> listWithSections = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> headerMap = new HashMap<String, Object>();

        // Also stores the header drawable id in the topHeader field as a side effect.
        topHeader = resolveResourceWithName(DRAWER_HEADER_PREFIX + productId);

        headerMap.put(SectionSimpleAdapter.HEADER, topHeader);

        listWithSections.add(headerMap);

        for (int i = 0; i < titles.length; i++)
        {
            HashMap<String, Object> item = new HashMap<String, Object>();

            // An empty title and an icon id of 0 leave that view blank, so each row shows either
            // its plain pair or its selected pair.
            item.put(MENU_ITEM_TITLE, (i == selected) ? "" : titles[i]);
            item.put(MENU_ITEM_TITLE_SELECTED, (i == selected) ? titles[i] : "");
            item.put(ICON, (i == selected) ? 0 : icons[i]);
            item.put(ICON_SELECTED, (i == selected) ? icons[i] : 0);

            listWithSections.add(item);
        }

        // from[k] is bound to the view with id to[k] in each menu_list_item row.
        String[] from = new String[]{ICON, ICON_SELECTED, MENU_ITEM_TITLE, MENU_ITEM_TITLE_SELECTED};
        int[] to = new int[]{R.id.icon, R.id.icon_selected, R.id.menu_item_title, R.id.menu_item_title_selected};

        // SectionSimpleAdapter takes the HEADER map at index 0 and draws it with header_drawer,
        // set just below.
        SectionSimpleAdapter sectionSimpleAdapter = new SectionSimpleAdapter(this, listWithSections, R.layout.menu_list_item, from, to);

        sectionSimpleAdapter.setHeader_layout(R.layout.header_drawer);

        return sectionSimpleAdapter;
    }

    /**
     * Highlights section lastSection by rebuilding the adapter, keeps the scroll position and sets
     * the action bar title to that section's title.
     */
    private void setItemMenuFeedback(int lastSection)
    {
        selected_item = lastSection;

        menuAdapter = formatDataForAdapter(menuIconsArray, mSectionTitles, lastSection);

        // The first visible position and the pixel offset of the top child are read before the
        // adapter is replaced. setSelectionFromTop then puts the list back where it was, instead
        // of letting it jump to the top.
        mDrawerList.onSaveInstanceState();
        int index = mDrawerList.getFirstVisiblePosition();
        View v = mDrawerList.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        mDrawerList.setAdapter(menuAdapter);
        mDrawerList.setSelectionFromTop(index, top);
        // Adds 1 for the header row: section 2 is list row 3.
        mDrawerList.setItemChecked(lastSection + 1, true);

        // Goes through the overridden setTitle, which also stores the title in mTitle for
        // onDrawerClosed.
        setTitle(mSectionTitles[lastSection]);
    }


    /**
     * Maps a section position (header not counted) to a FragmentResolver section id and tracker
     * section, following the product's own menu layout. It passes a "ranking_id" argument for
     * ranking rows and "fragment_title" for every row. It then highlights the row, clears the back
     * stack, shows the new fragment and closes the drawer 100 ms later. A position with no case
     * keeps sectionId 0 and no ranking id, but still gets a title.
     */
    private void selectItem(int position)
    {
        int sectionId = 0;
        Bundle argsBundle = new Bundle();

        // Layout for "guidavini2019": 0 intro, 1 to 5 rankings, 6 wineries, then regions, account,
        // extra and glossary at 7 to 10.
        if ("guidavini2019".equals(productId))
        {
            switch (position)
            {
                case INTRO:
                    sectionId = FragmentResolver.INTRO;
                    trackerSection = TrackerManager.TrackerSections.intro;
                    break;
                case BUY:
                    trackerSection = TrackerManager.TrackerSections.comprare;
                    sectionId = FragmentResolver.RANKINGS;
                    // The ranking passed decides the list shown; the label name is only the shared
                    // number 1.
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2019.RED.getValue());
                    break;
                case SPUMA:
                    trackerSection = TrackerManager.TrackerSections.bereSubito;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2019.SPUMA.getValue());
                    break;
                case WHITE:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2019.WHITE.getValue());
                    break;
                case ROSE:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2019.ROSE.getValue());
                    break;
                case DESSERT:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2019.DESSERT.getValue());
                    break;
                // DESSERT + 1 is 6, the row after the five ranking rows.
                case DESSERT+1:
                    trackerSection = TrackerManager.TrackerSections.wineries;
                    sectionId = FragmentResolver.ALL_WINERY;
                    break;
                case REGIONI+NEW_OFFSET_2019:
                    trackerSection = TrackerManager.TrackerSections.regioni;
                    sectionId = FragmentResolver.REGIONI;
                    break;
                case ACCOUNT+NEW_OFFSET_2019:
                    trackerSection = TrackerManager.TrackerSections.profilo;
                    sectionId = FragmentResolver.ACCOUNT;
                    break;
                case EXTRA+NEW_OFFSET_2019:
                    trackerSection = TrackerManager.TrackerSections.guide;
                    sectionId = FragmentResolver.EXTRA;
                    break;
                case GLOSSARIO+NEW_OFFSET_2019:
                    trackerSection = TrackerManager.TrackerSections.glossario;
                    sectionId = FragmentResolver.GLOSSARIO;
                    break;
                default:
                    break;
            }
        }
        else if ("guidavini2020".equals(productId))
        {
            // Layout for "guidavini2020": 0 intro, 1 to 6 rankings, 7 wineries (DESSERT + 2), then
            // regions to glossary at 8 to 11.
            switch (position)
            {
                case INTRO:
                    sectionId = FragmentResolver.INTRO;
                    trackerSection = TrackerManager.TrackerSections.intro;
                    break;
                case BUY:
                    trackerSection = TrackerManager.TrackerSections.comprare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2020.WHITE.getValue());
                    break;
                case SPUMA:
                    trackerSection = TrackerManager.TrackerSections.bereSubito;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2020.SPUMA.getValue());
                    break;
                case WHITE:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2020.RED.getValue());
                    break;
                case ROSE:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2020.ROSE.getValue());
                    break;
                case DESSERT:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2020.BELOW_15€.getValue());
                    break;
                case DESSERT+1:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2020.DESSERT.getValue());
                    break;
                case DESSERT+2:
                    trackerSection = TrackerManager.TrackerSections.wineries;
                    sectionId = FragmentResolver.ALL_WINERY;
                    break;
                case REGIONI+NEW_OFFSET_2020:
                    trackerSection = TrackerManager.TrackerSections.regioni;
                    sectionId = FragmentResolver.REGIONI;
                    break;
                case ACCOUNT+NEW_OFFSET_2020:
                    trackerSection = TrackerManager.TrackerSections.profilo;
                    sectionId = FragmentResolver.ACCOUNT;
                    break;
                case EXTRA+NEW_OFFSET_2020:
                    trackerSection = TrackerManager.TrackerSections.guide;
                    sectionId = FragmentResolver.EXTRA;
                    break;
                case GLOSSARIO+NEW_OFFSET_2020:
                    trackerSection = TrackerManager.TrackerSections.glossario;
                    sectionId = FragmentResolver.GLOSSARIO;
                    break;
                default:
                    break;
            }
        }
        else if ("guidavini2021".equals(productId))
        {
            // Same positions as "guidavini2020" (it reuses NEW_OFFSET_2020), with RankingId2021
            // values.
            switch (position)
            {
                case INTRO:
                    sectionId = FragmentResolver.INTRO;
                    trackerSection = TrackerManager.TrackerSections.intro;
                    break;
                case BUY:
                    trackerSection = TrackerManager.TrackerSections.comprare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2021.WHITE.getValue());
                    break;
                case SPUMA:
                    trackerSection = TrackerManager.TrackerSections.bereSubito;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2021.SPUMA.getValue());
                    break;
                case WHITE:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2021.RED.getValue());
                    break;
                case ROSE:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2021.ROSE.getValue());
                    break;
                case DESSERT:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2021.BELOW_15€.getValue());
                    break;
                case DESSERT+1:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2021.DESSERT.getValue());
                    break;
                case DESSERT+2:
                    trackerSection = TrackerManager.TrackerSections.wineries;
                    sectionId = FragmentResolver.ALL_WINERY;
                    break;
                case REGIONI+NEW_OFFSET_2020:
                    trackerSection = TrackerManager.TrackerSections.regioni;
                    sectionId = FragmentResolver.REGIONI;
                    break;
                case ACCOUNT+NEW_OFFSET_2020:
                    trackerSection = TrackerManager.TrackerSections.profilo;
                    sectionId = FragmentResolver.ACCOUNT;
                    break;
                case EXTRA+NEW_OFFSET_2020:
                    trackerSection = TrackerManager.TrackerSections.guide;
                    sectionId = FragmentResolver.EXTRA;
                    break;
                case GLOSSARIO+NEW_OFFSET_2020:
                    trackerSection = TrackerManager.TrackerSections.glossario;
                    sectionId = FragmentResolver.GLOSSARIO;
                    break;
                default:
                    break;
            }
        }
        else if ("guidavini2018".equals(productId))
        {
            // Layout for "guidavini2018": 0 intro, 1 to 4 rankings, 5 wineries (WINERY +
            // NEW_OFFSET), then regions to glossary at 6 to 9.
            switch (position)
            {
                case INTRO:
                    sectionId = FragmentResolver.INTRO;
                    trackerSection = TrackerManager.TrackerSections.intro;
                    break;
                case BUY:
                    trackerSection = TrackerManager.TrackerSections.comprare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2018.BUY.getValue());
                    break;
                case DRINK:
                    trackerSection = TrackerManager.TrackerSections.bereSubito;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2018.DRINK.getValue());
                    break;
                case KEEP:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2018.KEEP.getValue());
                    break;
                case RE_TASTE:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId2018.TASTE.getValue());
                    break;
                case WINERY+NEW_OFFSET:
                    trackerSection = TrackerManager.TrackerSections.wineries;
                    sectionId = FragmentResolver.ALL_WINERY;
                    break;
                case REGIONI+NEW_OFFSET_2018:
                    trackerSection = TrackerManager.TrackerSections.regioni;
                    sectionId = FragmentResolver.REGIONI;
                    break;
                case ACCOUNT+NEW_OFFSET_2018:
                    trackerSection = TrackerManager.TrackerSections.profilo;
                    sectionId = FragmentResolver.ACCOUNT;
                    break;
                case EXTRA+NEW_OFFSET_2018:
                    trackerSection = TrackerManager.TrackerSections.guide;
                    sectionId = FragmentResolver.EXTRA;
                    break;
                case GLOSSARIO+NEW_OFFSET_2018:
                    trackerSection = TrackerManager.TrackerSections.glossario;
                    sectionId = FragmentResolver.GLOSSARIO;
                    break;
                default:
                    break;
            }
        }
        else if ("guidavini2017".equals(productId))
        {
            // Layout for "guidavini2017": 0 intro, 1 to 3 rankings. The labels from RE_TASTE on
            // count only as numbers: 4 opens all wineries, 5 regions, 6 account, 7 extra and 8
            // (GLOSSARIO + NEW_OFFSET) the glossary.
            switch (position)
            {
                case INTRO:
                    sectionId = FragmentResolver.INTRO;
                    trackerSection = TrackerManager.TrackerSections.intro;
                    break;
                case BUY:
                    trackerSection = TrackerManager.TrackerSections.comprare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId.BUY.getValue());
                    break;
                case DRINK:
                    trackerSection = TrackerManager.TrackerSections.bereSubito;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId.DRINK.getValue());
                    break;
                case KEEP:
                    trackerSection = TrackerManager.TrackerSections.conservare;
                    sectionId = FragmentResolver.RANKINGS;
                    argsBundle.putString("ranking_id", AllWinesInRankingFragment.RankingId.KEEP.getValue());
                    break;
                case RE_TASTE:
                    trackerSection = TrackerManager.TrackerSections.wineries;
                    sectionId = FragmentResolver.ALL_WINERY;
                    break;
                case ACCOUNT:
                    trackerSection = TrackerManager.TrackerSections.regioni;
                    sectionId = FragmentResolver.REGIONI;
                    break;
                case EXTRA:
                    trackerSection = TrackerManager.TrackerSections.profilo;
                    sectionId = FragmentResolver.ACCOUNT;
                    break;
                case GLOSSARIO:
                    trackerSection = TrackerManager.TrackerSections.guide;
                    sectionId = FragmentResolver.EXTRA;
                    break;
                case GLOSSARIO + NEW_OFFSET:
                    trackerSection = TrackerManager.TrackerSections.glossario;
                    sectionId = FragmentResolver.GLOSSARIO;
                    break;
                default:
                    break;
            }
        }
        else
        {
            // Classic layout, used for any other product id including null: positions 0 to 7 map
            // directly to the sections of the same name.
            switch (position)
            {
                case ECCELLENZE:
                    sectionId = FragmentResolver.ECCELLENZE;
                    trackerSection = TrackerManager.TrackerSections.eccellenze;
                    break;
                case ALL:
                    trackerSection = TrackerManager.TrackerSections.tutti;
                    sectionId = FragmentResolver.ALL;
                    break;
                case OUTSIDERS:
                    trackerSection = TrackerManager.TrackerSections.outsiders;
                    sectionId = FragmentResolver.OUTSIDERS;
                    break;
                case QUAL_PREZZO:
                    sectionId = FragmentResolver.QUAL_PREZZO;
                    trackerSection = TrackerManager.TrackerSections.qualitàPrezzo;
                    break;
                case REGIONI:
                    sectionId = FragmentResolver.REGIONI;
                    trackerSection = TrackerManager.TrackerSections.regioni;
                    break;
                case ACCOUNT:
                    sectionId = FragmentResolver.ACCOUNT;
                    trackerSection = TrackerManager.TrackerSections.profilo;
                    break;
                case EXTRA:
                    sectionId = FragmentResolver.EXTRA;
                    trackerSection = TrackerManager.TrackerSections.guide;
                    break;
                case GLOSSARIO:
                    sectionId = FragmentResolver.GLOSSARIO;
                    trackerSection = TrackerManager.TrackerSections.glossario;
                    break;
                default:
                    break;
            }
        }

        // Runs before the fragment is built, so the title and highlighted row already show the new
        // section. It also throws if position is outside mSectionTitles.
        setItemMenuFeedback(position);

        argsBundle.putString("fragment_title", mSectionTitles[position]);

        // FragmentResolver receives the arguments built above; the "ranking_id" key is present
        // only for ranking rows.
        Fragment fragment = new FragmentResolver().resolveForSection(sectionId, argsBundle);

        // When the APN manager has a non-empty profile id, it is passed with the product id to the
        // application's setContext; with an empty or null id that call is skipped.
        ApnManagerExtension apnManagerExtension = ((ViniApplication) getApplication()).getApnManager();

        if (!TextUtils.isEmpty(apnManagerExtension.getProfileId()))
            ((ViniApplication) getApplication()).setContext(apnManagerExtension.getProfileId(), productId);

        FragmentManager fragmentManager = getFragmentManager();

        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back stack entry, so
        // Back does not return into a previous section.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Tagged with FRAGMENT_TAG so onNewIntent can find and hide it; commit is asynchronous, so
        // the swap happens on a later pass of the main loop.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, FRAGMENT_TAG).commit();


        // close the drawer shortly after the selection
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mDrawerLayout.closeDrawer(mDrawerMenu);
            }
        }, 100);

    }

    /**
     * Sends an event to the application's TrackerManager with the current tracker section and
     * product prefix; it does nothing when either the section or the group is null.
     */
    public void trackEvent(final String eventTitle, TrackerManager.TrackerEventTypes eventType, TrackerManager.TrackerEventGroups groups)
    {
        if (getTrackerSection() != null && groups != null)
            ((ViniApplication) getApplication()).getTrackerManager().trackEvent(groups, getTrackerSection(), getTrackerSectionPrefix(), eventTitle, eventType);
    }

    /**
     * Turns taps on drawer rows into selectItem calls.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener
    {
        /**
         * Subtracting 1 removes the header row, so tapping list row 3 opens section 2.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // position 0 is the drawer header
            selectItem(position - 1);
        }
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Stores the title so onDrawerClosed can put it back after the drawer title was shown.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    /**
     * syncState runs after the activity's state is restored so the toggle indicator matches
     * whether the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    /**
     * Forwards the new configuration so the toggle can update itself.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Looks up a drawable by name in this package; Resources.getIdentifier returns 0 when no such
     * drawable exists. Example: "guidavini2018" resolves the drawable with that exact name.
     */
    public int resolveResourceWithName(String productId)
    {
        return getResources().getIdentifier(productId, "drawable", getPackageName());
    }

    /**
     * Opens the product's database and shows its default section. It sets the tracker prefix,
     * rebuilds the menu with the default row highlighted, sets the action bar icon to the drawable
     * named after the product and creates the DBHelper. It ends with selectItem, so the content is
     * replaced on each call.
     */
    public void setDBToOpen(String productId)
    {
        boolean newDB = DBHelper.checkIsNewConfig(getDBName(productId));
        // Same rule as in onNewIntent: INTRO (0) for databases that pass checkIsNewConfig,
        // otherwise WINERY (4), and INTRO whenever the application's checkIfAvaileble returns
        // true.
        final int firstSelectableSection = newDB ? INTRO : WINERY;
        boolean availableInApp = ((ViniApplication) getApplication()).checkIfAvaileble();

        int defaultItem = availableInApp ? INTRO : firstSelectableSection;

        final String nametodb = getDBName(productId);
        setTrackerSectionPrefix(productId);
        menuAdapter = formatDataForAdapter(menuIconsArray, mSectionTitles, defaultItem);
        mDrawerList.setAdapter(menuAdapter);
        getActionBar().setIcon(resolveResourceWithName(productId));

        // The DBHelper is built before selectItem, so the fragment it shows can get the helper
        // through getDBHelper.
        if (!nametodb.equals(""))
            dbhelper = new DBHelper(getApplicationContext(), nametodb);

        selectItem(defaultItem);
    }

    /**
     * Returns the helper made by the last setDBToOpen call that had a non-empty database name, or
     * null if none has run.
     */
    public DBHelper getDBHelper()
    {
        return dbhelper;
    }

    /**
     * Replaces every "#guidaId#" in the pattern with the product id, e.g. "guidavini2020" gives
     * "Vini.guidavini2020.sqlite".
     */
    public static String getDBName(String productId)
    {
        return DB_PATTERN.replace(DB_GUIDE_ID, productId);
    }

    /**
     * Permission results are passed on unchanged to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
