// Stand-in for the AdMob SDK (not served by any registry), written for this project: called members only.
package com.google.ads;

/**
 * Something that shows ads; the object handed to {@link AdListener}.
 */
public interface Ad {
}
