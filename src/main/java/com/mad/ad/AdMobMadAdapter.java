/*
 * Wraps an AdStaticView banner so that Google Mobile Ads mediation can show it as a custom event
 * banner. The app builds and configures one adapter, then passes it as the custom event extra.
 * requestBannerAd, on whichever instance mediation calls, stores that extra as mediator and works
 * only through the mediator's fields. On the first request a background task starts the view's
 * rotation and waits up to five seconds on the mediator's monitor; onShowableChanged(true) or
 * dismiss can wake it early, and later requests answer at once. deliverAd then reports received or
 * failed from the mediator's adShowable flag, while view events are forwarded to the app listener
 * and the mediation listener.
 */
package com.mad.ad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.mad.ad.simple.BannerLayout;

import java.util.concurrent.Executors;

import unnamed.AnimationProperties;
import unnamed.BannerListener;

/**
 * Serves both sides: mediation calls requestBannerAd and destroy, and the view calls back through
 * BannerListener because initAdView registers this instance as its wrapper listener.
 */
public final class AdMobMadAdapter implements CustomEventBanner, BannerListener {
	
	AdStaticView adView;
	private String spaceId;
	private String partnerId;
	private Dimension dimension;
	private Context context;
	private Boolean testmode = false;
	private Boolean debugMode = false;
	/**
	 * While true, requestBannerAd launches the load task instead of answering at once; the task
	 * clears it as soon as it starts.
	 */
	Boolean firstLoad = true;

    private BannerLayout.AdListener listener;

    /**
     * Shared with adView's options by setRequest. It is created empty on the first mediated
     * request if the app set none, then filled by applyTargeting.
     */
    private AdRequest request;
    
    private static final String TAG = "AdMobMadAdapter";
    
    // Each adapter's own monitor for the rotation wait and its showable notifications
    private Object getLock() {
    	return this;
	}
    
    public AdMobMadAdapter(Context context, Dimension dimension, String partnerId, String spaceId)
    {
        this.dimension = dimension;
        this.partnerId = partnerId;
        this.spaceId = spaceId;
        this.context = context;
        initAdView();
    }
    
    public AdMobMadAdapter(Context context, Dimension dimension, String partnerId, String spaceId, boolean testmode, boolean debugmode)
    {
        this.dimension = dimension;
        this.partnerId = partnerId;
        this.spaceId = spaceId;
        this.context = context;
        this.debugMode = debugmode;
        this.testmode = testmode;
        initAdView();
    }

	
    public final void setRequest(AdRequest request) {
    	this.request = request;
    	// The view reads the request from its options, so both references are set together; adView
    	// must still exist, that is, this must run before dismiss.
    	this.adView.getOptions().adRequest = request;
	}

	private void initAdView()
    {
    	long oldDur = 0;
    	// A nonzero duration from an earlier view survives recreating it; 0 means there is nothing
    	// to restore.
    	if (adView != null) oldDur = adView.getDuration();
    	adView = new AdStaticView(this.context, dimension, partnerId, spaceId, testmode, debugMode);
    	adView.addWrapperListener(this);
        adView.setVisibility(View.VISIBLE);
        if (oldDur!=0) adView.setDuration(oldDur);
        
        // Each view event goes to the app listener when one is set; clicks also go to the
        // mediation listener.
        adView.setListener(
        		new BannerLayout.AdListener() {

					@Override
					public void onReady() {
						if (listener!=null) listener.onReady();
					}

					@Override
					public void onResize() {
						if (listener!=null) listener.onResize();
					}

					@Override
					public void onExpand() {
						if (listener!=null) listener.onExpand();
					}

					@Override
					public void onResizeClose() {
						if (listener!=null) listener.onResizeClose();
					}

					@Override
					public void onExpandClose() {
						if (listener!=null) listener.onExpandClose();
						
					}

					@Override
					public void onClick() {
						if (listener!=null) listener.onClick();
						// bannerListener is set on this instance by requestBannerAd through
						// mediator, so a click before any mediated request is only logged.
						if (bannerListener!=null) bannerListener.onClick();
						else {
							Log.e(TAG, "admob listener is null");
						}
					}

					@Override
					public void onGetResponse(AdResponseStatus response) {
						if (listener!=null) listener.onGetResponse(response);
					}
		        	
		        }

        );
    }
    
    public final Long getDuration() {
        return adView.getDuration();
    }

    public final void setDuration(Long durationInSeconds) {
        adView.setDuration(durationInSeconds);
    }
    
    /*Events of the ad view are passed on to this listener.*/
    public final void setListener(BannerLayout.AdListener listener) {
        this.listener = listener;
    }

    public final void clearListener() {
        this.listener = null;
    }


    public final String getSpaceId() {
        return adView.getSpaceId();
    }
    
    public final void setSpaceId(String spaceId) {
        adView.setSpaceId(spaceId);
    }
    
    public final String getPartnerId() {
        return adView.getPartnerId();
    }
    public final void setPartnerId(String partnerId) {
        adView.setPartnerId(partnerId);
    }
    
    
    public final boolean isTestmode() {
        return testmode;
    }

    public final void setTestmode(boolean mTestmode) {
        this.testmode = mTestmode;
        if (adView!=null) {
            adView.setTestmode(mTestmode);
        }
    }
    
    public final boolean isDebugMode() {
        return debugMode;
    }
    
    public final void setDebugMode(boolean mDebug) {
        this.debugMode = mDebug;
        if (adView!=null) {
            adView.setDebugMode(mDebug);
        }
    }
    
    public final boolean isCurrentlyAnimated() {
        return adView.isCurrentlyAnimated();
    }
    
    public final void forceRollover() {
    }
    
    /**
     * These counters are kept on the adapter passed as the extra. total counts each request that
     * reaches a live view, and succeeded and failed count deliverAd outcomes, so a request whose
     * view is dismissed before delivery adds to total only.
     */
    private int totalCount = 0;
    private int suceedCount = 0;
    private int failedCount = 0;
    
    /**
     * Return loading Ad count.
     */
    @Deprecated
    public final int getTotalCount() { return totalCount;}
	/**
     * Return loaded Ad count.
     */
	@Deprecated
	public final int getSuceedCount() { return suceedCount;}
	/**
     * Return failed Ad count.
     */
	@Deprecated
	public final int getFailedCount() { return failedCount;}
	
    /**
     * Written by onShowableChanged; deliverAd reports a received ad only while this is true.
     */
    private boolean adShowable = false;
    
    public final void requestBannerAd(CustomEventBannerListener listener, final Activity activity, 
                          String label, String serverParameter, AdSize adSize,
                          MediationAdRequest mediationAdRequest, Object customEventExtra) {
    	
    	Log.i(TAG, "Loading mAdNET Ad...");
    	
    	// Only an AdMobMadAdapter passed as the custom event extra can serve the request; anything
    	// else, including null, fails it at once.
    	if (customEventExtra!=null&&(customEventExtra instanceof AdMobMadAdapter)) {
    		mediator = (AdMobMadAdapter) customEventExtra;
    		if(mediator.adView==null) {
    			listener.onFailedToReceiveAd();
    			return;
    		}
    		mediator.totalCount++;
        	mediator.bannerListener = listener;
        	
        	if (mediator.request == null) {
        		mediator.setRequest(new AdRequest.Builder().getRequest());
        	}
        	// Copies into the adapter's request only those targeting fields the app left null.
        	applyTargeting(mediationAdRequest, mediator.request);
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
				
				protected Void doInBackground(Void... params) {
					Thread.currentThread().setName("AdMob AsyncTask");
					Log.i(TAG, "This is first time for mAd NET at rhis container, we must prepare...");
					mediator.firstLoad = false;
					if (mediator==null||mediator.adView==null) {
						Log.w(TAG, "Mediator was destroyed - stop all actions");
					} else {
						this.loadAd(); 
						return null;
					}
					return null;
				}
				
				private Void loadAd() {

					// Read once: dismiss may clear the view on the UI thread meanwhile.
					final AdStaticView view = mediator.adView;
					// showBanners starts the rotation before the wait, so the view can report
					// showable while this worker blocks.
					if (view != null) view.showBanners(mediator.request);
		        	
					if (mediator==null||mediator.adView==null) {
						Log.w(TAG, "Mediator was destroyed - stop all actions");
					} else {
						synchronized (mediator.getLock()) {
							try {
								Log.i(TAG, "Rotation launched");
								// wait releases the monitor, so onShowableChanged and dismiss can
								// enter their synchronized blocks and end the wait before the 5000
								// ms elapse.
								mediator.getLock().wait(5000);
								Log.i(TAG, "Loading complete, see result below");
							} catch (InterruptedException ex) {
								// the result is delivered in onPostExecute
							}
						}
					}
					return null;
				}

				private void finish() {
					deliverAd();
				}

				@Override
				protected void onPostExecute(Void result) {
					// Runs on the UI thread after doInBackground returns, so the mediation
					// callbacks in deliverAd are made there.
					deliverAd();
				}
			};
			// Only the first request goes through the task; once firstLoad is cleared, later ones
			// deliver immediately from the current showable state. From Honeycomb on, the task
			// runs on a new cached pool instead of the default executor.
			if (mediator.firstLoad) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					asyncTask.executeOnExecutor(Executors.newCachedThreadPool());
				} else asyncTask.execute();
			} else deliverAd();
    		
    	} else {
    		Log.w(TAG, "extra =" + customEventExtra);
    		listener.onFailedToReceiveAd();
    		Log.w(TAG, "You should use an AdMobMadAdapter instance as extra for CustomEvent");
    	}
    }
    private AdMobMadAdapter mediator;
    private CustomEventBannerListener bannerListener;
    
    private void deliverAd() {
    	
    	// A dismissed view produces no mediation callback and no count.
    	if (mediator==null||mediator.adView==null) {
    		return;
    	}
    	// Example: if the view reported showable during the five-second wait, onReceivedAd gets
    	// the view; if it had not by then, the request fails and failedCount rises by one.
    	if (!mediator.adShowable) {
    		Log.i(TAG, "MADNET can't show Ad right now... return control to AdMob");
    		mediator.bannerListener.onFailedToReceiveAd();
    		mediator.failedCount++;
    		return;
    	}
    	Log.i(TAG, "Ad recieved, showing...");
    	mediator.bannerListener.onReceivedAd(mediator.adView);
    	mediator.suceedCount++;
    }

    
	/**
	 * Leaves every field unset; used this way, requestBannerAd takes all its state from the extra
	 * rather than from this instance.
	 */
	@Deprecated
	public AdMobMadAdapter() {
	}
	
	
	/**
	 * Example: the app set age 30 and mediation supplies 25, so 30 stays. The app left gender null
	 * and mediation says FEMALE, so FEMALE is set; any mediation gender other than FEMALE or MALE
	 * becomes UNKNOWN.
	 */
	private static void applyTargeting(MediationAdRequest request, AdRequest yourRequest) {
		if (yourRequest.getAge() == null&& request.getAgeInYears() != null) {
			yourRequest.setAge(request.getAgeInYears());
	    }
		if (yourRequest.getKeywords() == null&& request.getKeywords() != null) {
			yourRequest.setKeywords(request.getKeywords());
		}
		if (yourRequest.getGender() == null&& request.getGender() != null) {
			if (request.getGender() == com.google.ads.AdRequest.Gender.FEMALE) {
				yourRequest.setGender(AdRequest.Gender.FEMALE);
	        } else if (request.getGender() == com.google.ads.AdRequest.Gender.MALE) {
	        	yourRequest.setGender(AdRequest.Gender.MALE);
	        } else {
	        	yourRequest.setGender(AdRequest.Gender.UNKNOWN);
	        }
	    }
		if (yourRequest.getBirthDate() == null&& request.getBirthday() != null) {
	    	yourRequest.setBirthDate(request.getBirthday());
		}
		if (yourRequest.getGps() == null&& request.getLocation() != null) {
	    	yourRequest.setGps(request.getLocation());
		}
	}
	
	@Override
	public final void destroy() {
		// Collapses the extra's view but keeps it; dismiss is what releases the view.
		if (mediator != null && mediator.adView != null) {
			mediator.adView.collapse();
		}
	}


	public final void setFloatingPosition(boolean headerAdView) {
		// true selects the toast-down animation for a header banner, false the toast-up one.
		if (headerAdView) {
			adView.getOptions().animationType = AnimationProperties.AnimationType.ANIMATION_TOAST_DOWN;
		} else {
			adView.getOptions().animationType = AnimationProperties.AnimationType.ANIMATION_TOAST_UP;
		}
	}
	
	public final void pause() {
			if (adView!=null) adView.pause();
	}
	
	public final void resume() {
			if (adView!=null) adView.resume();
	}

	public final void dismiss() {
			// Clearing adView makes pending work treat the mediator as gone, and notifyAll ends a
			// load task's wait. Methods that dereference adView directly must not be called
			// afterwards.
			if (adView!=null) {
				adView.dismiss();
				adView = null;
				synchronized (getLock()) {
	        		getLock().notifyAll();
	        	}
			}
	}

	@Override
	public final void onBannerLoaded() {}

	@Override
	public final void onShowableChanged(boolean show) {
		this.adShowable = show;
		// Only true wakes the waiting task; false just records that deliverAd should report
		// failure.
		if (show) {
			synchronized (getLock()) {
        		getLock().notifyAll();
        	}
		}
	}

	@Override
	public final void onMadAnimationStart() {
	}

	@Override
	public final void onMadAnimationEnd() {
	}

	
}
