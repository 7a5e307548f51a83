/*
 * Maps size keys such as "MAD_SIZE_320x50" to width and height pairs. prepareDimension compares
 * its input with sixteen private key strings and returns the matching shared public constant, or a
 * new 0 by 0 instance for "custom". Each key and constant carries the same numbers in its name,
 * and the getters and setters read and change the two int fields.
 */
package com.mad.ad;

import java.io.Serializable;

public final class Dimension implements Serializable {

    /**
     * Lookup keys for prepareDimension. Each string equals the name of the public constant it
     * selects, so a new size needs a key, a constant and a branch.
     */
    private static String sizeKey120x20 = "MAD_SIZE_120x20";
    private static String sizeKey120x30 = "MAD_SIZE_120x30";
    private static String sizeKey168x28 = "MAD_SIZE_168x28";
    private static String sizeKey168x42 = "MAD_SIZE_168x42";
    private static String sizeKey216x36 = "MAD_SIZE_216x36";
    private static String sizeKey216x54 = "MAD_SIZE_216x54";
    private static String sizeKey300x50 = "MAD_SIZE_300x50";
    private static String sizeKey300x75 = "MAD_SIZE_300x75";
    private static String sizeKey300x250 = "MAD_SIZE_300x250";
    private static String sizeKey320x50 = "MAD_SIZE_320x50";
    private static String sizeKey320x480 = "MAD_SIZE_320x480";
    private static String sizeKey120x600 = "MAD_SIZE_120x600";
    private static String sizeKey160x600 = "MAD_SIZE_160x600";
    private static String sizeKey468x60 = "MAD_SIZE_468x60";
    private static String sizeKey728x90 = "MAD_SIZE_728x90";
    private static String sizeKey1024x90 = "MAD_SIZE_1024x90";

    /**
     * Shared instances. prepareDimension returns these same objects, and the setters can change
     * them, so a setWidth on a returned value changes it for every later caller of the same key.
     */
    public static final Dimension MAD_SIZE_320x50 = new Dimension(320, 50);
    public static final Dimension MAD_SIZE_468x60 = new Dimension(468, 60);
    public static final Dimension MAD_SIZE_120x600 = new Dimension(120, 600);
    public static final Dimension MAD_SIZE_160x600 = new Dimension(160, 600);
    public static final Dimension MAD_SIZE_728x90 = new Dimension(728, 90);
    public static final Dimension MAD_SIZE_300x50 = new Dimension(300, 50);
    public static final Dimension MAD_SIZE_300x75 = new Dimension(300, 75);
    public static final Dimension MAD_SIZE_216x36 = new Dimension(216, 36);
    public static final Dimension MAD_SIZE_216x54 = new Dimension(216, 54);
    public static final Dimension MAD_SIZE_168x28 = new Dimension(168, 28);
    public static final Dimension MAD_SIZE_168x42 = new Dimension(168, 42);
    public static final Dimension MAD_SIZE_120x20 = new Dimension(120, 20);
    public static final Dimension MAD_SIZE_120x30 = new Dimension(120, 30);
    public static final Dimension MAD_SIZE_320x480 = new Dimension(320, 480);
    public static final Dimension MAD_SIZE_300x250 = new Dimension(300, 250);
    public static final Dimension MAD_SIZE_1024x90 = new Dimension(1024, 90);

    private int height;
    private int width;

    /**
     * Width comes first and height second, the reverse of the field order, so new Dimension(320,
     * 50) gives getWidth 320 and getHeigth 50.
     */
    public Dimension(int width, int heigth) {
        this.height = heigth;
        this.width = width;
    }

    public final int getHeigth() {
        return this.height;
    }

    public final void setHeigth(int heigth) {
        this.height = heigth;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    /**
     * Compares value with each key in turn using exact, case-sensitive equals. "MAD_SIZE_300x250"
     * returns MAD_SIZE_300x250 itself, while "mad_size_300x250" or any other unknown string throws
     * UnsupportedBannerDimensionException carrying the value. A null value throws
     * NullPointerException at the first equals.
     */
    public static Dimension prepareDimension(String value) {
        Dimension result;
        if (value.equals(sizeKey320x50)) {
            result = MAD_SIZE_320x50;
        } else if (value.equals(sizeKey468x60)) {
            result = MAD_SIZE_468x60;
        } else if (value.equals(sizeKey120x600)) {
            result = MAD_SIZE_120x600;
        } else if (value.equals(sizeKey160x600)) {
            result = MAD_SIZE_160x600;
        } else if (value.equals(sizeKey728x90)) {
            result = MAD_SIZE_728x90;
        } else if (value.equals(sizeKey300x50)) {
            result = MAD_SIZE_300x50;
        } else if (value.equals(sizeKey300x75)) {
            result = MAD_SIZE_300x75;
        } else if (value.equals(sizeKey216x36)) {
            result = MAD_SIZE_216x36;
        } else if (value.equals(sizeKey216x54)) {
            result = MAD_SIZE_216x54;
        } else if (value.equals(sizeKey168x28)) {
            result = MAD_SIZE_168x28;
        } else if (value.equals(sizeKey168x42)) {
            result = MAD_SIZE_168x42;
        } else if (value.equals(sizeKey120x20)) {
            result = MAD_SIZE_120x20;
        } else if (value.equals(sizeKey120x30)) {
            result = MAD_SIZE_120x30;
        } else if (value.equals(sizeKey320x480)) {
            result = MAD_SIZE_320x480;
        } else if (value.equals(sizeKey300x250)) {
            result = MAD_SIZE_300x250;
        } else if (value.equals(sizeKey1024x90)) {
            result = MAD_SIZE_1024x90;
        } else if (value.equals("custom")) {
            // Unlike the fixed sizes, each "custom" call builds a new 0 by 0 object, so a caller
            // can set its width and height without touching shared state.
            result = new Dimension(0, 0);
        } else {
            throw new UnsupportedBannerDimensionException(value);
        }
        return result;
    }
}
