package com.synoria.bean;

import java.util.List;

/**
 * The online reviews of a place as the server sends them: the count of each rank and the reviews.
 */
public class OnLineRecoJsonBean {
	/**
	 * rank1 to rank5 count the reviews at each rank. Their sum is the number of ratings; for
	 * example, 3, 0, 1, 2 and 4 make 10.
	 */
	private int rank1;
	private int rank2;
	private int rank3;
	private int rank4;
	private int rank5;
	/**
	 * The reviews sent with these counts. Nothing here keeps their number equal to the counts'
	 * sum.
	 */
	private List<OnLineRecBean> comments;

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

	public List<OnLineRecBean> getComments() {
		return comments;
	}

	public void setComments(List<OnLineRecBean> comments) {
		this.comments = comments;
	}
}
