/*
 * Builds and queries an SQLite particle catalogue on Android from a bundled text table. The nested
 * open helper creates the Meta, Particles and Decays tables. When asked, it parses the raw
 * resource on a background thread, inside one transaction, through a shared line reader and
 * tokenizer. The outer class wraps read-only queries over those tables. Meta holds a single
 * populated flag, 0 on creation and 1 after a successful load, which callers read through dbExists
 * to decide whether loadData is still needed.
 */
package org.ellarex.particlelistings;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Database {
	private static final String TAG = "Database";
	private static final String DB_NAME = "Particles"; 
	private static final String POPULATED_COLUMN = "populated";

	/**
	 * Owns the database and the load state, and every query goes through its readable database.
	 */
	protected final DatabaseOpenHelper mOpenHelper;
	/**
	 * Fixed number of daughter columns (daughter0 to daughter9) in Decays, and the cap applied to
	 * daughters read per decay.
	 */
	private static final int MAX_PRODUCTS = 10;
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops all tables and recreates
	 * them with populated reset to 0.
	 */
	private static final int DB_VERSION = 2;
	/**
	 * Projection map used by queryWithAlias for the Particles table only.
	 */
	private static final HashMap<String, String> mColumnMap = buildColumnMap();

	public Database(Context cx) {
		Log.d(TAG, "Creating database object");
		mOpenHelper = new DatabaseOpenHelper(cx);
	}

	
	/**
	 * Build a hashmap for columns in database
	 * @return map from displayed column names to actual column names
	 */
	private static HashMap<String, String> buildColumnMap() {
		// Plain columns map to themselves. The remaining keys alias code and name, so one particle
		// row can serve both as a list row keyed by _id and as a search suggestion whose text and
		// intent data come from name and code.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", "name");
		map.put("code", "code");
		map.put("pretty_name", "pretty_name");
		map.put("has_anti", "has_anti");
		map.put("type", "type");
		map.put("charge", "charge");
		map.put(BaseColumns._ID, "code AS " + BaseColumns._ID);
		map.put(SearchManager.SUGGEST_COLUMN_TEXT_1, 
				"name AS " + SearchManager.SUGGEST_COLUMN_TEXT_1);
		map.put(SearchManager.SUGGEST_COLUMN_TEXT_2, 
				"code AS " + SearchManager.SUGGEST_COLUMN_TEXT_2);
		map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, 
				"code AS "+SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		
		return map;
	}

	/**
	 * Return a Cursor for the particle whose name is 'name'
	 * @param name Name of the particle to retrieve
	 * @param columns List of columns to return
	 * @return Cursor Cursor over the particle in question
	 */
	public Cursor getParticle(final String name, final String[] columns) {
		// The name is bound as an argument rather than concatenated, so names containing quotes or
		// primes such as "eta'" still match.
		String       selection = "name = ?";
		final String[] args = { name };
		return query(DB_NAME, selection, args, columns);
	}

	/**
	 * Get the particle whose PDG code is 'code' 
	 * @param code 
	 * @param columns
	 * @return
	 */
	public Cursor getParticle(final int code, final String[] columns) {
		// Uses the absolute value because only positive codes get Particles rows; a negative code
		// is folded onto its particle's row, whose pretty_anti holds the antiparticle name.
		String selection = "code="+Math.abs(code);
		final String[] args = null;
		Log.d(TAG, "Getting particle with "+selection);
		return query(DB_NAME, selection, args, columns);
	}

	/**
	 * Get the anti particle of the particle whose PDG code is 'code' 
	 * @param code 
	 * @param columns
	 * @return
	 */
	public Cursor getAntiParticle(final int code, final String[] columns) {
		/* Note that this whole method is kind of silly, maybe */
		return getParticle(code, columns);
	}

	public Cursor getDecays(final int mother, final String[] columns) {
		// Decays are stored only under the non-negative mother codes of particle records, so a
		// negative code matches no rows.
		String selection = "mother="+mother;
		final String[] args = null;
		return query("Decays", selection, args, columns);
	}

	public Cursor getParticleMatches(final String query, final String[] what,
			final String[] columns) {
		// 'query' is used as the raw selection and 'what' as its arguments, with the Particles
		// aliases applied.
		return queryWithAlias(DB_NAME, query, what, columns);
	}

	public Cursor dbExists() {
		final String[] cols = { POPULATED_COLUMN };
		// Meta has one row, so after moveToFirst the cursor sits on that row's flag: 0 while
		// unloaded, 1 once load has finished.
		Cursor ret = query("Meta", null, null, cols);
		ret.moveToFirst();
		return ret;
	}

	public Cursor loadData() {
		// Starts the load on another thread and returns at once, so this cursor's single "ok" = 1
		// row does not mean loading is done; dbExists shows completion.
		mOpenHelper.loadData();
        // Must return a cursor :-(
        final String[] cols = { "ok" };
        MatrixCursor ret = new MatrixCursor(cols);
        MatrixCursor.RowBuilder rb = ret.newRow();
        rb.add(1);
        Log.d(TAG,"Done with loadData");
		return ret;
	}
	
	/**
	 * Run a query on the database
	 * @param columns
	 * @param selection
	 * @param args
	 * @return
	 */
	public Cursor query(final String table, final String  selection, 
			            final String[] args,  final String[] columns) {
		Cursor ret = null;
		try {
			// Any exception is printed and null is returned, so callers must handle a null cursor.
			ret = mOpenHelper.getReadableDatabase().query(table,columns, selection,
					args, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	public Cursor queryWithAlias(final String table, final String selection,
			                     final String[] args, final String[] columns) {
		Cursor ret = null;
		try {
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(table);
			// The projection map is applied only to Particles; other tables are queried with their
			// real column names.
			if (table.compareTo(Database.DB_NAME)==0)
				builder.setProjectionMap(mColumnMap);
			ret = builder.query(mOpenHelper.getReadableDatabase(), columns, 
					selection, args, null, null, null);
			// A null return means either no cursor or no matching rows (the empty cursor is closed
			// first); otherwise the cursor is already positioned on its first row.
			if (ret == null)
				return null;
			else if (!ret.moveToFirst()) {
				ret.close();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/* ---------------------------------------------------------------- */
	/* Database helper class 			                                */
	/* ---------------------------------------------------------------- */
	static class DatabaseOpenHelper extends SQLiteOpenHelper {
		/* Debugging stuff */
		public static final String TAG = "Database.Helper";
		/**
		 * Upper bound on inserted particles checked in load's read loop; at this value it does not
		 * stop the load in practice.
		 */
		private static final int MAX_PARTICLES = Integer.MAX_VALUE;

		/**
		 * Set by onCreate or by loadData, then used by load, readParticle and readDecay from the
		 * loader thread.
		 */
		private       SQLiteDatabase   mDatabase;
		private final Context          mContext;
		/**
		 * The three row holders are reused across records, so every key must be rewritten for each
		 * row or stale values carry over.
		 */
		private       ContentValues    mParticleRow     = null;
		private       ContentValues    mAntiParticleRow = null;
		private       ContentValues    mDecayRow        = null;
		/**
		 * Counts only particles actually inserted, not filtered or antiparticle records.
		 */
		private       int              mCount           = 0;
		/**
		 * Tokens of the current non-comment line; the readers below pull tokens across line
		 * boundaries through checkReader.
		 */
		private       StringTokenizer  mTokens         = null;
		/**
		 * Becomes null at end of file, which is what ends load's read loop.
		 */
		private       BufferedReader   mReader         = null;


		public DatabaseOpenHelper(Context cx) {
			super(cx, Database.DB_NAME, null, DB_VERSION);
			Log.d(TAG,"Creating database helper object handle="+mDatabase);
			mContext      = cx;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(TAG, "onCreate called for helper w/db="+db);
			// Keeps the handle so a later load can reuse it without calling getReadableDatabase
			// again.
			mDatabase     = db;
			try {
				Log.d(TAG,"Creating table Meta");
				// Columns are declared without types, so SQLite stores whatever value types are
				// inserted.
				mDatabase.execSQL("CREATE TABLE Meta ("+POPULATED_COLUMN+")");
				/* If we're here, the database has not been populated */
				ContentValues meta = new ContentValues();
				meta.put(POPULATED_COLUMN, 0);
				// A fresh database starts unpopulated, so dbExists reports 0 until load completes.
				mDatabase.insert("Meta", null, meta);

				Log.d(TAG,"Creating table Particles");
				String create_stmt = "CREATE TABLE Particles (" +
						"code,name,pretty_name,pretty_anti,has_anti,type,"+
						"charge,mass,width,iso_spin,iso3_column,spin);";
				Log.d(TAG,"Executing "+create_stmt);
				mDatabase.execSQL(create_stmt);

				Log.d(TAG,"Creating table Decays");
				create_stmt = "CREATE TABLE Decays (" +
						"mother,type,branching_ratio,n";
				for (int i = 0; i < MAX_PRODUCTS; i++) 
					create_stmt += ",daughter" + i;
				create_stmt += ");";
				Log.d(TAG,"Executing "+create_stmt);
				mDatabase.execSQL(create_stmt);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG,"Upgrading database from version " + oldVersion + 
					" to " + newVersion + ", which will destroy all old data");

			// All data is discarded; the tables are rebuilt empty and must be loaded again.
			db.execSQL("DROP TABLE IF EXISTS Particles");
			db.execSQL("DROP TABLE IF EXISTS AntiParticles");
			db.execSQL("DROP TABLE IF EXISTS Decays");
			db.execSQL("DROP TABLE IF EXISTS Meta");
			onCreate(db);
		}

		public void loadData () {
			Log.d(TAG,"Loading data");
			// Opening the database here runs onCreate on first use, which sets mDatabase;
			// otherwise the existing handle is adopted.
			SQLiteDatabase db = getReadableDatabase();
			if (mDatabase == null) {
				Log.w(TAG,"Setting handle to "+db+" from readable DB");
				mDatabase = db;
			}
			/* Run the load in a separate thread */
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A failed load throws on the worker thread, not to the caller of loadData.
					if (!load()) 
						throw new RuntimeException("Failed to load data");
				}
			}).start();
		}

		public boolean load() {
			boolean ret = true;
			Log.d(TAG,"Loading database from handle="+mDatabase);
			try {
				if (mDatabase == null) 
					Log.e(TAG,"Do database handle - will throw next");
				// All inserts and updates share one transaction, so a parse failure rolls back
				// every row read so far.
				mDatabase.beginTransaction();
				InputStream in=
						mContext.getResources().openRawResource(R.raw.pdg_table);
				mReader = new BufferedReader(new InputStreamReader(in), 8192);
				Log.d(TAG,"Reading in stuff from file "+R.raw.pdg_table);
				// readLine nulls mReader at end of file, so this loop stops once the last record
				// has been consumed.
				while (mReader != null) {
					readParticle();
					if (mCount >= MAX_PARTICLES) break;
				}
				// Marks the transaction for commit; without it, endTransaction in finally rolls
				// everything back.
				mDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				mDatabase.endTransaction();
			}
			/* Finalize thins - set the populated flag so we do not have to
			 * do anthing in the future if we get the same DB again.
			 * We update the metatable with 1, and checking for something 
			 */
			ContentValues meta = new ContentValues();
			meta.put(POPULATED_COLUMN, 1);
			// Reached only when the transaction committed, because the catch returns false first.
			mDatabase.update("Meta", meta, null, null);
			Log.d(TAG,"Finished loading data, and marked as populated");
			return ret;
		}
		
		protected void readParticle() throws Exception {
			// Each record begins with index, name, code and antiparticle flag; how the rest is
			// read depends on the sign of the code.
			if (mParticleRow     == null) mParticleRow     = new ContentValues();
			if (mAntiParticleRow == null) mAntiParticleRow = new ContentValues();

			readInt("index");
			String name   = readString("name");
			int    code   = readInt("code");
			int    anti   = readInt("has_anti");
			boolean store = true;
			// Filtered records are still parsed in full so the reader stays aligned with the next
			// record.
			if (!filterParticle(code, name)) {
				store = false;
			}
			String pretty = beautifyName(code, name);
			Log.d(TAG,"Read particle "+name+"("+code+")");

			// An antiparticle record only sets pretty_anti on the already-inserted row with code
			// -code, and the rest of its line is skipped; this relies on each particle preceding
			// its antiparticle in the file.
			if (code < 0) {
				mAntiParticleRow.put("pretty_anti", pretty);
				String where = "code=" + -code;
				String[] args = null;
				mDatabase.update("Particles", mAntiParticleRow, where, args);
				readLine();
			}
			else {

				mParticleRow.put("name",        name);
				mParticleRow.put("pretty_name", pretty);
				// Placeholder until a matching antiparticle record overwrites it.
				mParticleRow.put("pretty_anti", "unknown");
				mParticleRow.put("code",        code);
				mParticleRow.put("has_anti",    anti != 0);
				// Field order must follow the file: class number and flavour/tracking code are
				// read and discarded only to advance the tokenizer.
				readInt("class number");
				mParticleRow.put("type",        readString("class name"));
				mParticleRow.put("charge",      readInt("electric charge"));
				mParticleRow.put("mass",        readDouble("mass"));
				mParticleRow.put("width",       readDouble("width"));
				mParticleRow.put("iso_spin",    readInt("iso-spin"));
				mParticleRow.put("iso3_column", readInt("iso-spin-3"));
				mParticleRow.put("spin",        readInt("spin"));
				readInt("flavour");
				readInt("tracking code");
				int nDecays = readInt("# of decays");

				if (store) {
					mDatabase.insert("Particles", null, mParticleRow);
					mCount++;
				}
				
				// Drops any remaining tokens, so each decay starts on its own line.
				readLine();
				// Read in Decay rows.
				if (nDecays > 0) for (int i = 0; i < nDecays; i++) readDecay(code);
			}
		}

		/**
		 * Filter the particle by code or name
		 * @param code Particle ID code
		 * @param name Particle name
		 * @return	true if we're interested in this particle or not
		 */
		protected boolean filterParticle(int code, String name) {
			// Returns false for the listed codes, which then get no Particles row; all other codes
			// are kept.
			boolean ret = true;
			switch (code) {
			case   0: ret = false; break; 
			case  81: ret = false; break;
			case  82: ret = false; break;
			case  83: ret = false; break;
			case  -82:ret = false; break;
			case  91: ret = false; break;
			case  92: ret = false; break;
			case  93: ret = false; break;
			case  94: ret = false; break;
			case  95: ret = false; break;
			case  96: ret = false; break;
			case  97: ret = false; break;
			case  98: ret = false; break;
			case  99: ret = false; break;
			default:  ret = true; break;
			}
			return ret;
		}

		/**************************************************************/
		protected String beautifyName(int code, String name) {
			/* Re-format the name using simplified HTML for the sub- and
			 * superscripts, Greek letters for the base name, and the
			 * anti-particle and sparticle tags from the resources.
			 *
			 * The name is scanned from the end to the start, through
			 * these sections, in order:
			 *   CHARGE    (+, -, 0)
			 *   LEFTRIGHT (L, R)
			 *   SUB       (after '_')
			 *   PRIME     (', ")
			 *   STAR      (*)
			 *   BASE
			 *   TILDE     (~)
			 *
			 * Anti-particles are names ending in '_bar' or starting 
			 * with 'anti'.
			 */
			String ret = "";
			// Worked example "pi+": CHARGE collects "+", then 'i' moves on through PRIME and STAR
			// into BASE, which collects "pi". beautifyBase turns that into π, and the result is
			// "π<sup>+</sup>".
			StringBuffer buf = new StringBuffer(name);

			int idx;
			boolean anti           = false;
			String  charge         = "";
			String  leftright      = "";
			String  sub            = "";
			String  prime          = "";
			String  star           = "";
			String  base           = "";
			String  tilde          = "";
			char    c;
			
			/* States */
			final int CHARGE    = 2;
			final int LEFTRIGHT = 3;
			final int SUB       = 4;
			final int PRIME     = 5;
			final int STAR      = 6;
			final int BASE      = 7;
			final int TILDE     = 8;
			final int DONE      = 9;

			int state         = CHARGE;
			int len = buf.length();

			/* Check for antiparticlity */
			idx = buf.lastIndexOf("_bar");
			// A "_bar" suffix is cut off together with everything after it, and an "anti" prefix
			// is cut off; either sets anti.
			if (idx >= 0) { anti = true; buf.delete(idx, len); len = buf.length(); }
			idx = buf.indexOf("anti");
			if (idx == 0){ anti = true; buf.delete(idx, 4); len = buf.length(); }
			
			/* Check for subscripts */
			boolean has_sub = (buf.indexOf("_") >= 0);

			/* Loop over the name 'backwards */
			for (int i = len-1; i >= 0; i--) { 
				c = buf.charAt(i);
				switch(state) {
				// The switch cases fall through on purpose: when a character does not belong to
				// the current section, the state advances and the same character is tested by the
				// next case.
				case CHARGE: 
					/* Trailing charge superscript */
					if (c == '+' || c == '-' || c == '0') { 
						charge = c + charge; 
						continue; 
					}
					state = LEFTRIGHT;
				case LEFTRIGHT:
					/* Handedness, if an elementary Fermion */
					if (c == 'L' || c == 'R') { 
						leftright = c + leftright; 
						continue;                          
					}
					if (has_sub) state = SUB;
					else         state = PRIME;
				case SUB:
					/* Subscript, up to the '_'.  The '_' itself is 
					 * skipped. */
					if (has_sub) {
						if (c != '_') {
							sub = c + sub.toString(); 
							continue; 
						}
						// Steps over the '_' so the character before it is tested as a prime, star
						// or base character. Example "K_S0": charge "0", sub "S", base "K", giving
						// "K<sub>S</sub><sup>0</sup>".
						i--; c = buf.charAt(i);
					}
					state  = PRIME;
				case PRIME:
					/* Here we handle the regular primes */
					if (c == '\'' || c == '"') {
						prime = c + prime; 
						continue; 
					}
					else state = STAR;
				case STAR:
					if (c == '*') {
						star = c + star; 
						continue; 
					}
					else state = BASE;
				case BASE:
					// Characters stay in BASE until a '~' is reached, which drops into the TILDE
					// case.
					if (c != '~') {
						base = c + base;
						continue;
					}
				case TILDE:
					if (c == '~') {
						tilde = c + tilde; 
					}
					else {
						state = DONE;
					}
					break;
				default:
					break;
				}
			}

			// A subscript whose first letter is R or L has that letter moved into the handedness
			// part, so it is printed after the rest of the subscript.
			if (sub.length() != 0 && (sub.charAt(0) == 'R' || sub.charAt(0) == 'L')) {
				leftright = sub.charAt(0) + leftright;
				sub = sub.substring(1);
			}

			// The anti tags are added only for neutral names; charged antiparticles are shown by
			// their charge sign alone.
			if (anti && charge.length() == 0) 
				ret += mContext.getString(R.string.anti_start_tag);
			
			if (tilde.length() != 0) 
				ret += mContext.getString(R.string.sparticle_start_tag);

			ret += beautifyBase(base);

			if (tilde.length() != 0) 
				ret += mContext.getString(R.string.sparticle_end_tag);
			
			if (anti && charge.length() == 0) 
				ret += mContext.getString(R.string.anti_end_tag);
			
			/* Add subscripts */
			if (sub.length() != 0 || leftright.length() != 0) {
				ret += "<sub>";
				if (sub.length() != 0)
					ret += beautifyBase(sub);
				if (leftright.length() != 0)
					ret += (sub.length() == 0 ? "" : " ") + leftright;
				ret += "</sub>";
			}
			ret += prime;		
			// Stars and charge share one superscript, with the stars first.
			if (star.length() != 0 || charge.length()  != 0) {
				ret += "<sup>";
				if (star.length() != 0)
					ret += star;
				if (charge.length() != 0)
					ret += charge;
				ret += "</sup>";
			}
			
			return ret;
		}

		/* ------------------------------------------------------------------*/
		/* Expand the base name */
		protected String beautifyBase(String base) {
			// Only exact whole-string matches are replaced; any other base, such as "K", is
			// returned unchanged.
			String ret = base;
			if (base.compareTo("Lambda") == 0) ret = "\u039B";
			else if (base.compareTo("Upsilon")==0) ret = "\u03A5";
			else if (base.compareTo("Omega") == 0) ret = "\u03A9";
			else if (base.compareTo("Xi")    == 0) ret = "\u039E";
			else if (base.compareTo("Sigma") == 0) ret = "\u03A3";
			else if (base.compareTo("Delta") == 0) ret = "\u0394";
			else if (base.compareTo("mu")    == 0) ret = "\u03BC";
			else if (base.compareTo("pi")    == 0) ret = "\u03C0";
			else if (base.compareTo("tau")   == 0) ret = "\u03C4";
			else if (base.compareTo("nu")    == 0) ret = "\u03BD";
			else if (base.compareTo("chi")   == 0) ret = "\u03C7";
			else if (base.compareTo("psi")   == 0) ret = "\u03C8";
			else if (base.compareTo("phi")   == 0) ret = "\u03C6";
			else if (base.compareTo("eta")   == 0) ret = "\u03B7";
			else if (base.compareTo("rho")   == 0) ret = "\u03C1";
			else if (base.compareTo("omega") == 0) ret = "\u03C9";
			else if (base.compareTo("gamma") == 0) ret = "\u03B3";
			else if (base.compareTo("J/psi") == 0) ret = "J/\u03C8";
			else if (base.compareTo("proton") == 0) ret = "p";
			else if (base.compareTo("neutron") == 0) ret = "n";
			return ret;
		}

		/**************************************************************/
		protected void readDecay(int mother) throws Exception {
			if (mDecayRow == null) mDecayRow = new ContentValues();

			mDecayRow.put("mother",           mother);
			readInt("decay index");
			mDecayRow.put("type",             readInt("decay type"));
			mDecayRow.put("branching_ratio",  readDouble("branching ratio"));
			int nDaughters =                  readInt("# of daughters");
			// Extra daughters beyond the column count are not stored; their tokens are discarded
			// by the readLine below.
			if (nDaughters > MAX_PRODUCTS) nDaughters = MAX_PRODUCTS;
			mDecayRow.put("n",                nDaughters);
			int i;
			for (i = 0; i < nDaughters; i++) 
				mDecayRow.put("daughter"+i, readInt("decay product # "+(i+1)));
			readLine();

			// Clears the daughter columns left over from a previous decay with more products,
			// because mDecayRow is reused.
			for (; i < MAX_PRODUCTS; i++) mDecayRow.putNull("daughter"+i);
			mDatabase.insert("Decays", null, mDecayRow);
		}

		/**************************************************************/
		// Read Routines to read from deexed file 
		protected int readInt(String what) throws Exception {
			String next = readString(what);
			// End of file while a field is expected aborts the load through load's catch.
			if (next == null) throw new Exception("Missing "+what);
			return Integer.valueOf(next);
		}
		protected double readDouble(String what) throws Exception {
			String next = readString(what);
			if (next == null) throw new Exception("Missing "+what);
			return Double.valueOf(next);
		}
		protected String readString(String what) throws Exception {
			String ret = null;
			// Returns null only when checkReader finds no more lines.
			if (checkReader()) ret = mTokens.nextToken();
			return ret;
		}
		protected boolean checkReader() throws Exception {
			boolean ret = false;
			if (mReader == null) throw new Exception("No scanner or reader");
			// Moves to the next line when there is no tokenizer yet or the current line is used
			// up, so a record's fields may span several lines.
			if (mTokens == null && !readLine()) return ret;
			if (!mTokens.hasMoreTokens() && !readLine()) return ret;
			return true; 
		}
		protected boolean readLine() throws Exception {
			boolean ret = false;
			if (mReader == null) throw new Exception("No scanner or reader");
			// Cleared first, so at end of file no stale tokens remain.
			mTokens = null;
			String line = null;
			while ((line = mReader.readLine()) != null) {
				// Lines starting with '#' are skipped as comments.
				if (line.charAt(0) == '#') continue;
				mTokens = new StringTokenizer(line);
				ret = true;
				break;
			}
			if (line == null) { 
				// Closing at end of file and nulling mReader is what stops load's loop.
				mReader.close(); 
				mReader=null; 
			}
			return ret;
		}
	}
}
