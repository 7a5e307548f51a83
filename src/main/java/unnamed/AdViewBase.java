/*
 * Specialises the two-view banner container to OrmmaView children, with every constructor creating
 * two fresh web views. A new ad is loaded into the next view with drawNextBanner, and rotate then
 * animates the exchange of the two views. Loading therefore has to come before rotating for the
 * new ad to be what appears.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import com.mad.ad.Dimension;
import com.mad.view.OrmmaView;

/**
 * Banner view base: two ad web views that are exchanged by animation.
 */
public class AdViewBase extends DualWebView<OrmmaView> {

  /**
   * Constructor used when the view is declared in an XML layout file.
   *
   * @param context context of the activity
   * @param attrs XML attributes
   * @param dimension banner size
   */
  public AdViewBase(final Context context, final AttributeSet attrs, final Dimension dimension) {
    // Each constructor passes two new OrmmaViews, so the pair never shares a web view.
    super(context, attrs, dimension, new OrmmaView(context), new OrmmaView(context));
  }

  /**
   * Constructor used when the view is declared in an XML layout file with a style.
   *
   * @param context context of the activity
   * @param attrs XML attributes
   * @param defStyle XML style
   * @param dimension banner size
   */
  public AdViewBase(final Context context, final AttributeSet attrs, final int defStyle,
      final Dimension dimension) {
    super(context, attrs, defStyle, dimension, new OrmmaView(context), new OrmmaView(context));
  }

  /**
   * Constructor used when defining the view in code.
   *
   * @param context context of the activity
   * @param dimension banner size
   */
  public AdViewBase(final Context context, final Dimension dimension) {
    super(context, dimension, new OrmmaView(context), new OrmmaView(context));
  }

  /**
   * Rotates the next view in.
   *
   * @param type animation to use
   * @param duration animation length in milliseconds
   */
  public void rotate(final AnimationProperties.AnimationType type, final Long duration) {
    // Packs the duration and the type into one AnimationProperties, duration first, and hands it
    // to the exchange animation.
    this.animateExchange(new AnimationProperties(duration, type));
  }

  /**
   * Loads the banner into the view that is rotated in next.
   *
   * @param component banner to load
   */
  public void drawNextBanner(final AdComponent component) {
    // Loading into the next view leaves the banner currently on screen untouched until rotate
    // exchanges the two.
    this.getNextView().loadComponent(component);
  }
}
