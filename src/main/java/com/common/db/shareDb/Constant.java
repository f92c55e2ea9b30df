/*
 * Holds shared integer codes: four search types valued 3 to 6, and tourist category codes in the
 * ranges 15001 to 15010 and 15241 to 15252.
 */
package com.common.db.shareDb;

public class Constant {
	//搜索使用的常量
	public static final int SEARCH_TYPE_EATDRINK = 4;
	/**
	 * The search types are not declared in numeric order: EATDRINK is 4, SLEEP 3, VISIT 5 and SHOP
	 * 6. Together they fill 3 to 6 without gaps.
	 */
	public static final int SEARCH_TYPE_SLEEP = 3;
	public static final int SEARCH_TYPE_VISIT = 5;
	public static final int SEARCH_TYPE_SHOP = 6;
	/**全域地图*/
	public final static int TOURIST_PACKAGE = 15001;
	/**公寓式管家*/
	public final static int TOURIST_APARTMENT = 15002;
	/**B2B商务服务*/
	public final static int TOURIST_B2B = 15003;
	/**野营导航*/
	public final static int TOURIST_CAMPING = 15004;
	/**小吃相伴*/
	public final static int TOURIST_SNACKBAR = 15005;
	/**早茶热线*/
	public final static int TOURIST_BRUNCH = 15006;
	/**夜间娱乐导航*/
	public final static int TOURIST_NIGHTBARS = 15007;
	/**名人故居导航*/
	public final static int TOURIST_FAMOUSE = 15008;
	/**非物质文化遗产*/
	public final static int TOURIST_TRADITION = 15009;
	/**免税店*/
	public final static int TOURIST_DUTYFEE = 15010;
	
	/**包含全部的酒店*/
	public static final int TOURIST_ALLHOTEL = 15252;
	
	/**景点*/
	public final static int TOURIST_ATTRACTION = 15241;
	/**夜间娱乐*/
	public final static int TOURIST_NIGHT = 15242;
	/**餐厅*/
	public final static int TOURIST_RESTAURANT = 15243;
	/**酒店*/
	public final static int TOURIST_HOTEL = 15244;
	/**玩乐*/
	public final static int TOURIST_PLAY = 15245;
	/**购物*/
	public final static int TOURIST_SHOPPING = 15246;
	/**体育*/
	public final static int TOURIST_SPORTS = 15247;
	/**公园*/
	public final static int TOURIST_PARK = 15248;
	/**TripAdvisor美食*/
	public final static int TOURIST_TripAdvisorEat = 15249;
	/**Viator景点*/
	public final static int TOURIST_ViatorAttraction = 15250;
	/**
	 * 15251 sits between TOURIST_ViatorAttraction (15250) and TOURIST_ALLHOTEL (15252), which is
	 * declared earlier but numbered last.
	 */
	public final static int TOURIST_VACATION = 15251;
}
