/*
 * Checks two account rules against the app's singleton services: FavoritesManager keeps one JSON
 * list per context name, keyed and sorted by _id, and ISO8601DetaParser turns ISO 8601 text into
 * dates. The favourites test runs its adds, lookups and removals as one sequence, since each
 * assertion reads the state left by the calls before it.
 */
package it.milato.vini.android.account;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Test;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import it.milato.vini.android.AppTest;
import it.milato.vini.android.apnmanager.ISO8601DetaParser;
import it.milato.vini.android.services.FavoritesManager;
import it.milato.vini.android.ui.application.ViniApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Rules under the account jobs: favourites storage and order, and the ISO 8601 dates of promos
 * and purchases.
 */
public class RulesTest extends AppTest {

    /**
     * Parses the JSON before the manager is called, so malformed JSON throws from the JSONObject
     * constructor and never reaches the manager.
     */
    private static void add(FavoritesManager favorites, String json, String context) throws Exception {
        favorites.addFavoriteToContext(new JSONObject(json), context);
    }

    @Test
    public void favouritesAreKeptPerContextByIdInTextOrder() throws Exception {
        FavoritesManager favorites = ViniApplication.getInstance().getFavoritesManager();
        // An unknown context gives null from the list getter but an empty list from the map
        // getter.
        assertNull(favorites.getFavoritesListForContext("user-1-guidavini2021"));
        assertTrue(favorites.getFavoritesListForContextInMap("user-1-guidavini2021").isEmpty());

        add(favorites, "{\"_id\":\"9\",\"ZNAME\":\"Nove\"}", "user-1-guidavini2021");
        add(favorites, "{\"_id\":\"10\",\"ZNAME\":\"Dieci\",\"ZEXTRA\":\"Da riprovare\"}", "user-1-guidavini2021");
        add(favorites, "{\"_id\":\"Vino di casa\",\"ZNAME\":\"Vino di casa\"}", "user-1-guidavini2021");
        add(favorites, "{\"_id\":\"abc\",\"ZNAME\":\"Abc\"}", "user-1-guidavini2021");
        // Re-adding _id 9 replaces the earlier entry instead of adding a second one, and the entry
        // without an _id is not stored, so the six adds to user-1 leave four entries.
        add(favorites, "{\"_id\":\"9\",\"ZNAME\":\"Nove, rivisto\"}", "user-1-guidavini2021");
        add(favorites, "{\"ZNAME\":\"Senza id\"}", "user-1-guidavini2021");
        add(favorites, "{\"_id\":\"9\",\"ZNAME\":\"Altro utente\"}", "user-2-guidavini2021");

        ArrayList<HashMap<String, Object>> list = favorites.getFavoritesListForContextInMap("user-1-guidavini2021");
        assertEquals(4, list.size());
        // Ids sort as text, and case does not count: "10" comes before "9" because '1' precedes
        // '9', and "abc" comes before "Vino di casa" because 'a' precedes 'v'.
        String[] order = {"10", "9", "abc", "Vino di casa"};
        for (int i = 0; i < order.length; i++)
            assertEquals(order[i], list.get(i).get("_id"));
        assertEquals("Nove, rivisto", list.get(1).get("ZNAME"));
        // The comment lookup takes a numeric id and returns the entry's ZEXTRA, or null when the
        // entry has none.
        assertEquals("Da riprovare", favorites.isInFavoriteForContextWithComment(10, "user-1-guidavini2021"));
        assertNull(favorites.isInFavoriteForContextWithComment(9, "user-1-guidavini2021"));
        assertEquals("Altro utente", favorites.getFavoriteWithId("9", "user-2-guidavini2021").get("ZNAME"));

        favorites.removeFavoriteToContext(9, "user-1-guidavini2021");
        // Removing an id that is not stored changes nothing and throws nothing.
        favorites.removeFavoriteToContext("assente", "user-1-guidavini2021");
        assertFalse(favorites.isInFavoriteForContext("9", "user-1-guidavini2021"));
        assertTrue(favorites.isInFavoriteForContext("10", "user-1-guidavini2021"));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ViniApplication.getInstance());
        // A non-JSON string written straight under the context's preference key reads back as no
        // list, and the next add starts a fresh list.
        preferences.edit().putString("user-3-guidavini2021", "non json").commit();
        assertNull(favorites.getFavoritesListForContext("user-3-guidavini2021"));
        add(favorites, "{\"_id\":\"1\",\"ZNAME\":\"Primo\"}", "user-3-guidavini2021");
        assertEquals(1, favorites.getFavoritesListForContextInMap("user-3-guidavini2021").size());
    }

    @Test
    public void isoDatesWithAndWithoutTimeOffsetAndFraction() throws Exception {
        // Date.UTC counts years from 1900 and months from zero, so this is 2021-11-30 22:59:59
        // UTC, the same instant as 23:59:59 at +01:00.
        long utc = Date.UTC(121, 10, 30, 22, 59, 59);
        assertEquals(utc, ISO8601DetaParser.parse("2021-11-30T23:59:59+01:00").getTime());
        assertEquals(utc, ISO8601DetaParser.parse("2021-11-30T23:59:59.000+0100").getTime());
        assertEquals(utc, ISO8601DetaParser.parse(" 2021-11-30T22:59:59Z ").getTime());
        // Without an offset the text is read in the default time zone, as SimpleDateFormat reads
        // it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2021-11-30 23:59:59"),
                ISO8601DetaParser.parse("2021-11-30T23:59:59"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2021-11-30"), ISO8601DetaParser.parse("2021-11-30"));
        // Each bad input, null included, must raise ParseException: a day/month/year layout,
        // November 31, and a time without seconds.
        for (String bad : new String[]{null, "30/11/2021", "2021-11-31", "2021-11-30T23:59"}) {
            try {
                ISO8601DetaParser.parse(bad);
                fail(bad);
            } catch (ParseException expected) {
            }
        }
    }
}
