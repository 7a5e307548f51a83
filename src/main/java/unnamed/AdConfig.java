package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import com.mad.ad.AdRequest;
import com.mad.ad.Dimension;

/**
 * Holder class for property bag, which stores all information about ad to render.
 */
public final class AdConfig {

  /**
   * Default refresh rate in milliseconds.
   */
  private static long DEFAULT_REFRESH_MS = 1000;
  /**
   * Highest refresh rate in milliseconds.
   */
  private static long MAX_REFRESH_MS = 5000;
  /** Boolean. Never used. */
  private static boolean unusedFlagOne = false;
  /** Boolean. Never used. */
  private static boolean unusedFlagTwo = false;
  /** Boolean. Never used. */
  private static boolean unusedFlagThree = false;
  /** Boolean. Never used. */
  private static boolean unusedFlagFour = true;

  /** Flag. Requests ads in test mode. */
  public boolean testMode = false;
  /** Flag. Requests ads in debug mode. */
  public boolean debug = false;
  /** Flag. Autoloads ad. */
  public boolean autoload = false;
  /**
   * Flag. Tells if the default ad url is used.
   */
  public boolean useDefaultUrl = true;
  /** Custom url to poll ad from. */
  public String adUrl = null;
  /** Space identifier of application. */
  public String spaceId = null;
  /** Partner key of application. */
  public String partnerId = null;
  /** Ad type to be requested. */
  public String adType = "standard";
  /**
   * Desired banner size.
   */
  public Dimension dimension = null;
  /**
   * Max dimension of ad request.
   */
  public Dimension maxDimension = null;
  /** Width of ad request. */
  private int width = 0;
  /**
   * Height of ad request.
   */
  private int height = 0;
  /**
   * Maximum ads that can be retrieved.
   */
  public int maxAds = 1;
  /**
   * Animation type to use for ad.
   */
  public AnimationProperties.AnimationType animationType = null;
  /** Refresh rate. */
  public Long refreshRate = AdConfig.DEFAULT_REFRESH_MS;
  /** Request of ad. Holds device info for rendering advertise. */
  public AdRequest adRequest;

  /** Creates empty config. */
  public AdConfig() {
  }

  /**
   * Create config from xml attibutes.
   *
   * @param set
   *          the set attributes set from which we can get all config values
   */
  public AdConfig(final AttributeSet set) {
    // Only this constructor creates an AdRequest. After the empty constructor, setAdRequest must
    // be called before buildRequestUrl, which would otherwise throw NullPointerException.
    adRequest = new AdRequest.Builder().getRequest();
    // proceed all attributes from xml set. Without a dimension attribute, mad_width and
    // mad_height size this custom dimension.
    Dimension dim = new Dimension(0, 0);
    this.dimension = dim;
    // Attribute names are matched exactly and case-sensitively, in xml order. Unknown names are
    // ignored.
    for (int i = 0; i < set.getAttributeCount(); ++i) {
      if (set.getAttributeName(i).equals("space_id")) {
        this.spaceId = set.getAttributeValue(i);
      } else if (set.getAttributeName(i).equals("partner_id")) {
        this.partnerId = set.getAttributeValue(i);
      } else if (set.getAttributeName(i).equals("testmode")) {
        // A value that is missing or not boolean reads as false, the same as the field default.
        this.testMode = set.getAttributeBooleanValue(i, false);
      } else if (set.getAttributeName(i).equals("debug")) {
        this.debug = set.getAttributeBooleanValue(i, false);
      } else if (set.getAttributeName(i).equals("dimension")) {
        // This replaces dim. A mad_width or mad_height read earlier is carried over, so they apply
        // whether they come before or after the dimension attribute.
        final Dimension chosen = Dimension.prepareDimension(set.getAttributeValue(i));
        if (dim.getWidth() != 0) {
          chosen.setWidth(dim.getWidth());
        }
        if (dim.getHeigth() != 0) {
          chosen.setHeigth(dim.getHeigth());
        }
        dim = chosen;
        this.dimension = dim;
      } else if (set.getAttributeName(i).equals("mad_width")) {
        // A value that cannot be read as int gives 0.
        dim.setWidth(set.getAttributeIntValue(i, 0));
      } else if (set.getAttributeName(i).equals("mad_height")) {
        dim.setHeigth(set.getAttributeIntValue(i, 0));
      } else if (set.getAttributeName(i).equals("mad_url")) {
        this.adUrl = set.getAttributeValue(i);
        // Any mad_url turns off the default url, even an empty value.
        this.useDefaultUrl = false;
      } else if (set.getAttributeName(i).equals("autoload")) {
        this.autoload = set.getAttributeBooleanValue(i, false);
      }

    }

  }

  /**
   * Helper method to combine url.
   * @param context context of device
   * @return url to fetch ad
   */
  public final String buildRequestUrl(final Context context) {
    // The last known location is read again on every call, and only while the request has location
    // enabled.
    if (adRequest.isLocationEnabled()) {
      adRequest.setGps(LocationFinder.getLastKnownLocation(context));
    }
    // Only these fields reach the request. adUrl, maxDimension, width, height, refreshRate and the
    // animation type are not passed here.
    return this.adRequest.createHTTPrequest(context, this.dimension, this.partnerId, this.spaceId,
            this.maxAds, this.adType, this.testMode, this.debug);
  }

  /**
   * Flag if rendering goes through testMode.
   *
   * @see AdConfig#testMode
   * @return true if library is in test mode now or false otherwise.
   */
  public final boolean isTestMode() {
    return this.testMode;
  }

  /**
   * Set test mode state for library.
   *
   * @see AdConfig#testMode
   * @param mode true of false
   */
  public final void setTestMode(final boolean mode) {
    this.testMode = mode;
  }

  /**
   * Flag if library currently in debug mode.
   *
   * @see AdConfig#debug
   * @return true if library in debug mode, false otherwise
   */
  public final boolean isDebug() {
    return this.debug;
  }

  /**
   * Setter for library debug mode.
   *
   * @see AdConfig#debug
   * @param mode
   *          the new debug
   */
  public final void setDebug(final boolean mode) {
    this.debug = mode;
  }

  /**
   * If ad is loaded automatically.
   *
   * @return the autoload
   */
  public final boolean isAutoload() {
    return this.autoload;
  }

  /**
   * If we should load ad automatically.
   *
   * @see AdConfig#autoload
   * @param autoLoad
   *          set autoload option
   */
  public final void setAutoload(final boolean autoLoad) {
    this.autoload = autoLoad;
  }

  /**
   * determine if default ad provider is used.
   *
   * @see AdConfig#useDefaultUrl
   * @return the useDefaultUrl
   */
  private boolean isUseDefaultUrl() {
    return this.useDefaultUrl;
  }

  /**
   * Turns off default provider; the argument is not read.
   *
   * @see AdConfig#useDefaultUrl
   * @param disable not read
   */
  public final void disableDefaultUrl(final boolean disable) {
    // Always sets false, whatever the argument is. The public field is the only way back to true.
    this.useDefaultUrl = false;
  }

  /**
   * Getter for custom advert provider.
   *
   * @return the adUrl
   */
  public final String getAdUrl() {
    return this.adUrl;
  }

  /**
   * Setter for custom ad provider url.
   *
   * @param url
   *          the adUrl to set
   */
  public final void setAdUrl(final String url) {
    this.adUrl = url;
  }

  /**
   * Getter for space identifier.
   *
   * @return space identifier of application
   */
  public final String getSpaceId() {
    return this.spaceId;
  }

  /**
   * Setter for space identifier.
   *
   * @param domainId
   *          new space identifier to set
   */
  public final void setSpaceId(final String domainId) {
    this.spaceId = domainId;
  }

  /**
   * Getter for partner key.
   *
   * @return the partnerId
   */
  public final String getPartnerId() {
    return this.partnerId;
  }

  /**
   * Setter for partner key.
   *
   * @param key
   *          the partnerId to set
   */
  public final void setPartnerId(final String key) {
    this.partnerId = key;
  }

  /**
   * Getter for ad type held by current field.
   *
   * @return the adType
   */
  private String getAdType() {
    return this.adType;
  }

  /**
   * Setter for ad type.
   *
   * @param type
   *          the adType to set
   */
  private void setAdType(final String type) {
    this.adType = type;
  }

  /**
   * Getter for ideal dimension of ad.
   *
   * @return the dimension
   */
  public final Dimension getDimension() {
    return this.dimension;
  }

  /**
   * Setter for ideal dimension of ad.
   *
   * @param dimension
   *          the dimension to set
   */
  public final void setDimension(final Dimension dimension) {
    this.dimension = dimension;
  }

  /**
   * Getter for max dimension of ad.
   *
   * @return the maxDimension
   */
  public final Dimension getMaxDimension() {
    return this.maxDimension;
  }

  /**
   * Setter for max dimension of ad.
   *
   * @param dimension
   *          the maxDimension to set
   */
  public final void setMaxDimension(final Dimension dimension) {
    this.maxDimension = dimension;
  }

  /**
   * Getter for width.
   *
   * @return width of desired ad
   */
  private int getWidth() {
    return this.width;
  }

  /**
   * Setter for width.
   *
   * @param width
   *          the width to set
   */
  private void setWidth(final int width) {
    this.width = width;
  }

  /**
   * Getter for height.
   *
   * @return the desired ad height
   */
  private int getHeight() {
    return height;
  }

  /**
   * Setter for height.
   *
   * @param height
   *          the height of desired ad
   */
  private void setHeight(final int height) {
    this.height = height;
  }

  /**
   * Getter for maximum ad count to load.
   *
   * @return the maxAds
   */
  private int getMaxAds() {
    return maxAds;
  }

  /**
   * Setter for maximum ad count to get from ad provider.
   *
   * @param maxAds
   *          the maxAds to set
   */
  private void setMaxAds(final int maxAds) {
    this.maxAds = maxAds;
  }

  /**
   * Getter for animation type.
   * @return animation type attached to ad.
   */
  public final AnimationProperties.AnimationType getAnimationType() {
    return animationType;
  }

  /**
   * Setter for animation type.
   * @param animationType animation type to use
   */
  public final void setAnimationType(final AnimationProperties.AnimationType animationType) {
    this.animationType = animationType;
  }

  /**
   * Getter for refresh rate.
   *
   * @return the refreshRate
   */
  public final Long getRefreshRate() {
    return refreshRate;
  }

  /**
   * Setter for refresh rate. Values are kept between 1 and the highest refresh rate.
   *
   * @param refreshRate
   *          the refreshRate to set in milliseconds
   */
  public final void setRefreshRate(final Long refreshRate) {
    Long rate = refreshRate;
    // The argument is unboxed here, so null throws NullPointerException. The lower bound is 1 ms,
    // not DEFAULT_REFRESH_MS. Examples: 0 becomes 1, 3000 stays 3000, 8000 becomes 5000.
    if (rate < 1L) {
      rate = 1L;
    }
    if (rate > MAX_REFRESH_MS) {
      rate = MAX_REFRESH_MS;
    }
    this.refreshRate = rate;
  }

  /**
   * Getter for ad request.
   * @return ad request generated by this config from xml
   */
  public final AdRequest getAdRequest() {
    return adRequest;
  }

  /**
   * Setter for ad request.
   * @param generatedRequest request to use with this config
   */
  public final void setAdRequest(final AdRequest generatedRequest) {
    this.adRequest = generatedRequest;
  }
}
