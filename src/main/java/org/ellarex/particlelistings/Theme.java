package org.ellarex.particlelistings;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Class to manage and handle our theme ID
 */
public class Theme
{
  /**
   * @{ \name Static members
   */
  /** Tag used with the logger for log messages */
  private static final String TAG = Provider.BASE_TAG+".Theme";
  /** A static instance pointer */
  private static Theme        mInstance = null;
  
  /**
   * @}
   * 
   * @{ \name Data members
   */
  /** The theme ID */
  protected int               mThemeId          = -1;
  
  /**
   * @}
   */
  
  /**
   * Access to the singleton instance of Theme, creating it
   * on first use.
   * 
   * @return The one instance of Theme.
   */
  public static synchronized Theme instance ()
  {
    // Synchronized so that concurrent first calls create just one instance.
    if (mInstance == null) mInstance = new Theme();
    return mInstance;
  }
  
  /** 
   * Apply the theme to a context (activity). 
   *  
   * @param cx Context to apply the theme to
   */
  public void apply(Context cx) 
  { 
	  // -1 means no Theme_Holo was found; the context keeps its own theme.
	  if (mThemeId >= 0) {
		  cx.setTheme(mThemeId); 
	  }
  }
  
  /** 
   * Constructor.  If android.R.style has Theme_Holo then 
   * use holographic theme.
   */
  private Theme()
  {
    Log.d(TAG,"SDK is " + Build.VERSION.SDK_INT);
    try {
    	// Looked up by reflection so the class also runs where Theme_Holo is absent. In that case
    	// NoSuchFieldException leaves mThemeId at -1.
    	Field t = android.R.style.class.getField("Theme_Holo");
    	if (t != null) {
    		// The field is static, so the object argument to getInt is ignored.
    		mThemeId = t.getInt(t);
    		Log.d(TAG,"Found Theme_Holo in android.R.style: "+mThemeId);
    	}
    } catch (SecurityException ex) {
    } catch (NoSuchFieldException ex) {
    } catch (IllegalArgumentException ex) {
    	Log.d(TAG,"Illegal argument when getting int");
    	ex.printStackTrace();
    } catch (IllegalAccessException ex) {
    	Log.d(TAG,"Illegal access modifier when getting int");
    	ex.printStackTrace();
    }
  }
}
