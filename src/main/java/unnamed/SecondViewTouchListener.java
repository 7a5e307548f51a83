package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * Singular class for second view touch listener of DualWebView.
 */
final class SecondViewTouchListener
   implements View.OnTouchListener {

  /**
   * Reference.
   */
  private DualWebView owner;

  /**
   * Constructor using owner.
   * @param current owner of listener
   */
  SecondViewTouchListener(final DualWebView current) {
    this.owner = current;
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    // Returning true consumes the touch, so the web view gets none while an exchange runs;
    // otherwise it is passed on.
    return this.owner.isAnimating();
  }
}
