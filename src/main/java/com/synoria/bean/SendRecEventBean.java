/*
 * Wraps a single SendReviewBean, stored and read back through one getter and setter pair.
 */
package com.synoria.bean;

public class SendRecEventBean {

    private SendReviewBean sendRecommendationBean;


    public SendReviewBean getSendRecommendationBean() {
        return sendRecommendationBean;
    }

    public void setSendRecommendationBean(SendReviewBean sendRecommendationBean) {
        this.sendRecommendationBean = sendRecommendationBean;
    }
}
