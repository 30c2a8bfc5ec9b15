/*
 * Stores string, int and boolean settings in one named SharedPreferences file, private to the app.
 * Every method reopens the file by name from the stored Context, so an instance caches no values,
 * and two instances with the same name see the same data. Reads return "", 0 or false for missing
 * keys, and ExistKey tells a missing key apart from a stored default.
 */
package com.privirix.margaritareminder.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/*
	Clase propia para manejo de un archivo de ocnfiguración.
 */

public class AppConfigFile {
	
	private Context thisInstance;
	private String fileName;

	/*
		context: Contexto donde se quiere trabajar
		fileName: Nombre del archivo de configuración
	 */
	public AppConfigFile(Context context, String fileName){
		thisInstance = context;
		this.fileName =  fileName;
	}

	/*
		Evalúa la existencia de una key.
	 */
	public boolean ExistKey( String key) {
		SharedPreferences pref = thisInstance.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
		return pref.contains(key);
	}

	/* ******* GETTER && SETTER ********** */
	public void setConfig(String key, String value) {
		SharedPreferences pref = thisInstance.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();

	    editor.putString(key, value); 
	    // apply queues the write to disk and returns without waiting, while the new value is
	    // visible to reads at once.
	    editor.apply(); 
	}

	public String getConfig(String key) {
		SharedPreferences pref = thisInstance.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
	    return pref.getString(key, ""); 
	}

	public int getConfigAsInt(String key ) {
		SharedPreferences pref = thisInstance.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
		// SharedPreferences throws ClassCastException if the key holds another type, such as a
		// value written by setConfig.
		return pref.getInt(key, 0);
	}

	public void setConfigAsInt(String key, int value) {
		SharedPreferences pref = thisInstance.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(key, value);
		editor.apply();
	}

	public boolean getConfigAsBool (String key) {
		SharedPreferences pref = thisInstance.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}

	public void setConfigAsBool (String key, boolean value) {
		SharedPreferences pref = thisInstance.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(key, value);
		editor.apply();
	}
}
