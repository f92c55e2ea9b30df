/*
 * Holds an average rating, the review count, one total per rank from 1 to 5, and the reviews,
 * which stay null until filled.
 */
package com.synoria.jnibean;

import java.io.Serializable;

public class ReviewRankInfo  implements Serializable{
	public float m_fRank= 0.0f;
	public int m_nReviewNum = 0;
	public int m_nRank1Total = 0;
	public int m_nRank2Total = 0;
	public int m_nRank3Total = 0;
	public int m_nRank4Total = 0;
	public int m_nRank5Total = 0;
	public ReviewBean[] m_reviews = null;
}
