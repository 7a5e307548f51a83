// Stand-in for the AdMob SDK (not served by any registry), written for this project: called members only.
package com.google.ads;

import android.location.Location;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Targeting and network extras of one AdMob request. Extras are kept by their class.
 */
public class AdRequest {

	public enum Gender {
		UNKNOWN, MALE, FEMALE
	}

	public enum ErrorCode {
		NO_FILL
	}

	private final Map<Class<?>, Object> networkExtras = new HashMap<Class<?>, Object>();
	private Gender gender;
	private Date birthday;
	private Set<String> keywords;
	private Location location;

	public AdRequest setNetworkExtras(Object extras) {
		networkExtras.put(extras.getClass(), extras);
		return this;
	}

	public <T> T getNetworkExtras(Class<T> type) {
		return type.cast(networkExtras.get(type));
	}

	public AdRequest setGender(Gender gender) {
		this.gender = gender;
		return this;
	}

	public Gender getGender() {
		return gender;
	}

	public AdRequest setBirthday(Date birthday) {
		this.birthday = birthday;
		return this;
	}

	public Date getBirthday() {
		return birthday;
	}

	public AdRequest addKeyword(String keyword) {
		if (keywords == null) keywords = new LinkedHashSet<String>();
		keywords.add(keyword);
		return this;
	}

	public Set<String> getKeywords() {
		return keywords;
	}

	public AdRequest setLocation(Location location) {
		this.location = location;
		return this;
	}

	public Location getLocation() {
		return location;
	}
}
