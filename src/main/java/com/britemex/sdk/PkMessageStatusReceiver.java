/*
 * Turns two status-change broadcasts into callbacks that a subclass implements, one for when there
 * is a new message and one for when there is none. Broadcasts with any other action are ignored.
 */
package com.britemex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PkMessageStatusReceiver extends BroadcastReceiver{

	public static final String ACTION_NEWS_STATUS_CHANGED = "com.britemex.gamecenter.LOGIN_STATUS_CHANGED";
	public static final String ACTION_GIFT_STATUS_CHANGED = "com.britemex.gamecenter.GIFT_STATUS_CHANGED";
	public static final String MESSAGE_STATUS = "TAG_STATUS";
	public static final int HAS_NEW_MESSAGE = 1;
	public static final int NO_NEW_MESSAGE = 2;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(ACTION_NEWS_STATUS_CHANGED.equals(intent.getAction())
				||ACTION_GIFT_STATUS_CHANGED.equals(intent.getAction())){
			// A missing extra defaults to NO_NEW_MESSAGE, so it leads to onNoNewMsg. Any value
			// other than the two constants triggers neither callback.
			int status = intent.getIntExtra(MESSAGE_STATUS, NO_NEW_MESSAGE);
			if(status == HAS_NEW_MESSAGE){
				onHasNewMsg();
			}else if(status == NO_NEW_MESSAGE){
				onNoNewMsg();
			}
		}	
	}

	protected abstract void onHasNewMsg();
	protected abstract void onNoNewMsg();
}
