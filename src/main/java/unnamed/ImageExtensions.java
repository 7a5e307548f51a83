/*
 * Suffixes that make RedirectManager open a URL in the image viewer.
 */
package unnamed;

interface ImageExtensions {

    String EXTENSION_GIF = ".gif";
    String EXTENSION_JPEG = ".jpeg";
    String EXTENSION_JPG = ".jpg";
    String EXTENSION_BMP = ".bmp";
    String EXTENSION_PNG = ".png";

}
