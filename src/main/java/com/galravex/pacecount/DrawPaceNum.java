/*
 * Shows stored step records as a full-screen portrait graph that the user pages through by
 * flinging. onCreate reads every row of the tb_pace table into a flat list, sets the index fields
 * from its size, and adds a PaceGraphView built with this activity to the frame. Touches go to a
 * GestureDetector whose fling callback moves beginDayNum and lastIndex together in steps of 4 and
 * redraws the view. The other gesture callbacks do nothing.
 */
package com.galravex.pacecount;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawPaceNum extends Activity implements OnGestureListener{
	DisplayMetrics metrics;
	private FrameLayout frameLayout;
	/**
	 * Flat list of strings, four per table row in the order DATE, NUM, CA, DIS, so row k spans
	 * entries 4k to 4k+3; it stays null if loading throws.
	 */
	ArrayList records;
	String dateText;
	int daySum;
	private PaceGraphView view;
	private GestureDetector mGestureDetector;
	int lastIndex=0;
	/**
	 * When loading succeeds, beginDayNum equals lastIndex+1, since both start that way and onFling
	 * always moves them together by 4.
	 */
	int beginDayNum=0;
	int visibleColumns=0;
	int dayPaceNum=0;
			/**
			 * requestWindowFeature has to come before setContentView, so the window is set up
			 * first.
			 */
			@Override
	protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setContentView(R.layout.drawpacenum);
				 if (this.getRequestedOrientation() !=
		                 ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
		                 this.setRequestedOrientation(
		                		 ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		                 }
			      	metrics = new DisplayMetrics();  
			      	getWindowManager().getDefaultDisplay().getMetrics(metrics);
			        frameLayout = (FrameLayout)findViewById(R.id.frame);
			        view = new PaceGraphView(this,this);
			        try {// load the stored step records that the graph view draws
						records=loadRecords();
						// Indices count list entries, not rows. With 10 rows the size is 40, so
						// lastIndex is 39 and both beginDayNum and daySum are 40. If loading
						// throws, all three stay 0.
						lastIndex=records.size()-1;
						beginDayNum=records.size();
						daySum=beginDayNum;
					} catch (Exception e) {
						e.printStackTrace();
					}
			        // lastIndex+1 is the entry count. With 28 or more entries visibleColumns is 7; with
			        // fewer it is a quarter of the count, e.g. 20 entries give 5.
			        if((lastIndex+1)>=28){
			        	visibleColumns=7;
			        }else{
			        	visibleColumns=(lastIndex+1)/4;
			        }
			        frameLayout.addView(view);
			        // Created last, since touches reach onTouchEvent only after onCreate has
			        // returned.
			        mGestureDetector = new GestureDetector(this, this); 
	}
	
	@SuppressWarnings("deprecation")
	public boolean onTouchEvent(MotionEvent event) {
		return  mGestureDetector.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;		
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only the horizontal direction counts; equal start and end x changes nothing, yet the
		// fling is still reported as handled.
		if (e2.getX() < e1.getX()) {  
			// swipe left: move the shown range forward by 4 records
			beginDayNum=beginDayNum+4;
			// With 40 entries beginDayNum starts at daySum, so a first left swipe reaches 44 and
			// is undone. Right swipes step to 36, 32 and 28, and the next, 24, is undone. With
			// fewer than 32 entries the range never moves.
			if(beginDayNum<=(daySum)){
			lastIndex=lastIndex+4;
			view.invalidate();
			}else{
				beginDayNum=beginDayNum-4;
			}
		}else if(e1.getX()<e2.getX()){
			// swipe right: move the shown range back by 4 records
			beginDayNum=beginDayNum-4;
			if(beginDayNum>=28){
			lastIndex=lastIndex-4;
			view.invalidate();
			}else{
				beginDayNum=beginDayNum+4;					
			}
		}		
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;		
	}
	/**
	 * Reads every row with no ORDER BY, so rows come in whatever order SQLite returns. An empty
	 * table gives an empty list, making lastIndex -1, beginDayNum 0 and visibleColumns 0.
	 */
	private ArrayList loadRecords() {
       SQLiteDatabase db = new PaceDatabaseHelper(this).getWritableDatabase();
       Cursor cursor = db.query("tb_pace", new String[] { "DATE", "NUM","CA","DIS"},
               null, null, null, null, null, null);
       ArrayList tempList =new ArrayList();
       cursor.moveToFirst();
       while (!cursor.isAfterLast()) {
    	   tempList.add(cursor.getString(0));
    	   tempList.add(cursor.getString(1));
    	   tempList.add(cursor.getString(2));
    	   tempList.add(cursor.getString(3));
           cursor.moveToNext();           
       }
      
       cursor.close();
       db.close();
       return tempList;
   }
}
