package org.ellarex.particlelistings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;

/** 
 * It is quite fruitless to start the actual particle listing if the
 * database has not been populated already.
 * Therefor, we have an initial activity that asks the user whether
 * to populate the database (state-less).
 * Once the database exists, control is returned to the calling
 * activity, which can then again check if it needs the data or not. 
 */
public class InitialLoad extends Activity
{
    /** OUR TAG */
    private final String TAG = "InitialLoad";

    /** 
     * Our handler 
     */
    private Handler mHandler;

    /** Constructor */
    public InitialLoad() 
    {
	// Created in the constructor, so the handler is bound to the thread that builds the activity.
	// DbChecker uses it to run setResult and finish back on that thread.
	mHandler = new Handler();
    }

    /** Called when the activity is created */
    @Override public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	Theme.instance().apply(this);
	setContentView(R.layout.initial_load);

	// Dialog id 0 is the only one here, and noPopulate dismisses that same id.
	showDialog(0);
    }

    /**
     * Create the dialog asking the user whether to populate 
     * the database.
     */
    @Override public Dialog onCreateDialog(int which)
    {
	Log.d("Overview","Not populated yet - ask user");
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setMessage(Html.fromHtml(getString(R.string.ask_populate)))
	    .setCancelable(false)
	    .setPositiveButton("Yes", 
			       new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, 
						       int id) {
				       populateDb();
				   }
			       })
	    .setNegativeButton("No", 
			       new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog,
						       int id) {
				       noPopulate();
				   }
			       });
	return builder.create();
    }


    /**
     * If the user presses the back button or similar, this is called
     */
    public void onBackPressed() { noPopulate(); }


    /**
     * If the user chooses not to populate, we exit 
     */
    protected void noPopulate() {
	dismissDialog(0);
	this.setResult(RESULT_CANCELED);
	finish();
    }


    /** 
     * Populate the database 
     */
    protected void populateDb() {
	Log.d(TAG,"Will populate DB");

	// The progress view stays visible until the activity finishes.
	View progress = findViewById(R.id.initial_progress);
	progress.setVisibility(View.VISIBLE);

	// Ask the provider to populate the database
	Cursor c = managedQuery(Provider.DB_URI, null, 
				"populate", null, null);
	// The "populate" query is made only for its effect in the provider. The cursor is taken out of
	// managed state and closed at once, so the activity neither requeries nor holds it.
	stopManagingCursor(c);
	if (!c.isClosed()) c.close();

	// Now start thread that'll check the data base
	Thread checker = new Thread(new DbChecker());
	// Polling runs on its own thread so the one-second sleeps never block the dialog thread.
	checker.start();
    }

    /**
     * Check if the database exists 
     */
    protected boolean checkDb() { 
	boolean ret = false;
	Cursor c = managedQuery(Provider.DB_URI, null, 
				"exists", null, null);
	if (c != null){ 
	
	    // The first column of the first row carries the existence flag. A null or empty cursor
	    // counts as not populated.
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
     * Class to check if the database exists yet. 
     * The thread will end once the database exists.
     */
    private class DbChecker
	implements Runnable
    {
	public void run() { 
	    // Checks once per second until the database exists. An interrupt is only logged and the
	    // loop goes on.
	    while (true) {
		Log.d(TAG,"Checking database");
		if (checkDb()) { 
		    Log.d(TAG,"Will now run the end handler");
		    // setResult and finish are posted to the activity's own thread instead of running on
		    // this worker thread.
		    mHandler.post(new Runnable() { 
			    public void run() { 
				Log.d(TAG,"Ending activity");
				setResult(RESULT_OK);
				finish();
			    }
			});
		    // Returning ends the thread, so the end handler is posted exactly once.
		    return;
		}
		try { 
		    Thread.sleep(1000);
		} catch (InterruptedException e) { 
		    Log.e(TAG + ".ProgressThread","Thread Interrupted"); 
		}
	    }
	}
    }
}

//____________________________________________________________________
//
// EOF
//
