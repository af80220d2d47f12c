/*
 * Owns the FirebaseRemoteConfig instance. initRemoteConfig must run before any lookup: it turns
 * developer mode off, installs the XML defaults and starts a fetch. fetchConfig activates fetched
 * values only when the fetch succeeds, so lookups return the defaults until then. getAdmobUnitId
 * builds its key from a constant prefix and a string resource.
 */
package com.lanveria.firebase;

import android.support.annotation.NonNull;

import com.lanveria.R;
import com.lanveria.made.AppActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigManger {
	private static RemoteConfigManger mRemoteConfigManager;
	public final static String NATIVE_ADMOB_UNIT_ID = "admob_unit_id";

	public static RemoteConfigManger getInstance() {
		if (null == mRemoteConfigManager) {
			mRemoteConfigManager = new RemoteConfigManger();
		}
		return mRemoteConfigManager;
	}

	private FirebaseRemoteConfig mFirebaseRemoteConfig;

	public void fetchConfig() {
		// cache for one hour, no caching in developer mode
		long cacheExpiration = 3600;
		// initRemoteConfig turns developer mode off, so with that setup the one-hour expiry stays
		// in force.
		if (mFirebaseRemoteConfig.getInfo().getConfigSettings()
				.isDeveloperModeEnabled()) {
			cacheExpiration = 0;
		}

		// The completion listener is bound to AppActivity.mActivity, so that activity must exist
		// when a fetch starts.
		mFirebaseRemoteConfig.fetch(cacheExpiration)
				.addOnCompleteListener(AppActivity.mActivity,
						new OnCompleteListener<Void>() {
							@Override
							public void onComplete(@NonNull Task<Void> task) {
								if (task.isSuccessful()) {
									// Activation makes the fetched values visible to getString; a
									// failed fetch leaves the earlier values in place.
									mFirebaseRemoteConfig.activateFetched();
								}
							}
						});
	}


	public String getAdmobUnitId(){
		
		// If admob_name resolves to "game", the key read is "admob_unit_id_game".
		String admobUnitId = NATIVE_ADMOB_UNIT_ID+"_"+AppActivity.mActivity.getString(R.string.admob_name);
		return mFirebaseRemoteConfig.getString(admobUnitId);
	}
	public String getString(String key) {
		return mFirebaseRemoteConfig.getString(key);
	}

	public void initRemoteConfig() {
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(false).build();

		mFirebaseRemoteConfig.setConfigSettings(configSettings);
		// Defaults are set before the fetch so that lookups have values before any fetch
		// completes.
		mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
		fetchConfig();
	}
}
