/*
 * Holds hand-run experiments, under AndroidTestCase, with the app's database helpers, HTTP service
 * calls and JSON parsing. JUnit 3 picks up only public void methods whose names begin with "test".
 * Methods such as add, saveList, register or login therefore run only when called directly. No
 * method asserts anything: results go to System.out or Debuglog. Several methods write to or
 * delete from the app's databases, so running them changes stored data.
 */
package com.synoria.utils;

import android.test.AndroidTestCase;

import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.DbUtilDao;
import com.synoria.db.HttpReqOperDb;
import com.synoria.db.OperDb;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.HttpReqCountBean;
import com.common.db.shareDb.bean.PoiHistoryRecordBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.ProductBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDemo extends AndroidTestCase {


	/**
	 * Fills a bean in memory only; nothing is passed to a database here.
	 */
	public void add()
	{
		AdressHistoryRecordBean bena=new AdressHistoryRecordBean();
		bena.setPointx(2.96f);
		bena.setPointy(2.94f);
		bena.setsImageName("simfff");
		bena.setsPlaceName("ssss");
	}
	  public void findAll()
	  {
		 List<AdressHistoryRecordBean> mList= OperSDDb.getInstance().getAllHistoryRecords() ;
		 System.out.println(mList.toString());
	  }
	  
	  /**
	   * Saves ten records in one call. Their image and place names carry the loop index, so the
	   * fourth record has simfff3 and ssss3.
	   */
	  public void saveList()
	  {
		  List<AdressHistoryRecordBean> mList=new ArrayList<AdressHistoryRecordBean>();
			for(int i=0;i<10;i++)
			{
				AdressHistoryRecordBean bena=new AdressHistoryRecordBean();
				bena.setPointx(2.96f);
				bena.setPointy(2.94f);
				bena.setsImageName("simfff"+i);
				bena.setsPlaceName("ssss"+i);
				mList.add(bena);
			}
			
			 OperSDDb.getInstance().saveAdressHistoryRecord(mList);
	  }
	  
	  /**
	   * The bean passed for deletion has only its id set, to 12.
	   */
	  public void del()
	  {
		  AdressHistoryRecordBean bena=new AdressHistoryRecordBean();
		  bena.setId(12);
		  OperSDDb.getInstance().deleteHistoryRecord(bena);
	  }
	  
	  public void addPoi()
	  {
		  PoiHistoryRecordBean bean=new PoiHistoryRecordBean();
		  bean.setnPoitype(4);
		  bean.setRecordTime("2014-08-09");
		  OperDb.getInstance().savePoi(bean);
	  }
	  
	  /**
	   * Ten POI records with types 5 to 14. Each record-time string ends in the unpadded loop
	   * index 0 to 9.
	   */
	  public void savePoiList()
	  {
		  List<PoiHistoryRecordBean> mList=new  ArrayList<PoiHistoryRecordBean>();
		  for (int i = 0; i < 10; i++) 
		  {
			  PoiHistoryRecordBean bena=new PoiHistoryRecordBean();
			  bena.setRecordTime("2014-12-"+i);
			  bena.setnPoitype(i+5);
			  mList.add(bena);
		  }
		  
		  OperDb.getInstance().savePoiHistoryRecord(mList);
	  }
	  
	  public void findAllPoi()
	  {
		  List<PoiHistoryRecordBean> list=OperDb.getInstance().findAllPoiHr();
		  System.out.println(list);
	  }
	  
	  public void testHttp()
	  {
	  }
	  
	  public void testsaveHis() throws DbException
	  {
		  AdressHistoryRecordBean  bean=new AdressHistoryRecordBean();
		  bean.setM_OrigPoitype(2);
		  bean.setPointx(1.3f);
		  bean.setPointy(1.4f);
		  bean.setSimpleName("nihaoma");
		  bean.setsPlaceName("skdjksjdf");

	  }
	  
	  /**
	   * Writes rather than reads: saveOrUpdate stores the bean through the xUtils DbUtils
	   * instance.
	   */
	  public void findAllhis() throws DbException
	  {
		  AdressHistoryRecordBean  bean=new AdressHistoryRecordBean();
		  bean.setM_OrigPoitype(2);
		  bean.setPointx(1.3f);
		  bean.setPointy(1.4f);
		  bean.setSimpleName("ddddddddddd");
		  bean.setsPlaceName("skdjksjdf");
		  DbUtilDao.getDb().saveOrUpdate(bean);
	  }
	  
	  /**
	   * Saves six trip details, then reads the whole table back and prints it. Rows left by
	   * earlier runs appear in the output too.
	   */
	  public void testSaveDetail()
	  {
		  List<TripDetailBean> mlist=new ArrayList<TripDetailBean>();
			for(int i=0;i<6;i++)
			{
				TripDetailBean bean=new TripDetailBean("jkjk"+i, "ll", 1.2f, 1.3f, 2, 1, 12,4, "dddddd"+i, 99, "ffffff"+i);
			   mlist.add(bean);
			}
			DbUtils db;
			try {
				db = DbUtilDao.getDb();
				db.saveAll(mlist);
				List<TripDetailBean> pp=db.findAll(TripDetailBean.class);
				System.out.println(pp.toString());
				
				
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			
	  }
	  
	  /**
	   * Builds a user bean and passes it to signIn with no callback, so no reply is observed here.
	   */
	  public void register()
	  {
		  UserInfoBean bean=new UserInfoBean();
		  bean.setMobile("5550100");
		  bean.setGender(1);
		  bean.setPassword("test123");
		  bean.setEmail("user@mail.example");
		  bean.setNickName("");
          
		  HttpServicesImp.getInstance().signIn(bean, null);
	  }
	  
	  /**
	   * Calls orderComment with fixed numeric arguments and a comment text. Both callbacks log
	   * under the tag "onsuccess", so failures appear under that tag as well.
	   */
	  public void login()
	  {
		  HttpServicesImp.getInstance().orderComment(15, 19, 1, 4, "服务态度好上课打瞌睡了", new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(String result,boolean isSuccess) {
				Debuglog.i("onsuccess", result);
			}
			@Override
			public void onFailure(HttpException exception, String strMsg) {
				Debuglog.i("onsuccess", strMsg);
			}
		});
	  }
	  
	  /**
	   * Saves one order, then changes its two address fields in memory.
	   */
	  public void testOrder()
	  {
		  OrderBean ordeBean=new OrderBean();
		  ordeBean.setState(2);
		  ordeBean.setDepAdd("北京");
		  ordeBean.setDesAdd("南京");
		  try {
			DbUtilDao.getDb().save(ordeBean);
		
		List<OrderBean> list=	DbUtilDao.getDb().findAll(OrderBean.class);
		
		ordeBean.setDepAdd("西直门");
		ordeBean.setDesAdd("东直门");
		
		// The WhereBuilder condition matches on state, so every stored order whose state is 2
		// receives the new depAdd and desAdd, not only the row saved above.
		DbUtilDao.getDb().update(ordeBean, WhereBuilder.b("state", "=", ordeBean.getState()), "depAdd","desAdd");
		
		List<OrderBean> list1=	DbUtilDao.getDb().findAll(OrderBean.class);
		System.out.println(list1);
		  } catch (DbException e) {
			e.printStackTrace();
		}
		 
	  }
	  
	  /**
	   * Inserts 100 GPS rows with the same map name, one save call each.
	   */
	  public void testNoti()
	  {
		  for(int i=0;i<100;i++)
		  {
			  GPSDataDef gpsData=new GPSDataDef();
			  gpsData.setMapName("com.synoria");
			  OperDb.getInstance().saveGpsData(gpsData);
		  }
	  }
	  
	  /**
	   * Reads the first stored GPS row and prints its time formatted by DateUtils.longToStr with
	   * the pattern yyyy-MM-dd.
	   */
	  public void testHttpCOunt()
	  {
      try { 
    	  GPSDataDef data=DbUtilDao.getDb().findFirst(Selector.from(GPSDataDef.class));
    	  String t= DateUtils.longToStr(data.GetTime(), "yyyy-MM-dd");
    	  System.out.println(t);
    	  
      
	} catch (DbException d) {
		d.printStackTrace();
	}
      
      GPSDataDef fff=OperDb.getInstance().getGPSDataDef("");
	  }
	  
	  
	  /**
	   * Pulls the products array out with org.json, turns it back into text and lets Gson map it
	   * onto List<ProductBean>.
	   */
	  public void testJson()
	  {
		  String jsonStr="{\"code\":1,\"products\":[{\"category\":\"\",\"currency\":1,\"description\":\"jvjvj\",\"id\":10,\"keyWords\":\"jcjvjvmvj\",\"likeNum\":0,\"orderNum\":0,\"photos\":[{\"thumUrl\":\"http://203.0.113.10:6001/2015-11/20151113052507276818_thum.jpg\",\"photoId\":1543,\"url\":\"http://203.0.113.10:6001/2015-11/20151113052507276818.jpg\"}],\"poiId\":91,\"poiResourceType\":3,\"productName\":\"vjgjvjvnvj\",\"rank\":0,\"sailed\":0,\"url\":\"hcnvmvnv\",\"productDetails\":\"[ProductDetail [id=1, size_desc=hcjcjc, price=568909.0, count=7]]\"}]}";

		   try {
			JSONArray jsonArray=new JSONObject(jsonStr).optJSONArray("products");
			String s=jsonArray.toString();
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type ProductBean, which
			// List.class alone would lose.
			Type listType = new TypeToken<List<ProductBean>>() {
			}.getType();
			List<ProductBean> mlist= gson.fromJson(s, listType);
			System.out.println(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  }
	  
	  
	  public void text()
	  {
		  String json="{\"boobuzListId\":[{\"id\":112},{\"id\":110}],\"code\":\"00\"}";
		  try {
			JSONArray jsonArr=new JSONObject(json).optJSONArray("boobuzListId");
			// The non-empty check also guarantees that the joined string has a trailing character
			// to strip below.
			if(jsonArr!=null&&jsonArr.length()>0)
			{
				int len=jsonArr.length();
				StringBuffer sb=new StringBuffer();
				for(int i=0;i<len;i++)
				{
					JSONObject obj=jsonArr.optJSONObject(i);
					sb.append(obj.optLong("id")+";");
				}
				
				// Each id is appended with a trailing ';', and the last character is cut off. Ids
				// 112 and 110 thus become "112;110" before they are passed to getBoobuzInforList.
				String boobuzIds=sb.substring(0,sb.toString().length()-1);
				
				HttpServicesImp.getInstance().getBoobuzInforList(boobuzIds, new HttpServicesImp.HttpRequestCallBack() {
					
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						 System.out.println(result);
					}
					
					@Override
					public void onFailure(HttpException exception, String strMsg) {
						System.out.println(strMsg);
					}
				});
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  }
	  
	  /**
	   * Clears the request-count table, then reads it back and prints what remains.
	   */
	  public void delRe()
	  {
		  HttpReqOperDb.getInstance().delReqCountTab();
		  List<HttpReqCountBean> mlist= HttpReqOperDb.getInstance().getAllHttpReqCount();
		System.out.println(mlist.toString());
	  }
	  
	  public <T> void  jsonTest() 
	  {
		  try {
		  String s="{\"code\":1,\"infor\":[{\"x\":null,\"y\":null,\"name\":null,\"summary\":\"yyy\",\"content\":\"thought\",\"readNum\":null,\"checkInNum\":null,\"talkNum\":null,\"likeNum\":null,\"photo\":{\"photoId\":844,\"url\":\"http://203.0.113.10:6001/2015-12/20151226091514922379.jpg\",\"thumUrl\":\"http://203.0.113.10:6001/2015-12/20151226091514922379_thum.jpg\"}}]}";
		  JSONArray jsonArray=new JSONObject(s).optJSONArray("infor");
		  
	
		  // Fetches each element with optJSONObject, which returns null for an entry that is not
		  // an object; the element is not used further.
		  for(int i=0;i<jsonArray.length();i++)
		  {
		 JSONObject js=jsonArray.optJSONObject(i);

		  }
		
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	  }
	  /**
	   * Prints every chat session row read through DbUtilDao.
	   */
	  public void findChat()
	  {
		try {
			List<ChatSessionBean> mlist= DbUtilDao.getDb().findAll(ChatSessionBean.class);
			System.out.println(mlist);
		} catch (DbException e) {
			e.printStackTrace();
		}
	  }
	  
	  public void testExpr()
	  {
		  String ss="{\"lastName\": null,\"model\": null,\"taxiLicensePostcode\": null,\"countryCode\": \"+86\", \"image\": null,\"code\": \"00\", \"miles\": 0, \"driverLicenseNum\": null, \"rank\": 5,\"color\": null, \"nickName\": \"TestUser\",\"email\": \"user@mail.example\",\"company\": null,\"taxiLicenseNum\": null,\"gender\": 1,\"birthDate\": null, \"seatNum\": null,\"firstName\": null, \"plateNum\": null,\"driverLicensePostcode\": null,\"constructor\": null,\"mobile\": \"5550100\"}";
		  try {
			// JSONObject.get throws JSONException when the key is absent, and the catch below
			// prints that exception.
			Object lastNme=	new JSONObject(ss).get("lastName");
			if(lastNme==null)
			{
				System.out.println("is empty");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	  }
	  
}
