/*
 * Drives the one-pane details screen through Host, always starting from a fully loaded grid. Each
 * test taps a grid entry or a link, then launches the activity that the tap started with
 * Host.next. It reads fields with Host.text, which first waits until the details content is
 * visible. Together the tests cover the field values, the decay rows, links to the antiparticle
 * and to products, the options menu, surviving a recreation, and a code with no stored particle.
 */
package org.ellarex.particlelistings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The details screen in the one-pane layout and what it shows. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    @Test
    public void tappingAGridEntryShowsItsDetailsAndDecays() throws Exception {
        Overview overview = Host.loaded().get();
        Host.tap(overview, "\u03C0+");
        // Host.next builds the activity from the intent the overview started last, so in this
        // layout the details run as a separate ParticleView activity.
        ParticleView view = Host.next(overview);
        assertEquals("\u03C0+", Host.text(view, R.id.name));
        assertEquals("pi+", Host.text(view, R.id.search_name));
        assertEquals("211", Host.text(view, R.id.code_value));
        assertEquals("\u03C0-", Host.text(view, R.id.anti_value));
        assertEquals("0.139570", Host.text(view, R.id.mass_value));
        // The width is compared as the exact display text: mantissa, times sign, then the power of
        // ten with the exponent written straight after the 10.
        assertEquals("2.5284\u00D710-17", Host.text(view, R.id.width_value));
        assertEquals("stable", Host.text(view, R.id.lifetime_value));
        assertEquals("Meson", Host.text(view, R.id.type_value));
        assertEquals("1", Host.text(view, R.id.charge_value));
        // Host.decays drops the header row and joins each row's cells: the first cell, then "|",
        // then the other cells with nothing between them, so "99.9877|μ++νμ" is one row.
        assertEquals(Arrays.asList("99.9877|\u03BC++\u03BD\u03BC", "0.0123|e++\u03BDe"),
                     Host.decays(view));
    }

    @Test
    public void productsTheAntiparticleLinkAndTheMenuShowOtherParticles() throws Exception {
        Overview overview = Host.loaded().get();
        Host.tap(overview, "\u03C0+");
        ParticleView pion = Host.next(overview);
        // The result is ignored: the call only waits until the details are shown, so that the
        // click below acts on a filled-in screen.
        Host.text(pion, R.id.name);
        pion.findViewById(R.id.anti_value).performClick();
        // Following the antiparticle link finishes the current details activity instead of
        // stacking a new one on top of it.
        assertTrue(pion.isFinishing());
        ParticleView anti = Host.next(pion);
        assertEquals("-211", Host.text(anti, R.id.code_value));
        assertEquals("-1", Host.text(anti, R.id.charge_value));
        // The antiparticle's products are charge-conjugated, and a tap shows the one tapped.
        assertEquals("99.9877|\u03BC-+\u03BD\u0305\u03BC", Host.decays(anti).get(0));
        // The pr1 view belongs to the first decay row, and its click starts the details of that
        // product, here μ- with code 13.
        anti.findViewById(R.id.pr1).performClick();
        ParticleView muon = Host.next(anti);
        assertEquals("\u03BC-", Host.text(muon, R.id.name));
        assertEquals("13", Host.text(muon, R.id.code_value));
        // Host.menu fires the options item as a tap would; show_anti starts the antiparticle's
        // details (code -13) without finishing the muon activity.
        Host.menu(muon, R.id.show_anti);
        assertEquals("-13", Host.text(Host.next(muon), R.id.code_value));
        // The back item, by contrast, finishes the muon activity.
        Host.menu(muon, R.id.back);
        assertTrue(muon.isFinishing());
        // A product that is its own antiparticle keeps its code: pi0 among the K-'s products.
        Host.tap(overview, "K+");
        ParticleView kaon = Host.next(overview);
        Host.text(kaon, R.id.name);
        kaon.findViewById(R.id.anti_value).performClick();
        ParticleView antiKaon = Host.next(kaon);
        assertEquals("20.66999|\u03C0-+\u03C00", Host.decays(antiKaon).get(1));
        ((TableRow) ((TableLayout) antiKaon.findViewById(R.id.decays)).getChildAt(2))
            .getChildAt(4).performClick();
        assertEquals("111", Host.text(Host.next(antiKaon), R.id.code_value));
    }

    @Test
    public void chargesInThirdsAndStableParticles() throws Exception {
        Overview overview = Host.loaded().get();
        Host.tap(overview, "d");
        Activity down = Host.next(overview);
        // Fractional charges are shown as thirds, and the antiparticle's charge has the opposite
        // sign: "-1/3" becomes "1/3".
        assertEquals("-1/3", Host.text(down, R.id.charge_value));
        assertEquals("stable", Host.text(down, R.id.lifetime_value));
        down.findViewById(R.id.anti_value).performClick();
        assertEquals("1/3", Host.text(Host.next(down), R.id.charge_value));
        Host.tap(overview, "\u0394++");
        Activity delta = Host.next(overview);
        assertEquals("2", Host.text(delta, R.id.charge_value));
        // Unlike d, which reads "stable", Δ++ shows both a numeric width and a lifetime in the
        // power-of-ten form.
        assertEquals("0.117", Host.text(delta, R.id.width_value));
        assertEquals("5.6257\u00D710-24", Host.text(delta, R.id.lifetime_value));
    }

    @Test
    public void theDetailsAndTheirMenuOutliveARecreation() throws Exception {
        Overview overview = Host.loaded().get();
        Host.tap(overview, "\u03C0+");
        // The controller is kept instead of the activity so that the test can recreate it; after
        // recreate, get() returns the new instance.
        ActivityController<ParticleView> pion = Host.start(shadowOf(overview).getNextStartedActivity());
        Host.text(pion.get(), R.id.name);
        // The new instance must show the same particle and still answer the show_anti menu item.
        pion.recreate();
        assertEquals("211", Host.text(pion.get(), R.id.code_value));
        Host.menu(pion.get(), R.id.show_anti);
        assertEquals("-211", Host.text(Host.next(pion.get()), R.id.code_value));
    }

    @Test
    public void aCodeWithNoStoredParticleShowsPlaceholders() throws Exception {
        Overview overview = Host.loaded().get();
        // ParticleView.create builds the details intent for code 1000, which has no stored
        // particle; the name reads "unknown" but the requested code is still shown.
        ParticleView missing = Host.<ParticleView>start(ParticleView.create(overview, 1000)).get();
        assertEquals("unknown", Host.text(missing, R.id.name));
        assertEquals("1000", Host.text(missing, R.id.code_value));
    }
}
