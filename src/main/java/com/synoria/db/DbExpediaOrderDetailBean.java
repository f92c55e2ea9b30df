package com.synoria.db;

/**
 * The details of an Expedia booking kept in the database: the itinerary as JSON, found by its
 * itinerary id and email.
 */
public class DbExpediaOrderDetailBean {
	/**
	 * Row id.
	 */
	private int id;
	/**
	 * Together with email, this is how a stored booking is looked up.
	 */
	private long itineraryId;
	private String email;
	/**
	 * The whole itinerary as a JSON string; callers parse it.
	 */
	private String itineraryStr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getItineraryId() {
		return itineraryId;
	}

	public void setItineraryId(long itineraryId) {
		this.itineraryId = itineraryId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getItineraryStr() {
		return itineraryStr;
	}

	public void setItineraryStr(String itineraryStr) {
		this.itineraryStr = itineraryStr;
	}
}
