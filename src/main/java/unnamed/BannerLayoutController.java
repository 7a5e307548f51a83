/*
 * Drives a banner rotation loop with short worker threads and one Handler. A loader thread fetches
 * banners into a shared queue, and each worker sleeps for a time budget and then posts a status
 * message that the handler turns into the next step. A normal cycle runs load, draw, rotate
 * animation and demonstration wait, then draws again; a failed load runs a hide-and-retry window
 * instead. pause, hold and destroy interrupt the sleeping workers, which repost their leftover
 * time flagged to continue, and the handler parks such messages in pause or hold threads until
 * resume or release.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.mad.ad.AdResponseStatus;
import com.mad.ad.ImageActivity;
import com.mad.ad.simple.BannerLayout;
import com.mad.view.OrmmaCacheProviderBase;
import com.mad.view.OrmmaCacheProviderFroyo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * View controller created for take care of the
 * app functionality.
 */
public class BannerLayoutController {
				
	/*
	 * THREAD NAMES
	 */
	
	
	private static final String pauseThreadName = "MADNET Pause Thread";
	/**
	 * Thread names double as keys in threadRegistry, so registering a new thread of one kind
	 * replaces the previous entry, and pause, hold and destroy reach only the latest thread of
	 * each kind.
	 */
	private static final String drawThreadName = "MADNET Draw Thread";
	private static final String demonstrationThreadName = "MADNET Demostration Thread";
	private static final String bannerLoaderThreadName = "MADNET Banner Loader Thread";
	private static final String errorThreadName = "MADNET On Error Thread";
	private static final String holdThreadName = "MADNET Hold Thread";
			
	private static final String logTag = "BannerLayoutController";
		
	/**
	 * Time in milliseconds from a failed load to the next load attempt; ErrorThread spends part of
	 * it before hiding the banner and the rest after.
	 */
	private static final long errorWindow = 120000;
	
	/**
	 * Five seconds in milliseconds: the time budget given to a reload, and the draw delay passed
	 * on after a demonstration wait or an error window.
	 */
	private static final long retryDelay = 5000;
	
	//Status numbers
	private static final int statusSuccess = 200;
	/**
	 * These values go in Message.what and must stay distinct.
	 */
	private static final int statusError = 500;
	/**
	 * The handler switches on these codes; statusHide is the only code handled while paused, and
	 * statusRotate the only one a hold parks.
	 */
	private static final int statusRotate = 202;
	private static final int statusDraw = 201;
	private static final int statusLoad = 203;
	private static final int statusHide = 400;
	
	//Bundle String keys
	private static final String remainsKey = "Remains";
	/**
	 * Bundle keys shared by createMessage and every reader of a message's data; a missing continue
	 * flag reads as false and a missing remains as zero.
	 */
	private static final String continueKey = "Continue";
	
	private Context context;
	public BannerLayout bannerLayout;
	public ThreadRegistry threadRegistry;
	/**
	 * The banner most recently taken from the queue; its timestamp becomes the rotate delay of
	 * every draw thread started for it.
	 */
	private AdComponent currentBanner;
	
	MessageHandler messageHandler;
		
	public BannerLayout.AdListener adListener;
	
	BannerLayout.AdListener internalListener;
	MadAnimationListener animationListener;
	
	/**
	 * Set by pause and cleared by resume; while set, the handler parks every message except a
	 * hide.
	 */
	public boolean paused;
	
	public boolean active;
	/**
	 * True once a drawing cycle has started, so later successful loads only add to the queue;
	 * cleared when the queue runs dry, so the next success starts drawing again.
	 */
	private boolean bannerDisplayed;
	
	/**
	 * Set by hold and cleared by release; while set, rotate messages are parked in a hold thread.
	 */
	public boolean held;
	
	private boolean unusedFlag;
	private String unusedLabel;
	private String unusedText;
	
	/**
	 * Queue of loaded banners, appended to by the loader thread and consumed from the front by
	 * drawNextBanner.
	 */
	List<AdComponent> pendingBanners;

	/**
	 * Receive load, showability and animation events; addListener keeps out duplicates and destroy
	 * clears them.
	 */
	public List<BannerListener> listeners;
	
	/**
	 * Platforms before Froyo get the base provider.
	 */
	public static CacheProvider createCacheProvider(Context context) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			return new OrmmaCacheProviderFroyo( context); 
		} else {
			return new OrmmaCacheProviderBase( context);
		}
	}
	
	/**
	 * With no listeners registered, shows or hides the layout directly; with any listener, the
	 * listeners alone are told and the view's visibility is left untouched.
	 */
	private void notifyShowableChanged(boolean showable) {
		if (listeners.isEmpty() ) {
			if (showable) {
        		bannerLayout.setVisibility( View.VISIBLE); 	
	        } else {
	        	bannerLayout.setVisibility( View.GONE);
	        }			
		} else {
			for (BannerListener listener : listeners) {
				listener.onShowableChanged(showable);
			}			
		}
	}
	
	/**
	 * Wires the controller to the layout: the animation listener restarts the demonstration timer
	 * when a rotation animation ends, and the internal listener forwards web view events to
	 * adListener, pausing the cycle on resize or expand and resuming it when either closes.
	 */
	public BannerLayoutController(BannerLayout banner) {
		threadRegistry = new ThreadRegistry();
		currentBanner = null;
		adListener = null;
		internalListener = null;
		paused = false;
		active = true;
		bannerDisplayed = false;
		held = false;
		pendingBanners = new ArrayList<AdComponent>();
		listeners = new ArrayList<BannerListener>();
					
		bannerLayout = banner;
		context = banner.getContext();
		
		// The handler is created here, so it binds to the looper of the thread that builds the
		// controller; every worker posts to it.
		messageHandler = new MessageHandler(this);
		animationListener = new MadAnimationListener(this);
		bannerLayout.setNestedListener(animationListener);
		
		internalListener = new BannerLayout.AdListener() {
							
			@Override
			public void onReady() {
				if (adListener != null) {
					adListener.onReady();
				}			
			}
			
			@Override
			public void onResize() {
				pause();
				if (adListener != null) {
					adListener.onResize();
				}
			}
			
			@Override
			public void onExpand() {
				pause();
				if (adListener != null) {
					adListener.onExpand();
				}
			}
			
			@Override
			public void onResizeClose() {
				resume();
				if (adListener != null) {
					adListener.onResizeClose();
				}
			}
			
			@Override
			public void onExpandClose() {
				resume();
				if (adListener != null) {
					adListener.onExpandClose();
				}
				
			}
			
			@Override
			public void onClick() {
				if (adListener != null) {
					adListener.onClick();
				}
			}
			
			@Override
			public void onGetResponse(AdResponseStatus status) {
				if (adListener != null) {
					adListener.onGetResponse(status);
				}
				
			}
		};
		
		// Both web views share one listener, so events from either feed the same pause and resume
		// logic.
		banner.firstWebView.setListener(internalListener);
		banner.secondWebView.setListener(internalListener);
					    		        		        		
	}
	
	/**
	 * Leaves every field at its Java default: no registry, handler, lists or layout.
	 */
	public BannerLayoutController() {
	}
					 
	/**
	 * Bridges layout animation callbacks to the controller; onBannerShown sets remains before each
	 * rotation, so the end of that animation starts a demonstration wait of that length.
	 */
	final static class MadAnimationListener implements Animation.AnimationListener {
		
		private long remains;
		private BannerLayoutController controller;
		
		public MadAnimationListener(BannerLayoutController controller) {
			this.controller = controller;
		}
		
		public final void setRemains(long remains) {
			this.remains = remains;
		}
		
        @Override
        public final void onAnimationStart(Animation animation) {
            for (BannerListener listener : controller.listeners){
                listener.onMadAnimationStart();
            }
        }
        
        @Override
        public final void onAnimationEnd(Animation animation) {
            // Display time is measured from the end of the rotation animation, not from the draw.
            controller.startDemonstrationThread(remains);
            
            for (BannerListener listener : controller.listeners){
                listener.onMadAnimationEnd();
            }
        }
        
        @Override
        public final void onAnimationRepeat(Animation animation) {
        	
        }
    };
							
	/**
	 * Called on a successful load with the loader's leftover time budget. Listeners hear of each
	 * load, but drawing starts only if no cycle is running, since a running cycle picks up new
	 * banners from the queue.
	 */
	public final void onBannerLoaded(long display) {
		
		for (BannerListener listener : listeners) {
			listener.onBannerLoaded();
		}
						
    	if (!bannerDisplayed) {
    		bannerDisplayed = true;
    		drawNextBanner(display);    		
    	}
		
	}
	
	/**
	 * Forgets the displayed state only when the queue is empty, so banners still queued keep the
	 * current cycle going; either way the error window starts with time as its first wait.
	 */
	public final void retryLoad(long time) {
		if (pendingBanners.isEmpty()) {
			bannerDisplayed = false;
		}
		startErrorThread(time);
	}
	
	/**
	 * Registered under errorThreadName, so pause and destroy can cut its first wait short.
	 */
	void startErrorThread(long time) {
		ErrorThread errorThread = new ErrorThread( this, messageHandler, time);
		threadRegistry.register( errorThread.getName(), errorThread);
    	errorThread.start();		
	}
	
	/**
	 * Stores time for the demonstration wait that starts when the rotation animation ends.
	 */
	public final void onBannerShown(long time) {
		animationListener.setRemains(time);
		bannerLayout.startRotation();
	}
	
	private void startDemonstrationThread(long time) {
		DemonstrationThread demonstrationThread = new DemonstrationThread( time, this);
		threadRegistry.register( demonstrationThread.getName(), demonstrationThread);
		demonstrationThread.start();
	}
	
	/**
	 * With an empty queue, marks no banner displayed and starts a load with a retryDelay budget,
	 * whose success restarts drawing. Otherwise shows the head of the queue and starts a draw
	 * thread that waits time before posting rotate.
	 */
	public final void drawNextBanner(long time) {
    	Log.i( logTag, "ON_DRAW: Trying to draw next banner");
		if (pendingBanners.isEmpty()) {
			Log.i( logTag, "ON_DRAW: There is no next banner, lets load next banner");
			bannerDisplayed = false;
			loadBanners(retryDelay);
		}
		else {
        	currentBanner = pendingBanners.remove(0);        	        	        	        	
        	bannerLayout.drawNextBanner(currentBanner);
        	        	        		        		        	
    		startDrawThread(time);
    	}
	}
	
	void startDrawThread(long time) {
		// The current banner's timestamp is passed as the rotate delay, which later becomes the
		// demonstration wait.
		DrawThread drawThread = new DrawThread( time, currentBanner.getTimestamp(), this);
		threadRegistry.register( drawThread.getName(), drawThread);
    	drawThread.start();		
	}
	
	/**
	 * The loader is not registered, so pause, hold and destroy do not interrupt it; its result
	 * still reaches the handler, which drops it once the controller is inactive and parks it while
	 * paused.
	 */
	public final void loadBanners(long delay) {
    	// banner loading thread
    	BannerLoaderThread loaderThread = new BannerLoaderThread(context, messageHandler,bannerLayout.getOptions(),pendingBanners,delay);
    	loaderThread.start(); 
	}
		
	/**
	 * Parks the message until resume. It is then reposted with the same what, remains and continue
	 * flag, so a timed step resumes its leftover wait and a fresh message is handled as fresh.
	 */
	public final void startPauseThread(Message msg) {
		
		boolean cont = msg.getData().getBoolean( continueKey, false);
		
		PauseThread pauseThread = new PauseThread(messageHandler, "pause", msg.what, msg.getData().getLong(remainsKey), cont, this );
		threadRegistry.register(pauseThread.getName() , pauseThread);
		pauseThread.start();
	}

	/**
	 * Like a paused message, a held one keeps its original continue flag.
	 */
	public final void startHoldThread(Message msg) {
		
		boolean cont = msg.getData().getBoolean( continueKey, false);
		
		HoldThread holdThread = new HoldThread(messageHandler,"hold", msg.what, msg.getData().getLong(remainsKey), cont, this ); 
		threadRegistry.register(holdThread.getName(), holdThread);
		holdThread.start();
		
	}

	/**
	 * Interrupts the demonstration, draw and error threads; each reposts its leftover time with
	 * the continue flag, and the handler, seeing paused, parks that message in a pause thread. An
	 * error thread interrupted in its second wait instead posts its load at once, which is parked
	 * too.
	 */
	public final void pause() {
		paused = true;
		threadRegistry.interrupt(demonstrationThreadName);
		threadRegistry.interrupt(drawThreadName);
		threadRegistry.interrupt(errorThreadName);
	}
	
	/**
	 * Clearing paused before notifying lets a pause thread that has not yet reached its wait skip
	 * it; the notify wakes threads waiting on the same interned "pause" literal they were given as
	 * their lock.
	 */
	public final void resume() {
		paused = false;
		synchronized ("pause") {
			"pause".notifyAll();
		}
	}
		
	/**
	 * A second hold is ignored. Only the demonstration thread is interrupted, and its rotate with
	 * leftover time is then parked; draw and error timers keep running, and any rotate they lead
	 * to is parked as well.
	 */
	public final void hold() {
		if (held) {
			return;
		}
		held = true;
		threadRegistry.interrupt(demonstrationThreadName);		
	}
	
	/**
	 * Wakes hold threads waiting on the interned "hold" literal; each reposts its message with its
	 * original remains and continue flag.
	 */
	public final void release() {
		held = false;
		synchronized ("hold") {
			"hold".notifyAll();
		}
	}
	
	/**
	 * Clearing active first means interrupted workers post nothing and the handler ignores
	 * messages already queued; the layout is then collapsed and detached from its parent.
	 */
	public final void destroy() {
		active = false;
		Log.d( logTag, "ADSPOT View destroyed");
		threadRegistry.interruptAll();
		bannerLayout.collapse();
		if( bannerLayout.getParent() != null && bannerLayout.getParent() instanceof ViewGroup) {
        	((ViewGroup) bannerLayout.getParent()).removeView( bannerLayout);
        }
        adListener = null;
        listeners.clear();		
	}
	
	public final boolean isPaused() {
		return paused;
	}
	
	public final boolean isActive() {
		return active;
	}
	
	private void setActive(boolean b) {
		active = b;
	}
	
	private boolean isBannerDisplayed() {
		return bannerDisplayed;
	}
		
	private void setBannerDisplayed(boolean b) {
		bannerDisplayed = b;
	}
	
	public final void setAdListener(BannerLayout.AdListener adListener) {
		this.adListener = adListener;
	}
	
	public final void addListener(BannerListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public final boolean hasListeners() {
		if( !listeners.isEmpty()) {
			return true;
		}
		return false;
	}
		
	/**
	 * Waits delay, then posts a fresh rotate carrying rotateDelay. If interrupted while active, it
	 * posts a continuing draw with the time still left; for example, delay 8000 interrupted after
	 * 3000 posts a draw with 5000, which the handler turns into a new draw thread for the same
	 * banner.
	 */
	static final class DrawThread extends Thread {
		
		private long delay;
		private long startTime;
		private BannerLayoutController controller;
		private Handler handler;
		private long rotateDelay;
		
		public DrawThread(long delay, long rotateDelay, BannerLayoutController controller) {
			super();
			
	    	setName( drawThreadName);
	    	
	    	this.delay = delay;
	    	this.controller = controller;
	    	this.handler = controller.messageHandler;
	    	
	    	this.rotateDelay = rotateDelay;
		}
		
		public final void run() {
						
			startTime = new Date().getTime();
    		// A zero or negative delay, such as a loader budget already spent, skips the wait and
    		// rotates at once.
    		if (delay > 0) {
    			try {
    				Thread.sleep(delay);
    			} catch (InterruptedException e) {
    				if (controller.active) {
    					long now = new Date().getTime();
	    				delay = delay - (now - startTime);
	    				Message msg = MessageHandler.createMessage(handler, statusDraw, delay, true);
	    				handler.sendMessage(msg);
    				}
    				return;
    			}    			
    		}
    		Message msg = MessageHandler.createMessage(handler, statusRotate, rotateDelay, false);
    		handler.sendMessage(msg);   				           	
		}
		
	};
		
	/**
	 * Waits the banner's display time, then posts a fresh draw with retryDelay, so the next banner
	 * waits five seconds before its rotation. If interrupted while active, it posts a continuing
	 * rotate with the leftover time, which restarts only this wait and not the rotation animation.
	 */
	static final class DemonstrationThread extends Thread {
		
		private long delay;
		private long startTime;
		private BannerLayoutController controller;
		private Handler handler;
		
		public DemonstrationThread(long delay, BannerLayoutController controller) {
			super();
						
	    	setName( demonstrationThreadName);
	    	
	    	this.delay = delay;
	    	this.controller = controller;
	    	this.handler = controller.messageHandler;
		}
		
		public final void run() {
						
			startTime = new Date().getTime();
    		if (delay > 0) {
    			try {
    				Thread.sleep(delay);
    			} catch (InterruptedException e) {
    				if (controller.active) {
    					long now = new Date().getTime();
	    				delay = delay - (now - startTime);
	    				Message msg = MessageHandler.createMessage(handler, statusRotate, delay, true);
	    				handler.sendMessage(msg);
    				}
    				return;
    			}    			
    		}
    		Message msg = MessageHandler.createMessage(handler, statusDraw, retryDelay, false);
    		handler.sendMessage(msg);   				           	
		}
		
	};
	
	/**
	 * Requests a group of banners and reports how much of its timeout the request left. For
	 * example, timeout 5000 and a request taking 1200 ms give remains 3800, which becomes the draw
	 * delay on success or the error thread's first wait on failure; a slow request makes it
	 * negative.
	 */
	static final class BannerLoaderThread extends Thread {
		
		private Context context;
		private AdConfig options;
		private Handler handler;	
		private List<AdComponent> banners;
		private long timeout;
		
		public BannerLoaderThread(Context context, Handler handler, AdConfig options, List<AdComponent> banners, long timeout) {
			super();
						
			setName( bannerLoaderThreadName);			
			
			this.context = context;
			this.options = options;
			this.banners = banners;
			this.handler = handler;
			this.timeout = timeout;
			
		}
		
		public final void run() {
			
			long start;
			long end;
			long remains;
			
			LegacyHttpLoader loader;
			// The location refresh runs before start is taken, so its time is not charged to the
			// budget.
			if (options.adRequest.isLocationEnabled()) {
            	LocationFinder loc = LocationFinderFactory.create( context);
				loc.refreshLocation();
            }
    		
    		
    		start = new Date().getTime();
    		    		    		    		    		    		    		
    		if (options.adRequest.isLocationEnabled()) {    			
            	options.adRequest.setGps(LocationFinder.getLastKnownLocation(context));
            }
			String url = options.adRequest.createHTTPrequest(context, options.dimension, options.partnerId, 
					 										 options.spaceId, options.maxAds, options.adType,
					 										 options.testMode, options.debug);
    		// A configured adUrl replaces the built request URL.
    		if ( options.adUrl != null) {
    			loader = new LegacyHttpLoader( context,options.adUrl,true);
    		} else {
        		loader = new LegacyHttpLoader( context,url);
    		}
    		
    		ComponentGroup group = loader.loadGroup();
    		
    		end = new Date().getTime();

    		remains = timeout-(end-start);
    		    		
    		// Success needs an HTTP 200 and at least one component; anything else, including an
    		// empty group, is reported as an error.
    		if (loader.responseCode == 200 && group != null && !group.getComponents().isEmpty()) {

    			banners.addAll( group.getComponents());
    			Message msg = MessageHandler.createMessage( handler, statusSuccess, remains, false);
    			handler.sendMessage(msg);    			
    		}
    		else {
    			Message msg = MessageHandler.createMessage( handler, statusError, remains, false);
    			handler.sendMessage(msg);    			
    		}
			
		}
		
	};
			
	/**
	 * Handles a failed load in two waits: it sleeps remaining and posts hide, then sleeps the rest
	 * of errorWindow and posts a load. With remaining 3800 the banner hides after 3.8 s and the
	 * reload comes 116200 ms later; a negative remaining skips the first wait and lengthens the
	 * second past errorWindow.
	 */
	final static class ErrorThread extends Thread {
		
		private Handler handler;
		private BannerLayoutController controller;
		private long remaining;
		
		public ErrorThread(BannerLayoutController controller, Handler handler, long remaining) {
		
			super();		
	    	setName( errorThreadName);

	    	this.handler = handler;
	    	this.remaining = remaining;
	    	this.controller = controller;
    	}
    	
    	public final void run() {
    		long errored = new Date().getTime();
    		if (remaining > 0) {
	    		try {	    		
					Thread.sleep(remaining);
				} catch (InterruptedException e) {
					
					// Only the first wait can be resumed: an interruption here posts a continuing
					// error with the time left, which the handler turns into a new error thread.
					if (controller.active) {
						long now = new Date().getTime();
	    				this.remaining -= (now - errored);
	    				Message msg = MessageHandler.createMessage(handler, statusError, this.remaining, true);
	    				handler.sendMessage(msg);    
					}
					return;
				}
    		}
			// The hide is sent even while paused, since the handler never parks a hide.
			handler.sendEmptyMessage(statusHide);
			try {
				long delay;
				if ((delay = errorWindow - remaining) > 0) {
					Thread.sleep(delay);
				}
			} catch (InterruptedException e) {
				// an interrupted wait just ends early
			}
    		Message msg = MessageHandler.createMessage(handler, statusLoad, retryDelay, false);
    		handler.sendMessage(msg);
    	}   	
	};
	
	/**
	 * Parks one message: if the controller is still paused, it waits on lock until resume's notify
	 * and then reposts what, remains and cont unchanged. An interruption, as from destroy, drops
	 * the message.
	 */
	static final class PauseThread extends Thread {
		
		private final Object lock;
		private long remains;
		private BannerLayoutController controller;
		private Handler handler;
		private int what;
		private boolean cont;
		
		public PauseThread(Handler handler, Object lock, int what, long remains, boolean cont, BannerLayoutController controller) {
			super();
			
			setName(pauseThreadName);
			
			this.handler = handler;			
			this.lock = lock;
			this.what = what;
			this.remains = remains;
			this.controller = controller;
			this.cont = cont;
		}
		
		public final void run() {
			
        	synchronized(lock) {
			    	try {
			    		Log.i( logTag, "Paused");
						// Checking paused under the lock means a resume that already ran lets the
						// message through at once, instead of waiting for a notify that will not
						// come.
						if (controller.paused) {
							lock.wait();
						}
						Log.i( logTag,"Resumed");
					} catch (InterruptedException e) {
						Log.i( logTag,"Pause interrupted");
						return;
					}		    	
        	}
        	Message msg = MessageHandler.createMessage(handler, what, remains, cont);
        	handler.sendMessage(msg); 
		}
	};
	
	/**
	 * Same parking scheme as PauseThread, keyed on held and woken by release.
	 */
	final static class HoldThread extends Thread {
		
		private final Object lock;
		private long remains;
		private BannerLayoutController controller;
		private Handler handler;
		private int what;
		private boolean cont;
		
		public HoldThread(Handler handler,Object lock, int what, long remains, boolean cont, BannerLayoutController controller) {	
			super();
			
			setName( holdThreadName);
			
			this.handler = handler;
			this.lock = lock;
			this.what = what;
			this.remains = remains;
			this.controller = controller;
			this.cont = cont;
		}
		
		public final void run() {
			
        	synchronized(lock) {
			    	try {
			    		Log.i( logTag,"Holded");
						if (controller.held) {
							lock.wait();
						}
						Log.i( logTag,"Continued");
					} catch (InterruptedException e) {
						Log.i( logTag,"Hold interrupted");
						return;
					}		    	
        	}        	
        	Message msg = MessageHandler.createMessage(handler, what, remains, cont);
        	handler.sendMessage(msg);			
		}					
	};
	
	/**
	 * Every status message ends up here on the handler's thread, which reads the controller state
	 * and starts each follow-up worker.
	 */
	static final class MessageHandler extends Handler {
		
		private BannerLayoutController controller;
		
		public MessageHandler(BannerLayoutController controller) {
			this.controller = controller;
		}
				
		/**
		 * Maps a status code to a label; any code not listed, statusHide included, yields "HIDE".
		 */
		private static String messageName(int status) {
			switch (status) {
				case statusSuccess:return "SUCCESS";
				case statusError:return "ERROR";
				case statusDraw:return "DRAW";
				case statusLoad:return "LOAD";
				case statusRotate:return "ROTATE";
				default:return "HIDE";
			}
		}
						
		public final void handleMessage(Message msg) {

			boolean cont = msg.getData().getBoolean( continueKey, false);
			long remains = msg.getData().getLong( remainsKey,0);
			
			// Messages that arrive after destroy are dropped.
			if (!controller.active) {
				return;
			}					
			
			// A rotate always marks the banner showable, even when the message is then held or
			// paused or only continues a demonstration wait.
			switch (msg.what) {
				
				case statusRotate : {
					controller.notifyShowableChanged(true);
				}
			}
			
			// A hold outranks a pause for rotate messages; a pause parks every other code except
			// hide, which passes straight through.
			if (controller.held && msg.what == statusRotate) {				    			
				controller.startHoldThread(msg);						
			}		
			else if (controller.paused && msg.what != statusHide) {				
				controller.startPauseThread(msg);												
			}			
			else {
    			switch (msg.what) {
    										
    					case statusLoad : {
    						
    							controller.loadBanners(remains);    						    						
    						}
    						break;
    					
    					// A continuing error only resumes the interrupted first wait; a fresh one
    					// reports the failure and starts the retry window.
    					case statusError : {
    							if (cont) {
        							controller.startErrorThread(remains);
    							}
    							else {    						
        							controller.internalListener.onGetResponse(AdResponseStatus.RESPONSE_ERROR);
									controller.retryLoad(remains);
    							}
    						}	
    						break;
    					
    					case statusSuccess : {
							controller.internalListener.onGetResponse(AdResponseStatus.RESPONSE_OK);
    						controller.onBannerLoaded(remains);
    						}    						
    					break;
    					
    					// A fresh rotate shows the drawn banner and starts its animation; a
    					// continuing one resumes the demonstration wait with the time left.
    					case statusRotate : {
    							if (cont) {
        							controller.startDemonstrationThread(remains);    								
    							}
    							else {													
									controller.internalListener.onReady();
        							controller.onBannerShown(remains);
    							}
    						}    						    						
    						break;
    					
    					// A continuing draw resumes the wait for the same banner; a fresh one
    					// moves to the next banner or reloads.
    					case statusDraw : {
    							if (cont) {
        							controller.startDrawThread(remains);    								
    							}
    							else {			    					
        							controller.drawNextBanner(remains);
    							}
    						}    						    						
    						break;    						    					
    					    		
    					case statusHide : {
    							controller.notifyShowableChanged(false);    							
    						}    						
    						break;
    			}    		
			}
		}					
		
		/**
		 * Message.obtain binds the message to handler, so the result is ready for sendMessage on
		 * that handler.
		 */
		public static Message createMessage(Handler handler, int what, long remains, boolean cont) {
			
			Bundle data = new Bundle();
			data.putLong( remainsKey, remains);
			data.putBoolean( continueKey, cont);
			
			Message msg = Message.obtain(handler);
			msg.setData(data);
			msg.what = what;
			return msg;
		}
	};		
	
}
