/*
 * Applies the service's broadcasts to MainActivity: any broadcast marks the activity as playing, a
 * pace value of 1 carries step, speed, calorie and distance totals to show, and 0 carries elapsed
 * time. Time broadcasts also drive a check that zeroes the shown speed when steps stall.
 */
package com.galravex.pacecount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PaceUpdateReceiver extends BroadcastReceiver {
	final MainActivity activity;
	
	public PaceUpdateReceiver(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle=intent.getExtras();
		if(!activity.play){
			//run标记为true，将按钮文本改为停止
			activity.play=true;
			activity.playButton.setText(R.string.stop);
		}
		if(bundle.getInt("pace", -1)==1){
			activity.steps=bundle.getInt("step", 0);
			activity.speed=bundle.getInt("speed", 0);
			activity.calories=bundle.getInt("heat", 0);
			activity.distance=bundle.getInt("distance", 0);
			activity.paceNumText.setText(String.valueOf(activity.steps));
			activity.speedText.setText(String.valueOf(activity.speed)+activity.getString(R.string.speedunit));
			activity.heatText.setText(String.valueOf(activity.calories)+activity.getString(R.string.heatunit));
			activity.distanceText.setText(String.valueOf(activity.distance)+activity.getString(R.string.meter));
		}else if(bundle.getInt("pace", -1)==0){
			//因为处理间隔为500毫秒，但为校验步数变化，在第10个接收（处理间隔为5秒）后更新等步数数据
			activity.hours=bundle.getInt("hour");
			activity.minutes=bundle.getInt("minute");
			activity.seconds=bundle.getInt("second");
			// Times of 100 hours or more leave the last shown text; below that each part is split
			// into two digits, so 7 h 5 min 9 s shows 07:05:09.
			if(activity.hours<100){
			activity.hourTens=activity.hours/10;
			activity.hourUnits=activity.hours%10;
			activity.minuteTens=activity.minutes/10;
			activity.minuteUnits=activity.minutes%10;
			activity.secondTens=activity.seconds/10;
			activity.secondUnits=activity.seconds%10;
			activity.timeText.setText(String.valueOf(activity.hourTens)+String.valueOf(activity.hourUnits)
			+":"+String.valueOf(activity.minuteTens)+String.valueOf(activity.minuteUnits)
			+":"+String.valueOf(activity.secondTens)+String.valueOf(activity.secondUnits));
			}
			
			//每5秒检查一次步数变化
			activity.timeBroadcasts+=1;	
			// The ticker sends about two time broadcasts a second, so every tenth one is roughly 5
			// s; equal step counts across that span mean no walking.
			if(activity.timeBroadcasts%10==0){
				//当前步数和五秒以前步数相同速度为0
				if(activity.stepsAtLastCheck==activity.steps){
					activity.speedText.setText("0"+activity.getString(R.string.speedunit));
				}
				activity.stepsAtLastCheck=activity.steps;
			}
		}	
	}

}
