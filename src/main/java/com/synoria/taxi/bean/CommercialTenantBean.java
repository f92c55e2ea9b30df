/*
 * Serializable holder for a tenant's last and first name, birth city, country id and date, and
 * identity number, compared by value.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

/**
 * Identity of a place owner (a commercial tenant): name, birth and identity card number.
 */
public class CommercialTenantBean implements Serializable {
	private String lastName;
	private String firstName;
	private String birthCity;
	private int birthCountry;
	private long birthDate;
	private String IDNum;

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getBirthCity() {
		return birthCity;
	}

	public void setBirthCity(String birthCity) {
		this.birthCity = birthCity;
	}

	public int getBirthCountry() {
		return birthCountry;
	}

	public void setBirthCountry(int birthCountry) {
		this.birthCountry = birthCountry;
	}

	public long getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(long birthDate) {
		this.birthDate = birthDate;
	}

	public String getIDNum() {
		return IDNum;
	}

	public void setIDNum(String IDNum) {
		this.IDNum = IDNum;
	}

	/**
	 * Two beans are equal when all six fields match; the strings are compared with same, so two
	 * nulls count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CommercialTenantBean)) {
			return false;
		}
		CommercialTenantBean other = (CommercialTenantBean) o;
		return birthCountry == other.birthCountry && birthDate == other.birthDate
				&& same(lastName, other.lastName) && same(firstName, other.firstName)
				&& same(birthCity, other.birthCity) && same(IDNum, other.IDNum);
	}

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, so equal beans give equal hashes;
		// birthCountry and birthDate are boxed into the array.
		return java.util.Arrays.hashCode(new Object[] { lastName, firstName, birthCity, birthCountry, birthDate, IDNum });
	}

	/**
	 * Null-safe equality: null matches only null, and otherwise a.equals(b) decides.
	 */
	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
