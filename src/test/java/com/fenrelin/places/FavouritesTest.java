/*
 * Drives the favourites screens end to end under Robolectric. A rider adds a favourite, renames it
 * and deletes it, and the test checks the list after each step. The add screen is refused until it
 * has both a map fix and a non-empty name. Whenever a screen closes, the list controller is paused
 * and resumed before rows are read again. A second test deletes a favourite on the server behind
 * an open manage screen, so that the save is refused. After each click the test waits in
 * StartApp.settle so that replies land before the assertions.
 */
package com.fenrelin.places;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.favourites.FavouritesActivity;
import com.fenrelin.home.model.data.AddFavouriteRequest;
import com.fenrelin.manageFavourite.ManageFavActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FavouritesTest extends PlacesBase {

    /**
     * Clicks the edit icon on the first laid-out row of the favourites list and returns the screen
     * that click started, checked to be the manage screen; callers settle after refreshing the
     * list so the row exists.
     */
    static Activity editFirst(Activity favs) throws Exception {
        ((ListView) favs.findViewById(R.id.lv_fav)).getChildAt(0).findViewById(R.id.iv_edit).performClick();
        Activity manage = open(1500).get();
        assertTrue(manage instanceof ManageFavActivity);
        return manage;
    }

    @Test
    public void favouriteAddedRenamedAndDeleted() throws Exception {
        Activity home = home("55570001");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mnu_fav, 0);
        // The controller is kept so the list can later be paused and resumed to make it read the
        // favourites again.
        ActivityController<? extends Activity> list = open(1500);
        Activity favs = list.get();
        assertTrue(favs instanceof FavouritesActivity);
        assertEquals("You have no favourite places yet", text(favs, R.id.tv_nodata));

        favs.findViewById(R.id.iv_addFav).performClick();
        Activity add = open(1000).get();
        ((EditText) add.findViewById(R.id.edt_favourite)).setText("Gym");
        add.findViewById(R.id.cv_ok).performClick();
        // A name alone is refused while no location is set: the toast is the map-picker hint.
        assertEquals(add.getString(R.string.info_map_picker), ShadowToast.getTextOfLatestToast());
        fix(29.3340, 48.0720);
        assertEquals("61 Lantern St, Salmiya, Hawalli, Kuwait", text(add, R.id.tv_location));
        ((EditText) add.findViewById(R.id.edt_favourite)).setText("");
        add.findViewById(R.id.cv_ok).performClick();
        assertEquals(add.getString(R.string.info_fav), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.edt_favourite)).setText("Gym");
        add.findViewById(R.id.cv_ok).performClick();
        // The add reply is asynchronous, so the success toast and finishing are checked only after
        // settling.
        StartApp.settle(1500);
        assertEquals("\"Gym\" added to your favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // The list is paused and resumed so it reloads; only then does the new favourite appear as
        // its first row.
        list.pause().resume();
        StartApp.settle(1500);
        Activity edit = editFirst(favs);
        assertEquals("Gym", text(edit, R.id.edt_favourite));
        assertEquals("61 Lantern St, Salmiya, Hawalli, Kuwait", text(edit, R.id.tv_location));
        ((EditText) edit.findViewById(R.id.edt_favourite)).setText("Gym Salmiya");
        edit.findViewById(R.id.cv_ok).performClick();
        StartApp.settle(1500);
        assertTrue(edit.isFinishing());

        list.pause().resume();
        StartApp.settle(1500);
        // The row is looked up by its new name, so a match shows the rename kept the original
        // location.
        assertEquals("61 Lantern St, Salmiya, Hawalli, Kuwait", text(row(favs, R.id.lv_fav, R.id.tv_favourite, "Gym Salmiya"), R.id.tv_location));
        // The renamed favourite is the only row left, so editing the first row opens it again for
        // deletion.
        Activity delete = editFirst(favs);
        delete.findViewById(R.id.iv_delete).performClick();
        StartApp.settle(1500);
        assertEquals("\"Gym Salmiya\" removed from your favourites", ShadowToast.getTextOfLatestToast());
        list.pause().resume();
        StartApp.settle(1500);
        // With nothing left, the no-data text shows and the list itself is gone.
        assertEquals(View.VISIBLE, favs.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, favs.findViewById(R.id.lv_fav).getVisibility());
    }

    /** A rename the server refuses (the favourite went meanwhile) is told and the screen stays open. */
    @Test
    public void refusedRenameKeepsTheScreen() throws Exception {
        StartApp.signIn("55570002", "Rider");
        favourite("Office", "41 Coral St, Shuwaikh", 29.3440, 47.9400);
        ActivityController<FavouritesActivity> list = Robolectric.buildActivity(FavouritesActivity.class).setup();
        StartApp.settle(1500);
        Activity edit = editFirst(list.get());
        // The favourite is deleted straight through the API, using the id the manage screen
        // received in its "search_from" extra, so the screen's rename targets nothing.
        AddFavouriteRequest gone = new AddFavouriteRequest();
        gone.passenger_id = me();
        gone.p_favourite_id = edit.getIntent().getStringExtra("search_from");
        api().deleteFavourite("en", gone).execute();
        ((EditText) edit.findViewById(R.id.edt_favourite)).setText("Work");
        edit.findViewById(R.id.cv_ok).performClick();
        StartApp.settle(1500);
        // The server's refusal text is shown as a toast and the screen does not finish.
        assertEquals("Favourite not found", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
