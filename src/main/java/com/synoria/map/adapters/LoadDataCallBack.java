/*
 * Callback that receives a list of RecommendPOIBean arrays when loading succeeds.
 */
package com.synoria.map.adapters;

import com.synoria.jnibean.RecommendPOIBean;

import java.util.List;

public interface LoadDataCallBack {

	void loadDataSuccess(List<RecommendPOIBean[]> list);
}
