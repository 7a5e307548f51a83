/*
 * Suffixes that make RedirectManager play a URL as video, checked before audio.
 */
package unnamed;

interface VideoExtensions {

    String VIDEO_EXTENSION_3GP = ".3gp";
    String VIDEO_EXTENSION_MP4 = ".mp4";
}
