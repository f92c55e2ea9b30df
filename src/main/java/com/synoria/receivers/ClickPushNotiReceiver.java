/*
 * Handles a tapped push notification. It unwraps the intent carried in the notification, fetches
 * the latest copy of that intent's order, and points the intent at the screen that matches the
 * order's state. If the app is running, it opens that screen directly. Otherwise it launches the
 * app's launcher activity, which carries the wrapped intent.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synoria.map.Synoria;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

public class ClickPushNotiReceiver extends BroadcastReceiver {
	private String actionPush = "com.synoria.push.clicked";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if (actionPush.equals(action)) {
			final Intent realIntent = (Intent) intent
					.getParcelableExtra("realIntent");
			// The wrapped intent's order supplies only the id for a fresh lookup; the result
			// replaces the orderBean extra.
			OrderBean tempOrderBean = (OrderBean) realIntent.getSerializableExtra("orderBean");
			OrderLogic.getOrderBeanByOrderId(context,SettingUtil.getInstance().getUserId(),tempOrderBean.getOrderId(),new OrderBeanListener() {
				@Override
				public OrderBean setOrderBean(OrderBean orderBean) {
					if(orderBean!=null){
						realIntent.putExtra("orderBean",orderBean);
						int state = orderBean.getState();
						// States with no branch here keep whatever target class the wrapped intent
						// already had.
						if(state==12||state==20){
							realIntent.setClass(SynoriaApplication.getInstance(),ReceiveOrderInfoActivity.class);
						}else if(state==100||state==110){
							realIntent.setClass(context,OrderDetailActivity.class);
							realIntent.putExtra("pageCode",3);
						}
						else if(state==60){
							realIntent.setClass(context,ReadyPayActivity.class);
						}
						else if(state==62){
							realIntent.setClass(context,OrderDetailActivity.class);
							realIntent.putExtra("pageCode",5);
						}
						// When the app is running, other screens are cleared first. Otherwise
						// Synoria starts in a new task with the wrapped intent and isStartApp set
						// to true.
						if (Tools.isAppRunning(context)) {
							ActivityUtils.clearAllExcepterSynoria();
							context.startActivity(realIntent);
						} else {
							Intent i = new Intent("android.intent.action.MAIN");
							i.addCategory("android.intent.category.LAUNCHER");
							i.setClass(context, Synoria.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							i.putExtra("realIntent", realIntent);
							i.putExtra("isStartApp", true);
							context.startActivity(i);
						}

					}
					return null;
				}
			});

		}
	}

}
