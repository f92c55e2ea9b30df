/*
 * Runs the taxi order flow from the passenger and driver screens. It parses order JSON from the
 * server, sends order, trip, payment, comment, complaint and cancel requests through
 * HttpServicesImp, and on each reply updates the OrderBean state, stores it through TaxiOperDb and
 * moves the UI on with toasts, the shared DialogShowLogic progress dialog and Activity starts and
 * finishes. During a trip the state goes 12 → 20 → 30, payment uses 60, 61 and 62, and a commented
 * order is stored as 71. Map-engine work goes through CTopWnd and is posted to
 * SynoriaApplication.zorroHandler. Two static listener lists let other screens hear about
 * cancellations and arrivals.
 */
package com.synoria.taxi.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.utils.CommonConstant;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.db.BillOperDb;
import com.synoria.db.PaymentOperDb;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.taxi.activitys.ECabPayActivity;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.adapters.PassengerOrderAdapter;
import com.synoria.taxi.bean.AroundOrderBean;
import com.synoria.taxi.bean.AroundOrderJson;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.taxi.bean.EvaBean;
import com.synoria.taxi.bean.EvaJson;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.OrderJson;
import com.synoria.taxi.bean.PaymentBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.interfaces.AroundOrderListener;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.interfaces.OrderListListener;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.HttpServicesImp.HttpRequestCallBack;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.TakeTaxiRouteSetView;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so the two listener lists are shared by all
 * callers in the process.
 */
public class OrderLogic {
	
	/**
	 * Listeners are kept in the order they were added. ArrayList accepts the same listener twice,
	 * which then gets each notification twice, and remove drops only one occurrence.
	 */
	private static List<CancelOrderListener> cancelOrderListeners= new ArrayList<OrderLogic.CancelOrderListener>();
	
	public static void addCancelOrderListener(CancelOrderListener cancelOrderListener)
	{
		cancelOrderListeners.add(cancelOrderListener);
	}
	
	public static void removeCancelOrderListener(CancelOrderListener cancelOrderListener)
	{
		cancelOrderListeners.remove(cancelOrderListener);
	}
	
	/**
	 * Calls each registered listener in order on the caller's thread and passes obj through
	 * unchanged. A listener that adds or removes listeners inside onCancel makes the for-each
	 * iterator throw ConcurrentModificationException.
	 */
	public static void notifyCancelOrderChange(Object obj)
	{
		if (cancelOrderListeners.size()>0) {
			for (CancelOrderListener listener : cancelOrderListeners) {
				listener.onCancel(obj);
			}
		}
	}
	
	public static interface CancelOrderListener{
		void onCancel(Object obj);
	}
	
	
	
	/**parse OrderBean list from json, converting server states to UI states**/
	public static List<OrderBean> getOrders(String jsonString) {
		// Each order's state is rewritten in place from the server value to the UI value by
		// Tools.getOrderUIState before it is added, and the JSON array order is kept.
		List<OrderBean> orderBeans = new LinkedList<OrderBean>();
		Gson gson=new Gson();
		// Gson.fromJson returns null for an empty string, and the loop then throws
		// NullPointerException, so the input must be a JSON object with an orders array.
		OrderJson orderJson=gson.fromJson(jsonString, OrderJson.class);
		boolean isDriverUI = Tools.isCarDriver();
		for (int i = 0; i < orderJson.getOrders().size(); i++) {
		    Integer serState = orderJson.getOrders().get(i).getState();
			int state = Tools.getOrderUIState(serState);
			orderJson.getOrders().get(i).setState(state);
			OrderBean orderBean = orderJson.getOrders().get(i);
			if (isDriverUI) {
				orderBeans.add(orderBean);
			}else {
				orderBeans.add(orderBean);
			}
		}
		return orderBeans;
	}
	
	/**get network AroundOrderBean**/
	public static List<AroundOrderBean> getAroundOrders(String jsonString) {
		List<AroundOrderBean> aroundOrderBeans = new LinkedList<AroundOrderBean>();
		Gson gson=new Gson();
		// Returns the parsed list itself and leaves the states as the server sent them, unlike
		// getOrders, which converts them.
		AroundOrderJson orderJson=gson.fromJson(jsonString, AroundOrderJson.class);
		return orderJson.getOrders();
	} 
	
	/*
	 * create ECab order
	 */
	public static void submitOrder(final Context context, final TakeTaxiRouteSetView taxiRouteSetView, final String amount, final int tAppName, final int carType, final HttpRequestCallBack callBack)
	{
		// The route view's OrderBean supplies the addresses, order type, creation time and
		// message. The coordinates are read separately from CTopWnd's current departure and
		// destination points.
		final OrderBean bean = taxiRouteSetView.getOrderBean();
		String depAdd=CTopWnd.GetAddressFromDBstr(bean.getDepAdd());
		String desAdd=CTopWnd.GetAddressFromDBstr(bean.getDesAdd());
		// This check runs on the calling thread before anything is posted. amount must be
		// non-null, and only the exact text "0" is rejected. A rejection shows the toast and
		// dismisses the progress dialog.
		if (TextUtils.isEmpty(depAdd) || TextUtils.isEmpty(desAdd) || amount.equals("0")) {
			Tools.showToast(R.string.sAlertSubmitOrderFail);
			DialogShowLogic.dimissDialog();
			return;
		}
		// The CTopWnd reads and the request run later on zorroHandler's thread, so submitOrder
		// returns before the order exists.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				MPoint depPt = CTopWnd.GetDeparturePt();
				MPoint desPt = CTopWnd.GetDestinationPt();
				// The map points are Mercator. MathLib.Mercat2LatLon turns them into the dlat/dlng
				// pairs that the ECab order carries.
				LatLngPoint merDepPoint = MathLib.Mercat2LatLon(depPt);
				LatLngPoint merDesPoint = MathLib.Mercat2LatLon(desPt);
				
				final ECabOrderBean mECabOrderBean = new ECabOrderBean();
				mECabOrderBean.setUserId(SettingUtil.getInstance().getUserId());
				// The service level is a fixed string and the car option id is fixed at 0; only
				// the car type comes from the caller.
				mECabOrderBean.setServiceLevel("BOOBUZ");
				// Any nonzero order type marks an advance ride, and the bean's creation time is
				// sent as the appointment date.
				mECabOrderBean.setAdvanceRide(bean.getOrderType()!=0);
				mECabOrderBean.setAppointmentDate(bean.getCreateTime());
				mECabOrderBean.setOrderedCarTypeID(carType);
				mECabOrderBean.setOrderedCarOptionID(0);
				
				mECabOrderBean.setDepLng(merDepPoint.dlng);
				mECabOrderBean.setDepLat(merDepPoint.dlat);
				// 1: street name, 2: street number, 3: city
				String depS = CTopWnd.GetECabAddressByPosition(1, depPt.x, depPt.y);
				mECabOrderBean.setDepStreetName(depS);
				mECabOrderBean.setDepStreetNum(CTopWnd.GetECabAddressByPosition(2, depPt.x, depPt.y));
				mECabOrderBean.setDepCity(CTopWnd.GetECabAddressByPosition(3, depPt.x, depPt.y));
				
				mECabOrderBean.setDesLng(merDesPoint.dlng);
				mECabOrderBean.setDesLat(merDesPoint.dlat);
				
				String desS = CTopWnd.GetECabAddressByPosition(1, desPt.x, desPt.y);
				mECabOrderBean.setDesStreetName(desS);
				mECabOrderBean.setDesStreetNum(CTopWnd.GetECabAddressByPosition(2, desPt.x, desPt.y));
				mECabOrderBean.setDesCity(CTopWnd.GetECabAddressByPosition(3, desPt.x, desPt.y));
				
				mECabOrderBean.setPassengerName(SettingUtil.getInstance().getUserNick());
				mECabOrderBean.setPassengerPhone(SettingUtil.getInstance().getMobile());
				mECabOrderBean.setLeaveMsg(bean.getMessage());
				// amount is sent as the requested fare; on success the server's rate replaces it.
				mECabOrderBean.setFareAmount(amount);
				
				HttpServicesImp.getInstance().createCabRideNew(mECabOrderBean, new HttpRequestCallBack(){

					@Override
					public void onSuccess(String result, boolean isSuccess) {
						Debuglog.i("@@##", "crate Rite-->"+result);
						if (isSuccess) {
							try {
								// A body that is not JSON lands in the catch below and shows the
								// same failure toast.
								JSONObject jsonObj = new JSONObject(result);
								String code = jsonObj.optString("code");
								// Only code "00" counts as created. The caller's callBack hears of
								// success first. Then the returned orderId and rate are written
								// into the bean, the currency is set to CNY, and the bean is
								// handed to ECabPayActivity.
								if (code.equals("00")) {
									if (callBack != null) {
										callBack.onSuccess(result, true);
									}
									// optLong yields 0 when orderId is absent from the reply.
									long orderId = jsonObj.optLong("orderId");
									mECabOrderBean.setOid(orderId);
									String rate = jsonObj.optString("rate");
									mECabOrderBean.setFareAmount(rate);
									mECabOrderBean.setCurrency("CNY");
									
									Intent intent = new Intent(context, ECabPayActivity.class);
									intent.putExtra("eCabOrderBean", mECabOrderBean);
									context.startActivity(intent);
									
								}else {
									Tools.showToast(context.getString(R.string.sAlertSubmitOrderFail));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Tools.showToast(context.getString(R.string.sAlertSubmitOrderFail));
							}
						}

						// Reached on every onSuccess path, including isSuccess false, which shows
						// no toast.
						DialogShowLogic.dimissDialog();
					}

					@Override
					public void onFailure(HttpException exception, String result) {
						Tools.showToast(context.getString(R.string.sAlertSubmitOrderFail));
						DialogShowLogic.dimissDialog();
					}
					
				});
			}
		});
		
	}
	
	/**
	 * submit Order Message 
	 * @param context
	 * @param taxiRouteSetView
	 */
	public static void submitOrderOld(final Context context, final TakeTaxiRouteSetView taxiRouteSetView, final int tAppName, int carType, final HttpRequestCallBack callBack){
		final OrderBean bean = taxiRouteSetView.getOrderBean();
		String depAddress=CTopWnd.GetAddressFromDBstr(bean.getDepAdd());
		String desAddress=CTopWnd.GetAddressFromDBstr(bean.getDesAdd());
		// Same address check as submitOrder, without the amount check.
		if (TextUtils.isEmpty(depAddress)||TextUtils.isEmpty(desAddress)) {
			Tools.showToast(R.string.sAlertSubmitOrderFail);
			DialogShowLogic.dimissDialog();
			return;
	    }
		
		// The changes below are made to the bean returned by getOrderBean; no copy is made here.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				MPoint MpointDep = CTopWnd.GetDeparturePt();
				MPoint MpointDes = CTopWnd.GetDestinationPt();
				LatLngPoint pointDep=MathLib.Mercat2LatLon(MpointDep);
				LatLngPoint pointDes=MathLib.Mercat2LatLon(MpointDes);
				
				// For any carType other than 11 the message gains a prefix, so "near gate" becomes
				// "Car driver order near gate". Each call adds the prefix again.
				if (carType!= 11) {
					String tempStr = bean.getMessage();
					bean.setMessage("Car driver order "+tempStr);
				}
					// X holds longitude and Y latitude, the convention driverPickedUpPass relies
					// on when it calls LatLon2Mercat(getDesY(), getDesX()).
					bean.setDepX(pointDep.dlng);
					bean.setDepY(pointDep.dlat);
					bean.setDesX(pointDes.dlng);
					bean.setDesY(pointDes.dlat);
				
				// Order creation goes through PaymentLogic.passengerPayForCreateOrder. callBack
				// hears only a reply with isSuccess true; a failure only dismisses the dialog.
				PaymentLogic.passengerPayForCreateOrder(context,bean,new HttpRequestCallBack(){
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						if (isSuccess) {
							if (callBack!=null) {
								callBack.onSuccess(result, true);
							}
						}
				       DialogShowLogic.dimissDialog();	
					}
					@Override
					public void onFailure(HttpException exception, String result) {
						DialogShowLogic.dimissDialog();
					}
				 });
			}
		});		
		
	}
	
	/**
	 * pick up passenger update oeder state,and change UI state
	 * @param context
	 * @param bean
	 * @param payBtn
	 */
	public static void driverPickedUpPass(final Context context,final OrderBean bean,final Button payBtn){
		// The progress dialog opens before the state check. Only states 12 and 20 send a request.
		DialogShowLogic.showDialog(context, context.getResources().getString(R.string.sProcessing), true);
		if (bean.getState()==12) {//pickup
			// From state 12 the pickup is reported with the server form of state 20 from
			// Tools.getOrderServerState, sent for the current user's id.
			HttpServicesImp.getInstance().pickUpPassenger(SettingUtil.getInstance().getUserId(), bean.getOrderId(), Tools.getOrderServerState(20), new HttpRequestCallBack() {
				
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if (isSuccess) {
						// The local state changes only after the server accepts, and it is then
						// stored. A later call with this same bean takes the state-20 branch.
						bean.setState(20);//update order state
						//update order in loacal DB
						TaxiOperDb.getInstance().updateOrderState(bean);
						payBtn.setText(R.string.sArrived);
						
						
						// The other map icons are hidden before the route to the destination is
						// planned.
						PositionLogic.hideAllIconOnMap();
						SynoriaApplication.zorroHandler.post(new Runnable() {
							
							@Override
							public void run() {
								//update map 
								MPoint  pointDes = MathLib.LatLon2Mercat(bean.getDesY(),bean.getDesX());
								// The destination is converted back to Mercator. A path to it is
								// calculated, the view is fitted to the route and the navigation
								// simulation starts, in that order, followed by a map refresh.
								CTopWnd.CalculatePath(pointDes.x, pointDes.y, 0, 7);
								CTopWnd.SetLevelCenterForRouteplan();
								CTopWnd.OnNaviSimu(true, true);
								MapLogic.refreshMap();
							}
						});
						
					}else {// update state failed
						Tools.showToast(R.string.sAlertOperateFail);
					}
					DialogShowLogic.dimissDialog();
				}
				@Override
				public void onFailure(HttpException exception, String result) {
					Tools.showToast(R.string.sAlertNetError);
					DialogShowLogic.dimissDialog();
				}
			});
			
		}else if (bean.getState()==20) {//arrive destination
			// From state 20 the arrival is reported with the server form of 30, using the bean's
			// toUserId rather than the settings user id.
			HttpServicesImp.getInstance().arriveDestination(bean.getToUserId(), bean.getOrderId(), Tools.getOrderServerState(30), new HttpRequestCallBack() {
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if (isSuccess) {
						// On success the order is stored as 30 and ReadyPayActivity opens with it.
						// The arrived listeners then get the order id and the current screen
						// closes. context must be an Activity, or the cast throws
						// ClassCastException.
						bean.setState(30);
						TaxiOperDb.getInstance().updateOrderState(bean);
						Intent intent= new Intent(context,ReadyPayActivity.class);
						intent.putExtra("orderBean", bean);
						context.startActivity(intent);
						
						//notify order state change
						notifyChange(bean.getOrderId());
						((Activity)context).finish();
					}else {
						Tools.showToast(R.string.sAlertOperateFail);
					}
					DialogShowLogic.dimissDialog();
				}
				@Override
				public void onFailure(HttpException exception, String result) {
					Tools.showToast(R.string.sAlertNetError);
					DialogShowLogic.dimissDialog();
				}
			});
		}
	}
	
	/**
	 * Delegates the take to PaymentLogic.driverPayForTakeOrder. callback hears only a successful
	 * reply, and both paths dismiss the progress dialog.
	 */
	public static void driverTakeOrder(final Context context,final OrderBean bean, int carType,final HttpRequestCallBack callback){
		PaymentLogic.driverPayForTakeOrder(context, bean, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					if (callback!=null) {
		               callback.onSuccess(result, true);	
					}
				}
				 DialogShowLogic.dimissDialog();	
			}
			
			@Override
			public void onFailure(HttpException exception, String result){
				  DialogShowLogic.dimissDialog();
			}
		});
	}
	
	
	
	
	/**
	 * get passenger order list from net  
	 * @param context
	 * @param userId
	 * @param pageNum Order list current page number;
	 * @param pageCount 
	 */
	public static List<OrderBean> getPassengerOrderList(final Context context,long userId,int pageCount, int pageNum,final OrderListListener listListener){
       // The list returned here stays empty. Orders reach the caller only through listListener,
       // which gets null when the request is rejected or fails.
       List<OrderBean> retList = new LinkedList<OrderBean>();
	   HttpServicesImp.getInstance().getMyOrderList(userId,pageCount, pageNum, new HttpRequestCallBack() {
		@Override
		public void onSuccess(String result, boolean isSuccess) {
			if (isSuccess){
				SettingUtil.getInstance().setIsReq(100,false);
			   List<OrderBean> list= getOrders(result);
			if (listListener!=null) {
				listListener.getOrderList(list);
			}
			
			}else {
				if (listListener!=null) {
					listListener.getOrderList(null);
				}
			}
			DialogShowLogic.dimissDialog();
		}
		
		@Override
		public void onFailure(HttpException exception, String result) {
			if (listListener!=null) {
				listListener.getOrderList(null);
			}
			
			Tools.showToast(R.string.sAlertGetListFail);
		}
	});	
	   
	   return retList;
	   
	}
	
	
	/**
	 * driver history ordeOrdr;
	 * @param context
	 * @param listListener
	 */
	public static void getDriverOrderList(final Context context,long userId,int pageCount, int pageNum,final OrderListListener listListener){
		  // Unlike the passenger version, this one opens the dialog itself, and a rejected reply
		  // (isSuccess false) never calls listListener.
		  DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
			//driver history order;
			HttpServicesImp.getInstance().getTakenOrderList(userId, pageNum, pageCount, new  HttpRequestCallBack(){
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if (isSuccess){	
						SettingUtil.getInstance().setIsReq(100,false);
					List<OrderBean> orderBeans = getOrders(result);
					if (listListener!=null) {
						listListener.getOrderList(orderBeans);
					}
					}
					DialogShowLogic.dimissDialog();
				}

				@Override
				public void onFailure(HttpException exception, String result) {
					DialogShowLogic.dimissDialog();
                    Tools.showToast(R.string.sAlertGetListFail);
				}
			});	
	}
	
	
	/**
	 * driver history
	 * @param context
	 */	
	public static List<OrderBean> getDriverOrderList(final Context context,final PassengerOrderAdapter passengerOrderAdapter,
			List<OrderBean> passengerOrderBeanList,long userId,int pageCount, int pageNum){
       DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
       // retList is returned at once and filled later by the callback, and only if the request
       // succeeds, so callers that read it right away see it empty. The orders reach the screen
       // through the list and adapter handed in: the page replaces the list's rows.
       List<OrderBean> retList = new LinkedList<OrderBean>();
	   HttpServicesImp.getInstance().getTakenOrderList(userId, pageCount, pageNum, new HttpRequestCallBack() {
		@Override
		public void onSuccess(String result, boolean isSuccess) {
			if (isSuccess) {
				// Parsing also converts each state to its UI value, as in getOrders.
				List<OrderBean> orders = getOrders(result);
				TaxiOperDb.getInstance();
				retList.addAll(orders);
				passengerOrderBeanList.clear();
				passengerOrderBeanList.addAll(orders);
				passengerOrderAdapter.notifyDataSetChanged();
			}
			DialogShowLogic.dimissDialog();
		}
		@Override
		public void onFailure(HttpException exception, String result) {
			DialogShowLogic.dimissDialog();	
		}
	});	
	   
	   return retList;
	}
	
	
	
	
	/**
	 * get around order from net
	 * @param context
	 * @param userId
	 * @param y
	 * @param x
	 * @param radius
	 * @param aroundOrderListener
	 */
	public static void getAroundOrder(final Context context,long userId,double y,double x,int radius,final AroundOrderListener aroundOrderListener){
	  // Sends y, then x, then radius unchanged to getOrderAround. The listener gets the parsed
	  // list, or null on a rejected reply or a network failure, each with its own toast.
	  DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
	  HttpServicesImp.getInstance().getOrderAround(userId, y, x, radius, new HttpRequestCallBack() {
		@Override
		public void onSuccess(String result, boolean isSuccess) {
			if (isSuccess) {
			  // The states stay as the server sent them, since getAroundOrders does no conversion.
			  List<AroundOrderBean>tempList= getAroundOrders(result);
			  if (aroundOrderListener!=null) {
				aroundOrderListener.getAroundOrderList(tempList);
			  }
			}else {
				if (aroundOrderListener!=null) {
					aroundOrderListener.getAroundOrderList(null);
				}
				Tools.showToast(R.string.sAlertGetAroundOrderFail);
			}
			DialogShowLogic.dimissDialog();
		}
		@Override
		public void onFailure(HttpException exception, String result) {
			if (aroundOrderListener!=null) {
				aroundOrderListener.getAroundOrderList(null);
			}
			DialogShowLogic.dimissDialog();
			Tools.showToast(R.string.sAlertNetError);
		}
	});
	
	  
	}
	
	
	/**
	 * do this action will begin pay;
	 * @param context
	 * @param orderBean
	 */
	public static void arrivedDes(final Context context,final OrderBean orderBean){
	  // Same server step as the state-20 branch of driverPickedUpPass: arrival is reported as the
	  // server form of 30 for the bean's toUserId. Arrived listeners are not notified here.
	  DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);	
	  HttpServicesImp.getInstance().arriveDestination(orderBean.getToUserId(), orderBean.getOrderId(), Tools.getOrderServerState(30), new HttpRequestCallBack() {
		@Override
		public void onSuccess(String result, boolean isSuccess) {
			if (isSuccess) {
				// The order is stored as 30 before the screen moves on. ReadyPayActivity then
				// opens with the bean and the current Activity is finished, so context must be an
				// Activity.
				orderBean.setState(30);
				TaxiOperDb.getInstance().updateOrderState(orderBean);
				if (orderBean.getMessage()!=null&&orderBean.getMessage().startsWith("Car driver order ")) {}
				boolean isCarDriver = false;
				if (!isCarDriver) {//normal 
					Intent intent= new Intent(context,ReadyPayActivity.class);
					intent.putExtra("orderBean", orderBean);
					context.startActivity(intent);
					((Activity)context).finish();
				} else {//for car driver ; 
				    //计算司机的费用；
					float timeFare = Tools.getTimePrice(SynoriaApplication.driverTime);
					float distanceFare = Tools.getPriceDistance(SynoriaApplication.taxiDistance);
					if (timeFare !=-1&&distanceFare!=-1) {
						float tripFare = Tools.operFloat(timeFare, distanceFare, CommonConstant.FLOATADD);
						PaymentBean paymentBean = new PaymentBean();
						paymentBean.setDriverTime(SynoriaApplication.driverTime);
						paymentBean.setDriverDistance(SynoriaApplication.taxiDistance);
						paymentBean.setTimePrice(timeFare);
						paymentBean.setDistancePrice(distanceFare);
						paymentBean.setCurrency(UnitConvert.getCurrentCurrency());
						paymentBean.setPrice(tripFare);
						paymentBean.setCurrency(UnitConvert.getCurrentCurrency());
						paymentBean.setOrderId(orderBean.getOrderId());
						paymentBean.setState(Tools.getOrderServerState(60));
						paymentBean.setUserId(orderBean.getToUserId());
						
						orderBean.setCurrency(UnitConvert.getCurrentCurrency());
						orderBean.setPrice(tripFare);
						driverSendPrice(context, paymentBean, orderBean);
					}else {
						Tools.showToast(R.string.sAlertOperateFail);
                        DialogShowLogic.dimissDialog();
					}
				}
			}else {
				Tools.showToast(R.string.sAlertOperateFail);
			}
			DialogShowLogic.dimissDialog();
		}
		@Override
		public void onFailure(HttpException exception, String result) {
			Tools.showToast(R.string.sAlertNetError);
			DialogShowLogic.dimissDialog();
		}
	});
	} 
	
	
	/**
	 * for carDriver send order price
	 * @param context
	 */
	public static void driverSendPrice(final Context context,final PaymentBean paymentBean,final OrderBean orderBean){
		// Sends the price that paymentBean carries. On success the order's state becomes 60 in
		// memory only, with no TaxiOperDb write. OrderDetailActivity then opens with pageCode 4
		// and both beans, and the current Activity is finished.
		HttpServicesImp.getInstance().sendOrderPrice(paymentBean, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					DialogShowLogic.dimissDialog();
					orderBean.setState(60);

					Intent intent = new Intent();
					intent.setClass(context, OrderDetailActivity.class);
					intent.putExtra("pageCode", 4);
					intent.putExtra("orderBean", orderBean);
					intent.putExtra("paymentBean", paymentBean);
					context.startActivity(intent);

					Activity activity=(Activity)context;
					activity.finish();
					
				}else {
					DialogShowLogic.dimissDialog();
					Tools.showToast(R.string.sAlertOperateFail);	
				}
			}
			@Override
			public void onFailure(HttpException exception, String result) {
				DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sAlertNetError);
			}
		});
	}
	
	/**
	 *
	 * @param paymentBean
	 * @param orderBean
	 */
	public static void passengerStartPay(final Context context ,PaymentBean paymentBean,final OrderBean orderBean,DefaultPaymentModeBean payBean){
		// The payment is marked with the server form of 61 and sent through startPayOrder. The
		// same bean is changed in place and reused for the second step.
		paymentBean.setState(Tools.getOrderServerState(61));
		HttpServicesImp.getInstance().startPayOrder(paymentBean, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				// The bean moves to the server form of 62, and passengerEndPay is chained with the
				// same beans and payment mode.
				paymentBean.setState(Tools.getOrderServerState(62));
				passengerEndPay(context,paymentBean, orderBean, payBean);
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
				
			}
		});
	}
	
	
	/**
	 * after end pay
	 * @param context
	 * @param paymentBean
	 * @param orderBean
	 */
	public static void passengerEndPay(final Context context ,final PaymentBean paymentBean,final OrderBean orderBean,final DefaultPaymentModeBean payBean){
		// Confirms the payment with succeedPayOrderTemp. Every local effect below happens only
		// after the server accepts.
		HttpServicesImp.getInstance().succeedPayOrderTemp(paymentBean, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
                   //notify order state change
					PaymentLogic.notifyChange(orderBean.getOrderId());
					// The payment bean holds the server form of 62 and the order the UI value 62.
					// updateOrder stores the whole order, not only its state.
					paymentBean.setState(Tools.getOrderServerState(62));
					orderBean.setState(62);
					TaxiOperDb.getInstance().updateOrder(orderBean);
					// One expenditure entry goes to the local bill table for the current user,
					// valued at paymentBean's price and stamped with the device clock in
					// milliseconds.
					List<DriverIncomeBean> driverIncomeBeans = new LinkedList<DriverIncomeBean>();
					DriverIncomeBean driverIncomeBean = new DriverIncomeBean();
					driverIncomeBean.setType(DriverIncomeBean.STYLE_EXPENDITURE);
					driverIncomeBean.setUserId(SettingUtil.getInstance().getUserId());
					driverIncomeBean.setCreateTime(System.currentTimeMillis());
					driverIncomeBean.setValue(paymentBean.getPrice());
					driverIncomeBeans.add(driverIncomeBean);
					
					BillOperDb.getInstance().insertBillInfoByUserId(driverIncomeBeans);
					//save default account info;
					if (payBean!=null) {
					  PaymentOperDb.getInstance().updateDefualtPayment(payBean);
						//for pay style 1, update local balance
						if (payBean.getStyle()==1) {
							PaymentOperDb.getInstance().upDateBalance(SettingUtil.getInstance().getUserId(), orderBean.getPrice(), 0);
						}
					}
					// OrderDetailActivity opens with pageCode 2 here, where driverSendPrice and
					// payByCrash use pageCode 4.
					Intent intent = new Intent();
					intent.setClass(context, OrderDetailActivity.class);
					intent.putExtra("orderBean", orderBean);
					intent.putExtra("pageCode", 2);
					context.startActivity(intent);
					DialogShowLogic.dimissDialog();
					Activity activity=(Activity)context;
					activity.finish();
					
				
				}else {
				 Tools.showToast(R.string.sAlertOperateFail);
				}
				DialogShowLogic.dimissDialog();
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
				DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sAlertNetError);
			}
		});
	}
	
	/**
	 * ECAB order add ECabOrder Comment
	 */
	public static void addECabOrderComment(Context context, ECabOrderBean orderBean,int rate,String message,final HttpRequestCallBack callBack)
	{
		// No dialog or result handling here: callBack goes straight to orderEcabComment, with the
		// driver id, the current user id and the ride reference rather than the local order id.
		long userId = SettingUtil.getInstance().getUserId();
		HttpServicesImp.getInstance().orderEcabComment(orderBean.getDriverId(),userId,orderBean.getRideReference(), rate, message, callBack);
	}
	
	
	
	/**
	 * add evaluation
	 * @param context
	 * @param orderBean
	 * @param rate
	 * @param message
	 */
	public static void addOrderComment(final Context context, final OrderBean orderBean,int rate, String message){
		DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
		// The comment is sent with toUserId, fromUserId and orderId, in that order.
		HttpServicesImp.getInstance().orderComment(orderBean.getToUserId(), orderBean.getFromUserId(), orderBean.getOrderId(), rate, message, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					//modify order state;
					orderBean.setState(71);
					// The stored row is deleted and the bean saved again as state 71, so the whole
					// database copy is replaced. Then every screen except the one that
					// ActivityUtils keeps is closed.
					TaxiOperDb.getInstance().delOrder(orderBean.getOrderId());
					TaxiOperDb.getInstance().saveOrder(orderBean);
					DialogShowLogic.dimissDialog();
					Tools.showToast(R.string.sAlertEvaluateSuccess);
					ActivityUtils.clearAllExcepterSynoria();
				}else {
					DialogShowLogic.dimissDialog();
					Tools.showToast(R.string.sAlertOperateFail);
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
				DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sAlertNetError);
			}
		});
	}
	
	/**
	 * pay by cash;
	 * @param context
	 * @param payBean
	 * @param orderBean
	 */
	public static void payByCrash(final Context context,PaymentBean payBean,final OrderBean orderBean){
		DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
		// On success the PaymentLogic listeners hear the order id, and OrderDetailActivity opens
		// with cash=true and pageCode 4. The order's local state is not changed here.
		HttpServicesImp.getInstance().payByCash(payBean, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					//notify order state change
					PaymentLogic.notifyChange(orderBean.getOrderId());
                    DialogShowLogic.dimissDialog();
                    Intent intent= new Intent();
                    intent.putExtra("orderBean", orderBean);
                    intent.setClass(context, OrderDetailActivity.class);
                    intent.putExtra("cash", true);
                    intent.putExtra("pageCode", 4);
                    context.startActivity(intent);
                    Activity activity= (Activity)context;
                    activity.finish();
					
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
				DialogShowLogic.dimissDialog();
			}
		});
	}
	
	
	/**
	 * get order comment to set textEditText and ratingBar
	 * @param context
	 */
	public static void getOrderComment(final Context context, final OrderBean orderBean,final TextView editText, final RatingBar ratingBar){
		long orderId=orderBean.getOrderId();
		long fromUserId=orderBean.getFromUserId();
		long toUserId= orderBean.getToUserId();
		DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
		// The comment is looked up by order id and both user ids. The first evaluation is saved to
		// TaxiOperDb before the views are filled.
		HttpServicesImp.getInstance().getOrderComment(orderId, fromUserId, toUserId, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					List<EvaBean> list = getEvaList(result);
					// The first evaluation is shown only when the response holds at least one.
					if (list != null && !list.isEmpty()) {
						EvaBean evaBean= list.get(0);
						TaxiOperDb.getInstance().saveOrderEva(evaBean);
						editText.setText("");
						editText.setText(evaBean.getContent());
						ratingBar.setRating(evaBean.getGrade());
					}
				
				}
				DialogShowLogic.dimissDialog();
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
				DialogShowLogic.dimissDialog();
			}
		});
	}	
	
	/**
	 * parse evaluation list from json;
	 * @param jsonString
	 * @return
	 */
	public static List<EvaBean> getEvaList(String jsonString) {
		List<EvaBean> orderBeans = new LinkedList<EvaBean>();
		Gson gson=new Gson();
		// Returns EvaJson's root list directly. An empty string makes Gson return null, and
		// getRoot then throws NullPointerException.
		EvaJson orderJson=gson.fromJson(jsonString, EvaJson.class);
        return orderJson.getRoot();

	}
	
	
	/**
	 * change driverBean to orderBean;
	 */
	public static OrderBean changeDriBean2OrderBean(AroundOrderBean aroundOrderBean,long driverUserId){
		// Builds a fresh OrderBean from a nearby order. The around order's user becomes fromUserId
		// (the passenger) and driverUserId becomes toUserId. The state starts at 2, which
		// showOrderState labels as waiting for response in the passenger UI. Price, message and
		// currency stay unset.
		OrderBean orderBean = new OrderBean();
		orderBean.setDesAdd(aroundOrderBean.getDesAdd());
		orderBean.setDepAdd(aroundOrderBean.getDepAdd());
		orderBean.setDesX(aroundOrderBean.getDesX());
		orderBean.setDesY(aroundOrderBean.getDesY());
		orderBean.setDepX(aroundOrderBean.getDepX());
		orderBean.setDepY(aroundOrderBean.getDepY());
		orderBean.setOrderId(aroundOrderBean.getOrderId());
		orderBean.setOrderType(aroundOrderBean.getOrderType());
		orderBean.setTime(aroundOrderBean.getTime());
		orderBean.setFromUserId(aroundOrderBean.getUserId());
		orderBean.setToUserId(driverUserId);
		orderBean.setState(2);
		orderBean.setPassengerNum(aroundOrderBean.getPassengeNum());
		return orderBean;
	}
	
	/**
	 * passenger get order info;
	 */
	public static void passGetOrderInfoByPush(final Context context,final String action,long orderId)
	{
		// Fetches the order for the current settings user; the action string then picks the
		// screen.
		HttpServicesImp.getInstance().passGetOrderInfo(SettingUtil.getInstance().getUserId(), orderId, new HttpRequestCallBack() {
			
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// optJSONObject returns null when userOrder is absent. toString on that
						// null then throws NullPointerException, which the JSONException catch
						// does not cover.
						JSONObject userOrder = jsonObject.optJSONObject("userOrder");
						Gson gson = new Gson();
						OrderBean orderBean =  gson.fromJson(userOrder.toString(), OrderBean.class);
						// Only this action opens ReadyPayActivity on top of the current screen.
						// Any other action finishes the current Activity and opens
						// ReceiveOrderInfoActivity.
						if (action.equals("push.action.driver.input.trip.price")) {
							Intent payIntent= new Intent(context,ReadyPayActivity.class);
							payIntent.putExtra("orderBean", orderBean);
							context.startActivity(payIntent);
						}else {
							// finish only schedules the Activity's close, so context can still
							// start the next screen right after.
							Activity activity = (Activity)context;
							activity.finish();
							Intent intent= new Intent(context,ReceiveOrderInfoActivity.class);
							intent.putExtra("orderBean",orderBean);
							context.startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String result) {
				
			}
		});
	}
	
	public static void getOrderBeanByOrderId(final Context context,long useId, long orderId, final OrderBeanListener orderBeanListener)
	{
		// The UI mode picks both the request and the JSON key: driverGetOrderInfo with
		// driverOrder, or passGetOrderInfo with userOrder.
		boolean isDriver=SettingUtil.getInstance().isDriverUI();
		if (isDriver) {
			HttpServicesImp.getInstance().driverGetOrderInfo(useId, orderId, new HttpRequestCallBack() {
			@Override
			public void onSuccess(String result, boolean isSuccess) {
				if (isSuccess) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getJSONObject throws JSONException when the key is missing. The listener
						// is then not called, and only the dialog is dismissed.
						JSONObject object = jsonObject.getJSONObject("driverOrder");
						Gson gson = new Gson();
						OrderBean orderBean = gson.fromJson(object.toString(), OrderBean.class);
						// The server state is converted to the UI state the same way getOrders
						// does it.
						int serState = orderBean.getState();
						int uiState = Tools.getOrderUIState(serState);
						orderBean.setState(uiState);
						if (orderBeanListener != null) {
							orderBeanListener.setOrderBean(orderBean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				DialogShowLogic.dimissDialog();
			}
			@Override
			public void onFailure(HttpException exception, String result) {
				DialogShowLogic.dimissDialog();
			}
		});
		} else {
			HttpServicesImp.getInstance().passGetOrderInfo(useId, orderId, new HttpRequestCallBack() {
				
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if (isSuccess) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject object = jsonObject.getJSONObject("userOrder");
							Gson gson = new Gson();
							OrderBean orderBean = gson.fromJson(object.toString(), OrderBean.class);
							int serState = orderBean.getState();
							int uiState = Tools.getOrderUIState(serState);
							orderBean.setState(uiState);
							if (orderBeanListener != null) {
								orderBeanListener.setOrderBean(orderBean);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					DialogShowLogic.dimissDialog();
				}
				
				@Override
				public void onFailure(HttpException exception, String result) {
					DialogShowLogic.dimissDialog();
				}
			});
		}
	}
	
	
	/**
	 * get local had finish orderbeans;
	 */
	public static List<OrderBean> getFinishedOrders(){
		// A driver's orders are matched on toUserId and a passenger's on fromUserId, following the
		// roles set in changeDriBean2OrderBean. TaxiOperDb decides which states count as finished.
		boolean isDriver=SettingUtil.getInstance().isDriverUI();
		long userId=SettingUtil.getInstance().getUserId();
		String fromTo =null;
		if (isDriver) {
			fromTo="toUserId";
		} else {
			fromTo="fromUserId";
		}
		List<OrderBean> list= TaxiOperDb.getInstance().getFinishedOrders(userId, fromTo);
		return list;
		
	}
	
	
	/**
	 * get local unfinished orderbeans;
	 */
	public static List<OrderBean> getUnFinishedOrders(){
		// Same column choice as getFinishedOrders.
		boolean isDriver=SettingUtil.getInstance().isDriverUI();
		long userId=SettingUtil.getInstance().getUserId();
		String fromTo =null;
		if (isDriver) {
			fromTo="toUserId";
		} else {
			fromTo="fromUserId";
		}
		return TaxiOperDb.getInstance().getUnFinishedOrders(userId, fromTo);
	}
	
	/**
	 * show order state and change showOrderState UI and text
	 * @param context
	 * @param showOrderState
	 * @param orderState
	 */
	public static void showOrderState(Context context,TextView showOrderState,int orderState){
		// Only the text changes, and a state with no case, such as 2 in the driver UI, leaves the
		// old text in place. The two UIs differ at 2 (passenger only), at 60 and 61 (wait for pay
		// versus pending) and at 62 (completed versus no comment).
		boolean isDriverUI=SettingUtil.getInstance().isDriverUI();
		if (isDriverUI) {
			switch (orderState) {
			case 10:
				showOrderState.setText(context.getText(R.string.sOnGoing));
				break;
			case 11:
			case 12:
			showOrderState.setText(context.getText(R.string.sOnGoing));
				break;
			case 20:
				showOrderState.setText(context.getText(R.string.sOnGoing));
				break;
			case 30:
			    showOrderState.setText(context.getText(R.string.sOnGoing));
				break;
			case 60:
			case 61:
				showOrderState.setText(context.getText(R.string.sWaitForPay));
				break;
			case 62:
				showOrderState.setText(context.getText(R.string.sCompleted));
				break;
			case 71:
				showOrderState.setText(context.getText(R.string.sCompleted));
				break;
			case 100:
			case 110:
				showOrderState.setText(context.getText(R.string.sCanceled));
				break;
			default:
				break;
			}
			
			
		}else {
			switch (orderState) {
			case 2:
				showOrderState.setText(context.getText(R.string.sWaitingForResponse));
				break;
			case 10:
				showOrderState.setText(context.getText(R.string.sOnGoing));
				break;
			case 11:
			case 12:
				showOrderState.setText(context.getText(R.string.sOnGoing));
				break;
			case 20:
			case 30:
				showOrderState.setText(context.getText(R.string.sOnGoing));
				break;
			case 60:
			case 61:
				showOrderState.setText(context.getText(R.string.sPending));
				break;
			case 62:
				showOrderState.setText(context.getText(R.string.sNoComment));
				break;
			case 71:
				showOrderState.setText(context.getText(R.string.sCompleted));
				break;
			case 100:
			case 110:
				showOrderState.setText(context.getText(R.string.sCanceled));
				break;
			default:
				break;
			}
			
		}
	}
	
	/**
	 * update order list to out line the state is get changed;
	 * @param userId
	 */
	public static void  updateOrders(final long userId,List<OrderBean> orderBeans,final int userType,final HttpRequestCallBack callback)
	{
		// The ids are collected in list order. An empty list still sends a request, with an empty
		// id list.
		List<Long> orderIds = new LinkedList<Long>();
		for (int i = 0; i < orderBeans.size(); i++) {
			orderIds.add(orderBeans.get(i).getOrderId());
		}
		
		// callback goes straight through, so the caller handles the reply and any state changes.
		HttpServicesImp.getInstance().getOrderUpdateInfo(userId, orderIds, userType, callback);
	}

	
	/**
	 * add order compalain the user where to from;
	 * @param context
	 * @param orderBean
	 * @param edit
	 */
	public static void addOrderComplain(final Context context,final OrderBean orderBean,String edit){
		DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing),true);
		// The complaint names the other party first and the current user second. A driver sends
		// (fromUserId, toUserId) and a passenger sends (toUserId, fromUserId), since fromUserId is
		// the passenger and toUserId the driver.
		if (SettingUtil.getInstance().isDriverUI()) {
			HttpServicesImp.getInstance().addOrderComplain(orderBean.getFromUserId(), orderBean.getToUserId(), orderBean.getOrderId(), edit, new HttpRequestCallBack() {
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					// The dialog is dismissed before the outcome is shown. Success closes the
					// current Activity, so context must be an Activity.
					DialogShowLogic.dimissDialog();
					if (isSuccess) {
						Activity activity = (Activity)context;
						Tools.showToast(R.string.sAlertComplainSuccess);
						activity.finish();
					
					}else {
						Tools.showToast(R.string.sAlertComplainFail);
					}
				}
				@Override
				public void onFailure(HttpException exception, String result) {
					DialogShowLogic.dimissDialog();
				}
			});
		}else {
			HttpServicesImp.getInstance().addOrderComplain(orderBean.getToUserId(), orderBean.getFromUserId(), orderBean.getOrderId(), edit, new HttpRequestCallBack() {
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					DialogShowLogic.dimissDialog();
					if (isSuccess) {
						Activity activity = (Activity)context;
						Tools.showToast(R.string.sAlertComplainSuccess);
						activity.finish();
					}else {
						Tools.showToast(R.string.sAlertComplainFail);
					}
				}
				@Override
				public void onFailure(HttpException exception, String result) {
					DialogShowLogic.dimissDialog();
				}
			});
		}
	}


	public static void cancelECalOrder(final Context context, final ECabOrderBean mECabOrderBean) {
        // Nothing is sent until the user confirms; No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.sAlertCancelOrNot)
               .setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface arg0, int arg1){
                	   DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), true);
                	   // Cancels by the bean's user id and its numeric oid as text, so oid 42
                	   // becomes "42".
                	   HttpServicesImp.getInstance().cancelECabRide(mECabOrderBean.getUserId(),mECabOrderBean.getOid()+"", new HttpRequestCallBack(){

							@Override
							public void onSuccess(String result, boolean isSuccess) {
								Debuglog.i("@@##", "cancelECabRide-->"+mECabOrderBean.getOrderID() +"-->onSuccess-->"+result);
								// Success finishes the calling screen, so context must be an
								// Activity.
								if (isSuccess) {
									Tools.showToast(R.string.sAlertCancelSuccess);
									((Activity) context).finish();
								}else {
									Tools.showToast(R.string.sAlertCancelFail);
								}
								DialogShowLogic.dimissDialog();
							}

							@Override
							public void onFailure(HttpException exception, String result) {
								Debuglog.i("@@##", "cancelECabRide-->"+mECabOrderBean.getOrderID() +"-->onSuccess-->"+result);
								Tools.showToast(R.string.sAlertNetError);
								DialogShowLogic.dimissDialog();
							}
                		   
                	   });
                   }
               })
               .setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface arg0, int arg1) {

                   }
               });
        final AlertDialog cancelDlg = builder.create(); 
        cancelDlg.show();
	}

	/**
	 * reset to default;
	 */
	public static void backToDefault(final int posStyle,final float x,final float y,final boolean isChangeMapCenter,ImageView compassImg){
		// The compass image resets at once on the calling thread. The map-engine reset is posted
		// to zorroHandler and runs later.
		MapLogic.setMapRoate2Zero((int)Tools.radia2Degree(CTopWnd.GetAngle()), compassImg);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// x and y are applied only when isChangeMapCenter is set. The rest is reset on
				// every run: mode 0, level 6, centre ratio 0.5/0.5 and angle 0, then Apply and
				// JavaUpdate(0).
				if (isChangeMapCenter) {
				    CTopWnd.SetPosition(x,y);
				}
				CTopWnd.SetPosStyle(posStyle);
				CTopWnd.SetMode(0);
				CTopWnd.SetLevel(6); 
				CTopWnd.SetCenterRatio(0.5f, 0.5f);
				CTopWnd.SetAngle(0);	
				CTopWnd.Apply();
				SynoriaApplication.m_topWnd.JavaUpdate(0);
			}
		});
		
	}
	
	/**
	 * check if have other order
	 * @param orderBean
	 * @return
	 */
	public static boolean isHaveOtherOrder(OrderBean orderBean){
		// Looks up local orders by the other party. A driver searches fromUserId for the order's
		// passenger, and a passenger searches toUserId for its driver.
		List<OrderBean> orderBeans= new LinkedList<OrderBean>();
		String selectIndex=null;
		long userId=0;
		boolean isHave=false;
		if (SettingUtil.getInstance().isDriverUI()) {
			userId= orderBean.getFromUserId();
			selectIndex="fromUserId";
		} else {
			userId= orderBean.getToUserId();
			selectIndex="toUserId";
		}
		// The query takes no order id, so a stored copy of orderBean itself also makes the result
		// true.
		orderBeans=TaxiOperDb.getInstance().getOrdersById(selectIndex, userId);
		if (orderBeans.size()!=0) {
			isHave=true;
		}
		return isHave;
	}

	/**
	 * Convert ECab Order state to Ride state
	 * @param state
	 * @return
	 */
	public static String getECabOrderState(String state) {

		// Matching is exact and case-sensitive, and state must be non-null. "ARRIVED" gives
		// "ON_GOING", "NOSHOW" gives "CANCELED", and "finished" in lower case matches nothing.
		if(state.equals("ASSIGNED")
				||state.equals("VALIDATED")
				||state.equals("PENDING")
				||state.equals("SEARCHING")
				||state.equals("IMMINENT")
				||state.equals("APPROACHING")
				||state.equals("REGISTERED")
				||state.equals("ARRIVED")
				||state.equals("ONBOARD"))
		{
			return "ON_GOING";
		}

		if(state.equals("FINISHED"))
		{
			return "FINISHED";
		}

		if(state.equals("NOSHOW")
				||state.equals("ABORTED")
				||state.equals("NOTSERVED")
				||state.equals("CUSTOMERCANCELLED"))
		{
			return "CANCELED";
		}

		// Unmatched states come back unchanged, so callers can see raw ECab values besides the
		// three buckets.
		return state;
	}
	
	
	/**
	 * Same rules as cancelOrderListeners: duplicates are allowed, and listeners are notified in
	 * the order they were added.
	 */
	private static List<ArrivedListener> arrivedListeners=new ArrayList<OrderLogic.ArrivedListener>();
	public static interface ArrivedListener{
		void onArrived(Object obj);
	}
	public static void addArrivedListener(ArrivedListener arrivedtListener){
       arrivedListeners.add(arrivedtListener);
	}
	public static void removeArrivedListener(ArrivedListener arrivedListener){
		arrivedListeners.remove(arrivedListener);
	}
	
	/**
	 * driverPickedUpPass calls this with the order id once the arrival is stored and before its
	 * screen finishes, so obj is the boxed long id there.
	 */
	public static void notifyChange(Object obj){
		if (arrivedListeners.size()>0) {
			for (ArrivedListener arrivedListener : arrivedListeners) {
				arrivedListener.onArrived(obj);
			}	
		}
	}
	

}
