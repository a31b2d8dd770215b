/*
 * Runs Android search against the overview. The search menu item opens the SearchManager's dialog,
 * and SearchManager.getSuggestions reads suggestions through the manifest's searchable metadata.
 * An ACTION_SEARCH intent narrows the grid of a new Overview. A picked suggestion's intent opens
 * the details for its code.
 */
package org.ellarex.particlelistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Android search: the search dialog, suggestions, search and picked suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Test
    public void searchDialogSuggestionsSearchIntentsAndPickedSuggestions() throws Exception {
        Overview overview = Host.loaded().get();
        SearchManager manager = (SearchManager) overview.getSystemService(Context.SEARCH_SERVICE);
        Host.menu(overview, R.id.search);
        // mSearchDialog is a private field read by reflection; a non-null value shows the menu
        // item started the search dialog.
        assertNotNull(ReflectionHelpers.getField(manager, "mSearchDialog"));

        // Suggestions as the search dialog asks for them, from the manifest's searchable.
        SearchableInfo info = SearchableInfo.getActivityMetaData(overview,
            overview.getPackageManager().getActivityInfo(overview.getComponentName(),
                                                         PackageManager.GET_META_DATA), 0);
        // The numeric query "211" gives three suggestions, so suggestions match codes as well as
        // names.
        assertEquals(3, manager.getSuggestions(info, "211").getCount());
        Cursor suggestions = manager.getSuggestions(info, "Xi");
        assertEquals(2, suggestions.getCount());
        assertEquals("Xi-", suggestions.getString(
            suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));

        // The search intent is addressed to Overview itself with the query "K", and the new
        // instance shows only the three matching entries.
        Intent search = new Intent(Intent.ACTION_SEARCH).setComponent(overview.getComponentName())
            .putExtra(SearchManager.QUERY, "K");
        assertEquals(Arrays.asList("KL0", "KS0", "K+"), Host.gridNames(Host.start(search).get(), 3));

        String code = suggestions.getString(
            suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
        // The data URI is the searchable's suggest intent data plus "/" and the code, built as the
        // search dialog would for a picked row.
        Intent pick = new Intent(info.getSuggestIntentAction(),
                                 Uri.parse(info.getSuggestIntentData() + "/" + code))
            .setComponent(overview.getComponentName());
        Overview picked = Host.<Overview>start(pick).get();
        // The Overview that receives the picked suggestion starts the details activity for code
        // 3312.
        assertEquals("3312", Host.text(Host.next(picked), R.id.code_value));
    }
}
