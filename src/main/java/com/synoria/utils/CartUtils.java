/*
 * Keeps one process-wide cart in static fields: the item list, the total item count and a
 * coupon-discounted running price. getCartList fills them from the cart database on a background
 * thread, adding to the existing counters rather than replacing them. addCartBean and clearCart
 * update the counters and list together, while getCheckOutTotalPrice recomputes a checkout sum
 * from the list alone.
 */
package com.synoria.utils;

import com.common.utils.CommonConstant;
import com.synoria.db.CartOperDb;
import com.synoria.map.bean.CartBean;

import java.util.List;

public class CartUtils {
	public static float cartPrice=0;
	public static int cartCount;
	public static List<CartBean> cartBeanList;
	public static void clearCart(){
		cartCount=0;
		cartPrice=0;
		if(cartBeanList!=null){
			cartBeanList.clear();
		}
		
	}
	/**
	 * Adds the item's count and its coupon-discounted unit price times that count, e.g. price 50 with
	 * coupon 20 and count 2 adds 80; a negative price counts as 0. Throws if cartBeanList has not been loaded.
	 */
	public static void addCartBean(CartBean cartBean){
		cartCount += cartBean.getCount();
		float cartBeanPrice = cartBean.getPrice();
		cartBeanPrice = cartBeanPrice < 0 ? 0 : cartBeanPrice;
		cartBeanPrice = (100 - cartBean.getCoupon()) * cartBeanPrice / 100F * cartBean.getCount();
		cartPrice = cartPrice < 0 ? 0 : cartPrice;
		cartPrice = Tools.operFloat(cartBeanPrice, cartPrice, CommonConstant.FLOATADD);
		// contains and indexOf match through CartBean.equals, so an equal item merges its count
		// into the stored bean instead of adding a second entry.
		if(cartBeanList.contains(cartBean)){
			int cartBeanPos = cartBeanList.indexOf(cartBean);
			if(cartBeanPos != -1)
				cartBeanList.get(cartBeanPos).setCount(cartBeanList.get(cartBeanPos).getCount() + cartBean.getCount());

		}else {
			cartBeanList.add(cartBean);
		}
	}
	public static int getProductCount(CartBean cartBean){
		int count=0;
		for(int index=0;index< cartBeanList.size();index++){
			if(cartBeanList.get(index).getProductId()==cartBean.getProductId()){
				count=cartBean.getCount();
			}
		}
		return count;
	}
    public static float getCheckOutTotalPrice(){
        float totalPrice = 0f;
        float curPrice;
        CartBean cartBean;
        for (int i = 0; i < cartBeanList.size(); i++)
        {
            cartBean = cartBeanList.get(i);
            curPrice = 0f;
            // Type 1 counts only when paid now: tax per unit plus price and online gross profit
            // per night, all times count; e.g. tax 10, price 100, profit 5, 3 nights, count 2
            // gives 20+600+30=650. Type 2 uses its own booking total; any other type adds 0.
            if (cartBean.getType() == 1){
				if(cartBean.isbPayNow()) {
					curPrice = cartBean.getTaxPrice() * cartBean.getCount() +
							cartBean.getPrice() * cartBean.getNights() * cartBean.getCount() + cartBean.getGrossProfitOnline()
									* cartBean.getCount() * cartBean.getNights();
				}
				else
					curPrice = 0f;

            }
            else if (cartBean.getType() == 2){
                curPrice = cartBean.getViatorBookingTotalPrice();
            }
            totalPrice = Tools.operFloat(totalPrice, curPrice, CommonConstant.FLOATADD);
        }
        return totalPrice;

    }
	public static void getCartList(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				cartBeanList = CartOperDb.getInstance().getCartList();
				if(cartBeanList.size()!=0){
					for(int i=0;i<cartBeanList.size();i++){
						CartBean cartBean= cartBeanList.get(i);
						cartCount+=cartBean.getCount();
						// Coupon is a percent off: price 30, coupon 10, count 3 adds 81.
						float cartBeanPrice=cartBean.getPrice()*((100-cartBean.getCoupon())/100F)*cartBean.getCount();
						cartPrice=Tools.operFloat(cartBeanPrice,cartPrice,CommonConstant.FLOATADD);
					}
				}
			}
		}).start();
	}
}
