// Stand-in for the AdMob SDK (not served by any registry), written for this project: called members only.
package com.google.ads.mediation;

import android.location.Location;

import com.google.ads.AdRequest;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;
import java.util.Set;

/**
 * The targeting of an AdRequest as a mediation adapter sees it.
 */
public class MediationAdRequest {

	private final AdRequest request;

	public MediationAdRequest(AdRequest request) {
		this.request = request;
	}

	/** Whole years since the birthday, or null without one. */
	public Integer getAgeInYears() {
		Date birthday = request.getBirthday();
		if (birthday == null) return null;
		LocalDate born = birthday.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		return Period.between(born, LocalDate.now()).getYears();
	}

	public Set<String> getKeywords() {
		return request.getKeywords();
	}

	public AdRequest.Gender getGender() {
		return request.getGender();
	}

	public Date getBirthday() {
		return request.getBirthday();
	}

	public Location getLocation() {
		return request.getLocation();
	}
}
