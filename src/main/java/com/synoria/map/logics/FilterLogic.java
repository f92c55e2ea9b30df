/*
 * Narrows a list of RecommendPOIBean results to those matching a FilterConditionBean. There is one
 * static filter per category (restaurant, hotel, coupon, ticket, trip), plus two helpers that
 * inspect the price range. Each filter reads the discount and price bounds, widens a top-of-slider
 * maximum according to the currency setting from SettingUtil, and converts both bounds with
 * Tools.changeUICurrency. It then walks the input and copies matching items into a new list in
 * their original order, never modifying the input. An item's discount value is 100 minus
 * m_nCoupon, and a negative price counts as 0; with a non-null condition, a null or empty input
 * gives an empty list.
 */
package com.synoria.map.logics;

import com.synoria.bean.LocomotionFilterBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.ArrayList;
import java.util.List;

public class FilterLogic {

	/**
	 * Keeps items whose discount and price both fall inside the bounds, inclusive at both ends.
	 * Unless all cuisines are selected, the item's m_nStarCuisine must also be among the chosen
	 * cuisine ids. The condition must be non-null whenever the list is non-empty.
	 */
	public static List<RecommendPOIBean> filterRestaurant(
			List<RecommendPOIBean> recommendPOIBeans, FilterConditionBean bean) {
		List<RecommendPOIBean> tempList = new ArrayList<RecommendPOIBean>();
		if (recommendPOIBeans != null && recommendPOIBeans.size() > 0) {
			// Cuisine ids are gathered once up front so the per-item check is a single contains
			// call. A null or empty cuisine list leaves the id list empty, which rejects every
			// item unless all cuisines are selected.
			List<CuisineFilterBean> cuisineList = bean.getCuisinesFilterList();
			List<Integer> cuisineIdsList = new ArrayList<Integer>();
			if (cuisineList != null && cuisineList.size() > 0) {
				int cuisineSize = cuisineList.size();
				for (int i = 0; i < cuisineSize; i++) {
					cuisineIdsList.add(cuisineList.get(i).getId());
				}				
			}
			int minDiscount = bean.getMinDiscount();
			int maxDiscount = bean.getMaxDiscount();
			int minPrice = bean.getMinPrice();
			int maxPrice = bean.getMaxPrice();
			int m_Currency  = SettingUtil.getInstance().getCurrency();
			// the top of the price slider means no upper limit
			switch (m_Currency) {
			case 0:
				if(maxPrice==2000)
					maxPrice = 20000000;
				break;
			case 1:
			case 2:
			case 3:
				if(maxPrice==300)
					maxPrice = 300000;
				break;

			default:
				break;
			}
			// The first item's m_nUnit converts the bounds for the whole list, so all items are
			// taken to share that unit. Conversion comes after the slider widening so that the
			// widened value is converted too.
			RecommendPOIBean bean0 = recommendPOIBeans.get(0);
			maxPrice = (int) Tools.changeUICurrency(maxPrice,
					bean0.m_nUnit);
			minPrice = (int) Tools.changeUICurrency(minPrice,
					bean0.m_nUnit);
			int peopleCount = bean.getPeopleCount();
			int halfCount = (recommendPOIBeans.size() / 2) + 1;
			int recommendSize = recommendPOIBeans.size();
			for (int i = 0; i < recommendSize; i++) {
				RecommendPOIBean tempBean = recommendPOIBeans.get(i);
				boolean couponFilter = true;
				boolean priceFilter = true;
				// A negative price is clamped to 0, so such an item passes the price test only
				// when the converted minimum is 0 or less.
				int tempPrice = tempBean.m_nPrice>=0?tempBean.m_nPrice:0;
				if(bean.isSelectedAllCuisines())
				{
					// The flags are true when the item fails. With m_nCoupon 20 the discount value
					// is 80, which passes for bounds 70 to 90 and fails for 85 to 100.
					couponFilter = (!(100-tempBean.m_nCoupon >= minDiscount && 100-tempBean.m_nCoupon <= maxDiscount));
					priceFilter = (!(tempPrice >= minPrice && tempPrice <= maxPrice));
				}
				else
				{
					couponFilter = !(100-tempBean.m_nCoupon >= minDiscount && 100-tempBean.m_nCoupon <= maxDiscount);
					priceFilter = (!(tempPrice >= minPrice && tempPrice <= maxPrice));
				}
				// && binds tighter than ||. So the item is skipped when its cuisine is unmatched
				// while not all cuisines are selected, or when either range test failed.
				if((!cuisineIdsList.contains(tempBean.m_nStarCuisine)
						&&(!bean.isSelectedAllCuisines())||couponFilter||priceFilter))
				{
					continue;
				}
				tempList.add(tempBean);
			}
			

		}

		return tempList;
	}

	/**
	 * Returns the input list itself when the condition is null. Bounds are converted with
	 * UnitConvert.getCurrentCurrency() rather than an item's m_nUnit, the price comes from
	 * getExpediaPrice, and m_nStarCuisine is matched against getSelectStar().
	 */
	public static List<RecommendPOIBean> filterHotel(
			List<RecommendPOIBean> recommendPOIBeans, FilterConditionBean bean) {
		if(bean==null)
			return recommendPOIBeans;
		List<RecommendPOIBean> tempList = new ArrayList<RecommendPOIBean>();
		if (recommendPOIBeans != null && recommendPOIBeans.size() > 0) {
			boolean cuisineFilter = true;
			int adultCount = bean.getAdultCount();
			int childCount = bean.getChildCount();
			int minDiscount = bean.getMinDiscount();
			int maxDiscount = bean.getMaxDiscount();
			int minPrice = bean.getMinPrice();
			int maxPrice = bean.getMaxPrice();
			int m_Currency  = SettingUtil.getInstance().getCurrency();
			switch (m_Currency) {
			case 0:
				if(maxPrice==2000)
					maxPrice = 20000000;
				break;
			case 1:
			case 2:
			case 3:
				if(maxPrice==300)
					maxPrice = 300000;
				break;

			default:
				break;
			}
			RecommendPOIBean recommendPOIBean = recommendPOIBeans.get(0);
			maxPrice = (int) Tools.changeUICurrency(maxPrice,
					UnitConvert.getCurrentCurrency());
			minPrice = (int) Tools.changeUICurrency(minPrice,
					UnitConvert.getCurrentCurrency());
			int halfCount = (recommendPOIBeans.size() / 2) + 1;

			int recommendSize = recommendPOIBeans.size();
			for (int i = 0; i < recommendSize; i++) {
				RecommendPOIBean tempBean = recommendPOIBeans.get(i);

				boolean couponFilter = true;
				boolean priceFilter = true;
				float tempPrice = tempBean.getExpediaPrice()>=0?tempBean.getExpediaPrice():0;
				// A null or empty selection places no restriction; otherwise m_nStarCuisine must
				// be in it. The flag is recomputed for every item, so one item's result never
				// carries over to the next.
				if (bean.getSelectStar() == null
						|| bean.getSelectStar().size() == 0) {
					cuisineFilter = true;
				} else {
					cuisineFilter = bean.getSelectStar().contains(tempBean.m_nStarCuisine);
				}
				// Range checks go through Tools.rangeInDefined. The price test applies only when
				// m_bHasExpediaPrice is set, so an item without that price is kept as long as its
				// star value and discount pass.
				if(cuisineFilter&&Tools.rangeInDefined(100-tempBean.m_nCoupon, minDiscount, maxDiscount)&&(!tempBean.m_bHasExpediaPrice||Tools.rangeInDefined(tempPrice, minPrice, maxPrice)))
				{
					tempList.add(tempBean);
				}
			}
		}

		return tempList;
	}

	/**
	 * Keeps items whose discount and price both pass Tools.rangeInDefined, with no
	 * category-specific test.
	 */
	public static List<RecommendPOIBean> filterCoupon(
			List<RecommendPOIBean> recommendPOIBeans, FilterConditionBean bean) {
		List<RecommendPOIBean> tempList = new ArrayList<RecommendPOIBean>();
		if (recommendPOIBeans != null && recommendPOIBeans.size() > 0) {
			int minDiscount = bean.getMinDiscount();
			int maxDiscount = bean.getMaxDiscount();
			int minPrice = bean.getMinPrice();
			int maxPrice = bean.getMaxPrice();
			int m_Currency  = SettingUtil.getInstance().getCurrency();
			switch (m_Currency) {
			case 0:
				if(maxPrice==2000)
					maxPrice = 20000000;
				break;
			case 1:
			case 2:
			case 3:
				if(maxPrice==300)
					maxPrice = 300000;
				break;

			default:
				break;
			}
			RecommendPOIBean recommendPOIBean = recommendPOIBeans.get(0);
			maxPrice = (int) Tools.changeUICurrency(maxPrice,
					recommendPOIBean.m_nUnit);
			minPrice = (int) Tools.changeUICurrency(minPrice,
					recommendPOIBean.m_nUnit);
			int recommendListSize = recommendPOIBeans.size();

			for (int i = 0; i < recommendListSize; i++) {
				RecommendPOIBean tempBean = recommendPOIBeans.get(i);

				int tempPrice = tempBean.m_nPrice>=0?tempBean.m_nPrice:0;
				if(Tools.rangeInDefined(100-tempBean.m_nCoupon, minDiscount, maxDiscount)&&Tools.rangeInDefined(tempPrice, minPrice, maxPrice))
				{
					tempList.add(tempBean);
				}

			}
		}

		return tempList;
	}
	
	/**
	 * Applies the same discount and price test as filterRestaurant, written with explicit
	 * inclusive comparisons and without a cuisine condition.
	 */
	public static List<RecommendPOIBean> filterTicket(
			List<RecommendPOIBean> recommendPOIBeans, FilterConditionBean bean) {
		List<RecommendPOIBean> tempList = new ArrayList<RecommendPOIBean>();
		if (recommendPOIBeans != null && recommendPOIBeans.size() > 0) {
			int minDiscount = bean.getMinDiscount();
			int maxDiscount = bean.getMaxDiscount();
			int minPrice = bean.getMinPrice();
			int maxPrice = bean.getMaxPrice();
			int m_Currency  = SettingUtil.getInstance().getCurrency();
			switch (m_Currency) {
			case 0:
				if(maxPrice==2000)
					maxPrice = 20000000;
				break;
			case 1:
			case 2:
			case 3:
				if(maxPrice==300)
					maxPrice = 300000;
				break;

			default:
				break;
			}
			RecommendPOIBean recommendPOIBean = recommendPOIBeans.get(0);
			maxPrice = (int) Tools.changeUICurrency(maxPrice,
					recommendPOIBean.m_nUnit);
			minPrice = (int) Tools.changeUICurrency(minPrice,
					recommendPOIBean.m_nUnit);
			int recommendListSize = recommendPOIBeans.size();

			boolean discountFilterFlag = true;
			boolean priceFilterFlag = true;
			for (int i = 0; i < recommendListSize; i++) {
				RecommendPOIBean tempBean = recommendPOIBeans.get(i);

				int tempPrice = tempBean.m_nPrice>=0?tempBean.m_nPrice:0;

				discountFilterFlag = !(100-tempBean.m_nCoupon >= minDiscount && 100-tempBean.m_nCoupon <= maxDiscount);
				priceFilterFlag = !(tempPrice >= minPrice && tempPrice <= maxPrice);
				if (discountFilterFlag || priceFilterFlag) {
					continue;
				}
				
				tempList.add(tempBean);

			}
		}

		return tempList;
	}
	
	/**
	 * Adds a locomotion test to the discount and price checks. The item's m_nStarCuisine must
	 * match an entry in getLocomotionFilterBeanList(), unless all locomotion options are selected.
	 */
	public static List<RecommendPOIBean> filterTrip(
			List<RecommendPOIBean> recommendPOIBeans, FilterConditionBean filterConditionBean) {
		List<RecommendPOIBean> tempList = new ArrayList<RecommendPOIBean>();
		if (recommendPOIBeans != null && recommendPOIBeans.size() > 0) {
			int minDiscount = filterConditionBean.getMinDiscount();
			int maxDiscount = filterConditionBean.getMaxDiscount();
			int minPrice = filterConditionBean.getMinPrice();
			int maxPrice = filterConditionBean.getMaxPrice();
			int m_Currency  = SettingUtil.getInstance().getCurrency();
			switch (m_Currency) {
			case 0:
				if(maxPrice==2000)
					maxPrice = 20000000;
				break;
			case 1:
			case 2:
			case 3:
				if(maxPrice==300)
					maxPrice = 300000;
				break;

			default:
				break;
			}
			RecommendPOIBean recommendPOIBean = recommendPOIBeans.get(0);
			maxPrice = (int) Tools.changeUICurrency(maxPrice,
					recommendPOIBean.m_nUnit);
			minPrice = (int) Tools.changeUICurrency(minPrice,
					recommendPOIBean.m_nUnit);
			int halfCount = (recommendPOIBeans.size() / 2) + 1;

			boolean discountFilterFlag = true;
			boolean priceFilterFlag = true;
			int recommendSize = recommendPOIBeans.size();
			for (int i = 0; i < recommendSize; i++) {
				RecommendPOIBean tempBean = recommendPOIBeans.get(i);

				int tempPrice = tempBean.m_nPrice>=0?tempBean.m_nPrice:0;

				discountFilterFlag = !(100-tempBean.m_nCoupon >= minDiscount
						&& 100-tempBean.m_nCoupon <= maxDiscount);
				priceFilterFlag = !(tempPrice >= minPrice && tempPrice <= maxPrice);


				// A probe bean carrying only the id is built for each item, because List.contains
				// compares with LocomotionFilterBean.equals. Whether a match is found therefore
				// depends on that equals method.
				LocomotionFilterBean locomotionFilterBean = new LocomotionFilterBean();
				locomotionFilterBean.setId(tempBean.m_nStarCuisine);

				// getLocomotionFilterBeanList() is evaluated before isSelectedAllLocomotion(), so
				// it must return a non-null list even when all options are selected.
				if(!discountFilterFlag&&!priceFilterFlag&&(filterConditionBean.getLocomotionFilterBeanList()
						.contains(locomotionFilterBean)||filterConditionBean.isSelectedAllLocomotion()))
				{
					tempList.add(tempBean);
				}
				
				

			}
		}

		return tempList;
	}
	
	/**
	 * Reports whether the price range was narrowed. The top-of-slider maximum is mapped to 0
	 * rather than widened, so the result is true only for a positive minimum or for a maximum
	 * below the slider top. For example, with currency setting 0, min 0 and max 2000 give false,
	 * while min 0 and max 500 give true.
	 */
	public static boolean isPriceFilterSet(FilterConditionBean filterConditionBean)
	{
		boolean flag = false;
		int minPrice = filterConditionBean.getMinPrice();
		int maxPrice = filterConditionBean.getMaxPrice();
		int m_Currency  = SettingUtil.getInstance().getCurrency();
		// the top of the price slider counts as no upper limit set
		switch (m_Currency) {
		case 0:
			if(maxPrice==2000)
				maxPrice = 0;
			break;
		case 1:
		case 2:
		case 3:
			if(maxPrice==300)
				maxPrice = 0;
			break;

		default:
			break;
		}
		if(minPrice>0||maxPrice>0)
		{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Checks one price against the slider bounds, where a bound of 0 or less counts as unset and a
	 * top-of-slider maximum also counts as unset. A price of 0 or below is never valid. The bounds
	 * are used as given, without changeUICurrency conversion, so nPrice must be in the slider's
	 * units. For example, with currency setting 1, min 50 and max 300 leave the maximum unset, so
	 * 40 fails and 5000 passes.
	 */
	public static boolean isValidFilterdPrice(int nPrice, FilterConditionBean filterConditionBean)
	{
		boolean flag = false;
		if(nPrice>0)
		{
			int minPrice = filterConditionBean.getMinPrice();
			int maxPrice = filterConditionBean.getMaxPrice();
			int m_Currency  = SettingUtil.getInstance().getCurrency();
			switch (m_Currency) {
			case 0:
				if(maxPrice==2000)
					maxPrice = 0;
				break;
			case 1:
			case 2:
			case 3:
				if(maxPrice==300)
					maxPrice = 0;
				break;

			default:
				break;
			}
			if((minPrice<=0||nPrice>=minPrice)&&(maxPrice<=0||nPrice<=maxPrice))
			{
				flag = true;
			}
		}
		return flag;
	}
	
	
}
