package com.synoria.chat.adapters;

import android.content.Context;

import com.synoria.chat.tablebean.CallCenterRoomBean;

import java.util.List;

/**
 * The list of the call centres of the country the car is in; rows as in WorldCenterAdapter.
 */
public class CountryCenterAdapter extends WorldCenterAdapter {

    /**
     * Adds nothing to WorldCenterAdapter; the list and context pass straight to it.
     */
    public CountryCenterAdapter(List<CallCenterRoomBean> list, Context context) {
        super(list, context);
    }
}
