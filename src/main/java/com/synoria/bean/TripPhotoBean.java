package com.synoria.bean;

import java.io.Serializable;

/**
 * A photo of a trip: its id inside the trip's zip file, and that file's full path.
 */
public class TripPhotoBean implements Serializable {
	private int id;
	/**
	 * The zip that holds the photo. id names the photo inside it, so both are needed to reach it.
	 */
	private String m_sZipFullPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getM_sZipFullPath() {
		return m_sZipFullPath;
	}

	public void setM_sZipFullPath(String m_sZipFullPath) {
		this.m_sZipFullPath = m_sZipFullPath;
	}
}
