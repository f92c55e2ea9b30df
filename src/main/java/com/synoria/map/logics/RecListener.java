/*
 * Review-list callbacks; of these, RecommendationLogic calls only addSendReview.
 */
package com.synoria.map.logics;

import com.synoria.bean.SendReviewBean;

public interface RecListener {
	public void flushRecList(long poiId,boolean isFlushTextbox);
	public void addSendReview(SendReviewBean o);
}
