package org.ellarex.particlelistings;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

/**
 * Builds CursorLoaders for provider queries and routes each result, by loader id, to one
 * OnQueryResultHandler. setActivity must come before any query, since the activity is the loader
 * context.
 */
public class LoadSetup
{
    /** Special loader id's */
    public static final int PARTICLES_SUMMARY = 1;
    /**
     * Loader ids must stay distinct, because onCreateLoader, onLoadFinished and onLoaderReset all
     * switch on them.
     */
    private static final int PARTICLE_NAME    = 0;
    private static final int DB_EXISTANCE     = 2;
    private static final int DECAY_LIST       = 3;
    private static final int PARTICLE_DETAILS = 4;

    /** Our tag */
    private static final String TAG = "LoadSetup";
    /** The Activity for queries */
    private Activity       mActivity          = null;
    
    /** Cursors */
    private CursorLoader mParticlesSummary = null;
    private CursorLoader mDbExistance      = null;
    private CursorLoader mDecayList        = null;
    private CursorLoader mParticleDetails  = null;
    private CursorLoader mParticleName     = null;

    /** Handler */
    private OnQueryResultHandler mHandler = null;
    /**
     * One callback object serves every loader created here.
     */
    private CallBacks      mCallBacks = new CallBacks();

    /** Set up for immediate look-ups */
    private Cursor         mLastResult = null;
    /**
     * Set by OnQueryResultAdapter and polled by immediateQueryParticleName.
     */
    private boolean        mGotResult = false;

    /* 
     * Interface 
     */
    /** Interface of class handling events */
    public interface OnQueryResultHandler {
	/** Called on load completion */
	void onParticleSummary(Cursor c);
	/** Called on reset */
	void resetParticleSummary();
	/** Called on load completion */
	void onDbExistance(Cursor c);
	/** Called on reset */
	void resetDbExistance();
	/** Called on load completion */
	void onDecayList(Cursor c);
	/** Called on reset */
	void resetDecayList();
	/** Called on load completion */
	void onParticleDetails(Cursor c);
	/** Called on reset */
	void resetParticleDetails();
	/** Called on load completion */
	void onParticleName(Cursor c);
	/** Called on reset */
	void resetParticleName();
    }

    /** 
     * Set the activity that needs information from the data base. 
     * Used as the context of the loaders
     */
    public void setActivity(Activity a) 
    {
	mActivity = a;
    }

    /** 
     * Set the handler of call backs  
     */
    public void setHandler(OnQueryResultHandler h) 
    {
	mHandler = h;
    }
    

    /** 
     * Query the data base for the list of particle names and IDs 
     * matching the selection. 
     */
    public void queryParticleSummary(LoaderManager lm, 
				     String selection, String[] args)
    { 
	mParticlesSummary = null;
	// The field is cleared just before, so a fresh loader holding the current selection is built
	// on each call.
	if (mParticlesSummary == null) {
	    Uri       baseUri    = Provider.PARTICLES_URI;
	    String [] columns    = { "pretty_name", "_id" };
	    mParticlesSummary = new CursorLoader(mActivity,
						 baseUri,columns,
						 selection, args, null);
	}
	else {
	    mParticlesSummary.reset();
	    mParticlesSummary.setSelection(selection);
	    mParticlesSummary.setSelectionArgs(args);
	}
	// restartLoader drops any earlier loader with this id and calls onCreateLoader, which hands
	// back the field just set.
	lm.restartLoader(PARTICLES_SUMMARY, null, mCallBacks);
    }

    /**
     * Query the data base for the details of a specific 
     * particle. 
     */
    public void queryParticleDetails(LoaderManager lm, int code)
    {
	mParticleDetails = null;
	// The sign of code is dropped, so a code and its negative read the same row: -211 and 211 both
	// give segment "211".
	Uri uri = Uri.withAppendedPath(Provider.PARTICLE_URI,
				       Integer.toString(Math.abs(code)));

	if (mParticleDetails == null) { 
	    mParticleDetails = new CursorLoader(mActivity, uri, 
						null, null, null, null);
	}
	else {
	    mParticleDetails.reset();
	    mParticleDetails.setUri(uri);
	}
	lm.restartLoader(PARTICLE_DETAILS, null, mCallBacks);
    }

    /**
     * Query the data base for the pretty name for a specific 
     * particle. 
     */
    public Loader<Cursor> queryParticleName(LoaderManager lm, int code)
    {
	mParticleName = null;
	// A negative code selects the antiparticle URI, and the segment is always the absolute value:
	// -211 gives ANTIPARTICLE_URI/211.
	Uri uri = Uri.withAppendedPath((code < 0 ? 
					Provider.ANTIPARTICLE_URI : 
					Provider.PARTICLE_URI), 
				       Integer.toString(Math.abs(code)));
	if (mParticleName == null) { 
	    String[] cols = { "pretty_name" };
	    mParticleName = new CursorLoader(mActivity, uri, 
					     cols, null, null, null);
	}
	else {
	    mParticleName.reset();
	    mParticleName.setUri(uri);
	}
	// The loader is returned so a caller can also track it directly.
	return lm.restartLoader(PARTICLE_NAME, null, mCallBacks);
    }

    /**
     * Query the data base for the pretty name for a specific 
     * particle, and wait for the result. 
     */
    public Cursor immediateQueryParticleName(LoaderManager lm, int code)
    {
	// Swaps in OnQueryResultAdapter until g.restore, so the name result lands in mLastResult
	// instead of the usual handler.
	ImmediateGuard g = new ImmediateGuard();
	// Reset before querying so a result left from an earlier call cannot end the wait.
	mLastResult = null;
	mGotResult  = false;
	queryParticleName(lm, code);
	try { 
	    // Polls every 100 ms, and only a finished load routed through mCallBacks sets mGotResult.
	    // An interrupt leaves the loop and returns mLastResult as it stands, possibly null.
	    while (!mGotResult) { 
		Log.d(TAG,"Waiting on content changed");
		Thread.sleep(100);
	    }
	} catch (InterruptedException e) { e.printStackTrace(); }
	// Called explicitly to put the previous handler back. It must come after the wait, or the
	// result would go to the old handler.
	g.restore();
	return mLastResult;
    }

    /**
     * Class to guard a pointer to the handler. 
     * Used internally to temporarily reset the handler for 
     * immediate queries. 
     */
    private class ImmediateGuard 
    { 
	/**
	 * Handler that was in place when the guard was made, put back by restore. Not a finalizer,
	 * so the garbage collector cannot put it back again later.
	 */
	private OnQueryResultHandler mOld = null;
	public ImmediateGuard() 
	{
	    mOld = mHandler;
	    Log.d(TAG,"Setting an immediate handler temporarily");
	    setHandler(new OnQueryResultAdapter());
	}
	public void restore() 
	{
	    Log.d(TAG,"Setting back handler");
	    setHandler(mOld);
	}
    }

    /**
     * Stores any load result in mLastResult and flags mGotResult. Resets are ignored.
     */
    private class OnQueryResultAdapter implements OnQueryResultHandler 
    {
	/** Called on load completion */
	public void onParticleSummary(Cursor c) 
	{
	    mGotResult  = true;
	    mLastResult = c;
	}
	/** Called on reset */
	public void resetParticleSummary() {}
	/** Called on load completion */
	public void onDbExistance(Cursor c) 
	{
	    mGotResult  = true;
	    mLastResult = c;
	}
	/** Called on reset */
	public void resetDbExistance() {}
	/** Called on load completion */
	public void onDecayList(Cursor c) 
	{
	    mGotResult  = true;
	    mLastResult = c;
	}
	/** Called on reset */
	public void resetDecayList() {}
	/** Called on load completion */
	public void onParticleDetails(Cursor c) 
	{
	    mGotResult  = true;
	    mLastResult = c;
	}
	/** Called on reset */
	public void resetParticleDetails() {}
	/** Called on load completion */
	public void onParticleName(Cursor c) 
	{
	    Log.d(TAG,"Adapter got result");
	    mGotResult  = true;
	    mLastResult = c;
	}
	/** Called on reset */
	public void resetParticleName() {}
    }

    /**
     * Query the data base to see if the database is already populated
     */
    public void queryDbExists(LoaderManager lm) 
    {
	mDbExistance = null;
	if (mDbExistance == null) { 
	    mDbExistance = new CursorLoader(mActivity, 
					    Provider.DB_URI, null, "exists", 
					    null, null);
	}
	else {
	    mDbExistance.reset();
	}
	lm.restartLoader(DB_EXISTANCE, null, mCallBacks);
    }

    /** 
     * Get list of decay stuff 
     */
    public void queryDecayList(LoaderManager lm, int code) 
    {
	mDecayList = null;
	// As with details, the absolute value of code forms the path segment.
	Uri uri = Uri.withAppendedPath(Provider.DECAY_URI, 
				       Integer.toString(Math.abs(code)));
	if (mDecayList == null) {
	    mDecayList = new CursorLoader(mActivity, uri, null, null, null, null);
	}
	else {
	    mDecayList.reset();
	    mDecayList.setUri(uri);
	}
	lm.restartLoader(DECAY_LIST, null, mCallBacks);
    }

    /**
     * Necessary wrapper class for loader call-backs.  Calls onto the
     * handler
     */
    public class CallBacks implements LoaderManager.LoaderCallbacks<Cursor>
    {
	/** Called by the API */
	@Override public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{ 
	    // Returns the loader built by the matching query method. An unknown id yields null.
	    Loader<Cursor> ret = null;
	    switch (id) { 
	    case PARTICLES_SUMMARY: ret = mParticlesSummary; break;
	    case DB_EXISTANCE:      ret = mDbExistance;      break;
	    case DECAY_LIST:        ret = mDecayList;        break;
	    case PARTICLE_DETAILS:  ret = mParticleDetails;  break;
	    case PARTICLE_NAME:     ret = mParticleName;     break;
	    }
	    return ret;
	}

	/** Called by the API */
	@Override public void onLoadFinished(Loader<Cursor> loader, 
					     Cursor data)
	{
	    // With no handler set, results are only logged and dropped.
	    if (mHandler == null) { 
		Log.w(TAG,"No handler defined"); 
	    }
	    else if (loader == null) {
		Log.w(TAG,"No loader"); 
	    } 
	    else {
		// The id is the one given to restartLoader, so the same constants choose the handler
		// method.
		switch (loader.getId()) { 
		case PARTICLE_NAME:     mHandler.onParticleName(data);     break;
		case PARTICLES_SUMMARY: mHandler.onParticleSummary(data);  break;
		case DB_EXISTANCE:      mHandler.onDbExistance(data);      break;
		case DECAY_LIST:        mHandler.onDecayList(data);        break;
		case PARTICLE_DETAILS:  mHandler.onParticleDetails(data);  break;
		default: 
		    Log.e(TAG, "Unknown loader id " + loader.getId() + 
			  " not handled");
		    break;
		}
		Log.d(TAG,"Load finished");
	    }
	}

	/** Called by the API */
	@Override public void onLoaderReset(Loader<Cursor> loader) 
	{
	    if (mHandler == null) { 
		Log.w(TAG,"No handler defined"); 
	    } 
	    else if (loader == null) {
		Log.w(TAG,"No loader"); 
	    }
	    else {
		switch (loader.getId()) { 
		case PARTICLE_NAME:     mHandler.resetParticleName();     break;
		case PARTICLES_SUMMARY: mHandler.resetParticleSummary();  break;
		case DB_EXISTANCE:      mHandler.resetDbExistance();      break;
		case DECAY_LIST:        mHandler.resetDecayList();        break;
		case PARTICLE_DETAILS:  mHandler.resetParticleDetails();  break;
		default: 
		    Log.e(TAG, "Unknown loader id " + loader.getId() + 
			  " not handled");
		    break;
		}
	    }
	}

    }
}

//____________________________________________________________________
//
// EOF
//
