/*
 * Exercises the overview activity after Host's first-start flow: turning down the initial load,
 * the grid's rendering of HTML pretty names, the long-press context menu, search as you type, the
 * filter dialog and the options menu. Most tests begin from Host.loaded, which accepts the load
 * and waits until the grid holds all ALL entries. Checks on the grid's contents go through
 * Host.gridNames with an expected count, so they wait for each reload to finish before reading.
 */
package org.ellarex.particlelistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.LoaderManager;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The overview: first-start refusal, the grid, its context menu, search, filter and menu. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {
    @Test
    public void decliningTheLoadEndsTheApp() throws Exception {
        // Choosing the negative button makes InitialLoad finish; once Overview receives that
        // result, it finishes too.
        assertTrue(Host.firstStart(DialogInterface.BUTTON_NEGATIVE).get().isFinishing());
        // Since nothing was loaded, a new launch asks again; the test relies on a
        // started-for-result intent being present here.
        Overview overview = Host.launch().get();
        Activity load = Host.start(shadowOf(overview).getNextStartedActivityForResult().intent).get();
        // Backing out of the load activity, instead of answering, returns RESULT_CANCELED.
        load.onBackPressed();
        assertTrue(load.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(load).getResultCode());
    }

    @Test
    public void theGridRendersThePrettyNames() throws Exception {
        Overview overview = Host.loaded().get();
        // The view's tag keeps the HTML source of the name, while its text is that source parsed
        // into spans.
        TextView pion = (TextView) ((GridView) overview.findViewById(R.id.gridview)).getChildAt(18);
        assertEquals("\u03C0<sup>+</sup>", pion.getTag());
        Spanned text = (Spanned) pion.getText();
        assertEquals("\u03C0+", text.toString());
        // The superscript span starts at index 1, right after π, so only the "+" is raised.
        assertEquals(1, text.getSpanStart(text.getSpans(0, 2, SuperscriptSpan.class)[0]));
        // Other entries flatten subscripts and combining marks into the plain text that the grid
        // shows.
        assertTrue(Host.gridNames(overview).containsAll(
            Arrays.asList("\u03BDe", "J/\u03C8", "\u039Bc+", "\u03C7\u030310", "e*-")));
    }

    @Test
    public void theContextMenuOffersTheAntiparticleOnlyWhereThereIsOne() throws Exception {
        Overview overview = Host.loaded().get();
        GridView grid = overview.findViewById(R.id.gridview);
        // Long-pressing an entry opens a dialog listing the context menu. Item 1, the antiparticle
        // choice, is disabled for child 13 and enabled for child 1.
        grid.getChildAt(13).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Show particle", items.getAdapter().getItem(0).toString());
        assertFalse(((MenuItem) items.getAdapter().getItem(1)).isEnabled());
        grid.getChildAt(1).performLongClick();
        items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(((MenuItem) items.getAdapter().getItem(1)).isEnabled());
        items.performItemClick(items.getChildAt(1), 1, items.getItemIdAtPosition(1));
        // Picking the antiparticle for child 1 starts details with code -2.
        assertEquals("-2", Host.text(Host.next(overview), R.id.code_value));
    }

    @Test
    public void searchingAsYouTypeNarrowsTheGrid() throws Exception {
        Overview overview = Host.loaded().get();
        SearchView search = overview.findViewById(R.id.search);
        // Passing false to setQuery only types the query without submitting it, so the grid
        // narrows live as the text changes.
        search.setQuery("Sig", false);
        assertEquals(Arrays.asList("\u03A3-", "\u03A30", "\u03A3+", "\u03A3*+"),
                     Host.gridNames(overview, 4));
        search.setQuery("22", false);
        // None of these names contains "22", so the narrowing matches on more than the shown text.
        assertEquals(Arrays.asList("\u03B3", "\u03B7", "\u03C9", "p+", "\u0394+", "\u0394++"),
                     Host.gridNames(overview, 6));
        search.setQuery("", false);
        // An empty query restores every entry; gridNames waits for the count to return to ALL.
        Host.gridNames(overview, Host.ALL);
    }

    @Test
    public void theFilterDialogSelectsByClassAndAppliesOrCancels() throws Exception {
        Overview overview = Host.loaded().get();
        Host.menu(overview, R.id.filter);
        // This same Dialog object is used again after the menu is reopened below, so the dialog
        // instance and its boxes persist between openings.
        Dialog filter = ShadowDialog.getLatestDialog();
        ((TextView) filter.findViewById(R.id.filter_guage)).performClick();
        ((TextView) filter.findViewById(R.id.filter_generator)).performClick();
        filter.findViewById(R.id.filter_apply).performClick();
        assertEquals(Arrays.asList("g", "\u03B3", "Z0", "W+", "h0", "pomeron"),
                     Host.gridNames(overview, 6));
        // Cancel starts no new load of the grid.
        LoaderManager loaders =
            overview.getSupportFragmentManager().findFragmentById(R.id.particle_list).getLoaderManager();
        // The loader is kept so the test can check that Cancel leaves it in place instead of
        // restarting it.
        Object shown = loaders.getLoader(LoadSetup.PARTICLES_SUMMARY);
        Host.menu(overview, R.id.filter);
        ((TextView) filter.findViewById(R.id.filter_charged)).performClick();
        filter.findViewById(R.id.filter_cancel).performClick();
        assertFalse(filter.isShowing());
        assertSame(shown, loaders.getLoader(LoadSetup.PARTICLES_SUMMARY));
        Host.menu(overview, R.id.filter);
        for (int id : new int[] { R.id.filter_charged, R.id.filter_guage, R.id.filter_generator })
            ((TextView) filter.findViewById(id)).performClick();
        // Clicking all three boxes leaves none checked, so the grid returns to all ALL entries.
        // This holds only if the charged box clicked before Cancel stayed checked.
        filter.findViewById(R.id.filter_apply).performClick();
        Host.gridNames(overview, Host.ALL);
    }

    @Test
    public void theMenuShowsAboutAndQuits() throws Exception {
        Overview overview = Host.loaded().get();
        Host.menu(overview, R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        String text = ((TextView) about.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("\u00A9 Ellarex") && text.contains("X\u0305")
                   && text.contains("X\u0303"));
        // The quit item finishes the overview.
        Host.menu(overview, R.id.quit);
        assertTrue(overview.isFinishing());
    }
}
