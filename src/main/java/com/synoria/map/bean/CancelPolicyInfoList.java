/*
 * Serializable wrapper around a list of CancelPolicyInfo; the getter returns the stored list
 * itself, which is null until set.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class CancelPolicyInfoList implements Serializable{
	
	private List<CancelPolicyInfo> CancelPolicyInfo;

	public List<CancelPolicyInfo> getCancelPolicyInfo() {
		return CancelPolicyInfo;
	}

	public void setCancelPolicyInfo(List<CancelPolicyInfo> cancelPolicyInfo) {
		CancelPolicyInfo = cancelPolicyInfo;
	}

}
