package org.ellarex.particlelistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does, accepts the first-start load and prints the grid. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartLoadsTheTableAndShowsTheGrid() throws Exception {
        ActivityController<Overview> overview = Host.loaded();
        List<String> names = Host.gridNames(overview.get());
        for (String name : names) System.out.println(name);
        assertTrue(names.contains("\u03C0+"));
        // A later start finds the table loaded and asks nothing.
        Overview again = Host.launch().get();
        assertEquals(null, shadowOf(again).getNextStartedActivityForResult());
        assertFalse(again.isFinishing());
    }
}
