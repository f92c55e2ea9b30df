package com.synoria.taxi.bean;

import com.synoria.map.bean.PhotoInfo;
import java.util.List;

/**
 * Server reply holding a page of photos of a place.
 */
public class GetPOIPhotosBean {
	/**
	 * Stays null unless the reply fills it, so check before iterating the page.
	 */
	private List<PhotoInfo> photos;

	public List<PhotoInfo> getPhotos() {
		return photos;
	}
}
