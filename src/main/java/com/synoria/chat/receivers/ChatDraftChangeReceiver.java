/*
 * Passes each received broadcast unchanged to the draft-change listener supplied when it was
 * constructed. A null listener makes it ignore everything, and action filtering is left to the
 * registration.
 */
package com.synoria.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChatDraftChangeReceiver extends BroadcastReceiver {

	private DbDraftChangeListener dbChangeListener;
	public ChatDraftChangeReceiver(DbDraftChangeListener l) {
		super();
		this.dbChangeListener = l;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if(null != dbChangeListener) {
			dbChangeListener.onChange(context, intent);
		}
		
	}
	public interface DbDraftChangeListener {
		void onChange(Context context, Intent intent);
	}
}
