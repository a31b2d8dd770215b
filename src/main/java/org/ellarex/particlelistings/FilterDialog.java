/*
 * Shows a dialog of check boxes and turns the choices into an SQL selection for the particle
 * table. Apply builds the string and passes it to the supplied handler before dismissing; Cancel
 * only dismisses. Charge and stability boxes are joined with AND, the type boxes are OR-ed inside
 * parentheses, and that group is then AND-ed on.
 */
package org.ellarex.particlelistings;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class FilterDialog extends Dialog {
	/**
	 * Receives the selection on Apply; it must be non-null, because handleSelection calls it
	 * unguarded.
	 */
	Handler mHandler = null;
	
	public interface Handler {
		/**
		 * Refresh the selection and the cursors
		 * @param query Selection string
		 * @param sel Selection arguments
		 */
		public void onRefreshSelection(final String query,
				                       final String[] sel);
	}
	
	public FilterDialog(Context context, Handler h){
         super(context);
         setContentView(R.layout.filter);
         setTitle(R.string.filter_title);

         mHandler = h;
		 
         final Button apply  = (Button) findViewById(R.id.filter_apply);
         final Button cancel = (Button) findViewById(R.id.filter_cancel);
 		cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	FilterDialog.this.dismiss();
            	return;
            }
         });
		apply.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 // The selection is read from the check boxes before the dialog is dismissed.
            	 handleSelection();
    	         FilterDialog.this.dismiss();
    	         return;
             }
          });         
	}
	
	public void handleSelection() {
		boolean  anyCharged      = checkOpt(R.id.filter_charged);
		boolean  anyStable       = checkOpt(R.id.filter_stable);
		boolean  statesQuark     = checkOpt(R.id.filter_quark);
		boolean  statesLepton    = checkOpt(R.id.filter_lepton);
		boolean  statesGuage     = checkOpt(R.id.filter_guage);
		boolean  statesMeson     = checkOpt(R.id.filter_meson);
		boolean  statesBaryon    = checkOpt(R.id.filter_baryon);
		boolean  statesCMeson    = checkOpt(R.id.filter_cmeson);
		boolean  statesCBaryon   = checkOpt(R.id.filter_cbaryon);
		boolean  statesBMeson    = checkOpt(R.id.filter_bmeson);
		boolean  statesBBaryon   = checkOpt(R.id.filter_bbaryon);
		boolean  statesSparticle = checkOpt(R.id.filter_sparticle);
		boolean  statesGenerator = checkOpt(R.id.filter_generator);
		boolean  statesExcited   = checkOpt(R.id.filter_excited);
		boolean  statesOther     = checkOpt(R.id.filter_unknown);

		String q = "";
		String t = "";

		// Check-boxes
		if (anyCharged)  q = appendAnd(q, "charge != 0");
		// Treats any width below this threshold as stable.
		if (anyStable)   q = appendAnd(q, "width < 1e-10");

		if (statesQuark)     t = appendOr(t, "type LIKE 'Quark'");
		if (statesLepton)    t = appendOr(t, "type LIKE 'Lepton'");
		if (statesGuage)     t = appendOr(t, "type LIKE 'GaugeBoson'");
		if (statesMeson)     t = appendOr(t, "type LIKE 'Meson'");
		if (statesBaryon)    t = appendOr(t, "type LIKE 'Baryon'");
		if (statesCMeson)    t = appendOr(t, "type LIKE 'CharmedMeson'");
		if (statesCBaryon)   t = appendOr(t, "type LIKE 'CharmedBaryon'");		
		if (statesBMeson)    t = appendOr(t, "type LIKE 'B-Meson'");
		if (statesBBaryon)   t = appendOr(t, "type LIKE 'B-Baryon'");
		if (statesSparticle) t = appendOr(t, "type LIKE 'Sparticle'");
		if (statesGenerator) t = appendOr(t, "type LIKE 'Generator'");
		if (statesExcited)   t = appendOr(t, "type LIKE 'Excited'");
		if (statesOther)     t = appendOr(t, "type LIKE 'Other'");
		// Example: Charged, Lepton and Meson checked gives "charge != 0 AND  ( type LIKE 'Lepton'
		// OR type LIKE 'Meson' ) ".
		if (t.length() > 0)  q = appendAnd(q, " ( " + t + " ) ");
		
		// With nothing checked the selection is an empty string; the arguments are always null
		// because the values are written into the string.
		mHandler.onRefreshSelection(q, null);
	}

	public String appendAnd(String sel, String what) {
		String r = sel;
		// The separator is added only when there is already a clause, so the first clause has no
		// leading AND.
		if (r.length() > 0) r += " AND ";
		r += what;
		return r;
	}
	
	public String appendOr(String sel, String what) {
		String r = sel;
		if (r.length() > 0) r += " OR ";
		r += what;
		return r;
	}
	
	public boolean checkOpt(int id) {
		CheckBox box = (CheckBox)findViewById(id);
		// Assumes every id passed names a CheckBox in the filter layout; the cast fails otherwise.
		return box.isChecked();
	}
}
