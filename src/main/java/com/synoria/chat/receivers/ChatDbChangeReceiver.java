/*
 * Forwards every broadcast it receives, with the context and intent unchanged, to the listener
 * passed at construction. With a null listener it does nothing, and which actions arrive depends
 * on how it is registered.
 */
package com.synoria.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChatDbChangeReceiver extends BroadcastReceiver {
	private DbChangeListener dbChangeListener;
	public ChatDbChangeReceiver(DbChangeListener l) {
		super();
		this.dbChangeListener = l;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if(null != dbChangeListener) {
			dbChangeListener.onChange(context, intent);
		}
		
	}
	public interface DbChangeListener {
		void onChange(Context context, Intent intent);
	}
}
