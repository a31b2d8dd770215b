/*
 * Runs the overview under the large-land qualifiers. There, taps put the details in a pane of the
 * overview itself, and the BreadCrumbs view lists one crumb per back-stack entry. The showing
 * helper waits until the joined crumb text matches, then reads the name from the same activity.
 */
package org.ellarex.particlelistings;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The large-landscape layout: details beside the grid, with the trail of the particles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class TwoPaneTest {
    private static String trail(ViewGroup crumbs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < crumbs.getChildCount(); i++)
            sb.append(((TextView) crumbs.getChildAt(i)).getText());
        return sb.toString();
    }

    private static void showing(Overview overview, String trail, String name) throws Exception {
        ViewGroup crumbs = overview.findViewById(R.id.breadcrumbs);
        // Polls because the fragment transaction and the back-stack listener that rebuilds the
        // crumbs run on the main looper.
        Host.idleUntil(() -> trail.equals(trail(crumbs)));
        assertEquals(name, Host.text(overview, R.id.name));
    }

    @Test
    public void detailsGoInThePaneWithATrailThatBackAndCrumbsFollow() throws Exception {
        Overview overview = Host.loaded().get();
        Host.tap(overview, "\u03C0+");
        showing(overview, "\u03C0+", "\u03C0+");
        Host.tap(overview, "\u039B0");
        showing(overview, "\u03C0+ > \u039B0", "\u039B0");
        // Back pops one back-stack entry, so the trail loses its last crumb.
        overview.onBackPressed();
        showing(overview, "\u03C0+", "\u03C0+");
        Host.tap(overview, "\u039B0");
        showing(overview, "\u03C0+ > \u039B0", "\u039B0");
        ((ViewGroup) overview.findViewById(R.id.breadcrumbs)).getChildAt(0).performClick();
        // The click on crumb 0 pops the back stack to that crumb's entry, so Λ0's crumb goes away.
        showing(overview, "\u03C0+", "\u03C0+");
    }
}

