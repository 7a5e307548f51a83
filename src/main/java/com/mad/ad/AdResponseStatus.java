/*
 * Names the two outcomes a listener is told of after each ad request.
 */
package com.mad.ad;

/**
 * Outcome of an ad request, reported through {@link com.mad.ad.simple.BannerLayout.AdListener#onGetResponse}.
 */
public enum AdResponseStatus {
    RESPONSE_OK,
    RESPONSE_ERROR
}
