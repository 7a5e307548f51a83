/*
 * An unchecked exception whose message names the rejected dimension value, so the caller sees
 * which key failed.
 */
package com.mad.ad;

/**
 * Thrown when a banner dimension key is not one of the known sizes.
 */
public class UnsupportedBannerDimensionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportedBannerDimensionException(String value) {
        super("Unsupported banner dimension: " + value);
    }
}
