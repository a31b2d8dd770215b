package org.ellarex.particlelistings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * This class represents the Overview Activity 
 * of the Particle Listing program.
 * There are two views
 * <ul>
 *  <li> ParticleDetails
 *  <li> ParticleView
 * </ul>
 * Which view is chosen depends on whether the layout has room 
 * for the particle details or not.
 */

public class Overview 
        extends FragmentActivity
	implements ParticleList.OnListActionHandler, 
		   ParticleDetails.OnShowParticleHandler
{
    /** OUR TAG */
    private final String TAG = "Overview";

    /** Populate dialog ID */
    private final int POPULATE_DIALOG = 1;

    /** About dialog ID */
    private final int ABOUT_DIALOG = 2;

    /** Filter dialog ID */
    private final int FILTER_DIALOG = 3;

    /** The List */
    private ParticleList mList;

    /** Cursor of particles */
    protected Cursor mCursor = null;

    /** The Filter dialog */
    protected Dialog mFilter = null;

    /** 
     * Check if the database exists 
     */
    private boolean checkDb() { 
	// The same check as InitialLoad: a value above 0 in the first column of the first row means
	// populated. A null or empty cursor means not populated.
	boolean ret = false;
	Cursor c = managedQuery(Provider.DB_URI, null, "exists", null, null);
	if (c != null){ 
	    if (c.getCount() > 0 && c.moveToFirst())
		ret = (c.getInt(0) > 0 ? true : false);
	    else 
		ret = false;
	    stopManagingCursor(c);
	    if (!c.isClosed()) c.close();
	}
	return ret;
    }


    /** 
     * Handle the intent that started this activity
     */
    protected void doIntent()
    {
	Intent intent  = getIntent();
	if (Intent.ACTION_VIEW.equals(intent.getAction())) {
	    // The last path segment of the data URI must parse as a number, or Long.valueOf throws.
	    Log.d(TAG,"Doing ACTION_VIEW intent");
	    // Figure out which particle user wanted
	    long id = Long.valueOf(intent.getData().getLastPathSegment());
	
	    // Show the particle
	    onShowParticle(id);
	}
	else if (Intent.ACTION_SEARCH.equals(intent.getAction())) { 
	    Log.d(TAG,"Doing ACTION_SEARCH intent");
	    String query = 
		intent.getStringExtra(android.app.SearchManager.QUERY);

	    // The search text becomes a name prefix, so "pi" is bound to LIKE as "pi%".
	    if (mList == null) Log.e(TAG,"No list fragment yet");
	    else mList.onRefreshSelection("name LIKE ?",
					  new String[] { query + "%" });
	}
	else { 
	    Log.d(TAG,"Doing Other intent");
	}
    }


    @Override protected void onActivityResult (int requestCode, 
					       int resultCode, 
					       Intent data)
    {
	// Only results from InitialLoad are handled here. After a cancel, finish does not return
	// early, so doIntent still runs.
	if (requestCode == POPULATE_DIALOG) {
	    if (resultCode == RESULT_CANCELED) finish();
	    doIntent();
	}
    }

    /** 
     * Triggered on configuration state change. 
     */
    public void onConfigurationChanged(Configuration cfg)
    {
        super.onConfigurationChanged(cfg);
    }


    /** 
     * Called when this activity is first created 
     */
    public void onCreate(Bundle savedInstanceState)
    {
	Log.d(TAG,"Creating overview");
	// Make the activity have the set-up we want
        super.onCreate(savedInstanceState);
	Theme.instance().apply(this);
        setContentView(R.layout.main);

	// Layouts without a particle_list fragment leave mList null, and search intents are then only
	// logged.
	Fragment fr = getSupportFragmentManager().findFragmentById(R.id.particle_list);
	if (fr != null) { 
	    Log.d(TAG,"We have a fragment");
	    mList = (ParticleList) fr;
	    BreadCrumbs crumbs = (BreadCrumbs)findViewById(R.id.breadcrumbs);
	    if (crumbs != null) {
		Log.d(TAG,"Got bread crumbs");
		crumbs.setActivity(this);
	    }
	}

	// See if we need to populate the DB
	if (!checkDb()) { 
	    // When the database is not populated, the intent is handled only after InitialLoad
	    // returns, in onActivityResult.
	    Intent intent = new Intent(this, InitialLoad.class);
	    startActivityForResult(intent,POPULATE_DIALOG);
	}
	else doIntent();
    }


    @Override protected Dialog onCreateDialog(int id)
    {
	Dialog dialog=null;
	switch (id) { 
	case ABOUT_DIALOG: {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    // The arguments fill the placeholders of the about string in order.
	    builder.setMessage(Html.fromHtml(getString(R.string.about, // Msg
						       "&copy;", // %1
						       getString(R.string.anti_start_tag), // 2
						       getString(R.string.anti_end_tag), // 3,
						       getString(R.string.sparticle_start_tag),
						       getString(R.string.sparticle_end_tag))))
		.setCancelable(true)
		.setIcon(R.drawable.icon)
		.setPositiveButton("OK", null)
		.setTitle("About");
	    dialog = builder.create();
	} break;
	case FILTER_DIALOG: 
	    // The managed dialog is built once with the current list and reused by later showDialog
	    // calls.
	    mFilter = new FilterDialog(this, mList);
	    dialog = mFilter;
	    break;
	}
	return dialog;
    }


    @Override public boolean onCreateOptionsMenu(Menu menu) 
    {
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.overview_menu, menu);
	return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
	boolean ret = true;
	switch (item.getItemId()) { 
	case R.id.about: { 
	    Log.d(TAG,"Should show about dialog");
	    showDialog(ABOUT_DIALOG);
	}
	    break;
	case R.id.quit:  finish(); break;
	default:
	    ret = false;
	    break;
	}
	return ret;
    }

    
    /** Called on resume */
    protected void onResume() { 
	Log.d(TAG, "Resuming overview");
	super.onResume();
    }

    /**
     * Show a particle on a touch
     */
    public void onShowParticle(long id) { 
	// Without a title the id is shown as text, so 211 gives the title "211".
	onShowParticle(id, Long.toString(id));
    }

    /**
     * Show a particle on a touch
     */
    public void onShowParticle(long id, CharSequence title) {
	Log.d(TAG,"showing particle " + id + " (" + title + ")");
	// A particle_details container means the layout has room for details. The fragment then
	// replaces that pane and goes on the back stack with the title as bread crumb. Otherwise a
	// separate ParticleView activity is started.
	if (findViewById(R.id.particle_details) != null) {
	    FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction ft  = fm.beginTransaction();

 	    // The URI segment uses the absolute id while create gets the signed one: id -211 gives
 	    // segment "211" and code -211.
 	    String arg = Integer.toString((int)Math.abs(id));
 	    ParticleDetails d1 = ParticleDetails.create((int)id,
							Uri.withAppendedPath(Provider.PARTICLE_URI, 
									     arg));
	    Log.d(TAG,"Replacing frame with particle details");
	    ft.replace(R.id.particle_details, d1,"DETAILS");
	    ft.setBreadCrumbTitle(title);
	    ft.addToBackStack(null);
	    ft.commit();
	}
	else {
	    Log.d(TAG,"Starting particle view activity with id="+id);
	    // The long id is narrowed to int here.
	    Intent intent = ParticleView.create(this, (int)id);
	    startActivity(intent);
	}
    }

    /**
     * Handle a request to call up the search dialog 
     */
    public void onSearch() { onSearchRequested(); }

    /**
     * Handle a request to call up the filter dialog 
     */
    public void onFilter() { 
	showDialog(FILTER_DIALOG);
    }
}


//____________________________________________________________________
//
// EOF
//
