/*
 * Serializable record of one cancellation rule: an amount, a percent, a cancel time string with
 * its time-zone description, a start window in hours, a night count, a currency code and a version
 * id. Values are stored exactly as given, with no checks or conversions, so callers decide how
 * amount, percent and nightCount combine.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class CancelPolicyInfo implements Serializable{

    /**
     * Amount and percent are floats, so money values carry binary rounding; format them before
     * showing or comparing.
     */
    private float amount;
    private float percent;
    private String timeZoneDescription;
    private long versionId;
    /**
     * cancelTime is kept as text; parsing it together with timeZoneDescription is left to the
     * caller.
     */
    private String cancelTime;
    private int startWindowHours;
    private int nightCount;
    private String currencyCode;
 
    
    public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public String getTimeZoneDescription() {
		return timeZoneDescription;
	}

	public void setTimeZoneDescription(String timeZoneDescription) {
		this.timeZoneDescription = timeZoneDescription;
	}

	public long getVersionId() {
		return versionId;
	}

	public void setVersionId(long versionId) {
		this.versionId = versionId;
	}

	public String getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(String cancelTime) {
		this.cancelTime = cancelTime;
	}

	public int getStartWindowHours() {
		return startWindowHours;
	}

	public void setStartWindowHours(int startWindowHours) {
		this.startWindowHours = startWindowHours;
	}


	public int getNightCount() {
		return nightCount;
	}

	public void setNightCount(int nightCount) {
		this.nightCount = nightCount;
	}

	public String getCurrencyCode() {
	    return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
	    this.currencyCode = currencyCode;
	}

}
