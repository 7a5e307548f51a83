/*
 * Hosts a floating ad above or below a ListView and keeps a blank spacer row in the list so the ad
 * does not cover list content. initLayout builds a wrapper RelativeLayout around the subclass's ad
 * view and creates the spacer. setListView then adds that spacer as a header or footer and takes
 * over the list's scroll callbacks, passing them on to an optional outer listener.
 * attachAdViewToContainer places the wrapper at the top or bottom of this layout and, the first
 * time only, adds a close button. Closing goes either straight to dismissAd or through a close
 * listener that later calls onCloseApproved.
 */
package com.mad.ad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mad.view.OrmmaView;

import unnamed.AnimationFactory;
import unnamed.AnimationProperties;
import unnamed.DeviceUtil;

/**
 * Subclasses supply the ad view, its dimension, the close button's vertical placement, and the
 * reactions to placement changes and to the ready event; this class owns the wrapper, the spacer
 * and the scroll and click wiring.
 */
public abstract class BaseFloatingLayout extends RelativeLayout implements View.OnClickListener, AbsListView.OnScrollListener {
    private static String TAG = "BaseFloatingLayout";
    
    // Attributes
    public RelativeLayout mAdWrapperView;
    public ImageButton mAdCloseButton;
    protected View adView;
    //true if ad placed on top of list or false if bottom
    protected boolean adOnTop = true;
    /**
     * Checked only on the first attachAdViewToContainer call, so useCustomClose must be called
     * before that call or no close button is added.
     */
    protected boolean customClose;
    
    private ListView listView;
    private AbsListView.OnScrollListener scrollListener;
    private String label;
    private AdStaticView.OnCloseListener closeListener;
    /**
     * Blank list row with the ad's height, created in initLayout; setListView and dismissAd both
     * use it, so initLayout must run before either.
     */
    private View listSpacer;

    protected int adWidth;
    protected int adHeight;
    
    /**
     * Set when an enter or exit animation starts, not when it ends; the scroll handler reads it so
     * moving states do not restart the enter animation each time.
     */
    private boolean isShown; 

    protected boolean adShown = false;
    /**
     * Starts true, but initLayout sets it to false, so scroll-driven animation stays off unless a
     * subclass turns it back on after initLayout.
     */
    protected boolean scrollAnimationEnabled = true;
    /**
     * Cleared once the close button is added, so attaching the wrapper again never adds a second
     * button.
     */
    private boolean closeButtonPending = true;

    /**
     * The wrapper gets wrapperId, and the close button's ALIGN_RIGHT rule points at closeAnchorId.
     */
    protected static final int wrapperId = 1000000;
    protected static final int closeAnchorId = 1000001;
    /**
     * Values for setAdViewPlace; any other value is treated like IN_FOOTER.
     */
    public static final int IN_HEADER = 1;
    public static final int IN_FOOTER = 2;

    /**
     * Both sizes are in dp; closeButtonDp is scaled by screen density in
     * getCloseButtonLayoutParams.
     */
    protected static final float defaultPadding = 14;
    protected static final float closeButtonDp = 32;

    protected static final int closeButtonId = 100002;
    
    public BaseFloatingLayout(Context context) {
        super(context);
    }

    public BaseFloatingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "child count = " + getChildCount());
    }

    public BaseFloatingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG, "child count = " + getChildCount());
    }

    @SuppressWarnings("static-access")
    protected abstract void readAttributes(AttributeSet attrs);
    
    
    /**
     * The order matters: the wrapper must exist before the ad view is added to it, and
     * attachBridge comes after createAdView so setOrmmaListener can rely on adView being set. The
     * spacer takes adHeight as it is at this moment, so adHeight must be set before this call, and
     * later changes do not resize it.
     */
    protected final void initLayout(String adId) {
        mAdWrapperView = createWrapperLayout();

        adView = createAdView(adId);
        
        scrollAnimationEnabled = false;

        attachBridge();

        listSpacer = createSpacerView();

        addAdViewToWrapper();
    }
    
    /**
     * Full width, content height and centred horizontally; the fixed id lets other rules refer to
     * the wrapper.
     */
    private RelativeLayout createWrapperLayout() {
        RelativeLayout layout = new RelativeLayout(super.getContext());
        
        RelativeLayout.LayoutParams wrapperLayoutParams 
            = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        wrapperLayoutParams.addRule(CENTER_HORIZONTAL);
        layout.setLayoutParams(wrapperLayoutParams);
        layout.setId(wrapperId);
        return layout;
    }
    
    protected abstract View createAdView(String adId);
    
    protected final void attachBridge() {
        setOrmmaListener(new OrmmaView.WrapperListener (this));
    }
    
    public abstract void onReadyFired();
    
    protected abstract void setOrmmaListener(OrmmaView.WrapperListener wl);
    
    /**
     * Builds a square whose side is closeButtonDp times density, truncated to whole pixels: at
     * density 1.5 the side is 48 px, at 2.0 it is 64 px. Its right edge lines up with the view
     * whose id is closeAnchorId, and the subclass sets the vertical position according to adOnTop.
     */
    public RelativeLayout.LayoutParams getCloseButtonLayoutParams() {
        float density = DeviceUtil.getDensity(getContext());
        int closeButtonPx = (int)(closeButtonDp * density);
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(closeButtonPx, closeButtonPx);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, closeAnchorId);
        if (adOnTop) {
            positionCloseButtonTop(density, lp);
        } else {
            positionCloseButtonBottom(density, lp);
        }
        return lp;
    }
    
    protected abstract void positionCloseButtonTop(float density, RelativeLayout.LayoutParams lp);
    protected abstract void positionCloseButtonBottom(float density, RelativeLayout.LayoutParams lp);
    
    /**
     * With adHeight still at its default of 0, the spacer row is built with height 0.
     */
    private View createSpacerView() {
        View v = new View(getContext());
        AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, adHeight);
        v.setLayoutParams(alp);
        return v;
    }
    
    /**
     * Adds the ad at its natural size, centred in the wrapper; called once from initLayout.
     */
    private void addAdViewToWrapper() {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL); 
        mAdWrapperView.addView(adView, rlp);
    }

    /**
     * Records the new visibility state before the animation starts, then runs the enter or exit
     * animation on the whole wrapper, sized by the subclass's ad dimension. The attached listener
     * sets adView's visibility as the animation starts and ends.
     */
    private void animateVisibility(boolean show, boolean adOnTop) {
        Dimension d = getAdDimension();
        
        Animation anim = null;
        if(show) {
            isShown = true; 
            anim = createEnterAnimation(d, adOnTop);
            anim.setAnimationListener(hideAnimationListener);
        }
        else {
            isShown = false;
            anim = createExitAnimation(d, adOnTop);
            anim.setAnimationListener(showAnimationListener);
        }
        
        mAdWrapperView.startAnimation(anim);
    }

    protected abstract Dimension getAdDimension();
    
    /**
     * Enter and exit use opposite vertical directions for the same placement, each with a duration
     * of 200: an ad at the top enters with the up animation and leaves with the down one.
     */
    private static Animation createEnterAnimation(Dimension d, boolean atTop) {
        AnimationFactory af = new AnimationFactory(d);
        AnimationProperties p;
        
        if(atTop)
            p = new AnimationProperties(200, AnimationProperties.AnimationType.ANIMATION_VERTICAL_UP);
        else 
            p = new AnimationProperties(200, AnimationProperties.AnimationType.ANIMATION_VERTICAL_DOWN);
        
        return af.createAnimation(p, 0);
    }
    
    private static Animation createExitAnimation(Dimension d, boolean atTop) {
        AnimationFactory af = new AnimationFactory(d);
        AnimationProperties p;
        
        if(atTop)
            p = new AnimationProperties(200, AnimationProperties.AnimationType.ANIMATION_VERTICAL_DOWN);
        else 
            p = new AnimationProperties(200, AnimationProperties.AnimationType.ANIMATION_VERTICAL_UP);
        
        return af.createAnimation(p, -1);
    }

    /**
     * Builds the close button from close.png, hides it with GONE, and appends it as the wrapper's
     * last child so it is drawn above the ad view; its position comes from
     * getCloseButtonLayoutParams.
     */
    private void addCloseButton(){
        StateListDrawable states = new StateListDrawable();
        // The minus sign marks a state that must be absent, so this drawable shows whenever the
        // button is not pressed; no drawable is given for the pressed state.
        states.addState(new int[] {-android.R.attr.state_pressed}, 
                new BitmapDrawable(DeviceUtil.loadBitmap(getContext(), 
                        "close.png", 
                        true)));
        
        mAdCloseButton = new ImageButton(getContext());
        mAdCloseButton.setBackgroundDrawable(states);
        mAdCloseButton.setOnClickListener(this);
        mAdCloseButton.setId(closeButtonId);
        mAdCloseButton.setVisibility(View.GONE);

        RelativeLayout.LayoutParams lp = getCloseButtonLayoutParams();
        mAdWrapperView.addView(mAdCloseButton, mAdWrapperView.getChildCount(), lp);
    }
    
    private ImageButton createCloseButton() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {-android.R.attr.state_pressed}, 
                new BitmapDrawable(DeviceUtil.loadBitmap(getContext(), 
                        "close.png", 
                        true)));
        
        ImageButton closeButton = new ImageButton(getContext());
        closeButton.setBackgroundDrawable(states);
        closeButton.setOnClickListener(this);
        closeButton.setId(closeButtonId);
        closeButton.setVisibility(View.GONE);
        
        return closeButton;
    }
    
    /**
     * Attaches the ad wrapper view to this container
     * */
    public void attachAdViewToContainer() {
        // Adding at the current child count puts the wrapper after the existing children, so it is
        // drawn above them.
        int index = getChildCount();
        
        // New params take the wrapper's sizes, and the rule added below pins the wrapper to this
        // layout's top or bottom edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mAdWrapperView.getLayoutParams());
        if(adOnTop)
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        else
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        addView(mAdWrapperView, index, lp);

        if (customClose && closeButtonPending) {
            addCloseButton();
            closeButtonPending = false;
        }
    }

    private RelativeLayout.LayoutParams createAdLayoutParams() {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mAdWrapperView.getLayoutParams());
        if(adOnTop)
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        else
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        return rlp;
    }

    /**
     * Hides the spacer rather than removing it, so it stays registered as the list's header or
     * footer. It then detaches the wrapper from this layout and, for an AdStaticView, calls that
     * view's dismiss.
     */
    protected final void dismissAd() {
        hideSpacer();
        removeView(mAdWrapperView);

        if (adView instanceof AdStaticView) {
            ((AdStaticView) adView).dismiss();
        }
    }
    
    private void hideSpacer() {
        listSpacer.setVisibility(View.GONE);
    }
    
    /** Сообщить рекламе, где лист */
    public void setListView(ListView list) {
        listView = list;
        attachToListView(list);
        list.setOnScrollListener(this);
    }
    
    /*
     * Attaches spacers to list
     */
    private void attachToListView(ListView list) {
        listView = list;
        // Dividers next to the spacer are turned off so the blank row shows no separator line.
        if (adOnTop) {
            listView.addHeaderView(listSpacer);
            listView.setHeaderDividersEnabled(false);
        } else {
            listView.addFooterView(listSpacer);
            listView.setFooterDividersEnabled(false);
        }
    }

    /**
     * Any value other than IN_HEADER, including 0, selects the bottom, and onPlaceChanged runs on
     * every call, even when the placement has not changed.
     */
    public void setAdViewPlace(int place) {
        if(place == IN_HEADER)
            this.adOnTop = true;
        else 
            this.adOnTop = false;
        
        onPlaceChanged();
    }
    
    /*
     * Adjusts ad layout for new placement received
     */
    protected abstract void onPlaceChanged();
    
    public void useCustomClose(boolean use){
        customClose = use;
    }

    
    /**
     * Only forwards; the ad reacts to scroll state changes, not to scroll positions.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle always starts the exit animation. Any moving state starts the enter animation only
        // while isShown is false, so TOUCH_SCROLL followed by FLING gives one enter, and the next
        // IDLE gives one exit.
        if (scrollAnimationEnabled)  {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    animateVisibility(false, adOnTop);
                    break;
                default:
                    if (!isShown)
                        animateVisibility(true, adOnTop);
                    break;
            }
        }

        // Forwarding happens after the animation step, whether or not animation is enabled.
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setOnListScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * Attached to the enter animation: adView is made visible as it starts and GONE when it ends.
     */
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            adView.setVisibility(View.GONE);
        }
    };

    /**
     * Attached to the exit animation; it leaves adView VISIBLE at both start and end.
     */
    private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            adView.setVisibility(View.VISIBLE);
        }
    };
    
    @Override
    public void onClick(View v) {
        // Any clicked view carrying closeButtonId counts as the close button. With a close
        // listener, the ad stays until onCloseApproved is called; without one, it is dismissed at
        // once.
        if (v.getId() == closeButtonId) {
            Log.w(TAG, "onCLick onCloseButton click");
            if (closeListener != null) {
                closeListener.onCloseRequested(this);
            } else {
                dismissAd();
            }
        }
    }

    /**
     * Does nothing without a close listener, because in that case onClick has already dismissed
     * the ad. The listener hears onCloseSuccess before the ad is removed.
     */
    public void onCloseApproved() {
        if (closeListener == null) return;
        
        closeListener.onCloseSuccess(this);
        dismissAd();
    }
    
    /**
     * Passing null makes later close clicks dismiss the ad directly.
     */
    public void setOnFloatingCloseListener(AdStaticView.OnCloseListener listener) {
        closeListener = listener;
    }

}
