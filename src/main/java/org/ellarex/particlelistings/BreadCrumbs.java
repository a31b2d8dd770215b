package org.ellarex.particlelistings;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Trail of the particles shown in the two-pane layout: one crumb for each entry on the back
 * stack of the activity's support fragment manager, titled with the entry's bread-crumb title.
 * Tapping a crumb pops the back stack back to that entry.
 */
public class BreadCrumbs extends LinearLayout
    implements FragmentManager.OnBackStackChangedListener
{
    /** Tag used with the logger for log messages */
    private static final String TAG = Provider.BASE_TAG+".BreadCrumbs";
    /** The fragment manager whose back stack is shown */
    private FragmentManager     mManager = null;

    /**
     * Constructor used when inflating from a layout.
     *
     * @param cx     Context
     * @param attrs  Layout attributes
     */
    public BreadCrumbs(Context cx, AttributeSet attrs)
    {
        super(cx, attrs);
    }

    /**
     * Set the activity whose back stack the trail follows.
     *
     * @param a Activity
     */
    public void setActivity(FragmentActivity a)
    {
        mManager = a.getSupportFragmentManager();
        mManager.addOnBackStackChangedListener(this);
        onBackStackChanged();
    }

    /**
     * Rebuild the trail from the back stack.
     */
    public void onBackStackChanged()
    {
        removeAllViews();
        int n = mManager.getBackStackEntryCount();
        Log.d(TAG,"Back stack has " + n + " entries");
        for (int i = 0; i < n; i++) {
            final FragmentManager.BackStackEntry e = mManager.getBackStackEntryAt(i);
            TextView crumb = new TextView(getContext());
            CharSequence title = Html.fromHtml(e.getBreadCrumbTitle().toString());
            crumb.setText(i == 0 ? title : TextUtils.concat(" > ", title));
            crumb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mManager.popBackStack(e.getId(), 0);
                    }
                });
            addView(crumb);
        }
    }
}
