package unnamed;

import android.content.Context;

/**
 * Wrapper for HTTP request. Wraps device info with URL.
 */
public final class LegacyHttpLoader extends HttpLoader {
  /** Tells if we should build AdComponent or read many components from stream. */
  private boolean legacyMode = false;

  /**
   * Creates instance.
   * Below some static state of device is read.
   * Legacy mode is turned off by default.
   *
   * @param context context of application
   * @param request request in string object
   */
  public LegacyHttpLoader(final Context context, final String request) {
    super(context, request);
  }

  /**
   * Creates instance with legacy mode turned on.
   * Below some static state of device is read.
   *
   * @param context context of application
   * @param request request in string object
   * @param legacy not read; this constructor always turns legacy mode on
   */
  @Deprecated
  public LegacyHttpLoader(final Context context, final String request, final boolean legacy) {
    super(context, request);
    // The boolean argument is ignored. Only this constructor turns legacy mode on, and it then
    // stays on for the life of the loader.
    this.legacyMode = true;
  }

  /**
   * Tries to actually connect to constructed url.
   *
   * @return group returned from server or null if error has occured
   */
  public final ComponentGroup loadGroup() {
    ComponentGroup result = null;
    if (this.legacyMode) {
      result = this.buildLegacyResult();
    } else {
      result = this.fetchFromUrl();
    }
    return result;
  }

  /**
   * Creates component group using url.
   *
   * @return component group generated using response
   */
  private ComponentGroup fetchFromUrl() {
    ComponentGroup group = null;
    final String response = super.fetchBody();
    // A null body (device offline, unusable URL, reply other than 200, or I/O failure) gives a
    // null group, not an empty one.
    if (response != null) {
      group = new OrmmaBridge(response).createComponents();
    }
    return group;
  }

  /**
   * Create simple answer using response body.
   *
   * @return component group created by predefined values
   */
  private ComponentGroup buildLegacyResult() {
    // Unlike fetchFromUrl, this always returns a group, even when the body is null. The body goes
    // into the component unparsed.
    final String response = super.fetchBody();
    final AdComponent component = new DivComponent();
    component.setSize(response);
    component.setColor("div");
    component.setVisible(true);
    component.setTimestamp(60000L);
    final ComponentGroup group = new ComponentGroup();
    group.setEnd(60L);
    group.addComponent(component);
    return group;
  }
}
