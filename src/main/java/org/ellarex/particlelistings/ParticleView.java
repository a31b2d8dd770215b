/*
 * Shows one particle's details, keyed by an integer code carried in the intent's data URI.
 * onCreate stores that code in mCode and attaches a ParticleDetails fragment. The menu either
 * finishes the activity or switches to the negated code. Switching starts a new ParticleView and
 * finishes this one instead of updating the fragment in place.
 */
package org.ellarex.particlelistings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class ParticleView extends FragmentActivity implements ParticleDetails.OnShowParticleHandler
{
    public static final String TAG = "ParticleView";
	private int mCode = 0;

    /**
     * The code goes both into the "code" extra and into the URI path, e.g. 211 gives
     * .../particles/211; onCreate reads only the path.
     */
    public static Intent create(Context cx, int code) 
	{ 
		String s = Integer.toString(code);
		Intent i = new Intent(cx,ParticleView.class); 
		i.putExtra("code",code);
		i.setData(Uri.withAppendedPath(Provider.PARTICLE_URI,s));

		return i;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		Log.d(TAG,"created paricle view activity");
		
		Intent intent = getIntent();
		Uri uri       = intent.getData();
		int  code     = Integer.valueOf(uri.getLastPathSegment());
		mCode = code;
        // The fragment only on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) 
		{
			ParticleDetails details = ParticleDetails.create(code,uri);
			
			getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content,details).commit();
        }
    }

	@Override public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.particle_menu, menu);
		return true;
	}

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.show_anti:
			// Negates the current code, e.g. 211 becomes -211.
			onShowParticle(-mCode);
            break;
        case R.id.back:
            finish();
			break;
        }
        return super.onOptionsItemSelected(item);

	}    
	
	public void onShowParticle(long code) 
	{ 
		onShowParticle(code,Long.toString(code));
	}

    public void onShowParticle(long code, CharSequence name) 
	{
		// A matching code does nothing, so re-selecting the current particle doesn't restart the
		// activity.
		if (code != mCode) { 
			Intent i = ParticleView.create(this,(int)code);
			startActivity(i);
			finish();
		}
	}
}
// EOF
