/*
 * Keeps one window instance per class in a static map keyed by the class's simple name. An
 * instance is created by reflection on first request and reused on every later request.
 */
package de.elrovik.backupdrive;

import java.util.ArrayList;
import java.util.HashMap;

public class WindowManager {

	public static HashMap<String, BaseWindow> openWindows = new HashMap<String, BaseWindow>();
	
	public WindowManager() {
		
	}
	
	/**
	 * Needs a no-argument constructor reachable by reflection. If creation fails, the stack trace
	 * is printed and null is returned. Two classes with the same simple name share a single entry.
	 */
	public static BaseWindow getWindow(Class<?> window) {
		String name = window.getSimpleName();
		if (!openWindows.containsKey(name) || openWindows.get(name)==null) {
			try {
				openWindows.put(name, (BaseWindow)window.newInstance());
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return openWindows.get(name);
	}
	
	public static BaseWindow[] getAllWindows() {
		ArrayList<BaseWindow> windows = new ArrayList<BaseWindow>();
		for(String key : openWindows.keySet()) {
			BaseWindow window = openWindows.get(key);
			windows.add(window);
		}
		BaseWindow[] frames = new BaseWindow[windows.size()];
		windows.toArray(frames);
		return frames;
	}
	
	public static void hideShownWindows() {
		for(BaseWindow frame : getAllWindows()) {
			if (frame.isShown()) frame.hide();
		}
	}
	
	@Deprecated
	public static void unloadIdleWindows() {
		final int CACHE_TIME = 15000;
		// A copy of the keys, as entries are removed on the way.
		for(String key : new ArrayList<String>(openWindows.keySet())) {
			BaseWindow window = openWindows.get(key);
			// The 15-second limit is measured from the window's creation time, not from when it
			// was hidden.
			if (window!=null && !window.isShown() && window.initTime+CACHE_TIME < System.currentTimeMillis()) {
				System.out.println("UNLOAD " + key);
				openWindows.remove(key);
			}
		}
	}
	
}
