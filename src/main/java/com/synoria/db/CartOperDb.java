/*
 * Keeps the signed-in user's cart in the local database. saveAll replaces the user's stored rows
 * with the given list, after turning each bean's nested objects into JSON string columns.
 * getCartList reads the user's rows back and rebuilds those objects from the strings with Gson.
 * Both methods pick rows by the user id from SettingUtil, so the cart read back belongs to
 * whichever user is set at the time of the call. Database errors are printed and swallowed rather
 * than thrown.
 */
package com.synoria.db;

import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.map.bean.BedTypeBean;
import com.synoria.map.bean.CartBean;
import com.synoria.map.bean.Surcharge;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CartOperDb {
	
	private static CartOperDb instance;
	
	/**
	 * Creates the single instance on first call; the class keeps no other state, so every caller
	 * works on the shared database.
	 */
	public static CartOperDb getInstance(){
		if(instance == null) instance = new CartOperDb();
		return instance;
	}
	

	public void saveAll(List<CartBean> cartBeanList){
		long userId = SettingUtil.getInstance().getUserId();
		try {
			// The user's old rows are deleted before the null or empty check, so passing null or
			// an empty list clears the stored cart.
			DbUtilDao.getDb().delete(CartBean.class, WhereBuilder.b("userId", "=", userId));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		if(null == cartBeanList || cartBeanList.size() == 0) return;
		Gson gson = new Gson();
		for(int i = 0; i < cartBeanList.size(); i++){
			CartBean cartBean = cartBeanList.get(i);
			POIDetailBookInfoBean bookInfoBean = cartBean.getPoiDetailBookInfoBean();
			if(null != bookInfoBean){
				// The booking info is stored as its m_Detailinfo string as it is, not encoded as
				// JSON.
				cartBean.setBookInfoStr(bookInfoBean.m_Detailinfo);
			}
			// Each nested object is written to a string column because the table holds only flat
			// columns; a null object leaves its column unset, and getCartList then skips it.
			Map<Long, ViatorCartBean> viatorCartBeanMap = cartBean.getViatorCartBeanMap();
			if(null != viatorCartBeanMap){
				cartBean.setViatorCartBeanMapStr(gson.toJson(viatorCartBeanMap));
			}
			BedTypeBean bedTypeBean = cartBean.getBedTypeBean();
			if(null != bedTypeBean){
				cartBean.setBedTypeStr(gson.toJson(bedTypeBean));
			}
			List<BedTypeBean> bedTypeBeanList = cartBean.getBedTypeBeanList();
			if(null != bedTypeBeanList){
				cartBean.setBedTypeListStr(gson.toJson(bedTypeBeanList));
			}
			List<Surcharge> surchargeList = cartBean.getSurchargeList();
			if(null != surchargeList){
				cartBean.setSurchargeListStr(gson.toJson(surchargeList));
			}
			  List<ViatorBookingQuestions> bookingQuestions =  cartBean.getBookingQuestionses();
		        if(null != bookingQuestions){
		        	cartBean.setBookingQuestionseStr(gson.toJson(bookingQuestions));
		        }
		        
		        Map<String,String> langService = cartBean.getLangService();
		        if(null != langService){
		        	cartBean.setLangServiceStr(gson.toJson(langService));
		        }
		        // Each row gets the current user id so that the userId filters in saveAll and
		        // getCartList find it again.
		        cartBean.setUserId(userId);
		}
		try {
			// The whole list is written in one call, after the loop has filled in every string
			// column.
			DbUtilDao.getDb().saveAll(cartBeanList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<CartBean> getCartList(){
		List<CartBean> mList = null;
		try {
			mList = DbUtilDao.getDb().findAll(Selector.from(CartBean.class).where("userId", "=", SettingUtil.getInstance().getUserId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A failed or empty query yields a new empty list, so callers never get null from this
		// method.
		if(null == mList || mList.size() == 0){
			mList = new ArrayList<CartBean>();
		}else{
			Gson gson = new Gson();
			for(int i = 0; i < mList.size(); i++){
				CartBean cartBean = mList.get(i);
				// The nested objects come back from the string columns that saveAll wrote.
				if(null != cartBean.getViatorCartBeanMapStr()){
					// The anonymous TypeToken keeps the full generic type at runtime, which Gson
					// needs to restore Long keys and ViatorCartBean values; the list and map
					// decodes below rely on it the same way.
					cartBean.setViatorCartBeanMap(gson.<Map<Long, ViatorCartBean>>fromJson(cartBean.getViatorCartBeanMapStr(),
							new TypeToken<Map<Long, ViatorCartBean>>(){}.getType()));
				}
				if(null != cartBean.getBedTypeStr()){
					cartBean.setBedTypeBean(gson.fromJson(cartBean.getBedTypeStr(), BedTypeBean.class));
				}
				if(null != cartBean.getBedTypeListStr()){
					cartBean.setBedTypeBeanList(gson.<List<BedTypeBean>>fromJson(cartBean.getBedTypeListStr(),
							new TypeToken<List<BedTypeBean>>(){}.getType()));
				}
				if(null != cartBean.getSurchargeListStr()){
					cartBean.setSurchargeList(gson.<List<Surcharge>>fromJson(cartBean.getSurchargeListStr(),
							new TypeToken<List<Surcharge>>(){}.getType()));
				}
				if(null != cartBean.getBookingQuestionseStr()){
					cartBean.setBookingQuestionses(gson.<List<ViatorBookingQuestions>>fromJson(cartBean.getBookingQuestionseStr(),
							new TypeToken<List<ViatorBookingQuestions>>(){}.getType()));
				}
				if(null != cartBean.getLangServiceStr()){
					cartBean.setLangService(gson.<Map<String, String>>fromJson(cartBean.getLangServiceStr(),
							new TypeToken<Map<String, String>>(){}.getType()));
				}
			}
		}
		return mList;
	}
}
