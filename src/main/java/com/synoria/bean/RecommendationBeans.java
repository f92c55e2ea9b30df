/*
 * Gson fills this from the JSON of one page of reviews, with field names matching the keys. It has
 * the same shape as OnLineRecoJsonBean, five rank counts and a comments list, but its items are
 * RecommendationItem objects.
 */
package com.synoria.bean;

import java.util.List;
import com.synoria.map.bean.RecommendationItem;

/**
 * A page of reviews as the server sends it: the count of each rank and the review items.
 */
public class RecommendationBeans {
	private int rank1;
	private int rank2;
	private int rank3;
	private int rank4;
	private int rank5;
	/**
	 * Stays null rather than empty when the page has no comments key. A rank count with no key
	 * stays 0.
	 */
	private List<RecommendationItem> comments;

	public int getRank1() {
		return rank1;
	}

	public void setRank1(int rank1) {
		this.rank1 = rank1;
	}

	public int getRank2() {
		return rank2;
	}

	public void setRank2(int rank2) {
		this.rank2 = rank2;
	}

	public int getRank3() {
		return rank3;
	}

	public void setRank3(int rank3) {
		this.rank3 = rank3;
	}

	public int getRank4() {
		return rank4;
	}

	public void setRank4(int rank4) {
		this.rank4 = rank4;
	}

	public int getRank5() {
		return rank5;
	}

	public void setRank5(int rank5) {
		this.rank5 = rank5;
	}

	public List<RecommendationItem> getComments() {
		return comments;
	}

	public void setComments(List<RecommendationItem> comments) {
		this.comments = comments;
	}
}
