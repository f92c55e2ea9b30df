/*
 * Shared registry of RecListener objects. flushRecList and notificeChange both pass the
 * SendReviewBean to each listener's addSendReview in registration order. poiId is public state
 * kept on the shared instance.
 */
package com.synoria.map.logics;

import com.synoria.bean.SendReviewBean;

import java.util.LinkedList;
import java.util.List;

public class RecommendationLogic {
	public static RecommendationLogic instance;
    private List<RecListener>  listeners = new LinkedList<RecListener>();
    public long poiId;
	public static RecommendationLogic getInstance(){
		if(instance == null){
			instance = new RecommendationLogic();
		}
		return instance;
	}
	public void addRecListener(RecListener listener){
		listeners.add(listener);
	}
	public void removeRecListener(RecListener recListener){
		listeners.remove(recListener);
	}
	public void notificeChange(SendReviewBean sendReviewBean){
		for(RecListener listener:listeners){
			listener.addSendReview(sendReviewBean);
		}
	}
    public void flushRecList(SendReviewBean reviewBean){
    	notificeChange(reviewBean);
    }
}
