/*
 * Exercises favourites end to end. A test signs in only by setting the application context to a
 * user and guide. It then opens a wine, the favourites list from the account menu, or the editor
 * activity, which is built from the intent the calling activity recorded. Fields are edited
 * through the alert dialogs the editor opens, and stars are read back by the drawable resource
 * each image came from. Saved data is checked in the FavoritesManager for that context.
 */
package it.milato.vini.android.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.HashMap;

import it.milato.vini.android.R;
import it.milato.vini.android.services.FavoritesManager;
import it.milato.vini.android.services.FragmentResolver;
import it.milato.vini.android.ui.activity.DrawerActivity;
import it.milato.vini.android.ui.activity.EditFavoriteActivity;
import it.milato.vini.android.ui.fragment.AccountFragment;
import it.milato.vini.android.ui.fragment.FavoriteListFragment;
import it.milato.vini.android.ui.fragment.FavouriteDetailsEditFragment;
import it.milato.vini.android.ui.fragment.FavouriteDetailsFragment;
import it.milato.vini.android.ui.fragment.WineDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 15 to 17 and the wine's favourite action (job 8), in a signed-in context that only the
 * test sets (the gateway stand-in stays signed out).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouritesTest extends GuideTest {

    /** A picture of one pixel. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /**
     * The context is set after openGuide returns, so everything that reads getContext afterwards
     * sees this user and guide.
     */
    private static DrawerActivity signedIn() {
        DrawerActivity activity = openGuide("guidavini2021");
        app().setContext("user-1", "guidavini2021");
        return activity;
    }

    private static WineDetailFragment wine(DrawerActivity activity, String id) throws Exception {
        Bundle args = new Bundle();
        // WINE_DETAILS is resolved with the wine id under the key id_wine, which the detail
        // fragment keeps in its arguments.
        args.putString("id_wine", id);
        return push(activity, FragmentResolver.WINE_DETAILS, args, WineDetailFragment.class);
    }

    private static FavoriteListFragment favourites(DrawerActivity activity) throws Exception {
        // Row 1 of the account list opens the favourites; menu adds one to ACCOUNT_2021 for the
        // drawer header.
        tap(list(menu(activity, ACCOUNT_2021, AccountFragment.class), R.id.mainList), 1);
        return await(activity, FavoriteListFragment.class);
    }

    /** Starts the editor the way Android would start the intent the activity asked for. */
    private static Fragment editor(Activity from) throws Exception {
        // Robolectric records started activities instead of launching them, so the next recorded
        // intent is replayed into a new EditFavoriteActivity; it must be the one the action just
        // taken asked for.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return await(Robolectric.buildActivity(EditFavoriteActivity.class, intent).setup().get(),
                FavouriteDetailsEditFragment.class);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static int star(Fragment fragment, int index) {
        // Stars carry their index as a string tag, and the resource the drawable was created from
        // tells an on star from an off one.
        ImageView star = (ImageView) fragment.getView().findViewWithTag("" + index);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    /** Taps a field and types into the dialog it opens. */
    private static void type(Fragment editor, int cell, String text) {
        editor.getView().findViewById(cell).performClick();
        // The latest alert is the one the tap just opened, and its content view is the EditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // The positive button confirms, and idling runs what the confirm posts, so the value shows
        // before the next assertion.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture as the gallery would hand it over. */
    private static File picture(Context context) throws Exception {
        // Written into the cache dir so that its file Uri can be returned as the gallery's pick.
        File picked = new File(context.getCacheDir(), "scatto.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // The constant is Base64 text, decoded with java.util.Base64 into the file's bytes.
            out.write(Base64.getDecoder().decode(PNG));
        }
        return picked;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void wineFavouriteOpensTheEditorWhoseFieldsStarsAndPictureAreSaved() throws Exception {
        DrawerActivity activity = signedIn();
        wine(activity, "1");
        shadowOf(activity).clickMenuItem(R.id.action_favourite);
        Fragment editor = editor(activity);
        // The name is compared after trim, while producer and denomination must match exactly.
        assertEquals("Bricco dei Venti", text(editor, R.id.name_value).trim());
        assertEquals("Cascina dei Venti", text(editor, R.id.producer_value));
        assertEquals("Barolo", text(editor, R.id.denom_value));

        type(editor, R.id.price_cell, "50 €");
        type(editor, R.id.place_cell, "Alba");
        assertEquals("50 €", text(editor, R.id.price_value));
        // Tapping star 2 turns on the stars up to 2 and leaves 3 off; the saved rating is then the
        // string "2".
        editor.getView().findViewWithTag("2").performClick();
        assertEquals(R.drawable.voto_on, star(editor, 2));
        assertEquals(R.drawable.voto_off, star(editor, 3));

        Activity host = editor.getActivity();
        File picked = picture(host);
        editor.getView().findViewById(R.id.picture_box).performClick();
        // The picture box asks for an ACTION_PICK result, and receiveResult hands back the file
        // Uri as the pick.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The editor copies the pick into the app's private images dir under the same name; equal
        // lengths show the whole file was copied.
        File copy = new File(host.getDir("images", Context.MODE_PRIVATE), "scatto.png");
        assertEquals(picked.length(), copy.length());
        assertNotNull(((ImageView) editor.getView().findViewById(R.id.icon)).getDrawable());

        shadowOf(host).clickMenuItem(R.id.action_save);
        // Saving finishes the editor and stores the favourite under the wine id for the current
        // context; the icon points at the copy, not at the picked file.
        assertTrue(host.isFinishing());
        HashMap<String, Object> saved = app().getFavoritesManager().getFavoriteWithId("1", app().getContext());
        assertEquals("Barolo", saved.get("ZDENOMINATION"));
        assertEquals("50 €", saved.get("ZPRICE"));
        assertEquals("Alba", saved.get("ZPLACE"));
        assertEquals("2", saved.get("ZRATING"));
        assertEquals(Uri.fromFile(copy).toString(), saved.get("ZICON"));
    }

    @Test
    public void listSplitsGuideAndPersonalOpensTheDetailEditsItAndDeletesAfterTheConfirm() throws Exception {
        // The controller is kept so the guide can be paused and restarted around the editor
        // activity.
        ActivityController<DrawerActivity> guide = startGuide("guidavini2021");
        DrawerActivity activity = guide.get();
        app().setContext("user-1", "guidavini2021");
        FavoritesManager favorites = app().getFavoritesManager();
        String context = app().getContext();
        String icon = Uri.fromFile(picture(activity)).toString();
        // One guide wine with an icon, plus two favourites whose ids are not wine ids; those two
        // are listed on the personal tab.
        favorites.addFavoriteToContext(new JSONObject("{\"_id\":\"1\",\"ZNAME\":\"Bricco dei Venti\",\"ZPRODUCTION\":"
                + "\"Cascina dei Venti\",\"ZDENOMINATION\":\"Barolo\",\"ZPRICE\":\"50 €\",\"ZWITH\":\"\",\"ZRATING\":\"3\","
                + "\"ZICON\":\"" + icon + "\"}"), context);
        favorites.addFavoriteToContext(new JSONObject("{\"_id\":\"Vino di casa\",\"ZNAME\":\"Vino di casa\",\"ZRATING\":\"-1\"}"), context);
        favorites.addFavoriteToContext(new JSONObject("{\"_id\":\"9999999999\",\"ZNAME\":\"Fuori scala\",\"ZRATING\":\"-1\"}"), context);

        FavoriteListFragment list = favourites(activity);
        ListView rows = list(list, R.id.mainList);
        // The list opens on guide favourites, one row; the personal tab shows the other two and
        // the add-new cell.
        assertEquals(1, rows.getAdapter().getCount());
        list.getView().findViewById(R.id.btn_show_personal).performClick();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.add_new_cell).getVisibility());
        list.getView().findViewById(R.id.btn_show_guide).performClick();

        tap(rows, 0);
        FavouriteDetailsFragment detail = await(activity, FavouriteDetailsFragment.class);
        assertEquals("Bricco dei Venti", text(detail, R.id.name_value));
        assertEquals("50 €", text(detail, R.id.price_value));
        // Cells without a value are hidden: ZWITH is empty and place and comment are absent, so
        // all three are GONE.
        for (int cell : new int[]{R.id.with_cell, R.id.place_cell, R.id.comment_cell})
            assertEquals(View.GONE, detail.getView().findViewById(cell).getVisibility());
        // ZRATING "3" turns on star 3 but not star 4.
        assertEquals(R.drawable.voto_on, star(detail, 3));
        assertEquals(R.drawable.voto_off, star(detail, 4));
        assertNotNull(((ImageView) detail.getView().findViewById(R.id.icon)).getDrawable());

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // The guide is paused and stopped as it would be under the editor, so resuming it later
        // reloads the detail.
        guide.pause().stop();
        ActivityController<EditFavoriteActivity> editing = Robolectric.buildActivity(EditFavoriteActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        Fragment editor = await(editing.get(), FavouriteDetailsEditFragment.class);
        assertEquals("50 €", text(editor, R.id.price_value));
        assertEquals(R.drawable.voto_on, star(editor, 3));
        type(editor, R.id.price_cell, "45 €");
        // The gallery opened and left without a pick: the editor starts again and keeps the edit.
        editor.getView().findViewById(R.id.picture_box).performClick();
        // Stopping and restarting without a result must keep the typed 45 € rather than reload the
        // stored 50 €.
        editing.pause().stop().restart().resume();
        assertEquals("45 €", text(editor, R.id.price_value));
        type(editor, R.id.comment_cell, "Da riprovare");
        shadowOf(editor.getActivity()).clickMenuItem(R.id.action_save);
        HashMap<String, Object> saved = favorites.getFavoriteWithId("1", context);
        assertEquals("45 €", saved.get("ZPRICE"));
        // Rating and icon, untouched in this edit, keep their stored values.
        assertEquals("3", saved.get("ZRATING"));
        assertEquals(icon, saved.get("ZICON"));
        // Resuming the guide reloads the detail, so the comment cell, hidden before, now shows.
        guide.restart().resume();
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.comment_cell).getVisibility());
        assertEquals("Da riprovare", text(detail, R.id.comment_value));
        assertEquals("45 €", text(detail, R.id.price_value));

        // The wine box opens the guide wine with the favourite's id; going back twice returns
        // through the detail to the list.
        detail.getView().findViewById(R.id.wine_box).performClick();
        assertEquals("1", await(activity, WineDetailFragment.class).getArguments().getString("id_wine"));
        activity.onBackPressed();
        await(activity, FavouriteDetailsFragment.class);
        activity.onBackPressed();
        list = await(activity, FavoriteListFragment.class);

        // Looked up again from the list fragment now shown after going back.
        rows = list(list, R.id.mainList);
        // The long press is sent to the listener directly with a null view; the delete happens
        // only once the alert's positive button is pressed.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(favorites.isInFavoriteForContext("1", context));
        // With its only guide favourite removed, the guide tab shows 0 rows.
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void favouriteNeedsAContextNewWineNeedsANameAndAFavouriteWineIsRemoved() throws Exception {
        DrawerActivity activity = openGuide("guidavini2021");
        wine(activity, "3");
        shadowOf(activity).clickMenuItem(R.id.action_favourite);
        // Without a context, the favourite action only shows the disabled-function alert and
        // starts nothing.
        assertEquals(activity.getString(R.string.disabled_func_message), alert());
        assertNull(shadowOf(activity).getNextStartedActivity());

        app().setContext("user-1", "guidavini2021");
        FavoriteListFragment list = favourites(activity);
        list.getView().findViewById(R.id.btn_show_personal).performClick();
        list.getView().findViewById(R.id.add_new_cell).performClick();
        Fragment editor = editor(activity);
        // Saving a new favourite with no name shows the add error and keeps the editor open.
        shadowOf(editor.getActivity()).clickMenuItem(R.id.action_save);
        assertEquals(activity.getString(R.string.alert_error_favorite_add), alert());
        assertFalse(editor.getActivity().isFinishing());
        type(editor, R.id.name_cell, "Vino di casa");
        shadowOf(editor.getActivity()).clickMenuItem(R.id.action_save);
        assertTrue(editor.getActivity().isFinishing());
        // A personal favourite takes its name as its id.
        assertEquals("Vino di casa", app().getFavoritesManager().getFavoriteWithId("Vino di casa", app().getContext()).get("ZNAME"));

        // Once wine 3 is already a favourite, the same action removes it instead of opening the
        // editor.
        app().getFavoritesManager().addFavoriteToContext(new JSONObject("{\"_id\":\"3\",\"ZNAME\":\"Superiore\"}"), app().getContext());
        wine(activity, "3");
        shadowOf(activity).clickMenuItem(R.id.action_favourite);
        assertFalse(app().getFavoritesManager().isInFavoriteForContext("3", app().getContext()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
