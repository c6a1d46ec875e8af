/*
 * Runs on WalkingService's timer thread and turns the time since start into hours, minutes and
 * seconds about twice a second. It broadcasts them to the activity until ControlReceiver sets
 * stopRequested.
 */
package com.galravex.pacecount;

import android.content.Intent;

class ElapsedTimeTicker implements Runnable {
	final WalkingService service;

	ElapsedTimeTicker(WalkingService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.stopRequested = false;
		// 记录开始时间
		service.startTimeMs = System.currentTimeMillis();
		// Each pass derives all three fields from the same start time, so 3,725,000 ms elapsed
		// gives 1 hour, 2 minutes, 5 seconds; pace 0 marks this as a time update rather than a
		// step update.
		while (!service.stopRequested) {
			// 计算小时
			service.hours = (int) ((System.currentTimeMillis() - service.startTimeMs) / 1000 / 3600);
			// 计算分钟
			service.minutes = (int) ((System.currentTimeMillis() - service.startTimeMs) / 1000 % 3600 / 60);
			// 计算秒
			service.seconds = (int) ((System.currentTimeMillis() - service.startTimeMs) / 1000 % 60);

			Intent intent = new Intent();
			intent.setAction("com.galravex.pacecount.MainActivity");
			intent.putExtra("pace", 0);
			intent.putExtra("hour", service.hours);
			intent.putExtra("minute", service.minutes);
			intent.putExtra("second", service.seconds);
			service.sendBroadcast(intent);
			// 休息500毫秒
			try {
				Thread.sleep(500, 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
