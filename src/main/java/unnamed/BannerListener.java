package unnamed;

/**
 * Listener for tracking banner events
 */
public interface BannerListener {
    /**
     * Called when ad has been loaded
     */
    void onBannerLoaded();
    /**
     * Called when visibility of ad container changed.
     */
    void onShowableChanged(boolean visible);
    /**
     * Called when Mad animation ended
     */
    void onMadAnimationEnd();
    /**
     * Called when Mad animation started
     */
    void onMadAnimationStart();
}
