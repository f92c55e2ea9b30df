/*
 * Adds earned miles to the cached user profile and uploads them together with any miles still held
 * locally from earlier unsent uploads. The cached total is raised before the request is sent, and
 * the stored total and pending count are settled in the HTTP callback.
 */
package com.synoria.utils;

import android.content.Context;
import android.widget.Toast;

import com.synoria.taxi.bean.UserInfoBean;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

public class MileRule {

    public static void addMiles(final int milesValue, final int milesType,final Context context,long userId)
    {
        if(userId <= 0)
            return;
        final UserInfoBean userInfoBean = SettingUtil.getInstance().getUserInfoBean();
        if(null == userInfoBean)
            return;
        final int  nOldTotalMiles = userInfoBean.getMiles();
        final int nUnSendMiles = SettingUtil.getInstance().getMiles();
        // With a cached total of 100, 5 pending and milesValue 10, nAdd is 15 and the new total is
        // 115.
        final int nAdd = milesValue + nUnSendMiles;
        final int nNewTotalMiles = nOldTotalMiles +nAdd;
        userInfoBean.setMiles(nNewTotalMiles);
        HttpServicesImp.getInstance().upLoadMiles(userId, nAdd, (short) milesType, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result,boolean isSuccess) {
                // A rejected upload, like a failed one, stores milesValue alone as the pending
                // count.
                if(isSuccess)
                {
                    SettingUtil.getInstance().setUserMiles(nNewTotalMiles);
                    SettingUtil.getInstance().setMiles(0);
                    // Only a milesType above 1 shows a toast with the uploaded amount.
                    if(milesType > 1)
                        Toast.makeText(context,context.getString(R.string.sGetMileTip) + nAdd,Toast.LENGTH_SHORT).show();
                }
                else
                    SettingUtil.getInstance().setMiles(milesValue);
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                SettingUtil.getInstance().setMiles(milesValue);
            }
        });
    }
}
