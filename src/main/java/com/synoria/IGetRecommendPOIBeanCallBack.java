/*
 * Callback that receives a RecommendPOIBean once one has been obtained.
 */
package com.synoria;

import com.synoria.jnibean.RecommendPOIBean;

public interface IGetRecommendPOIBeanCallBack {
    void getRecommendPOIBean(RecommendPOIBean recommendPOIBean);
}
