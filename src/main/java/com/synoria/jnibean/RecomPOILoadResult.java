/*
 * Carries one page of recommended places and whether more results remain.
 */
package com.synoria.jnibean;

public class RecomPOILoadResult {
	public RecommendPOIBean[]  recommendPOIs = null;
	public boolean bHasMoreResult = false;
}
