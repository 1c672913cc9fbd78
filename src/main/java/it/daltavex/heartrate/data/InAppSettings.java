/*
 * Wraps the app's default shared preferences in one lazily created instance that stores two
 * purchase flags, matching the two SKU constants. Getters return false when a flag was never set,
 * and setters commit at once.
 */
package it.daltavex.heartrate.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class InAppSettings {
	
	SharedPreferences prefs;
	private static InAppSettings mInstance = null;
	 
   public static final String HR_BLUETOOTH_SKU = "hr_bluetooth";
   public static final String HR_CLASSIC_SKU = "hr_classic";
    
	public static String getIABPublicKey() {
				
		return "IAB_PUBLIC_KEY_PLACEHOLDER";

	}

   private InAppSettings(Context ctx) {
	   
	    prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
    }

    /**
     * The first call fixes the instance; contexts passed later are ignored, and only the
     * application context is kept.
     */
    public static InAppSettings getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new InAppSettings(ctx.getApplicationContext());
        }
        return mInstance;
    }	
    

    public boolean inapp_getHRBluetooth() {
    	return prefs.getBoolean("isBluetoothPremium", false);
    }
    
    public void inapp_setHRBluetooth(boolean toset) {
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putBoolean("isBluetoothPremium", toset);
        // commit saves before returning; its boolean result is ignored.
        editor.commit();

	}    
    
    public boolean inapp_getHRClassic() {
    	return prefs.getBoolean("isClassicPremium", false);
    }

    public void inapp_setHRClassic(boolean toset) {
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putBoolean("isClassicPremium", toset);
        editor.commit();

	}

}
