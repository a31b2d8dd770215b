/*
 * Checks two string builders directly, without going through activities. The first is
 * FilterDialog's selection clause, captured through the callback passed to its constructor. The
 * second is the pretty HTML names that Database's open helper builds from the table's raw names.
 */
package org.ellarex.particlelistings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the filter's selection and of the pretty names. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context cx = RuntimeEnvironment.getApplication();
    private String selection;

    private String select(int... boxes) {
        // A new dialog on each call means every box starts unchecked. The callback keeps only the
        // query and ignores the args.
        FilterDialog dialog = new FilterDialog(cx, (query, args) -> selection = query);
        for (int id : boxes) ((CheckBox) dialog.findViewById(id)).setChecked(true);
        dialog.handleSelection();
        return selection;
    }

    @Test
    public void theFilterJoinsChargeAndStabilityByAndAndTypesByOr() {
        // With no boxes checked, the selection is an empty string, not null.
        assertEquals("", select());
        assertEquals("charge != 0 AND width < 1e-10", select(R.id.filter_charged, R.id.filter_stable));
        // The spaces around the type group are compared exactly, so the clause reads "AND  (" with
        // two spaces and ends with ") ".
        assertEquals("charge != 0 AND  ( type LIKE 'Quark' OR type LIKE 'Lepton' ) ",
                     select(R.id.filter_charged, R.id.filter_quark, R.id.filter_lepton));
        assertEquals(" ( type LIKE 'Other' ) ", select(R.id.filter_unknown));
    }

    @Test
    public void prettyNamesTakeEachPartOfTheName() {
        // mOpenHelper is read directly, which works because the test shares the package of
        // Database.
        Database.DatabaseOpenHelper helper = new Database(cx).mOpenHelper;
        String anti = cx.getString(R.string.anti_start_tag), bar = cx.getString(R.string.anti_end_tag);
        String s = cx.getString(R.string.sparticle_start_tag), t = cx.getString(R.string.sparticle_end_tag);
        assertEquals("\u03C0<sup>+</sup>", helper.beautifyName(211, "pi+"));
        // A "_bar" suffix wraps the base symbol in the anti tags, and the part after "_" becomes a
        // subscript.
        assertEquals(anti + "\u03BD" + bar + "<sub>\u03BC</sub>", helper.beautifyName(-14, "nu_mu_bar"));
        // An "anti" prefix is turned into the same anti tags.
        assertEquals(anti + "deuteron" + bar, helper.beautifyName(-1, "antideuteron"));
        // A trailing charge shows the antiparticle instead of the tags.
        assertEquals("p<sup>-</sup>", helper.beautifyName(-2212, "antiproton-"));
        assertEquals("K<sub>S</sub><sup>0</sup>", helper.beautifyName(310, "K_S0"));
        // A leading "~" wraps the base in the sparticle tags; the "_L" subscript comes before the
        // charge superscript.
        assertEquals(s + "e" + t + "<sub>L</sub><sup>-</sup>", helper.beautifyName(1, "~e_L-"));
        assertEquals("\u03BD<sub>\u03BC R</sub>", helper.beautifyName(1, "nu_Rmu"));
        assertEquals("\u03B7'", helper.beautifyName(331, "eta'"));
        assertEquals("\u03A3<sup>*+</sup>", helper.beautifyName(3224, "Sigma*+"));
    }
}
