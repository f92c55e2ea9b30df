/*
 * Pairs a guide's base info with its specific info. It does not implement Serializable, unlike
 * both of its parts.
 */
package com.dorlanor.bean;

public class GuidObjBean {
	private GuidSpecificInfo guidedesc;
	private GuidBaseInfo guidebasic;
	public GuidBaseInfo getGuidebasic() {
		return guidebasic;
	}
	public void setGuidebasic(GuidBaseInfo guidebasic) {
		this.guidebasic = guidebasic;
	}
	public GuidSpecificInfo getGuidedesc() {
		return guidedesc;
	}
	public void setGuidedesc(GuidSpecificInfo guidedesc) {
		this.guidedesc = guidedesc;
	}
	
	
}
