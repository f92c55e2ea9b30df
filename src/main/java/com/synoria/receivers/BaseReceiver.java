/*
 * Forwards every broadcast it receives to the listener given at construction, so its owner can
 * handle the event in its own callback.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BaseReceiver extends BroadcastReceiver {

	private BaseReceiverListener baseChangeListener;
	public BaseReceiver(BaseReceiverListener baseListener) {
		this.baseChangeListener = baseListener;
	}
	public  interface BaseReceiverListener{
		 void onChange(Context context, Intent intent);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// With a null listener, each broadcast is dropped.
		if(baseChangeListener!=null){
			baseChangeListener.onChange(context,intent);
		}
	}

}
