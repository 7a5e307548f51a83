// Stand-in for the AdMob SDK (not served by any registry), written for this project: called members only.
package com.google.ads.mediation.customevent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Objects handed to custom events, each under the label of its custom event.
 */
public class CustomEventExtras {

	private final Map<String, Object> extras = new LinkedHashMap<String, Object>();

	public CustomEventExtras addExtra(String label, Object value) {
		extras.put(label, value);
		return this;
	}

	public Object getExtra(String label) {
		return extras.get(label);
	}

	/** All extras by label, in the order they were added; the AdView walks them. */
	public Map<String, Object> getExtras() {
		return extras;
	}
}
