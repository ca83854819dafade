/*
 * Wraps the app-private preferences file "renlalio", storing a service id, a user id and a push
 * service number, and reading a referrer. Each setter uses commit, which writes synchronously and
 * returns whether the write succeeded. Missing values read back as null for the service id, "NONE"
 * for the user id and referrer, and 0 for the push number.
 */
package com.renlalio.login;

import android.content.Context;
import android.content.SharedPreferences;

public class TP_SharedPreferences {
	
	private static final String preferences = "renlalio";

	private static final String RENLALIO_KEY = "serviceId";
	
	private static final String TP_SERVICE_NUMBER = "tp_service_number";
	
	private static final String TP_REFERRER = "referrer";
	
	private static final String TEEPLA_USERID = "userid";
	
	private SharedPreferences mPreferences;
	
	public TP_SharedPreferences(Context context){
		mPreferences = context.getSharedPreferences(preferences, Context.MODE_PRIVATE);
	}
	
	public boolean containsServiceID(){
		return mPreferences.contains(RENLALIO_KEY);
	}
	
	public boolean setServiceID(String serviceID){
		return  mPreferences.edit().putString(RENLALIO_KEY, serviceID).commit();
	}
	
	public boolean setUserID(String userID){
		return  mPreferences.edit().putString(TEEPLA_USERID, userID).commit();
	}
	
	public String getServiceID(){
		return mPreferences.getString(RENLALIO_KEY, null);
	}
	
	public String getUserID(){
		return mPreferences.getString(TEEPLA_USERID, "NONE");
	}
	
	public boolean setPushServiceNumber(long serviceNumber){
		return  mPreferences.edit().putLong(TP_SERVICE_NUMBER, serviceNumber).commit();
	}
	
	public long getPushServiceNumber(){
		return mPreferences.getLong(TP_SERVICE_NUMBER, 0L);
	}
	
	public String getReferrer(){
		return mPreferences.getString(TP_REFERRER, "NONE");
	}
}
