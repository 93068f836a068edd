/* Stand-in for the Unity Ads SDK (see UnityAds): the options of a show, none here. */
package com.unity3d.ads;

/**
 * Holds no settings; show here ignores it.
 */
public class UnityAdsShowOptions {
}
