/*
 * Reopens a screen from a push once its order data has loaded. For a "com.synoria.jump.action"
 * broadcast whose msgType is "get.order.info", it fetches the order by "orderId" for the current
 * user through OrderLogic. In the callback it takes the nested "realIntent", checks that it
 * resolves to an activity in this app's own package, strips URI permission grant flags, attaches
 * the OrderBean and starts it from the application context.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;

public class PushJumpReceiver extends BroadcastReceiver {
    /**
     * A public mutable static string that onReceive compares with the incoming action.
     */
    public static String pushAction = "com.synoria.jump.action";
    public PushJumpReceiver() {

    }
    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if(pushAction.equals(action)){
            // msgType is dereferenced with equals, so a matching broadcast must carry the
            // "msgType" extra.
            String msgType = intent.getStringExtra("msgType");
                final Bundle bundle = intent.getExtras();
                if (msgType.equals("get.order.info")){
                    long orderId = bundle.getLong("orderId");
                    OrderLogic.getOrderBeanByOrderId(SynoriaApplication.getInstance(), SettingUtil.getInstance().getUserId(), orderId, new OrderBeanListener() {
                        @Override
                        public OrderBean setOrderBean(OrderBean orderBean) {
                            // "realIntent" is read inside the callback, which is why the outer
                            // intent is declared final.
                            Intent realIntent = intent.getParcelableExtra("realIntent");
                            Context appContext = SynoriaApplication.getInstance();
                            // An intent that is missing or resolves outside this package is
                            // dropped without starting anything.
                            if (!isOwnActivity(appContext, realIntent)) {
                                return null;
                            }
                            // Removes the read and write URI grant flags, so starting the intent
                            // does not pass on URI access.
                            realIntent.setFlags(realIntent.getFlags()
                                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                            realIntent.putExtra("orderBean", orderBean);
                            appContext.startActivity(realIntent);
                            return null;
                        }
                    });

                }

        }
    }

    private static boolean isOwnActivity(Context context, Intent target) {
        if (target == null) {
            return false;
        }
        ComponentName component = target.resolveActivity(context.getPackageManager());
        return component != null && context.getPackageName().equals(component.getPackageName());
    }

}
