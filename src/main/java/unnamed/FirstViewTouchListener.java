package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Singular class for first view touch listener of DualWebView.
 */
final class FirstViewTouchListener
   implements View.OnTouchListener {

  /**
   * Reference.
   */
  private DualWebView owner;

  /**
   * Constructor using owner.
   * @param current owner of listener
   */
  FirstViewTouchListener(final DualWebView current) {
    this.owner = current;
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    // Returning true consumes the touch, so the web view gets none while an exchange runs;
    // otherwise it is passed on.
    return this.owner.isAnimating();
  }
}
