package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mad.ad.Dimension;

/**
 * WebView with back side.
 * Supplies flipping.
 * @param <T> webview of this layout
 */
public class DualWebView<T extends WebView>
  extends RelativeLayout {
  /** Indicates which side is showing now. */
  private boolean showingFirst = true;
  /** First webview of group. */
  protected T firstWebView;
  /** Second web view. */
  protected T secondWebView;
  /** Flip button. */
  protected ImageButton actionButton;

  /** Overrall dimension. */
  private Dimension dimension;
  /** Size of view point. */
  private Point sizePoint;
  /** Current animations state. */
  private AnimationState animationState = new AnimationState();
  /** Listener to chain user animations. */
  private AnimationListener nestedListener;
  /** Current animation listener. */
  private ExchangeAnimationListener currentAnimator;
  /** Flag indicating that view already attached. */
  private boolean attached = false;
  /** My animation properties to calc animation. */
  private AnimationProperties animProperties;
  /** Calculated dimension. */
  private Dimension sizedDimension;
  /** Identifier of first view. */
  private static final int FIRST_VIEW_ID = 103;
  /** Identifier of second view. */
  private static final int SECOND_VIEW_ID = 104;
  /** layout id. */
  private static final int CONTAINER_ID = 105;
  /** Helper. Animation calculator. */
  private AnimationFactory animationHelper;

  /**
   * Base constructor used by the deferred views constructor.
   *
   * @param context context of application
   */
  private DualWebView(final Context context) {
    // Sets up no views. Every public constructor must call initViews after it.
    super(context);
  }

  /**
   * Standard constructor.
   *
   * @param context context of application
   * @param attrs Set of attributes.
   * @param dimension Falt dimension object.
   * @param first first webview
   * @param second second web view
   */
  public DualWebView(final Context context, final AttributeSet attrs,
      final Dimension dimension, final T first, final T second) {
    super(context, attrs);
    this.initViews(dimension, first, second);
  }


  /**
   * Standard constructor with defined style.
   *
   * @param context context of application
   * @param attrs xml attribute set
   * @param defStyle style id
   * @param dimension custom dimension
   * @param first first webview
   * @param second second web view
   */
  public DualWebView(final Context context,
      final AttributeSet attrs, final int defStyle,
          final Dimension dimension, final T first, final T second) {
    super(context, attrs, defStyle);
    this.initViews(dimension, first, second);
  }

  /**
   * Constructor that supports deferred views creation.
   *
   * @param context application context instance
   * @param dimension ad rendering size
   * @param first first back view
   * @param second second backside view
   */
  public DualWebView(final Context context,
      final Dimension dimension, final T first, final T second) {
    this(context);
    this.initViews(dimension, first, second);
  }

  /**
   * Init of internal views.
   * @param dim
   *          specified dimension
   * @param first
   *          first view
   * @param second
   *          second view
   */
  private void initViews(final Dimension dim, final T first,
        final T second) {
    // All sizes below come from the resolved dimension, not from the argument.
    this.sizedDimension = DeviceUtil.scaleDimension(this.getContext(),
        dim);
    this.animationHelper = new AnimationFactory(this.sizedDimension);
    this.firstWebView = first;
    this.secondWebView = second;
    final int width = this.sizedDimension.getWidth();
    final int heightValue = this.sizedDimension.getHeigth();
    this.sizePoint = new Point(width, heightValue);
    final LayoutParams firstLayout = new LayoutParams(width, heightValue);
    final LayoutParams secondLayout = new LayoutParams(width, heightValue);
    secondLayout.addRule(RelativeLayout.BELOW, this.firstWebView.getId());
    secondLayout.addRule(RelativeLayout.RIGHT_OF, this.firstWebView.getId());
    // The container is exactly one view in size, so only one web view is inside its bounds at a
    // time.
    this.setLayoutParams(new ViewGroup.LayoutParams(width, heightValue));
    this.setMinimumWidth(width);
    this.setMinimumHeight(heightValue);
    this.addView(this.firstWebView, firstLayout);
    this.addView(this.secondWebView, secondLayout);
    // Ids are set after the views are added. The container keeps an id it already has.
    this.setIds();
    this.setWebClients();
    this.setTouchListeners();
  }

  /** Place views before each other if ad was currently loaded. */
  private void layoutViews() {
    final int width = this.sizedDimension.getWidth();
    final int heightValue = this.sizedDimension.getHeigth();
    this.sizePoint = new Point(width, heightValue);
    final LayoutParams firstLayout = new LayoutParams(width, heightValue);
    final LayoutParams secondLayout = new LayoutParams(width, heightValue);
    secondLayout.addRule(RelativeLayout.BELOW, this.firstWebView.getId());
    secondLayout.addRule(RelativeLayout.RIGHT_OF, this.firstWebView.getId());
    this.setLayoutParams(new ViewGroup.LayoutParams(width, heightValue));
    this.setMinimumWidth(width);
    this.setMinimumHeight(heightValue);
    this.addView(this.firstWebView, firstLayout);
    this.addView(this.secondWebView, secondLayout);
  }

  /**
   * Assign client to webviews. Right now one page load client is used.
   */
  private void setWebClients() {
    // One client instance is shared by both web views.
    final PageLoadClient client = new PageLoadClient(this);
    this.firstWebView.setWebViewClient(client);
    this.secondWebView.setWebViewClient(client);
  }

  /**
   * Hook called after a page has been loaded; does nothing.
   */
  protected static void onPageLoaded() {
  }

  /** Set touch listeners - just miss clicks during animation. */
  private void setTouchListeners() {
    // These listeners consume touches while an exchange is animating.
    this.firstWebView.setOnTouchListener(new FirstViewTouchListener(this));
    this.secondWebView.setOnTouchListener(new SecondViewTouchListener(this));
  }

  /**
   * Naive boolean check flag for anomation in progress.
   *
   * @return true|false
   */
  protected final boolean isAnimating() {
    return this.isAnimationInProgress();
  }

  /**
   * Returns true if view already attached to window. Right now it is being set from onAttached.
   *
   * @return true if it is attached to windows, false otherwise
   */
  public boolean isAttached() {
    return this.attached;
  }

  /**
   * boolean flag that indicates that animation is corrupted: it was requested, but has not started yet.
   *
   * @return true if it is corrupted, false otherwise
   */
  public boolean isAnimationCorrupted() {
    return this.animationState.isCorrupted();
  }

  /**
   * boolean flag indicates that the animation is in progress. It means that every. state is set inside animation
   * listener and return when it was started and stopped.
   *
   * @return true if it is in progress, false otherwise
   */
  public boolean isAnimationInProgress() {
    return this.animationState.isInProgress();
  }

  /**
   * boolean flag. True when no animation is requested or running.
   * When view is created, it is ready.
   *
   * @return true if animation state is ready, false otherwise
   */
  public boolean isAnimationEmpty() {
    // Ready is the state at creation and after every finished exchange.
    return this.animationState.getState()
        == AnimationState.STATE_READY;
  }

  /**
   * Gets active view to rotate.
   * @return current view that is showing now
   */
  public T getActiveView() {
    T result = this.firstWebView;
    if (!showingFirst) {
      result = this.secondWebView;
    }
    return result;
  }

  /**
   * Helper method to get next view. Actually it is our backslide.
   *
   * @return next backside to rotate
   */
  public T getNextView() {
    T nextView = this.firstWebView;
    if (showingFirst) {
      nextView = this.secondWebView;
    }
    return nextView;
  }

  /**
   * identification. Just set identifiers to both views.
   * The container gets an identifier only if it has none.
   */
  private void setIds() {
    this.firstWebView.setId(DualWebView.FIRST_VIEW_ID);
    this.secondWebView.setId(DualWebView.SECOND_VIEW_ID);
    if (this.getId() == View.NO_ID) {
      this.setId(DualWebView.CONTAINER_ID);
    }
  }

  /**
   * Animate view rotating.
   *
   * @param properties properties of the animation
   */
  public void animateExchange(final AnimationProperties properties) {
    this.animProperties = properties;
    // Only the animation on the currently shown view gets the listener. The other runs without
    // one, so the state tracks that single animation.
    final Animation firstAnimation = this.animationHelper.createAnimation(properties, 0);
    final Animation secondAnimation = this.animationHelper.createAnimation(properties,
        -1);
    // stays corrupted until the animation actually starts
    this.animationState.setState(AnimationState.STATE_CORRUPTED);
    // The listener's shown view is the incoming one and its hidden view is the outgoing one.
    if (this.showingFirst) {
      this.currentAnimator = new ExchangeAnimationListener(this.secondWebView,
          this.firstWebView, this.sizePoint, this.animationState, this.actionButton);
      firstAnimation.setAnimationListener(this.currentAnimator);
      this.currentAnimator.setEndListener(this.nestedListener);
      // The listener is attached before either animation starts, so onAnimationStart is not
      // missed.
      this.secondWebView.startAnimation(secondAnimation);
      this.firstWebView.startAnimation(firstAnimation);
    } else {
      this.currentAnimator = new ExchangeAnimationListener(this.firstWebView,
          this.secondWebView, this.sizePoint, this.animationState, this.actionButton);
      firstAnimation.setAnimationListener(this.currentAnimator);
      this.currentAnimator.setEndListener(this.nestedListener);
      this.firstWebView.startAnimation(secondAnimation);
      this.secondWebView.startAnimation(firstAnimation);
    }
    // The flag flips at once, not when the animation ends. During the animation getActiveView
    // already returns the incoming view.
    this.showingFirst = !this.showingFirst;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.FROYO)
  public void onDetachedFromWindow() {
    this.attached = false;
    // On detach mid-animation the end handler runs by hand, so the state returns to ready and the
    // views are laid out. Its finished flag turns a later real end callback into a no-op.
    if (this.animationState.isInProgress()) {
      if (this.currentAnimator != null) {
        // A null argument is fine here; the chained listener receives the animation saved at start
        // instead.
        this.currentAnimator.onAnimationEnd(null);
      }
      // Animation.cancel exists only from API 8, hence the version check and @TargetApi.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        if (this.firstWebView.getAnimation() != null) {
          this.firstWebView.getAnimation().cancel();
        }
        if (this.secondWebView.getAnimation() != null) {
          this.secondWebView.getAnimation().cancel();
        }
      }
    }
    super.onDetachedFromWindow();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    this.attached = true;
    // animation was requested but never started: restart it
    if (this.animationState.isCorrupted()) {
      this.secondWebView.clearAnimation();
      this.firstWebView.clearAnimation();
      // The flag is flipped back because animateExchange flips it again. The retry therefore
      // targets the same side with the properties stored on the first request, which are set
      // whenever this state is corrupted.
      this.showingFirst = !this.showingFirst;
      this.animateExchange(this.animProperties);
    }
    this.requestLayout();
    this.postInvalidate();
  }

  /**
   * Wrapper to catch your own listener. Nested listener is used to chain-call animation listener method to catch up
   * animation listener methods.
   *
   * @param currentListener listener to chain-call
   */
  public void setNestedListener(final AnimationListener currentListener) {
    // Read only when animateExchange runs; setting it later does not affect an exchange already
    // running.
    this.nestedListener = currentListener;
  }

  /** Holds the state of the exchange animation. */
  static final class AnimationState {
    /** State. There is no animation in progress now. */
    private static final int STATE_READY = 1;
    /** State. Looks like corrupted animation. */
    private static final int STATE_CORRUPTED = 2;
    /** State. Animation is playing. */
    private static final int STATE_IN_PROGRESS = 3;
    /** Current state. 1 - is ready. */
    private int state;

    /**
     * Standard constructor. State is ready.
     */
    private AnimationState() {
      // Only the constants below are valid states.
      this.state = STATE_READY;
    }

    /**
     * get current state of animation.
     *
     * @return current animation state
     */
    private int getState() {
      return this.state;
    }

    /**
     * set current state for animation.
     *
     * @param newState
     *          new state of animation
     */
    public void setState(final int newState) {
      this.state = newState;
    }

    /**
     * is animation ready flag.
     *
     * @return true if animation state is ready, false otherwise
     */
    public boolean isReady() {
      return this.state == STATE_READY;
    }

    /**
     * corrupted flag.
     *
     * @return true if state is corrupted, false otherwise
     */
    public boolean isCorrupted() {
      return this.state == STATE_CORRUPTED;
    }

    /**
     * inprogress flag.
     *
     * @return true if state is in progress, false otherwise
     */
    public boolean isInProgress() {
      return this.state == STATE_IN_PROGRESS;
    }
  }

  /** Straighten animation processing. Basically just a wrapper. */
  static final class ExchangeAnimationListener implements AnimationListener {
    /** Finished flag to detect that end of animation. */
    private boolean finished = false;
    /** Animation State holder. */
    private AnimationState state;
    /** Position we should check. */
    private Point targetPosition;
    /** End listener to chain call. */
    private AnimationListener endListener;
    /** Last animation we have. */
    private Animation lastAnimation;
    /** Shown container that shows web view. */
    private WebView shownView;
    /** Hidden view ot view. */
    private WebView hiddenView;
    /** Reference to action button. */
    private ImageButton button;

    /**
     * Animation listener constructor.
     * @param shown shown view
     * @param hidden hidden view
     * @param position position to check
     * @param animationState current state of animation
     * @param actionButton reference to action button
     */
    private ExchangeAnimationListener(final WebView shown, final WebView hidden,
        final Point position, final AnimationState animationState, final ImageButton actionButton) {
      // A new listener is made for every exchange, so its finished flag covers one exchange only.
      this.hiddenView = hidden;
      this.shownView = shown;
      this.targetPosition = position;
      this.state = animationState;
      this.button = actionButton;
    }

    /**
     * Sets end listener to chain invoke listener.
     *
     * @param finishListener final listener to chain
     */
    public void setEndListener(final AnimationListener finishListener) {
      this.endListener = finishListener;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
      this.lastAnimation = animation;
      this.state.setState(AnimationState.STATE_IN_PROGRESS);
      if (this.button != null) {
        // The button is hidden for the whole animation and shown again only in onAnimationEnd.
        this.button.setVisibility(View.GONE);
      }
      this.shownView.setVisibility(View.VISIBLE);
      if (this.endListener != null) {
        this.endListener.onAnimationStart(animation);
      }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
      // The flag makes the end handling run at most once, whether triggered by the animation or by
      // detach.
      synchronized (this) {
        if (this.finished) {
          return;
        }
        this.finished = true;
      }
      this.state.setState(AnimationState.STATE_READY);
      this.hiddenView.setVisibility(View.GONE);
      // The hidden view is parked at the size point, outside the container. For 320x50 it goes to
      // (320,50)-(640,100), and the shown view to (0,0)-(320,50).
      this.hiddenView.layout(this.targetPosition.x, this.targetPosition.y,
          this.targetPosition.x + this.shownView.getMeasuredWidth(),
              this.targetPosition.y + this.shownView.getMeasuredHeight());
      this.shownView.layout(0, 0, this.shownView.getMeasuredWidth(),
          this.shownView.getMeasuredHeight());
      // Only the shown view's animation is cleared here.
      this.shownView.clearAnimation();
      if (this.endListener != null) {
        this.endListener.onAnimationEnd(this.lastAnimation);
      }
      if (this.button != null) {
        this.button.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
      this.endListener.onAnimationRepeat(animation);
    }
  }
}
