/*
 * Stand-in for AdMob's ad request (an ad service that can't be had here). The app only declares a
 * field of this type.
 */
package com.google.ads;

public class AdRequest {
}
