/*
 * Pairs one first-level summary link with its second-level links, both null until filled.
 */
package com.synoria.jnibean;

import java.io.Serializable;

public class TravelSummaryPartBean implements Serializable{
	public TravelBookLinkBean m_1stSummary = null;
	public TravelBookLinkBean[] m_2ndSummaries = null;
}
