/*
 * Draws the image rotated about its centre by the negative of the activity's azimuth in degrees,
 * so the picture turns against heading changes.
 */
package com.galravex.pacecount;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

public class RotatingImageView extends ImageView {

	final MainActivity activity;
	
	public RotatingImageView(MainActivity activity,Context context) {
		super(context);
		this.activity=activity;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The drawable is cached in the activity on first draw, with bounds fixed to the view's
		// size at that moment.
		if(activity.background==null){
			activity.background=getDrawable();
			activity.background.setBounds(0, 0, getWidth(), getHeight());
		}
		//罗盘图片在onDraw方法中根据传感器数据旋转一定的角度
		canvas.save();
		canvas.rotate(-activity.azimuth, getWidth()/2,getHeight()/2);
		activity.background.draw(canvas);
		canvas.restore();
	}

}
