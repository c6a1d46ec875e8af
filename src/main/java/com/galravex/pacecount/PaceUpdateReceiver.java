package com.galravex.pacecount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Handles service broadcasts: pace 1 carries step statistics, pace 0 carries elapsed time.
 */
public class PaceUpdateReceiver extends BroadcastReceiver {
	final MainActivity activity;
	
	public PaceUpdateReceiver(MainActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle=intent.getExtras();
		// Any broadcast from the service means it is running, so the button switches to stop.
		if(!activity.play){
			//run标记为true，将按钮文本改为停止
			activity.play=true;
			activity.playButton.setText(R.string.stop);
		}
		if(bundle.getInt("pace", -1)==1){
			// step is stored in calorieCount, speed in distanceTotal, heat in sensorTicks and
			// distance in gyroCount.
			activity.calorieCount=bundle.getInt("step", 0);
			activity.distanceTotal=bundle.getInt("speed", 0);
			activity.sensorTicks=bundle.getInt("heat", 0);
			activity.gyroCount=bundle.getInt("distance", 0);
			activity.paceNumText.setText(String.valueOf(activity.calorieCount));
			activity.speedText.setText(String.valueOf(activity.distanceTotal)+activity.getString(R.string.speedunit));
			activity.heatText.setText(String.valueOf(activity.sensorTicks)+activity.getString(R.string.heatunit));
			activity.distanceText.setText(String.valueOf(activity.gyroCount)+activity.getString(R.string.meter));
		}else if(bundle.getInt("pace", -1)==0){
			//因为处理间隔为500毫秒，但为校验步数变化，在第10个接收（处理间隔为5秒）后更新等步数数据
			activity.stepsPerMinute=bundle.getInt("hour");
			activity.lastStepTime=bundle.getInt("minute");
			activity.speedTicks=bundle.getInt("second");
			// Each field is split into two digits, so 1 h 5 min 9 s shows "01:05:09". From 100
			// hours on, the last shown time stays.
			if(activity.stepsPerMinute<100){
			activity.lastSteps=activity.stepsPerMinute/10;
			activity.totalSteps=activity.stepsPerMinute%10;
			activity.walkedSteps=activity.lastStepTime/10;
			activity.heatCount=activity.lastStepTime%10;
			activity.speedCount=activity.speedTicks/10;
			activity.paceCount=activity.speedTicks%10;
			activity.timeText.setText(String.valueOf(activity.lastSteps)+String.valueOf(activity.totalSteps)
			+":"+String.valueOf(activity.walkedSteps)+String.valueOf(activity.heatCount)
			+":"+String.valueOf(activity.speedCount)+String.valueOf(activity.paceCount));
			}
			
			//每5秒检查一次步数变化
			activity.accelCount+=1;	
			// Time broadcasts arrive every 500 ms, so every tenth is about 5 s. An unchanged step
			// count shows speed 0.
			if(activity.accelCount%10==0){
				//当前步数和五秒以前步数相同速度为0
				if(activity.pacePulse==activity.calorieCount){
					activity.speedText.setText("0"+activity.getString(R.string.speedunit));
				}
				activity.pacePulse=activity.calorieCount;
			}
		}	
	}

}
