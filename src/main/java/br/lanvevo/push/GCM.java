/*
 * Keeps the Google Cloud Messaging registration id in preferences together with the app version
 * code it was obtained under, and treats the id as invalid once that version changes. register()
 * asks the GCM service for an id and stores it; getRegistrationId() returns the stored id, or an
 * empty string meaning a new registration is needed; clearRegId() and unregister() reset the
 * stored state. TAG and LOG_ON are read from BaseApplication when the class loads, so the
 * application instance must exist before GCM is first used.
 */
package br.lanvevo.push;

import android.content.Context;

import br.lanvevo.BaseApplication;
import br.lanvevo.utils.AndroidUtils;
import br.lanvevo.utils.LogUtil;
import br.lanvevo.utils.Pref;
import br.lanvevo.utils.StringUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCM {

	public static final String PROPERTY_REG_ID = "gcm_registration_id";
	/**
	 * Key for the version code saved with the id; clearRegId() writes 0 here, the same value read
	 * when nothing is stored.
	 */
	private static final String PROPERTY_APP_VERSION = PROPERTY_REG_ID+"_appVersion";
	
	public static final String TAG = BaseApplication.getInstance().getTag()+"_gcm";   
	
	private static final boolean LOG_ON = BaseApplication.getInstance().isLogOn();

	/**
	 * Get the regId from pref
	 * 
	 * @return regId or empty string if id not available
	 */
	public static String getPrefsRegistrationId() {
	    String regId = Pref.getString(PROPERTY_REG_ID, ""); 
		return regId; 
	}
	
	/**
	 * Example: an id saved under version 5 and read by version 6 gives an empty string, as does an
	 * empty stored id.
	 */
	public static String getRegistrationId() {
	    // If there is no regId, we should register app
	    String regId = getPrefsRegistrationId(); 
	    if(StringUtils.isEmpty(regId)) {
			return "";
		}

	    boolean versionChanged = isAppVersionChanged();
	    if(versionChanged) {
	    	return "";
	    }
	    
	    return regId;
	}

	public static boolean isAppVersionChanged() {
		boolean versionChanged=false;

		// An unset version reads as 0, so this reports a change unless the current version code is
		// itself 0.
		int registeredVersion = Pref.getInt(PROPERTY_APP_VERSION, 0);
	    int currentAppVersion = AndroidUtils.getAppVersionCode();
		if (registeredVersion != currentAppVersion) {
			versionChanged=true;
		}

		if(versionChanged){
	    	log("<< getRegistrationId(): App version changed, from ["+registeredVersion+"] to ["+currentAppVersion+"]");
	    }
		return versionChanged;
	}

	public static void clearRegId() {
		Pref.setString(PROPERTY_REG_ID, "");
		Pref.setInt(PROPERTY_APP_VERSION,0);
	}

	private static void savePrefsRegistrationId(String registrationId) {
		int currentAppVersion = AndroidUtils.getAppVersionCode();
		Pref.setString(PROPERTY_REG_ID, registrationId);
		Pref.setInt(PROPERTY_APP_VERSION,currentAppVersion);
	}
	
	/**
	 * Registra no servidor GCM (Google CLoud Message) e devolve RegistryId
	 */
	public static String register(String projectNumber) throws Exception {
		// The network check runs first, so with no connection an empty string comes back even when
		// the project number is empty. A null id from the service is returned but not saved, and
		// any exception reaches the caller.
		if(!AndroidUtils.isNetworkAvailable()) {
			return "";
		}
		if(StringUtils.isEmpty(projectNumber)) {
			throw new IllegalArgumentException("BaseApplication.getGCMProjectNumber() is null");
		}
		
		Context context = AndroidUtils.getContext();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		try {
			log(">> GCM.register(), projectNumber: "+projectNumber);
			String registrationId = gcm.register(projectNumber);
			if(registrationId != null)
				savePrefsRegistrationId(registrationId);
			log("<< GCM.register(), regId: "+registrationId);
			return registrationId;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} 
	}
	
	public static void unregister(Context context) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// If unregistering throws an IOException, it is only logged and the stored id is left as
		// it was.
		try {
			gcm.unregister();
			savePrefsRegistrationId(null); // Clear prefs
		} catch (IOException e) {
			LogUtil.logError(TAG, "GCM erro ao desregistrar: "+e.getMessage(), e);
		}
	}

	public static void log(String s) {
		if(LOG_ON) {
			LogUtil.log(TAG, s);
		}
	}
}
