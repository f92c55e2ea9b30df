/*
 * Runs the two order-payment flows behind a progress dialog and keeps a static registry of payment
 * listeners. For a driver, two server calls are chained: the order is taken with server state 10,
 * and only if that succeeds is it paid with state 12. A successful payment saves the order locally
 * at state 12, records a 1.0 expenditure bill entry and reports to the caller's callback. For a
 * passenger, the order is submitted, its new id is read from the reply, and the order is saved and
 * opened in ReceiveOrderInfoActivity. Every success, error and failure path dismisses the dialog.
 */
package com.synoria.taxi.logic;

import android.content.Context;
import android.content.Intent;

import com.synoria.db.BillOperDb;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLogic {
	/**
	 * Shared by the whole process, and listeners stay until removed; ArrayList allows duplicates,
	 * so a listener added twice is called twice, and each remove drops one occurrence.
	 */
	private static List<PaymentListener> paymentListeners = new ArrayList<>();
	public static void addPaymentListener(PaymentListener listener){
		paymentListeners.add(listener);
	}
	public static void removePaymentListener(PaymentListener listener){
		paymentListeners.remove(listener);
	}

	/**
	 * Calls onPaySuccess on each listener in the order added, passing the object unchanged; with
	 * no listeners nothing happens.
	 */
	public static void notifyChange(Object object){
		if (paymentListeners.size()>0){
			for (PaymentListener listener:paymentListeners){
				listener.onPaySuccess(object) ;

			}
		}
	}

	/**
	 * 司机交钱成为接单司机
     */
	public static void driverPayForTakeOrder(final Context context, final OrderBean orderBean, final HttpServicesImp.HttpRequestCallBack callback) {
		// Shown before the first request; each outcome below dismisses it.
		DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), false);

		final HttpServicesImp httpServicesImp = HttpServicesImp.getInstance();
		// The take step uses the order's toUserId, and the payment step runs only when this reply
		// reports success.
		httpServicesImp.driverTakeOrder(orderBean.getToUserId(), orderBean.getOrderId(), Tools.getOrderServerState(10), new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(final String result, boolean isSuccess) {
				if (isSuccess){
					// The payment is made under the logged-in user's id, not the order's toUserId.
					httpServicesImp.payForTakeOrder(SettingUtil.getInstance().getUserId(), orderBean.getOrderId(), Tools.getOrderServerState(12), new HttpServicesImp.HttpRequestCallBack() {
						@Override
						public void onSuccess(final String result, boolean isSuccess) {
							if (isSuccess){
								// The state is saved before the caller's callback runs, so the
								// callback sees the stored order at state 12.
								orderBean.setState(12);
								TaxiOperDb.getInstance().saveOrder(orderBean);
								if (callback != null)
									callback.onSuccess(result, true);
								//插入账单
								List<DriverIncomeBean> beans = new LinkedList<>();
								// A single bill entry: an expenditure of fixed value 1.0 for the
								// current user, stamped with the current time.
								DriverIncomeBean incomeBean = new DriverIncomeBean();
								incomeBean.setType(DriverIncomeBean.STYLE_EXPENDITURE);
								incomeBean.setUserId(SettingUtil.getInstance().getUserId());
								incomeBean.setCreateTime(System.currentTimeMillis());
								incomeBean.setValue(1.0F);
								beans.add(incomeBean);
								BillOperDb.getInstance().insertBillInfoByUserId(beans);

								//更新数据库
								orderBean.setState(12);
								// Deleting and then saving replaces the stored row with this
								// state-12 copy.
								TaxiOperDb.getInstance().delOrder(orderBean.getOrderId());
								TaxiOperDb.getInstance().saveOrder(orderBean);
								DialogShowLogic.dimissDialog();
								Tools.showToast(R.string.sAlertGetOrderSuccess);
							} else{
								DialogShowLogic.dimissDialog();
								// At the payment step "04" gives the order-canceled message; at
								// the take step below, "04" gives the missed-order message and
								// "05" gives the canceled one.
								String retCode = HttpServicesImp.getInstance().getServerRetCode(result);
								if(retCode.equals("03")) {
									Tools.showToast(R.string.sAlertNoRight);
								} else if (retCode.equals("96")) {
									Tools.showToast(R.string.sAlertMissOrder);
								} else if (retCode.equals("04")) {
									Tools.showToast(R.string.sAlertOrderCanceled);
								} else {
									Tools.showToast(R.string.sAlertGetOrderFail);
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A network failure while paying shows the send-failure message, not
							// the network-error one used for the take step.
							Tools.showToast(R.string.sSendFail);
							DialogShowLogic.dimissDialog();
						}
					});
				} else{
					String retCode = HttpServicesImp.getInstance().getServerRetCode(result);
					int resId;

					if(retCode.equals("03")) {
						resId = R.string.sAlertNoRight;
					} else if (retCode.equals("96")) {
						resId = R.string.sAlertMissOrder;
					} else if (retCode.equals("04")) {
						resId = R.string.sAlertMissOrder;
					} else if (retCode.equals("05")) {
						resId = R.string.sAlertOrderCanceled;
					} else {
						resId = R.string.sAlertGetOrderFail;
					}
					Tools.showToast(resId);
					DialogShowLogic.dimissDialog();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogShowLogic.dimissDialog();
				Tools.showToast(R.string.sAlertNetError);
			}
		});
	}
	/**
	 * 乘客支付发布订单
     */
	public static void passengerPayForCreateOrder(final Context context, final OrderBean orderBean, final HttpServicesImp.HttpRequestCallBack callBack) {
		DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), false);

		// On success the caller's callback runs before the reply is parsed, so it runs even when
		// parsing then fails.
		HttpServicesImp.getInstance().submitOrder(orderBean, new HttpServicesImp.HttpRequestCallBack() {
			@Override
			public void onSuccess(final String result, boolean isSuccess) {
				if (isSuccess){
					if (callBack != null)
						callBack.onSuccess(result, true);
					//成功拿这个订单信息，主要是为了拿到订单id
					try {
						JSONObject jsonObject = new JSONObject(result);
						// optLong gives 0 when "id" is absent, so the order is saved with id 0; a
						// reply that is not a JSON object throws, and then nothing is saved and no
						// screen opens.
						long orderId = jsonObject.optLong("id");

						orderBean.setOrderId(orderId);
						TaxiOperDb.getInstance().saveOrder(orderBean);
						Intent intent = new Intent(context, ReceiveOrderInfoActivity.class);
						intent.putExtra("orderBean", orderBean);
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					String retCode = HttpServicesImp.getInstance().getServerRetCode(result);
					int resId;
					// "08" and "09" each ask the user to retry with a different time; any other
					// code gives the generic submit failure.
					if (retCode.equals("08")) {
						resId = R.string.sAlertCloseTimeRetry;
					} else if (retCode.equals("09")) {
						resId = R.string.sAlertFarTimeRetry;
					} else {
						resId = R.string.sAlertSubmitOrderFail;
					}
					Tools.showToast(resId);
				}
				// Runs after both branches, so the dialog closes whether the submit was accepted
				// or refused.
				DialogShowLogic.dimissDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Tools.showToast(R.string.sAlertNetError);
				DialogShowLogic.dimissDialog();
			}
		});
	}

	/**
	 * Receives whatever object is passed to notifyChange.
	 */
	public interface PaymentListener{
		void onPaySuccess(Object object);
	}
}
