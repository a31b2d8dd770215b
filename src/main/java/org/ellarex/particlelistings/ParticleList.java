package org.ellarex.particlelistings;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SearchViewCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ParticleList extends Fragment implements FilterDialog.Handler
{
    public static final String    TAG          = "ParticleList";
    /**
     * The GridView widget
     */
    private GridView              mGrid        = null;
    /**
     * Our adapter from cursors to views 
     */
    private SimpleCursorAdapter   mAdapter     = null;
    /**
     * Callback object 
     */
    private OnListActionHandler   mHandler     = null;
    /**
     * Container for the initial waiting page 
     */
    private LinearLayout          mInitial     = null;
    /**
     * SQL selection string to use 
     */
    private String                mSelection;
    /**
     * Arguments for the selection 
     */
    private String[]              mSelectArgs;
    /**
     * Load methods 
     */
    private LoadSetup             mLoad        = new LoadSetup();
    
    /**
     * Create a simple adapter for the particle grid 
     * @param c Cursor with particle names 
     * @return The adapter 
     */
    private SimpleCursorAdapter makeAdapter(Cursor c)
    {
        // The adapter starts with no cursor, and loads swap one in. No flags are passed, so it
        // never requeries on its own.
        String[]            cols     = { "pretty_name" };
        int[]               views    = { R.id.entry };
        SimpleCursorAdapter ret      = 
            new SimpleCursorAdapter(getActivity(), 
                                    R.layout.particle_list_entry,
                                    c,cols,views,0);
        ret.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                public boolean setViewValue(View view, Cursor cursor,
                                            int columnIndex) 
                {
                    // pretty_name holds HTML and is rendered as such. The raw string is kept as
                    // the tag, and showParticle reads it back. Returning true stops the adapter
                    // from setting the text itself.
                    TextView  tv     = (TextView) view;
                    CharSequence txt = cursor.getString(columnIndex);
                    Spanned   ret    = Html.fromHtml(txt.toString());
                    tv.setText(ret);
                    tv.setTag(txt);
                    return true;
                }
            });
        return ret;
    }
    
    /**
     * Handler called when a menu item is selected in the particle list 
     */
    public interface OnListActionHandler
    {
        /**
         * Callback when the user selects a particle in the list. 
         * 
         * @param particleId Particle code 
         */
        public void onShowParticle(long particleId);
        /**
         * Callback when the user selects a particle in the list. 
         * 
         * @param particleId Particle code 
         * @param particleName Particle name
         */
        public void onShowParticle(long particleId, CharSequence particleName);
        /**
         * Callback when the user presses the search button in the action bar 
         */
        public void onSearch();
        /**
         * Callback when the user presses the filter button in the action bar 
         */
        public void onFilter();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            // The hosting activity must implement OnListActionHandler. Selections, search and
            // filter requests go to it.
            mHandler = (OnListActionHandler) activity;
        } catch (ClassCastException e) {
            Log.d("Fragment","Activity isn't a handler");
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                                         + " must implement Handler");
        }
        mLoad.setActivity(activity);
        mLoad.setHandler(new LoadSetup.OnQueryResultHandler() {
                // Only particle summary results feed this list. Other loads are ignored.
                public void 	onParticleSummary(Cursor c)    { updateCursor(c); }
                public void 	resetParticleSummary()         { resetCursor(); }
                public void     onParticleName(Cursor c)       { }
                public void     resetParticleName()            { }
                public void 	onParticleDetails(Cursor c)    { }
                public void 	resetParticleDetails()         { }
                public void 	onDecayList(Cursor c)          { }
                public void 	resetDecayList()               { }
                public void 	onDbExistance(Cursor c)        { }
                public void 	resetDbExistance()             { }
        });
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
        inflater.inflate(R.menu.particle_list_menu, menu);
        //
        // Set these as items to be presented in the action
        // bar if there's room, otherwise accessible via a menu
        //
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.search), MenuItem.SHOW_AS_ACTION_IF_ROOM);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.filter), MenuItem.SHOW_AS_ACTION_IF_ROOM);
        //
        // Get the search view 
        //
        View v = SearchViewCompat.newSearchView(getActivity());
        if (v != null) 
        {
            SearchViewCompat.setOnQueryTextListener(v, new SearchViewCompat.OnQueryTextListenerCompat() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        String            selectString = null;
                        Log.d(TAG,"New selection is " + mSelection);
                        if (!TextUtils.isEmpty(newText)) 
                            selectString = newText;
                        if (selectString != null) {
                            // A new array each time: the one placeholder takes one argument, and an
                            // array handed to onRefreshSelection is left as it was.
                            mSelectArgs = new String[1];
                            // Numeric input matches the code column, anything else the name. The
                            // trailing "%" makes it a prefix match, e.g. "21" selects codes
                            // starting with 21.
                            String n = Provider.isInteger(selectString) ? "code" : "name";
                                mSelection = n +" LIKE ?";
                                mSelectArgs[0] = selectString + "%";
                        }
                        else { 
                            // Empty text removes the selection and lists every particle. This also
                            // replaces any selection set by the filter dialog.
                            mSelection = null;
                            mSelectArgs = null;
                        }      
                        mLoad.queryParticleSummary(getLoaderManager(), mSelection, mSelectArgs);
                        return true;
                    }
                });
            MenuItemCompat.setActionView(menu.findItem(R.id.search), v);
        } 
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean res = false;
        switch (item.getItemId()) 
        {
        case R.id.search:
            mHandler.onSearch();
            res = true;
            break;
        case R.id.filter:
            Log.d(TAG,"Make filter dialog");
            mHandler.onFilter();
            res = true;
            break;
        }
        return res;
    }
         
    public boolean onContextItemSelected(MenuItem item) 
    {
        boolean                                   res    = true;
        AdapterView.AdapterContextMenuInfo info          =
                    (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();        
        switch (item.getItemId()) {
        case R.id.show_particle:
            showParticle(info.id, info.targetView,false);
            break;
        case R.id.show_antiparticle:
            // The antiparticle is requested by negating the code.
            showParticle(-info.id, info.targetView,true);
            break;
        default:
            res = super.onContextItemSelected(item);
            break;
        }
        return res;
    }
    
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri      uri    = Provider.PARTICLES_URI;
        // "_id" must be among the columns, since cursor adapters take row ids from it. These ids
        // are the particle codes passed to showParticle.
        String[] cols   = { "pretty_name", "_id" };
        
        Log.d(TAG,"Creating cursor loader with Uri=" + uri.toString());
        return new CursorLoader(getActivity(),uri,
                                cols, mSelection, mSelectArgs, null);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.particle_list, container, false);
        mGrid         = (GridView)         v.findViewById(R.id.gridview);
        mInitial      = (LinearLayout)     v.findViewById(R.id.list_initial);
        mAdapter      = makeAdapter(null);
        mGrid.setAdapter(mAdapter);
        
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, 
                                        View v, int position, 
                                        long id) {
                    showParticle(id,v,false);
                }
            });
        setShown(false,false);

        registerForContextMenu(mGrid);
        
        this.setHasOptionsMenu(true);

        // The first load uses the current selection, which is null at first, so all particles are
        // listed.
        mLoad.queryParticleSummary(getLoaderManager(), mSelection, mSelectArgs);
        return v;
    }
        
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu,v,menuInfo);
        MenuInflater                              inflater = 
            getActivity().getMenuInflater();
        AdapterView.AdapterContextMenuInfo        info     =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        long                                      code     = info.id;
        Uri                    uri    = 
            Uri.withAppendedPath(Provider.PARTICLE_URI, Long.toString(code));
        String[]               cols   = { "has_anti" };
        Cursor                 c      =
            getActivity().managedQuery(uri,cols,null/*selection*/,
                                       null/*args*/,null/*ordering*/);
        // The flag is read only when a row exists. A missing row disables the antiparticle entry.
        boolean                ha     =
            c != null && c.getCount() >= 1 && c.moveToFirst();
        // Only read the flag when there is a row to read it from
        ha                            =  ha && (0 != c.getInt(0));

        inflater.inflate(R.menu.context_menu, menu);
        // Item 1 of context_menu must be the antiparticle entry for this to disable the right
        // item.
        menu.getItem(1).setEnabled(ha);
    }
    
    /**
     * Called by context menu handler.
     * 
     * Assumes that the event payload keeps the pretty name of the
     * particle in the element tag. 
     * 
     * @param id      Particle code 
     * @param v       View 
     * @param anti    True if event is for anti particle
     */
    public void showParticle(long id, View v, boolean anti)
    {
        // v must be a grid entry TextView whose tag the view binder set to the particle's pretty
        // name.
        TextView     tv   = (TextView) v;
        CharSequence txt  = (CharSequence) tv.getTag();
        Log.d(TAG,"Selected particle " + id + " (" + txt + ")");
        mHandler.onShowParticle(id,txt);
    }
        
    /**
     * Called by the filter dialog. This replaces any search selection and reloads.
     */
    public void onRefreshSelection(String selection, String[] selectArgs) 
    {
        mSelection     = selection;
        mSelectArgs    = selectArgs;
        Log.d(TAG,"Selection=" + mSelection + " arguments " + selectArgs);
        mLoad.queryParticleSummary(getLoaderManager(), mSelection, mSelectArgs);
    }

    /**
     * Called by load manager to update the view with new content 
     * 
     * @param cursor Data to use for update
     */
    public void updateCursor(Cursor cursor)
    {
        // swapCursor does not close the old cursor, because the loader owns it. Fading only while
        // resumed avoids animating a screen that is not visible.
        mAdapter.swapCursor(cursor);
        mAdapter.notifyDataSetChanged();
        if (this.isResumed()) setShown(true,true);
        else                  setShown(true,false);
    }

    /**
     * Called by load manager to reset the view
     */
    public void resetCursor()
    {
        // Drops the adapter's reference before the loader closes the cursor.
        mAdapter.swapCursor(null);
        mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Set whether the initial (load) screen or the list is shown 
     * 
     * @param shown     If true, show list, otherwise inital screen 
     * @param animate   If true, animate the transition  
     */
    private void setShown(boolean shown, boolean animate)
    {
        if (animate && this.getActivity() != null) {
            Animation in  = AnimationUtils.loadAnimation(getActivity(), 
                                                         android.R.anim.fade_in);
            Animation out = AnimationUtils.loadAnimation(getActivity(), 
                                                         android.R.anim.fade_out);
            mInitial.startAnimation(shown ? out : in);
            mGrid.startAnimation(shown ? in : out);
        }
        else {
            mInitial.clearAnimation();
            mGrid.clearAnimation();
        }
        // Exactly one of the waiting page and the grid is visible after this call.
        mInitial.setVisibility(shown?View.GONE:View.VISIBLE);
        mGrid.setVisibility(shown?View.VISIBLE:View.GONE);
    }
}
