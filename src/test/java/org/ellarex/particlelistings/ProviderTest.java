/*
 * Queries the content provider through the application's content resolver, using content URIs
 * under Provider.AUTHORITY. It covers the db URI's "exists" and "populate" selections, the
 * particle, antiparticle, decay and suggestion paths, the MIME type of each path, and the rejected
 * write calls. The query helper moves each cursor to its first row so single values can be read at
 * once.
 */
package org.ellarex.particlelistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content provider's own calls, through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final ContentResolver resolver =
        RuntimeEnvironment.getApplication().getContentResolver();

    private static Uri uri(String path) {
        return Uri.parse("content://" + Provider.AUTHORITY + "/" + path);
    }

    private Cursor query(String path, String column, String selection, String... args) {
        // A null column asks for all columns, and no arguments passes null selection args instead
        // of an empty array.
        Cursor c = resolver.query(uri(path), column == null ? null : new String[] { column },
                                  selection, args.length == 0 ? null : args, null);
        // The result of moveToFirst is ignored, so the reads that follow assume the cursor has at
        // least one row.
        c.moveToFirst();
        return c;
    }

    @Test
    public void theDbLoadsOnRequestAndEachUriQueriesIt() throws Exception {
        // Before loading, "exists" returns 0. "populate" returns 1 and the load carries on in the
        // background, so the test polls "exists" until it reads 1.
        assertEquals(0, query("db", null, "exists").getInt(0));
        assertEquals(1, query("db", null, "populate").getInt(0));
        Host.idleUntil(() -> query("db", null, "exists").getInt(0) == 1);
        assertEquals(Host.ALL, query("particles", "name", null).getCount());
        // Selection arguments are passed through, so "pi%" in a LIKE clause matches two names.
        assertEquals(2, query("particles", "name", "name LIKE ?", "pi%").getCount());
        assertEquals("pi+", query("particles/211", "name", null).getString(0));
        // The antiparticles path returns the antiparticle's pretty name as HTML.
        assertEquals("\u03C0<sup>-</sup>", query("antiparticles/211", "pretty_anti", null).getString(0));
        Cursor decays = query("decays/211", null, null);
        assertEquals(2, decays.getCount());
        // The first decay of code 211 lists -13 as its daughter0.
        assertEquals(-13, decays.getInt(decays.getColumnIndex("daughter0")));
        // The suggestion path takes the query both as its last segment and as the selection
        // argument; "Ome" yields two rows, the first with data id 223.
        Cursor suggestions = query(SearchManager.SUGGEST_URI_PATH_QUERY + "/Ome", null, null, "Ome");
        assertEquals(2, suggestions.getCount());
        assertEquals("223", suggestions.getString(
            suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
        // With a non-numeric segment after particles/, the code comes from the selection args;
        // column 1 of the row holds the name.
        assertEquals("Sigma*+", query("particles/x", null, null, "3224").getString(1));
    }

    @Test
    public void typesAndErrors() {
        assertEquals(Provider.PARTICLES_MIME_TYPE, resolver.getType(uri("particles")));
        assertEquals(Provider.PARTICLE_MIME_TYPE, resolver.getType(uri("particles/211")));
        assertEquals(Provider.PARTICLE_MIME_TYPE, resolver.getType(uri("antiparticles/211")));
        // Signed codes are not numbers to the matcher, so they ask for suggestions.
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(uri("particles/-211")));
        assertEquals(SearchManager.SUGGEST_MIME_TYPE,
                     resolver.getType(uri(SearchManager.SUGGEST_URI_PATH_QUERY)));
        assertEquals(Provider.DECAYS_MIME_TYPE, resolver.getType(uri("decays/211")));
        assertEquals(Provider.DB_MIME_TYPE, resolver.getType(uri("db")));
        // An unknown path is rejected with IllegalArgumentException by both getType and query, and
        // so is the suggestion path with no query.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(uri("quarks")));
        assertThrows(IllegalArgumentException.class, () -> query("quarks", null, null));
        assertThrows(IllegalArgumentException.class,
                     () -> query(SearchManager.SUGGEST_URI_PATH_QUERY, null, null));
        // Insert, update and delete all throw UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class,
                     () -> resolver.insert(uri("particles"), new ContentValues()));
        assertThrows(UnsupportedOperationException.class,
                     () -> resolver.update(uri("particles"), new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class,
                     () -> resolver.delete(uri("particles"), null, null));
    }
}
