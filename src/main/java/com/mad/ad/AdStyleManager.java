/*
 * Keeps one static theme name shared by all callers, starting at the default and read back through
 * the getter.
 */
package com.mad.ad;

public class AdStyleManager {
	
	public final static String THEME_DEFAULT = "mad";
	
	
	public final static String THEME_HOLO_LIGHT = "holo_light";
	
	
	public final static String THEME_HOLO_DARK = "holo_dark";
	
	private static String currentTheme = THEME_DEFAULT;
	
	public static String getCurrentTheme() {
		return currentTheme;
	}
	
	
	public static void setCurrentTheme(String currentTheme) {
		
		// Calling equals on the constants lets null fall through to the default too; any other
		// name, such as "holo", becomes "mad".
		if (THEME_HOLO_DARK.equals(currentTheme) || THEME_HOLO_LIGHT.equals(currentTheme)) {
			AdStyleManager.currentTheme = currentTheme;
		} else {
			AdStyleManager.currentTheme = THEME_DEFAULT;
		}
	}
}
