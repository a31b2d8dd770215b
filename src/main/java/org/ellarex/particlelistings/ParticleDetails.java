package org.ellarex.particlelistings;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Fragment for displaying particle details 
 */
public class ParticleDetails extends Fragment 
{
    private static final String   TAG          = "ParticleDetails";
    private static final String   ERROR_STRING = "<strong>Error</strong>";
    /**
     * Reduced Planck constant in GeV·s, so dividing it by a width in GeV gives a lifetime in
     * seconds. For example, a width of 1E-3 GeV gives about 6.58E-22 s.
     */
    private static final double   HBAR         = 6.58211889E-25; // * GeV
    private LoadSetup             mLoad        = new LoadSetup();
    private LayoutInflater        mInflater    = null;
    /**
     * Cache for particle names 
     */
    private Map<Integer,String>   mNameCache   = new HashMap<Integer,String>();
    /**
     * Absolute particle code actually shown 
     */
    private int                   mAbsCode     = 0;
    /**
     * Code of particle shown
     */
    private int                   mCode        = 0;
    /**
     * If this particle has an anti-particle
     */
    protected boolean             mHasAnti     = false;
    /**
     * Callback object 
     */
    private OnShowParticleHandler mHandler     = null;
    /**
     * Currently shown view 
     */
    private View                  mView        = null;
    /**
     * Handler on the UI thread
     */
    private Handler               mUHandler    = new Handler();
    /**
     * Database URI 
     */
    private Uri                   mUri         = null;
    /**
     * Container for the initial waiting page 
     */
    private LinearLayout          mInitial     = null;
    /**
     * Container for the actual details 
     */
    private ScrollView            mContent     = null;
    
    /**
     * Create the particle details fragment with arguments 
     * @param code   Particle code 
     * @param u      Content URI
     * @return An instance of the fragment 
     */
    public static ParticleDetails create(int code, Uri u)
    {
        ParticleDetails f = new ParticleDetails();
        Bundle args = new Bundle();
        args.putInt("code",code);
        // Bundles carry the URI as a string, and onCreate parses it back. u must not be null.
        args.putString("uri", u.toString());
        f.setArguments(args);
        return f;
    }
    
    /**
     * Handler called when a particle is selected in the details 
     */
    public interface OnShowParticleHandler
    {
        /**
         * Callback when the user selects a particle. 
         * 
         * @param particleId Particle code 
         */
        public void onShowParticle(long particleId);
        /**
         * Callback when the user selects a particle. 
         * 
         * @param particleId Particle code 
         * @param particleName Particle name
         */
        public void onShowParticle(long particleId, CharSequence particleName);
    }

    /**
     * Convenience class for particle selection. 
     */
    private class ClickListener implements View.OnClickListener 
    {
        /**
         * Code of particle to show 
         */
        protected int           mTarget;
        /**
         * Name of particle to show 
         */
        protected CharSequence  mName;

        /**
         * Create a click listener. 
         *
         * @param code   Identifier of particle to show 
         * @param name   Name of particle to show 
         */
        public ClickListener(int code,CharSequence name) 
        {
            mTarget = code;
            mName   = name;
        }
        /**
         * Callend when the view is clicked.
         * 
         * @param v Clicked view 
         */
        public void onClick(View v) 
        {
            mHandler.onShowParticle(mTarget,mName);
        }
    };
    
    /**
     * Handle created cursor loads. 
     */
    public class OnQueryResultHandler implements LoadSetup.OnQueryResultHandler
    {
        /**
         * Handle particle name query 
         * @param c Cursor 
         */
        public void onParticleName(Cursor c) {}
        /**
         * Reset particle name query 
         */
        public void resetParticleName() {}
        /**
         * Handle particle details query 
         * @param c Cursor 
         */
        public void onParticleDetails(Cursor c) 
        {
            // Fields are filled first, then the decay query is posted so it starts after this
            // callback returns. Decays therefore always load after the details.
            fillInFields(c);
            mUHandler.post(new Runnable() {
                    public void run() {
                        mLoad.queryDecayList(getLoaderManager(), mCode);
                    }
                });
        }
        /**
         * Reset particle details query
         */
        public void resetParticleDetails() {}
        /**
         * Handle decay list query 
         * @param c Cursor 
         */
        public void onDecayList(Cursor c) 
        {
            // The content is revealed only once decays are in, so the waiting page covers both
            // loads.
            fillInDecays(c);
            mUHandler.post(new Runnable() {
                    public void run() { setShown(true,true); }
                });
        }
        /**
         * Reset decay list query 
         */
        public void resetDecayList() {}
        /**
         * Handle DB info query 
         * @param c Cursor 
         */
        public void onDbExistance(Cursor c) {}
        /**
         * Reset DB info list query 
         */
        public void resetDbExistance() {}
        /**
         * Handle particle list query 
         * @param c Cursor 
         */
        public void onParticleSummary(Cursor c) {}
        /**
         * Reset particle list query 
         */
        public void resetParticleSummary() {}
    }
    
    /**
     * Update thread
     */
    public class UpdateThread implements Runnable
    {
        public void run() 
        {
            fillInFields();
            fillInDecays();
            // run may execute off the UI thread, so the visibility change is posted to the handler
            // created with the fragment.
            mUHandler.post(new Runnable() 
                {
                    public void run() {  setShown(true, true); }
                });
        }
    }
    
    /**
     * Fill in a decay into the table 
     * 
     * @param table     Table to fill in 
     * @param cursor    Cursor at current row  
     * @param as_anti   If we should show the anti-particle 
     *
     */
    protected void fillInDecay(TableLayout table,Cursor cursor,boolean as_anti)
    {
        
        View             view    = mInflater.inflate(R.layout.decay_entry,table,false);
        TableRow         row     = (TableRow) view;
        TextView         br      = (TextView) row.getChildAt(0);
        double           val     = cursor.getDouble(2);
        // The branching ratio is stored as a fraction and shown as a percent, e.g. 0.6391 is shown
        // as "63.91".
        String           brs     = formatDouble(100*val,5);
        br.setText(Html.fromHtml(brs));
        
        // Column 3 holds the number of products and columns 4 onward hold their codes. The row
        // layout must have at least 2+2*end children, or getChildAt returns null.
        int              end     = cursor.getInt(3);
        for (int i = 0; i < end; i++) {
            int          pid     = cursor.getInt(4+i);
            String       name    = getProductName(pid,as_anti);
            Spanned      txt     = Html.fromHtml(name);
            // Child 0 is the branching ratio, products sit at even indices 2, 4, … and separators
            // at odd indices 3, 5, … Child 1 is left as inflated.
            TextView     title   = (TextView) row.getChildAt(2+i*2);
            title.setText(txt);
            title.setTag(name);
            // A tap shows the product as named: conjugated for an antiparticle, unless
            // getProductName found it to be its own antiparticle (cached under its positive code).
            int          target  = as_anti && mNameCache.containsKey(-pid) ? -pid : pid;
            title.setOnClickListener(new ClickListener(target,name));
            
            if (i != 0) 
                ((TextView) row.getChildAt(1+i*2)).setText("+");
        }
        
        // The row was inflated without attaching, so it has to be added here.
        table.addView(row,new TableLayout.LayoutParams());
    }
                
    /**
     * Query the database for information on decays, and fill the 
     * data into the view.  
     */
    protected void fillInDecays()
    {
        if (this.getActivity() == null){
            Log.e(TAG,"No activity when filling decays");
            return ;
        }

        // Decays are looked up by absolute code. The sign is applied only when names are chosen.
        Uri     u = Uri.withAppendedPath(Provider.DECAY_URI,
                                         Integer.toString(mAbsCode));
        Cursor  c = getActivity().managedQuery(u, null/*columns*/,
                                               null,/*selection*/
                                               null/*args*/,null/*ordering*/);
        fillInDecays(c);
        // Stop managing before closing so the activity does not later requery or close this cursor
        // itself.
        getActivity().stopManagingCursor(c);
        if (c != null && !c.isClosed()) c.close();
    }

    /**
     * Fill in the decays from the Cursor 
     * 
     * @param c Cursor with decays 
     */
    protected void fillInDecays(Cursor c)
    {
        if (c == null || c.getCount() < 1 || !c.moveToFirst()) return;
        TableLayout table = (TableLayout) mView.findViewById(R.id.decays);
        do {
            // A negative shown code means the antiparticle is displayed, so every product is
            // charge-conjugated when named.
            fillInDecay(table,c,mCode<0);
        }
        while (c.moveToNext());
    }

    /**
     * Fill in the fields from what is in the database.  Called from
     * the background worker thread. 
     */
    protected void fillInFields()
    {
        if (this.getActivity() == null){
            Log.e(TAG,"No activity when filling fields");
            return ;
        }
        Cursor c = getActivity().managedQuery(mUri, null/*columns*/,
                                              null,/*selection*/
                                              null/*args*/,null/*ordering*/);
        fillInFields(c);
        getActivity().stopManagingCursor(c);
        if (c != null && !c.isClosed()) c.close();
    }

    /**
     * Fill in fields from a cursor 
     * 
     * @param c Cursor
     */
    protected void fillInFields(Cursor c)
    {
        mNameCache.clear();
        
        /// Cursor is at current element or before first
        /// 
        if (c == null) return;
    
        boolean hasRow = false;
        // Without a row, the fields below fall back to placeholders such as "?" and "unknown".
        if (c.getCount() >= 1 && c.moveToFirst()) {
            hasRow = true; 
        }
        
        StringBuilder sb = new StringBuilder();
        for (int i = 0; hasRow && i < c.getColumnCount(); i++) {
            if (i != 0) sb.append(",");
            sb.append(c.getString(i));
        }
        Log.d(TAG,"Query gave: " + sb.toString());
        /// Cursor is at current entry
        /// 
        TextView name     = (TextView) mView.findViewById(R.id.name);
        TextView search   = (TextView) mView.findViewById(R.id.search_name);
        TextView code     = (TextView) mView.findViewById(R.id.code_value);
        TextView anti     = (TextView) mView.findViewById(R.id.anti_value);
        TextView mass     = (TextView) mView.findViewById(R.id.mass_value);
        TextView width    = (TextView) mView.findViewById(R.id.width_value);
        TextView charge   = (TextView) mView.findViewById(R.id.charge_value);
        TextView type     = (TextView) mView.findViewById(R.id.type_value);
        TextView life     = (TextView) mView.findViewById(R.id.lifetime_value);
        Spanned  txt      = null;
        boolean  as_anti  = mCode < 0;

        String   as_name  = hasRow ? c.getString(1)  : "?";
        String   pname    = hasRow ? c.getString(2)  : "unknown";
        String   apname   = hasRow ? c.getString(3)  : "unknown";
        mHasAnti          = hasRow ? c.getInt(4) != 0   : false;
        String   type_str = hasRow ? c.getString(5)  : "?";
        // Charge is stored in units of one third of e. It is negated when the antiparticle is
        // shown, so the same row serves both.
        int      divQ     = 
            (hasRow ? c.getInt(6)     : 0) * (as_anti ? -1 : 1);
        double   mass_val = hasRow ? c.getDouble(7) : 0d;
        double   width_val = hasRow ? c.getDouble(8) : 0d;
        // A width at or below 1E-10 is treated as zero and gets the sentinel lifetime 1E20. This
        // also avoids dividing by zero or by a negative width. Real lifetimes computed from larger
        // widths stay far below the sentinel.
        Double   lifetime = width_val <=  1E-10 ? 1E20 : HBAR / width_val;
        String   life_str = "stable";
        // Only the sentinel reaches 1E20, so this is true exactly when the width took the cutoff
        // branch.
        boolean  stable   = lifetime.doubleValue() >= 1E20;
        if (!stable) life_str = formatDouble(lifetime.doubleValue(),4);
        // Puts column 1 of the shown particle under its signed code, so product lookups for that
        // code return it without a query.
        mNameCache.put(mCode,as_name);
        Spanned  pn       = Html.fromHtml(pname);
        Spanned  apn      = Html.fromHtml(apname);
        // Whole charges are printed as divQ/3, e.g. 6 gives "2". Magnitudes 1 and 2 are printed as
        // thirds, e.g. -1 gives "-1/3" and 2 gives "2/3".
        String   chargeq  = Integer.toString(divQ/3);
        if (divQ < 3 && divQ > -3 && divQ != 0) 
            chargeq = Integer.toString(divQ)+"/3";
        txt   = as_anti ? apn : pn;
        code.setText(Integer.toString(mCode));
        name.setText(txt);
        search.setText(as_name);
        type.setText(type_str);
        charge.setText(chargeq);
        mass.setText(Html.fromHtml(formatDouble(mass_val,6)));
        width.setText(Html.fromHtml(formatDouble(width_val,6)));
        life.setText(stable ? life_str :Html.fromHtml(life_str));
        // The link is set only when a conjugate exists. Clicking it opens the same particle with
        // the opposite sign.
        if (mHasAnti) {
            txt = as_anti ? pn : apn;
            anti.setText(txt);
            anti.setTag(as_anti ? pname : apname);
            anti.setOnClickListener(new ClickListener(-mCode,
                                                      (as_anti?pname:apname)));
        }
    }

    /**
     * Convert a double to a HTML string 
     * 
     * @param d         Number to convert 
     * @param sig       Number of digits
     * @return           HTML string 
     */
    private String formatDouble(double d, int sig)
    {
        // Double.toString writes exponents with 'E', e.g. "6.58E-22". The lowercase check only
        // covers other spellings.
        String ret = Double.toString(d);
        int    pos = ret.lastIndexOf('E');
             
        if (pos == -1) {
            pos = ret.lastIndexOf('e');
            if (pos == -1) {
                // Without an exponent, keep at most sig digits after the point. For example,
                // 12.3456789 with sig 4 gives "12.3456", and shorter strings are returned whole.
                pos = ret.indexOf('.');
                if (pos == -1) return ret;
                pos = Math.min(pos+sig+1, ret.length());
                ret = ret.substring(0, pos);
                return ret;
            }
        }
        String exp = ret.substring(pos+1);
        // The mantissa keeps at most sig+2 characters: leading digit, point and sig digits. For
        // example, "6.582118E-22" with sig 4 becomes "6.5821&times;10<sup>-22</sup>".
        String man = ret.substring(0,Math.min(Math.min(pos,sig+2),ret.length()));
        ret = man+"&times;10<sup>"+exp+"</sup>";
        return ret;
    }
    
    /**
     * Get a particle name from the database
     * @param pid Particle code
     * @return  Particle name
     */
    private String getParticleName(int pid) 
    {
        // The cache is keyed by signed code, and it is cleared each time fields are filled.
        String name = mNameCache.get(pid);
        if (name != null) return name;
        
        name = ERROR_STRING;
        Uri.Builder b = Provider.PARTICLES_URI.buildUpon();
        b.path(Provider.PARTICLE_PART+
               "/"+Integer.toString(Math.abs(pid)));
        Uri u = b.build();        
        String cols[] = new String[1];
        // A negative code asks for the antiparticle's display name.
        cols[0] = pid < 0 ? "pretty_anti" : "pretty_name";
        Cursor c = this.getActivity().managedQuery(u, cols, 
                                                   null/*selection*/,
                                                   null/*args*/,
                                                   null/*ordering*/);
        // The error string stays and is cached when the query returns no row. Nothing is cached
        // when the cursor is null.
        if (c != null) {
            if (c.getCount() >= 1 && c.moveToFirst()) 
                name = c.getString(0);
            this.getActivity().stopManagingCursor(c);
            if (!c.isClosed()) c.close();
            mNameCache.put(pid,name);
        }
        return name;
    }
    
    /**
     * Get a product name from the database
     * @param pid Particle code
     * @param aq  Query anti Particle code
     * @return    Particle name
     */
    private String getProductName(int pid,boolean aq) 
    {
        String name = ERROR_STRING;
        // True when the product's effective code (after conjugation for an antiparticle parent) is
        // positive. In that case the plain particle name is used.
        boolean anti = pid > 0 && !aq || pid < 0 && aq;
        if (anti) return getParticleName(Math.abs(pid));
        
        // From here pid is the effective, negative code of the conjugate product.
        pid *= aq ? -1 : 1;
        name = mNameCache.get(pid);
        if (name != null) return name;

        name = ERROR_STRING;
        // Only the path is replaced, so scheme and authority come from the details URI.
        Uri.Builder b = mUri.buildUpon();
        b.path(Provider.PARTICLE_PART+
               "/"+Integer.toString(Math.abs(pid)));
        Uri u = b.build();        
        String cols[] = new String[4];
        cols[0] = "code";
        cols[1] = "pretty_name";
        cols[2] = "has_anti";
        cols[3] = "pretty_anti";
        Cursor c = this.getActivity().managedQuery(u, cols, 
                                                   null/*selection*/,
                                                   null/*args*/,
                                                   null/*ordering*/);
        if (c != null) {
            if (c.getCount() >= 1 && c.moveToFirst()){
                boolean a = c.getInt(2) != 0;
                // A particle without a distinct antiparticle is its own conjugate, so its plain
                // name is used and cached under the positive code. Otherwise the anti name is
                // cached under the negative code.
                if (!a) {
                    name = c.getString(1);
                    mNameCache.put(Math.abs(pid), name);
                }
                else {
                    name = c.getString(3);
                    mNameCache.put(-Math.abs(pid), name);
                }
            }
            this.getActivity().stopManagingCursor(c);
            if (!c.isClosed()) c.close();
        }
        return name;
    }
    
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try {
            // The hosting activity must implement OnShowParticleHandler. Particle clicks are
            // forwarded to it.
            mHandler = (OnShowParticleHandler) activity;
        } catch (ClassCastException e) {
            Log.d(TAG,"Activity isn't a handler");
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                                         + " must implement Handler");
        }
        mLoad.setActivity(activity);
        mLoad.setHandler(new OnQueryResultHandler());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Saved state takes precedence over creation arguments when it holds the URI; the
        // fragment manager's own saved state does not, so a recreated fragment reads its
        // arguments. With neither, the fragment keeps code 0 and a null URI.
        Bundle args = savedInstanceState;
        if (args == null || !args.containsKey("uri")) args = this.getArguments();
        if (args == null) { 
            Log.e(TAG,"No arguments given");
            return;
        }
        int    code = args.getInt("code");
        String u    = args.getString("uri");
        mCode       = code;
        mAbsCode    = Math.abs(code);
        mUri        = Uri.parse(u);
    }
    

    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                               Bundle savedInstanceState)
    {
        View v      = inflater.inflate(R.layout.particle_details, 
                                       container, false);
        mInitial    = (LinearLayout) v.findViewById(R.id.details_initial);
        mContent    = (ScrollView)   v.findViewById(R.id.details_content);
        // Start on the waiting page. mView must be set before any fill method runs, because they
        // look up widgets through it.
        setShown(false,false);
        mView       = v;
        mInflater   = inflater;
        return v;
    }
                             
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        /// Create and start loader 
        mLoad.queryParticleDetails(getLoaderManager(),mCode);
    }
    
    private void setShown(boolean shown, boolean animate)
    {
        if (animate && this.getActivity() != null) {
            Animation in  = AnimationUtils.loadAnimation(getActivity(), 
                                                         android.R.anim.fade_in);
            Animation out = AnimationUtils.loadAnimation(getActivity(), 
                                                         android.R.anim.fade_out);
            mInitial.startAnimation(shown ? out : in);
            mContent.startAnimation(shown ? in : out);
        }
        else {
            // Without animation, pending fades are cleared so the visibility change takes effect
            // at once.
            mInitial.clearAnimation();
            mContent.clearAnimation();
        }
        mInitial.setVisibility(shown?View.GONE:View.VISIBLE);
        mContent.setVisibility(shown?View.VISIBLE:View.GONE);
    }
}
