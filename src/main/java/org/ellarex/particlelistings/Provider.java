/*
 * Read-only content provider that turns particle, antiparticle, decay, search-suggestion and
 * database-status URIs into cursors from a Database helper. A static UriMatcher maps each path to
 * an integer code, and getType and query switch on the same codes, so a new path needs a matcher
 * entry plus a case in both. query logs the full request, then hands off to a private helper. That
 * helper parses the path's numeric segment or the selection and calls the matching Database
 * method. Insert, update and delete all throw.
 */
package org.ellarex.particlelistings;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public class Provider extends ContentProvider 
{
	public static String BASE_TAG       = "org.ellarex.particlelistings";
	public static String TAG            = "Provider";
	public static String AUTHORITY      = BASE_TAG+".Provider";

	public static final String PARTICLES_MIME_TYPE = "vnd.android.cursor.dir/" +
		"vnd.ellarex.particlelistings.particles";
	public static final String PARTICLE_MIME_TYPE = "vnd.android.cursor.item/" +
		"vnd.ellarex.particlelistings.particle";
	public static final String DECAYS_MIME_TYPE = "vnd.android.cursor.dir/" +
		"vnd.ellarex.particlelistings.decays";
	public static final String DB_MIME_TYPE = "vnd.android.cursor.item/" +
		"vnd.ellarex.particlelistings.db";

	/**
	 * PARTICLE_PART is shared by the list and single-particle paths, and ANTIPARTICLE_PART is
	 * derived from it as "antiparticles".
	 */
	public static String PARTICLE_PART     = "particles";
	public static String ANTIPARTICLE_PART = "anti"+Provider.PARTICLE_PART;
	public static String DECAY_PART        = "decays";
	public static String DB_PART           = "db";

    /**
     * PARTICLES_URI and PARTICLE_URI are the same path; single-item URIs append the numeric code
     * to it.
     */
    public static final Uri PARTICLES_URI = 
		Uri.parse("content://"+Provider.AUTHORITY+"/"+Provider.PARTICLE_PART);
    public static final Uri PARTICLE_URI = 
		Uri.parse("content://"+Provider.AUTHORITY+"/"+Provider.PARTICLE_PART);
    public static final Uri ANTIPARTICLE_URI =
        Uri.parse("content://"+Provider.AUTHORITY+"/"+Provider.ANTIPARTICLE_PART);
    public static final Uri DECAY_URI =
		Uri.parse("content://"+Provider.AUTHORITY+"/"+Provider.DECAY_PART);
    public static final Uri DB_URI =
		Uri.parse("content://"+Provider.AUTHORITY+"/"+Provider.DB_PART);

    public static final int SEARCH_PARTICLES  = 1;
	public static final int GET_PARTICLE      = 2;
	public static final int GET_ANTIPARTICLE  = 3;
	public static final int SEARCH_SUGGEST    = 4;
	public static final int GET_DECAYS        = 5;
	public static final int DB_EXISTS         = 6;

    /**
     * Built once when the class loads and shared by every provider instance and by getUriMatcher.
     */
    private static final UriMatcher mURIMatcher = buildUriMatcher();

    private static UriMatcher buildUriMatcher()
	{
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // to get particles...
        matcher.addURI(AUTHORITY,Provider.PARTICLE_PART+"/#",GET_PARTICLE);
        // UriMatcher tries siblings in the order they were added, and "#" matches only all-digit
        // segments. So particles/211 hits GET_PARTICLE, while particles/pion falls through to this
        // "*" entry as SEARCH_SUGGEST.
        matcher.addURI(AUTHORITY,Provider.PARTICLE_PART+"/*",SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY,Provider.ANTIPARTICLE_PART+"/#",GET_ANTIPARTICLE);
        matcher.addURI(AUTHORITY,Provider.PARTICLE_PART,SEARCH_PARTICLES);
		matcher.addURI(AUTHORITY,Provider.DECAY_PART+"/#",GET_DECAYS);
		matcher.addURI(AUTHORITY,Provider.DB_PART,DB_EXISTS);

        // to get suggestions...
        matcher.addURI(AUTHORITY,SearchManager.SUGGEST_URI_PATH_QUERY,SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY,SearchManager.SUGGEST_URI_PATH_QUERY + "/*",SEARCH_SUGGEST);
        return matcher;
    }

	@Override
	public String getType(Uri uri) 
	{
		String type;

		switch(mURIMatcher.match(uri)) {
		case SEARCH_PARTICLES:
			type = PARTICLES_MIME_TYPE; break;
		case GET_PARTICLE:
			type = PARTICLE_MIME_TYPE; break;
		case GET_ANTIPARTICLE:
			type = PARTICLE_MIME_TYPE; break;
		case SEARCH_SUGGEST:
			type = SearchManager.SUGGEST_MIME_TYPE; break;
		case GET_DECAYS:
			type = DECAYS_MIME_TYPE; break;
		case DB_EXISTS:
			type = DB_MIME_TYPE; break;
		// Unmatched URIs throw rather than returning null.
		default:
			throw new IllegalArgumentException("Unknown URL "+uri);
		}
		return type;
	}

	/**
	 * Set in onCreate, which the platform runs before any query.
	 */
	private Database mDatabase;

	@Override
	public boolean onCreate() 
	{
		mDatabase = new Database(getContext());

		return true;
	}

	@Override 
	public Cursor query(Uri uri, String[] projection, String selection,
						String[] selectionArgs, String sortOrder)
	{
        // Builds one log line describing the request, e.g. uri=.../particles projection=(null)
        // selection=... args=a,b order=null match=1; null arrays print as "(null)".
        StringBuilder sb = new StringBuilder();
		sb.append("uri="+uri+" projection=");

		if (projection == null) {
			sb.append("(null)");
		} else {
			for (int ii = 0; ii < projection.length; ++ii) {
				if (ii != 0) sb.append(',');
				sb.append(projection[ii]);
			}
		}
		sb.append(" selection="+selection+" args=");
		if (selectionArgs == null) {
			sb.append("(null)");
		} else {
			for (int ii = 0; ii < selectionArgs.length; ++ii) {
				if (ii != 0) sb.append(',');
				sb.append(selectionArgs[ii]);
			}
		}
		sb.append(" order="+sortOrder);
		sb.append(" match="+mURIMatcher.match(uri));
		Log.i(TAG, sb.toString());
		
		Cursor cur;
		// Matches again with the same static matcher, so the code equals the one just logged.
		switch (mURIMatcher.match(uri)) {
		case SEARCH_PARTICLES:
			cur = mDatabase.getParticleMatches(selection,selectionArgs,projection);
			break;
        case SEARCH_SUGGEST:
            // Suggestion queries take the search text from selectionArgs[0], not from the URI
            // path.
            if (selectionArgs == null) {
                throw new IllegalArgumentException(
                    "selectionArgs must be provided for the Uri: " + uri);
            }
			cur = getSuggestions(selectionArgs[0]);
            break;
			
		case GET_PARTICLE:
			cur = getParticle(uri,projection);
			break;
		case GET_ANTIPARTICLE:
			cur = getAntiParticle(uri,projection);
			break;
		case GET_DECAYS:
			cur = getDecays(uri);
			break;
		case DB_EXISTS:
			// Only the exact, case-sensitive selection "exists" checks for the database; null or
			// any other selection triggers populateDb.
			if (selection != null && selection.compareTo("exists") == 0) 
				cur = dbExists();
			else
				cur = populateDb();
			break;
        default:
            throw new IllegalArgumentException("Unknown Uri: " + uri);
		}

		return cur;
	}

	/**
	 * Returns true only when parseInt succeeds, so null, "", "21a" and values outside int range
	 * such as "99999999999" all give false.
	 */
	public static boolean isInteger(String input)  
	{  
		boolean ok = false;
		try {
			Integer.parseInt(input);  
			ok = true;  
		} catch(Exception e) {  
			ok = false;  
		}  
		return ok;
	}

    /**
     * Return a cursor to the appropriate suggestions.  Searches on the
     * particle code if the query is an integer, otherwise on the name.
     */
    private Cursor getSuggestions(String query) {
		// Note, we must return a cursor with the _id column
        final String[] columns = { BaseColumns._ID,
								   SearchManager.SUGGEST_COLUMN_TEXT_1, 
								   SearchManager.SUGGEST_COLUMN_TEXT_2,
								   SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID };
        // Prefix match: "21" becomes code LIKE '21%', matching 211 or 2112, while "pi" searches
        // name LIKE 'pi%'.
        final String[] args = new String[] { query + "%"};
		final String   attr = isInteger(query) ? "code" : "name";
        final String   sel = attr + " LIKE ?";

		Log.d(TAG, "Getting suggestions for "+
			  columns[0]+","+
			  columns[1]+","+
			  columns[2]+","+
			  columns[3]+" WHERE "+attr+" LIKE "+args[0]);

        // The query text travels as a bound argument, not spliced into the SQL.
        return mDatabase.queryWithAlias("Particles", sel, args, columns);
    }

	private Cursor getParticle(Uri uri, String[] projection) 
	{
		// The matcher already ensured an all-digit segment, so Integer.valueOf fails only on
		// values beyond int range.
		String last = uri.getLastPathSegment();
		return mDatabase.getParticle(Integer.valueOf(last),projection);
	}

	private Cursor getAntiParticle(Uri uri, String[] projection) 
	{
		String last = uri.getLastPathSegment();
		return mDatabase.getAntiParticle(Integer.valueOf(last),projection);
	}

	private Cursor getDecays(Uri uri) 
	{
		String last = uri.getLastPathSegment();
		// Decays are fetched with a null projection, ignoring any projection passed to query.
		return mDatabase.getDecays(Integer.valueOf(last),null);
	}
	private Cursor dbExists() 
	{
		Log.d(TAG, "Check if DB exits");
		return mDatabase.dbExists();
	}
	private Cursor populateDb() 
	{
		Log.d(TAG, "Populating database");
		return mDatabase.loadData();
	}
		
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Lets other classes compare URIs against the same match codes used here.
	 */
	public static final UriMatcher getUriMatcher() { return mURIMatcher; }
}
// EOF
