/*
 * Suffixes RedirectManager checks, after the video ones, for audio playback.
 */
package unnamed;

interface MediaExtensions {

    String EXTENSION_3GP = ".3gp";
    String EXTENSION_MP4 = ".mp4";
    String EXTENSION_MP3 = ".mp3";
    String EXTENSION_OGG = ".ogg";
    String EXTENSION_WAV = ".wav";
}
