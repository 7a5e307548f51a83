package com.mad.ad;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.DeviceUtil;

/**
 * A class representing various targeting parameters. Use {@link Builder} to
 * create AdRequests object.
 */
public final class AdRequest implements Serializable {

	/** The current SDK version. */
	public static final String VERSION = "5201";

	/**
	 * Names are sent exactly as written, including the capitals in Category_primary and
	 * Category_secondary.
	 */
	private static final String keywordsKey = "keywords";
	private static final String ageKey = "age";
	private static final String dobKey = "dob";

	private static final String genderKey = "gen";
	private static final String incomeKey = "income";
	private static final String ethnicityKey = "ethnicity";
	private static final String educationKey = "education";
	private static final String genderSoughtKey = "gendersought";

	private static final String maritalStatusKey = "maritalstatus";

	private static final String qsKey = "qs";

	private static final String categorySecondaryKey = "Category_secondary";
	private static final String categoryPrimaryKey = "Category_primary";

	private static final String cityKey = "city";
	private static final String gpsKey = "gps";
	private static final String regionKey = "region";
	private static final String zipKey = "zip";
	private static final String javascriptEnabledKey = "javascriptenabled";
	private static final String deviceModelKey = "devicemodel";
	private static final String deviceMakeKey = "devicemake";
	private static final String areaCodeKey = "areacode";

	/**
	 * Whether sending the location is enabled. Defaulted to true.
	 */
	private boolean locationEnabled = true;

	/**
	 * Every targeting field may be null, meaning not set; age is an Integer so an unset age stays
	 * apart from 0.
	 */
	private Set<String> keywords;
	private Integer age;
	private Ethnicity ethnicity;
	private Education education;
	private Income income;
	private Date birthDate;
	private String categoryPrimary;
	private Set<String> queryStrings;
	private String categorySecondary;
	private Location gps;
	private String zip;
	private Boolean javascriptEnabled;
	private String city;
	private String region;
	private String areaCode;
	private MaritalStatus maritalStatus;
	private Gender gender;
	private GenderInterest genderInterest;

	protected AdRequest() {
	}

	/**
	 * Constructs request url for getting an ad for given parameters.
	 * 
	 * @param context
	 *            Context to get application and sdk information. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param dimension
	 *            the size of the ad you want to get. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param partnerId
	 *            Id of the partner the ads belongs to. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param spaceId
	 *            Id of the space you want to get ads for. Shouldn't be
	 *            <code>null</code>.
	 * 
	 * @param adsNumber
	 *            the number of ads to request.
	 * 
	 * @param format
	 *            the requested ad format.
	 * 
	 * @param testmode
	 *            Set to <code>true<code> if you are in test mode.
	 * 
	 * @param debugMode
	 *            Set to <code>true<code> if you are in debug mode.
	 * 
	 * @return the full url of the advertisemnet request
	 */
	public final String createHTTPrequest(Context context, Dimension dimension, String partnerId, String spaceId, int adsNumber, String format, boolean testmode, boolean debugMode) {
		
		// The base URL is built first and the targeting parameters are appended after it, so their
		// order in the URL follows the calls below.
		String url = BaseRequest.buildRequestUrl(context, dimension, partnerId, spaceId, adsNumber, format, testmode, debugMode);
		
		StringBuilder sb = new StringBuilder(url);

		// Coordinates are sent as "latitude,longitude" from plain double concatenation, e.g. 52.52
		// and 13.405 give "52.52,13.405". Without a location, or with location disabled, this stays
		// null.
		String gpsCoordinates = null;
		if (gps != null && locationEnabled) {
			gpsCoordinates = gps.getLatitude() + "," + gps.getLongitude();
		}

		// add the targeting parameters to the url
		BaseRequest.appendParam(sb, ageKey, age);
		BaseRequest.appendParam(sb, areaCodeKey, areaCode);
		BaseRequest.appendParam(sb, cityKey, city);
		BaseRequest.appendParam(sb, gpsKey, gpsCoordinates);
		BaseRequest.appendParam(sb, javascriptEnabledKey, javascriptEnabled);
		BaseRequest.appendParam(sb, categoryPrimaryKey, categoryPrimary);
		BaseRequest.appendParam(sb, categorySecondaryKey, categorySecondary);
		BaseRequest.appendParam(sb, zipKey, zip);

		// Make and model are read from the device on each call, not from the request, so they go
		// out even when no targeting is set.
		BaseRequest.appendParam(sb, deviceMakeKey, DeviceUtil.getDeviceName());
		BaseRequest.appendParam(sb, deviceModelKey, Build.MODEL);
		BaseRequest.appendParam(sb, regionKey, region);

		// A null set gives null, an empty set gives "". Order follows the set's iteration order,
		// which for the HashSet made by addKeyword is unspecified: {"car","sport"} may be sent as
		// "sport,car".
		final String keywordsJoined = joinValues(keywords);
		BaseRequest.appendParam(sb, keywordsKey, keywordsJoined);

		final String qsJoined = joinValues(queryStrings);
		BaseRequest.appendParam(sb, qsKey, qsJoined);

		// Enum fields are sent only when set, as the short code of each constant.
		if (education != null) {
			BaseRequest.appendParam(sb, educationKey, education.getCode());
		}
		
		if (ethnicity != null) {
			BaseRequest.appendParam(sb, ethnicityKey, ethnicity.getCode());
		}

		if (maritalStatus != null) {
			BaseRequest.appendParam(sb, maritalStatusKey, maritalStatus.getCode());
		}
		
		if (this.gender != null) {
			BaseRequest.appendParam(sb, genderKey, this.gender.getCode());
		}
		
		if (genderInterest != null) {
			BaseRequest.appendParam(sb, genderSoughtKey, genderInterest.getCode());
		}
		
		if (income != null) {
			BaseRequest.appendParam(sb, incomeKey, income.getCode());
		}
		
		if (this.birthDate != null) {
			// A new formatter per call; SimpleDateFormat is not thread-safe. The default time zone
			// decides the day, e.g. 5 March 1990 is sent as 19900305.
			BaseRequest.appendParam(sb, dobKey, new SimpleDateFormat("yyyyMMdd").format(this.birthDate));
		}
		
		return sb.toString();
	}
	
	/**
	 * Appends the same parameters, with the same keys and order, as createHTTPrequest; a parameter
	 * added to one belongs in the other too.
	 */
	private StringBuilder appendParams(String url) {
		StringBuilder sb = new StringBuilder(url);

		String gpsCoordinates = null;
		if (gps != null && locationEnabled) {
			gpsCoordinates = gps.getLatitude() + "," + gps.getLongitude();
		}

		// add the targeting parameters to the url
		BaseRequest.appendParam(sb, ageKey, age);
		BaseRequest.appendParam(sb, areaCodeKey, areaCode);
		BaseRequest.appendParam(sb, cityKey, city);
		BaseRequest.appendParam(sb, gpsKey, gpsCoordinates);
		BaseRequest.appendParam(sb, javascriptEnabledKey, javascriptEnabled);
		BaseRequest.appendParam(sb, categoryPrimaryKey, categoryPrimary);
		BaseRequest.appendParam(sb, categorySecondaryKey, categorySecondary);
		BaseRequest.appendParam(sb, zipKey, zip);

		BaseRequest.appendParam(sb, deviceMakeKey, DeviceUtil.getDeviceName());
		BaseRequest.appendParam(sb, deviceModelKey, Build.MODEL);
		BaseRequest.appendParam(sb, regionKey, region);

		final String joinedKeywords = joinValues(keywords);
		BaseRequest.appendParam(sb, keywordsKey, joinedKeywords);

		final String joinedQueryStrings = joinValues(queryStrings);
		BaseRequest.appendParam(sb, qsKey, joinedQueryStrings);

		if (education != null) {
			BaseRequest.appendParam(sb, educationKey, education.getCode());
		}
		
		if (ethnicity != null) {
			BaseRequest.appendParam(sb, ethnicityKey, ethnicity.getCode());
		}

		if (maritalStatus != null) {
			BaseRequest.appendParam(sb, maritalStatusKey, maritalStatus.getCode());
		}
		
		
		
		if (this.gender != null) {
			BaseRequest.appendParam(sb, genderKey, this.gender.getCode());
		}
		
		if (genderInterest != null) {
			BaseRequest.appendParam(sb, genderSoughtKey, genderInterest.getCode());
		}
		
		if (income != null) {
			BaseRequest.appendParam(sb, incomeKey, income.getCode());
		}
		
		if (this.birthDate != null) {
			BaseRequest.appendParam(sb, dobKey, new SimpleDateFormat("yyyyMMdd").format(this.birthDate));
		}
		
		return sb;
	}


	/**
	 * Joins with commas and no escaping: ["a","b"] gives "a,b", ["a"] gives "a", empty gives "",
	 * null gives null. A null element is appended as the text null.
	 */
	private static String joinValues(Iterable<String> values) {

		if (values == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = values.iterator();
		while (iterator.hasNext()) {
			sb.append(iterator.next());
			if (iterator.hasNext()) {
				sb.append(",");
			}
		}

		return sb.toString();
	}

	/**
	 * Sets the gps location for getting location targeted ads.
	 * 
	 * @param location
	 *            used to get gps coordinates from. If 'null' is given nothing
	 *            happens.
	 */
	public final void setGps(Location location) {
		// Null is ignored, so an earlier location is kept; a builder without gps leaves this field
		// null.
		if (location == null) {
			return;
		}

		this.gps = location;
	}

	final Location getGps() {
		return gps;
	}

	/**
	 * Determines weather ad server can locate the user device.
	 * 
	 * @return true if ad server can locate the user device; false otherwise
	 */
	public final boolean isLocationEnabled() {
		// Per-instance flag, true until disableLocation is called; Builder.getRequest does not set
		// it.
		return locationEnabled;
	}

	/**
	 * Disables sending location to ad server.
	 */
	public final void disableLocation() {
		locationEnabled = false;
	}

	/**
	 * Enables sending location to ad server. Default behaviour.
	 */
	public final void enableLocation() {
		locationEnabled = true;
	}

	final Gender getGender() {
		return this.gender;
	}

	/**
	 * The package-private setters store the reference given; Builder.getRequest uses them.
	 */
	final void setGender(Gender gender) {
		this.gender = gender;
	}

	final Set<String> getKeywords() {
		return this.keywords;
	}

	/**
	 * The set is not copied: after getRequest, addKeyword on the same builder changes this
	 * request's keywords too.
	 */
	final void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}

	final Date getBirthDate() {
		return this.birthDate;
	}

	final void setBirthDate(Date date) {
		this.birthDate = date;
	}

	public final Integer getAge() {
		return this.age;
	}

	final void setAge(Integer age) {
		this.age = age;
	}

	/**
	 * Gender values for targeting.
	 */
	public static enum Gender {
		MALE, FEMALE, UNKNOWN;

		private static final String maleCode = "m";
		private static final String femaleCode = "f";
		private static final String unknownCode = "u";

		/**
		 * The code starts at the default and the switch only overrides it, so UNKNOWN, and any
		 * constant added without a case, is sent as "u".
		 */
		private String getCode() {
			String code = unknownCode;
			switch (this) {
			case MALE:
				code = maleCode;
				break;
			case FEMALE:
				code = femaleCode;
				break;
			}

			return code;
		}
	}

	/**
	 * Gender interest values for targeting.
	 */
	public static enum GenderInterest {
		MALE, FEMALE, BOTH;

		private static final String maleCode = "m";
		private static final String femaleCode = "f";
		private static final String bothCode = "b";

		private String getCode() {
			// BOTH, and any constant without a case, is sent as "b".
			String code = bothCode;
			switch (this) {
			case MALE:
				code = maleCode;
				break;
			case FEMALE:
				code = femaleCode;
				break;
			}

			return code;
		}
	}

	/**
	 * Marital status values for targeting.
	 */
	public static enum MaritalStatus {
		SINGLE, MARRIED, DIVORCED;

		private static final String singleCode = "s";
		private static final String marriedCode = "m";
		private static final String divorcedCode = "d";

		private String getCode() {
			// SINGLE has no case; it is sent as the default "s".
			String code = singleCode;
			switch (this) {
			case MARRIED:
				code = marriedCode;
				break;
			case DIVORCED:
				code = divorcedCode;
				break;
			}

			return code;
		}
	}

	/**
	 * Ethnicity values for targeting.
	 */
	public static enum Ethnicity {
		WHITE, MIDDLE_EASTERN, BLACK, LATINO, SOUTH_ASIAN, ORIENTAL, OTHER;

		private static final String whiteCode = "white";
		private static final String middleEasternCode = "middleeastern";
		private static final String blackCode = "black";
		private static final String latinoCode = "latino";
		private static final String southAsianCode = "southasian";
		private static final String orientalCode = "oriental";
		private static final String otherCode = "other";

		private String getCode() {
			// WHITE has no case and is sent as the default "white".
			String code = whiteCode;
			switch (this) {
			case MIDDLE_EASTERN:
				code = middleEasternCode;
				break;
			case BLACK:
				code = blackCode;
				break;
			case LATINO:
				code = latinoCode;
				break;
			case SOUTH_ASIAN:
				code = southAsianCode;
				break;
			case ORIENTAL:
				code = orientalCode;
				break;
			case OTHER:
				code = otherCode;
				break;
			}

			return code;
		}
	}

	/**
	 * Education values for targeting.
	 */
	public static enum Education {
		SECONDARY_UNFINISHED, SECONDARY, UNIVERSITY, ADVANCED;

		private static final String lessThanSecondaryCode = "ltsecondary";
		private static final String secondaryCode = "secondary";
		private static final String universityCode = "university";
		private static final String advancedCode = "advanced";

		private String getCode() {
			// SECONDARY_UNFINISHED has no case and is sent as the default "ltsecondary".
			String code = lessThanSecondaryCode;
			switch (this) {
			case SECONDARY:
				code = secondaryCode;
				break;
			case UNIVERSITY:
				code = universityCode;
				break;
			case ADVANCED:
				code = advancedCode;
				break;
			}

			return code;
		}
	}

	/**
	 * Income values for targeting.
	 */
	public static enum Income {
		/**
		 * The server gets the code, not the constant name: FROM_15_TO_25 is sent as 15to24,
		 * FROM_40_TO_60 as 40to59, FROM_60_TO_75 as 60to75.
		 */
		LESS_THAN_15, FROM_15_TO_25, FROM_25_TO_40, FROM_40_TO_60, FROM_60_TO_75, FROM_75_TO_100, MORE_THAN_100;

		private static final String lessThan15Code = "lt15";
		private static final String from15To24Code = "15to24";
		private static final String from25To39Code = "25to39";
		private static final String from40To59Code = "40to59";
		private static final String from60To75Code = "60to75";
		private static final String from75To100Code = "75to100";
		private static final String moreThan100Code = "mt100";

		private String getCode() {
			String code = lessThan15Code;
			switch (this) {
			case FROM_15_TO_25:
				code = from15To24Code;
				break;
			case FROM_25_TO_40:
				code = from25To39Code;
				break;
			case FROM_40_TO_60:
				code = from40To59Code;
				break;
			case FROM_60_TO_75:
				code = from60To75Code;
				break;
			case FROM_75_TO_100:
				code = from75To100Code;
				break;
			case MORE_THAN_100:
				code = moreThan100Code;
				break;
			}

			return code;
		}
	}

	/**
	 * Used to create AdRequest objects.
	 */
	public static class Builder {

		private Set<String> keywords;
		private Integer age;
		private Ethnicity ethnicity;
		private Education education;
		private Income income;
		private Date birthDay;
		private String primaryCategory;
		private Set<String> queryStrings;
		private String secondaryCategory;
		private Location gps;
		private String zip;
		private Boolean javascriptEnabled;
		private String city;
		private String region;
		private String areaCode;
		private MaritalStatus maritalStatus;
		private Gender gender;
		private GenderInterest genderInterest;

		/**
		 * Sets the primary category.
		 * 
		 * @param category
		 *            the primary category
		 * @return this builder
		 */
		public Builder setPrimaryCategory(String category) {
			primaryCategory = category;
			return this;
		}

		/**
		 * Sets the secondary category.
		 * 
		 * @param category
		 *            the secondary category
		 * @return this builder
		 */
		public Builder setSecodaryCategory(String category) {
			secondaryCategory = category;
			return this;
		}

		/**
		 * Sets the targeting keywords.
		 * 
		 * @param keywords
		 *            a set of keywords
		 * @return this builder
		 */
		public Builder setKeywords(Set<String> keywords) {
			this.keywords = keywords;
			return this;
		}

		/**
		 * Adds a keyword to the keywords set of targeting. Use this method if
		 * you want to stack keywords one under another.
		 * 
		 * @param keyWord
		 *            a new keyword to be added to the set
		 * @return this builder
		 */
		public Builder addKeyword(String keyWord) {
			// Created on first use. The HashSet drops duplicates, so "car" added twice is sent
			// once. After setKeywords, keywords go into the caller's own set, which throws
			// UnsupportedOperationException if that set is unmodifiable.
			if (keywords == null) {
				keywords = new HashSet<String>();
			}

			keywords.add(keyWord);
			return this;
		}

		/**
		 * Sets the birthday of the user.
		 * 
		 * @param birthday
		 *            the birthday of the user
		 * @return this builder
		 */
		public Builder setBirthDay(Date birthday) {
			this.birthDay = birthday;
			return this;
		}

		/**
		 * Sets the gender of the user.
		 * 
		 * @param gender
		 *            the gender of the user
		 * @return this builder
		 */
		public Builder setGender(Gender gender) {
			this.gender = gender;
			return this;
		}

		/**
		 * Sets the income value of the user.
		 * 
		 * @param income
		 *            the income of the user
		 * @return this builder
		 */
		public Builder setIncome(Income income) {
			this.income = income;
			return this;
		}

		/**
		 * Sets the user's education value.
		 * 
		 * @param value
		 *            the user's education value
		 * @return this builder
		 */
		public Builder setEducation(Education value) {
			this.education = value;
			return this;
		}

		/**
		 * Sets the query string values sent with the ad request.
		 * 
		 * @param queryStrings
		 *            the query string values
		 * @return this builder
		 */
		@Deprecated
		public Builder setQueryStrings(Set<String> queryStrings) {
			this.queryStrings = queryStrings;
			return this;
		}

		/**
		 * Adds a query string param value to be sent to the Ad server.
		 * 
		 * @param queryString
		 *            a new query string param value.
		 * @return this builder
		 */
		@Deprecated
		public Builder addQueryString(String queryString) {
			// Same lazy creation and duplicate handling as addKeyword.
			if (queryStrings == null) {
				queryStrings = new HashSet<String>();
			}
			queryStrings.add(queryString);
			return this;
		}

		/**
		 * Sets the GPS coordinates for targeting.
		 * 
		 * @param gps
		 *            the GPS coordinates of the user.
		 * @return this builder
		 */
		public Builder setGps(Location gps) {
			this.gps = gps;
			return this;
		}

		/**
		 * Sets the region manually.
		 * 
		 * @param region
		 *            the region for targeting
		 * @return this builder
		 */
		public Builder setRegion(String region) {
			
			this.region = region;
			return this;
		}

		/**
		 * Sets the city of the user if known for a more specific region
		 * targeting.
		 * 
		 * @param city
		 *            the city name
		 * @return this builder
		 */
		public Builder setCity(String city) {
			this.city = city;
			return this;
		}

		/**
		 * Sets the zip code of the user for a more specific region targeting.
		 * 
		 * @param zip
		 *            the zip code of the user
		 * @return this builder
		 */
		public Builder setZip(String zip) {
			this.zip = zip;
			return this;
		}

		/**
		 * Sets the area code of the user, if known.
		 * 
		 * @param areaCode
		 *            the area code of the user
		 * @return this builder
		 */
		public Builder setAreaCode(String areaCode) {
			this.areaCode = areaCode;
			return this;
		}

		/**
		 * Sets whether javascript is enabled.
		 * 
		 * @param enabled
		 *            Set to <code>true</code> if javascript enabled
		 * @return this builder
		 */
		public Builder setJavascriptEnabled(Boolean enabled) {
			this.javascriptEnabled = enabled;
			return this;
		}

		/**
		 * Sets the marital status of the user for targeting.
		 * 
		 * @param maritalStatus
		 *            the marital status of the user
		 * @return this builder
		 */
		public Builder setMaritalStatus(MaritalStatus maritalStatus) {
			this.maritalStatus = maritalStatus;
			return this;
		}

		/**
		 * Sets the interest of the user for targeting.
		 * 
		 * @param genderInterest
		 *            the interest of the user
		 * @return this builder
		 */
		public Builder setGenderInterest(GenderInterest genderInterest) {
			this.genderInterest = genderInterest;
			return this;
		}

		/**
		 * Sets the age of the user for targeting.
		 * 
		 * @param age
		 *            the age of the user
		 * @return this builder
		 */
		public Builder setAge(Integer age) {
			this.age = age;
			return this;
		}

		/**
		 * Sets the ethnicity of the user for targeting.
		 * 
		 * @param ethnicity
		 *            the ethnicity of the user
		 * @return this builder
		 */
		public Builder setEthnicity(Ethnicity ethnicity) {
			this.ethnicity = ethnicity;
			return this;
		}

		/**
		 * Creates an AdRequest object for getting ads.
		 * 
		 * @return the new request
		 */
		public AdRequest getRequest() {
			// Each call returns a new request, but the keyword and query-string sets and the
			// Location are shared with this builder, not copied.
			AdRequest adRequest = new AdRequest();
			adRequest.setAge(age);
			adRequest.areaCode = areaCode;
			adRequest.setBirthDate(birthDay);
			adRequest.city = city;
			adRequest.education = education;
			adRequest.ethnicity = ethnicity;
			adRequest.setGender(gender);
			adRequest.genderInterest = genderInterest;
			adRequest.setGps(gps);
			adRequest.income = income;
			adRequest.javascriptEnabled = javascriptEnabled;
			adRequest.setKeywords(keywords);
			adRequest.maritalStatus = maritalStatus;
			adRequest.categoryPrimary = primaryCategory;
			adRequest.queryStrings = queryStrings;
			adRequest.region = region;
			adRequest.categorySecondary = secondaryCategory;
			adRequest.zip = zip;

			return adRequest;
		}
	}
}
