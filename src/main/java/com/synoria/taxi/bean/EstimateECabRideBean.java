/*
 * Fare estimate for a ride between a departure and a destination LatLngPoint. It holds a success
 * flag and code, a car type, whether the route is covered, a date string, a cost range with its
 * currency, a duration range and a meter-amount range. toString prints every field, and the nested
 * GetEstimateECabRideBean interface delivers a filled bean to a caller.
 */
package com.synoria.taxi.bean;

import com.synoria.bean.LatLngPoint;

public class EstimateECabRideBean {
	private LatLngPoint depLatLngPoint;
	private LatLngPoint desLatLngPoint;
	private String code;
	private boolean isSuccess;
	private int eCabCarType;
	/**
	 * Defaults to false, so an estimate that never got coverage data reads as not covered.
	 */
	private boolean covered;
	private String date;
	/**
	 * Each range is kept as separate min and max values, and nothing here checks that min <= max.
	 */
	private double costMin;
	private double costMax;
	private String currency;
	private int durationMin;
	private int durationMax;
	private double meterAmountMin;
	private double meterAmountMax;
	
	@Override
	public String toString() {
		// String fields are wrapped in single quotes and the points use their own toString. A null
		// field prints as the text null, so a null code appears as code='null'.
		return "EstimateECabRideBean{" +
				"code='" + code + '\'' +
				", depLatLngPoint=" + depLatLngPoint +
				", desLatLngPoint=" + desLatLngPoint +
				", isSuccess=" + isSuccess +
				", eCabCarType=" + eCabCarType +
				", covered=" + covered +
				", date='" + date + '\'' +
				", costMin=" + costMin +
				", costMax=" + costMax +
				", currency='" + currency + '\'' +
				", durationMin=" + durationMin +
				", durationMax=" + durationMax +
				", meterAmountMin=" + meterAmountMin +
				", meterAmountMax=" + meterAmountMax +
				'}';
	}

	public boolean isSuccess() {
		return isSuccess;
	}
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}	
	public LatLngPoint getDesLatLngPoint() {
		return desLatLngPoint;
	}
	public void setDesLatLngPoint(LatLngPoint desLatLngPoint) {
		this.desLatLngPoint = desLatLngPoint;
	}
	
	public LatLngPoint getDepLatLngPoint() {
		return depLatLngPoint;
	}
	public void setDepLatLngPoint(LatLngPoint depLatLngPoint) {
		this.depLatLngPoint = depLatLngPoint;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * Note the lowercase e after get and set; callers must use this exact spelling.
	 */
	public int geteCabCarType() {
		return eCabCarType;
	}
	public void seteCabCarType(int eCabCarType) {
		this.eCabCarType = eCabCarType;
	}
	
	public boolean isCovered() {
		return covered;
	}
	public void setCovered(boolean covered) {
		this.covered = covered;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public double getCostMin() {
		return costMin;
	}
	public void setCostMin(double costMin) {
		this.costMin = costMin;
	}
	public double getCostMax() {
		return costMax;
	}
	public void setCostMax(double costMax) {
		this.costMax = costMax;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public int getDurationMin() {
		return durationMin;
	}
	public void setDurationMin(int durationMin) {
		this.durationMin = durationMin;
	}
	public int getDurationMax() {
		return durationMax;
	}
	public void setDurationMax(int durationMax) {
		this.durationMax = durationMax;
	}
	public double getMeterAmountMin() {
		return meterAmountMin;
	}
	public void setMeterAmountMin(double meterAmountMin) {
		this.meterAmountMin = meterAmountMin;
	}
	public double getMeterAmountMax() {
		return meterAmountMax;
	}
	public void setMeterAmountMax(double meterAmountMax) {
		this.meterAmountMax = meterAmountMax;
	}	
	/**
	 * Single-method callback that receives the whole estimate bean.
	 */
	public interface GetEstimateECabRideBean{
		public void getEstimateCallBack(EstimateECabRideBean bean);
	}
	
}
