/*
 * Builds one SocialModule for each entry in GTSDK.shared.gameInfo.modules by reflection, deriving
 * the class name from the entry's "name". For example, name "Foo" resolves to
 * vng.com.gtsdk.gtfookit.social.GTFooSocial. Looking a module up by class or by name also records
 * it in listSocialActive. Only modules in that list receive onActivityResult, while onStart,
 * onStop and logout go to every module. clearSocialActive empties the list again.
 */
package vng.com.gtsdk;

import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialModule;

public class GTSocialManager {
	public static GTSocialManager shared = null;
	public List<SocialModule> listSocialActive = new ArrayList<SocialModule>();

	private SocialModule[] modules;
	/**
	 * Replaces shared on every call and builds the modules again from the current game info.
	 */
	public static void INIT(Application application)
	{
		shared = new GTSocialManager(application);
	}
	public static SocialModule getModule(Class classObj)
	{
		// Compares exact runtime classes, so a subclass of the requested class does not match.
		for(SocialModule md : shared.modules) {
			if(md != null && md.getClass() == classObj) {
				if (shared != null) {
					shared.addSocialActive(md);
				}
				return md;
			}
		}
		return null;
	}
	
	public GTSocialManager(Application application)
	{
		// Any failure to load or build a module goes to Utils.throwException. Array slots from
		// the failing entry on stay null, and every loop over the modules skips them.
		try {
			JSONArray arr = GTSDK.shared.gameInfo.modules;
			int count = arr.length();
			modules = new SocialModule[count];
			for(int i = 0; i < count; i ++) {
				JSONObject obj = arr.getJSONObject(i);
			 	String name = obj.getString("name");
			 	String moduleName = "vng.com.gtsdk.gt" + name.toLowerCase(Locale.ENGLISH) + "kit.social.GT" + name + "Social";
			 	Class<?> klass = Class.forName(moduleName);
			 	// Each module class must have a public constructor taking (Application,
			 	// JSONObject); the whole config entry is passed as the JSONObject.
			 	Constructor<?> constructor = klass.getConstructor(Application.class, JSONObject.class);
				constructor.setAccessible(true);
			 	SocialModule md = (SocialModule) constructor.newInstance(application, obj);
			 	md.name = name;
			 	modules[i] = md;
			}
		} catch (Exception ex) {
			Utils.throwException(ex);
		}
	}
   	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each module's exception is caught and printed, so one failing module does not stop
		// results reaching the others. A copy is walked: a module's listener may close the SDK,
		// which clears the list.
		for (SocialModule md : new ArrayList<SocialModule>(listSocialActive)) {
			try
			{
				md.onActivityResult(requestCode, resultCode, data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}

	public static void clearSocialActive() {
		if (shared != null && shared.listSocialActive != null) {
			shared.listSocialActive.clear();
		}
	}
	public void addSocialActive(SocialModule module) {
		// Keeps the list free of duplicates when the same module is looked up more than once.
		if (!listSocialActive.contains(module)) {
			listSocialActive.add(module);
		}
	}
	public void onStart()
	{
		for (SocialModule md : modules) {
			if (md != null) md.onStart();
		}
	}
	public void onStop()
	{
		for (SocialModule md : modules) {
			if (md != null) md.onStop();
		}
	}
	public SocialModule getModule(String name)
	{
		// Matching ignores case, so "foo" finds a module named "Foo".
		String n = name.toLowerCase();
		for (SocialModule md : modules) {
			if(md != null && md.name.toLowerCase().equals(n)) {
				addSocialActive(md);
				return md; 
			}
		}
		return null;
	}
	
	public void logout()
	{
		for (SocialModule md : modules) {
			if (md != null) md.logout();
		}
	}
}
