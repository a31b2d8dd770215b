package org.ellarex.particlelistings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;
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

    /** Starts the app with the table loaded. */
    static ActivityController<Overview> loaded() throws Exception {
        return firstStart(DialogInterface.BUTTON_POSITIVE);
    }

    /** The texts that the grid shows, once its load is in. */
    static List<String> gridNames(Activity a) throws InterruptedException {
        GridView grid = a.findViewById(R.id.gridview);
        idleUntil(() -> grid.getVisibility() == GridView.VISIBLE);
        ListAdapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((TextView) adapter.getView(i, null, grid)).getText().toString());
        return names;
    }
}
