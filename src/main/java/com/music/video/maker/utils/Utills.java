package com.music.video.maker.utils;

/**
 * Flags shared between screens, and the key of the "rated" flag.
 */
public class Utills {

    /**
     * Set once music was picked; the full-screen ad then counts down from 3 instead of 5.
     */
    public static boolean music = false;

    /**
     * Set when a screen returns to the splash; the splash then shows the rate dialog once.
     */
    public static boolean home = false;

    /**
     * LoginPreferenceManager key, true once the user tapped Rate.
     */
    public static final String IsRateGive = "IsRateGive";
}
