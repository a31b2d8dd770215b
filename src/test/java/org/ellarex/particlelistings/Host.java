package org.ellarex.particlelistings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Does the host's part for the tests: starts activities from intents as Android would. */
class Host {
    /** The number of particles in res/raw/pdg_table. */
    static final int ALL = 55;

    /** Runs the main looper until the condition holds, letting background threads work. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** Builds the activity that the intent names and brings it to the front. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup();
    }

    /** Starts the app from its launcher intent. */
    static ActivityController<Overview> launch() throws Exception {
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                     .getLaunchIntentForPackage("org.ellarex.particlelistings"));
    }

    /**
     * Launches the app on its first start, answers InitialLoad's question with the given button
     * and hands its result back to Overview as Android would.
     */
    static ActivityController<Overview> firstStart(int button) throws Exception {
        ActivityController<Overview> overview = launch();
        ShadowActivity.IntentForResult asked =
            shadowOf(overview.get()).getNextStartedActivityForResult();
        overview.pause().stop();
        Activity load = start(asked.intent).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idleUntil(load::isFinishing);
        overview.restart();
        shadowOf(overview.get()).receiveResult(asked.intent, shadowOf(load).getResultCode(),
                                               shadowOf(load).getResultIntent());
        if (!overview.get().isFinishing()) overview.resume();
        return overview;
    }

    /** Starts the app with the whole table loaded and shown. */
    static ActivityController<Overview> loaded() throws Exception {
        ActivityController<Overview> overview = firstStart(DialogInterface.BUTTON_POSITIVE);
        gridNames(overview.get(), ALL);
        return overview;
    }

    /** Taps the grid entry that shows the given text, as a user would. */
    static void tap(Activity a, String name) {
        GridView grid = a.findViewById(R.id.gridview);
        int pos = gridNames(a).indexOf(name);
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos,
                              grid.getAdapter().getItemId(pos));
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T next(Activity a) throws Exception {
        return Host.<T>start(shadowOf(a).getNextStartedActivity()).get();
    }

    /** The details view's text, once the details and decays are in. */
    static String text(Activity a, int id) throws InterruptedException {
        idleUntil(() -> a.findViewById(R.id.details_content) != null
                  && a.findViewById(R.id.details_content).getVisibility() == View.VISIBLE);
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the decay table's rows, children joined, below its header. */
    static List<String> decays(Activity a) throws InterruptedException {
        text(a, R.id.name);
        TableLayout table = a.findViewById(R.id.decays);
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++)
                sb.append(((TextView) row.getChildAt(j)).getText()).append(j == 0 ? "|" : "");
            rows.add(sb.toString());
        }
        return rows;
    }

    /** Picks an options menu item, as a tap on it does. */
    static void menu(Activity a, int id) {
        a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
    }

    /** The texts that the grid shows, once it shows the given number of them. */
    static List<String> gridNames(Activity a, int count) throws InterruptedException {
        GridView grid = a.findViewById(R.id.gridview);
        idleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() == count);
        return gridNames(a);
    }

    /** The texts that the grid shows now. */
    static List<String> gridNames(Activity a) {
        GridView grid = a.findViewById(R.id.gridview);
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((TextView) adapter.getView(i, null, grid)).getText().toString());
        return names;
    }
}
