/*
 * Handles control broadcasts for WalkingService: a command extra of 0 tells the ticker loop to
 * stop, wakes its thread from sleep, drops it and stops the service.
 */
package com.galravex.pacecount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ControlReceiver extends BroadcastReceiver {
	final WalkingService service;

	ControlReceiver(WalkingService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		switch (intent.getIntExtra("cmd", -1)) {
		case 0:
			// 停止计时线程，关闭服务
			service.stopRequested = true;
			service.timerThread.interrupt();
			service.timerThread = null;
			service.stopSelf();
			break;
		}
	}
}
