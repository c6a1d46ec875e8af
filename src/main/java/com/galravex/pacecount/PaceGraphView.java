/*
 * Draws a bar chart of daily step counts for DrawPaceNum: a target line, a baseline, and one
 * coloured bar per visible column with its step count above and date below. All heights share one
 * scale in which the baseline sits 200 px above the screen bottom and 20000 steps reaches the top.
 */
package com.galravex.pacecount;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class PaceGraphView extends View{
	final DrawPaceNum activity;
	public PaceGraphView(DrawPaceNum activity,Context context) {
		super(context);
		this.activity=activity;
	}

	/**
	 * Target line height: on a 1280 px tall screen the baseline is at 1080, so a target of 10000
	 * is drawn at 1080 - 10000*1080/20000 = 540.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 定义画笔
		Paint paint=new Paint();
		// 使用不失真功能
		paint.setAntiAlias(true);
		// 设置颜色
		paint.setColor(Color.rgb(0xF0,0xA4,0x60));
		// 设置宽度
		paint.setStrokeWidth(1F);
		//设置文字显示大小
		paint.setTextSize(20);
		// 设置风格
		paint.setStyle(Paint.Style.FILL);
		//目标步数线
		canvas.drawLine(0, 
				activity.metrics.heightPixels-200-MainActivity.targetPaceNum*(activity.metrics.heightPixels-200)/20000, 
				activity.metrics.widthPixels, 
				activity.metrics.heightPixels-200-MainActivity.targetPaceNum*(activity.metrics.heightPixels-200)/20000, paint);
		//目标步数线显示
		canvas.drawText(activity.getString(R.string.target), 
				10,
				activity.metrics.heightPixels-200-MainActivity.targetPaceNum*(activity.metrics.heightPixels-200)/20000-10, 
				paint);
		paint.setStrokeWidth(4F);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		canvas.drawLine(0, activity.metrics.heightPixels-200, activity.metrics.widthPixels, activity.metrics.heightPixels-200, paint);
		// Columns read the record list in groups of four ending at lastIndex, so the last column
		// takes its date at lastIndex-3 and steps at lastIndex-2. Bar i spans 2i to 2i+1
		// fourteenths of (width-50), shifted 50 px; at width 720 bar 0 runs 50 to 97 and bar 1 145
		// to 193.
		for(int i=0;i<activity.visibleColumns;i++){
	    	// These writes go into the activity's own dayPaceNum and dateText fields, which are
	    	// overwritten on every column and every redraw.
	    	activity.dayPaceNum=Integer.valueOf((String) activity.records.get(activity.lastIndex-activity.visibleColumns*4+i*4+2));
	    	activity.dateText =(String) activity.records.get(activity.lastIndex-activity.visibleColumns*4+i*4+1);
		    //设置颜色
			switch(i){
			// Columns 0 to 6 each get their own colour; the text paint set below is red, so any
			// later column keeps red.
			case 0:
				paint.setColor(Color.BLACK);
				break;
			case 1:
				paint.setColor(Color.RED);
				break;
			case 2:
				paint.setColor(Color.YELLOW);
				break;
			case 3:
				paint.setColor(Color.GRAY);
				break;
			case 4:
				paint.setColor(Color.GREEN);
				break;
			case 5:
				paint.setColor(Color.MAGENTA);
				break;
			case 6:
				paint.setColor(Color.CYAN);
				break;
			}
			//根据屏幕尺寸设置各个趋势
			canvas.drawRect(i*2*(activity.metrics.widthPixels-50)/14+50, 
					activity.metrics.heightPixels-200-activity.dayPaceNum*(activity.metrics.heightPixels-200)/20000, 
					(i*2+1)*(activity.metrics.widthPixels-50)/14+50, 
					activity.metrics.heightPixels-200, paint);
			paint.setColor(Color.RED);
			//根据屏幕尺寸设置文本大小
			if(activity.metrics.widthPixels>=720){
				paint.setTextSize(20);
			}else{
				paint.setTextSize(10);
			}
			//步数显示
			canvas.drawText(String.valueOf(activity.dayPaceNum),i*2*(activity.metrics.widthPixels-50)/14+50,
					activity.metrics.heightPixels-200-activity.dayPaceNum*(activity.metrics.heightPixels-200)/20000-10, paint);
			//日期显示
			canvas.drawText(activity.dateText,i*2*(activity.metrics.widthPixels-50)/14+50,activity.metrics.heightPixels-200+20,paint);		
	    }
		super.onDraw(canvas);
	}
	
}
