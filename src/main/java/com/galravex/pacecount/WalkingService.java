/*
 * Foreground service that counts steps from the accelerometer, derives speed, calories and
 * distance, and keeps one database row per day current. Each accepted step runs detectStep then
 * updateStatistics, which broadcasts totals to the activity and writes the row, while an
 * ElapsedTimeTicker thread broadcasts elapsed time. Start-up resumes the last stored row's totals
 * if its date is today; ControlReceiver's stop command ends the ticker and the service.
 */
package com.galravex.pacecount;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Calendar;

public class WalkingService extends Service implements SensorEventListener {
	private Sensor stepSensor;
	SensorManager sensorManager;
	NotificationManager notificationManager;
	Bitmap largeIcon;
	int steps = 0;
	Calendar calendar;
	int hours = 0;
	int minutes = 0;
	int seconds = 0;
	ControlReceiver controlReceiver;
	boolean active = false;
	boolean started = false;
	boolean threadStarted = false;
	/**
	 * Shared with ElapsedTimeTicker and ControlReceiver: the ticker clears it when it starts and
	 * loops until the receiver sets it.
	 */
	boolean stopRequested = false;
	long startTimeMs = 0;
	Thread timerThread;
	int year = 0;
	int month = 0;
	int day = 0;
	/**
	 * Flat list from loadHistory, four strings per row: date, steps, calories, distance.
	 */
	ArrayList history;
	String lastStepsText = "";
	String lastDate = "";
	String todayDate = "";
	String lastCaloriesText = "";
	String lastDistanceText = "";
	
	// 加速度数组--上一次计算的数据
	float[] lastAccel;
	// 现在的时间（毫秒）、上次步数计算的时间（毫秒）
	double sampleTimeMs = 0, lastStepTimeMs = 0;
	// 达到步数，角度阀值（调节灵敏度）
	float stepThreshold = 12;
	int weight = 0;
	int height = 0;
	int speed = 0;
	int lapCount = 0;
	int strideLength = 0;
	// 两次计算步数的最小时间间隔（单位：毫秒）
	int minStepIntervalMs = 200;
	int lastRowIndex = 0;
	int distance = 0;
	int savedSteps = 0;
	int savedCalories = 0;
	int savedDistance = 0;
	/**
	 * Starts at 0, so the first speed check divides by the whole epoch time in seconds and yields
	 * speed 0 and no added calories.
	 */
	Long previousTimeMs = 0L;
	Long currentTimeMs = 0L;
	float calories = 0;
	float elapsedHours = 0,met=0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化计步传感器监听
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, stepSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the first start command sets up the notification, receiver, saved totals and timer;
		// later ones just return.
		if (!started) {
			started = true;
			controlReceiver = new ControlReceiver(this);
			// 在状态栏显示通知
			largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.notify);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, MainActivity.class), 0);
			Notification notification = new Notification.Builder(this)
					.setContentTitle(getString(R.string.pacecountinfo))
					.setContentText(getString(R.string.pacecountinfo))
					.setSmallIcon(R.drawable.notify)
					.setLargeIcon(largeIcon)
					.setContentIntent(pendingIntent)
					.setDefaults(Notification.DEFAULT_SOUND)
				    .setAutoCancel(true)         
				    .build();  
			startForeground(100, notification);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.galravex.pacecount.WalkingService");
			registerReceiver(controlReceiver, intentFilter);
			// A sticky restart after the process was killed passes no intent; weight and height
			// then stay 0.
			if (intent != null) {
				Bundle extras = intent.getExtras();
				//获取个人数据
				weight = extras.getInt("weight");
				height = extras.getInt("height");
			}
			// Stride is two sevenths of height in integer steps: a height of 175 gives 175/7*2 =
			// 50, and 1000 steps then give a distance of 1000*50/100 = 500.
			strideLength = height/7*2;
			// 初始化通知管理器
			notificationManager = (NotificationManager) getSystemService(WalkingService.NOTIFICATION_SERVICE);
			// 获取加载先前同日的统计数据
			try {
				history = loadHistory();
				lastRowIndex = history.size() - 1;
				// At least four entries means one full row; its date string is the year then
				// two-digit month and day, built the same way updateStatistics builds it.
				if (lastRowIndex >= 3) {
					lastStepsText = (String) history.get(lastRowIndex - 2);
					lastDate = (String) history.get(lastRowIndex - 3);
					lastCaloriesText=(String) history.get(lastRowIndex - 1);
					lastDistanceText=(String) history.get(lastRowIndex);
					calendar = Calendar.getInstance();
					year = calendar.get(Calendar.YEAR);
					month = calendar.get(Calendar.MONTH) + 1;
					day = calendar.get(Calendar.DAY_OF_MONTH);
					todayDate = "" + year + (month / 10) + (month % 10) + (day / 10)
							+ (day % 10);
					// Only a row dated today restores totals, but lastDate is kept either way, so
					// updateStatistics later chooses update or insert by comparing it.
					if (todayDate.equals(lastDate)) {
						// 加载当日的步数
						savedSteps = Integer.valueOf(lastStepsText);
						steps = savedSteps;
						savedCalories=Integer.valueOf(lastCaloriesText);
						calories=savedCalories;
						savedDistance = Integer.valueOf(lastDistanceText);
						distance = savedDistance;
					}
				}
			} catch (Exception e) {
				// Failures are printed only; any totals set before the failing step stay.
				e.printStackTrace();
			}

			// 开启计时器线程
			if (!threadStarted) {
				threadStarted = true;
				timerThread = new Thread(new ElapsedTimeTicker(this));
				timerThread.start();
			}
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		sensorManager=null;
		this.unregisterReceiver(controlReceiver);
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			this.detectStep(event.values);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	//到达指定步数提示通知
	private void showTargetNotification(){
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class), 0);
		Notification notification = new Notification.Builder(this)
		.setContentTitle(getString(R.string.targetinfo))
		.setContentText(getString(R.string.targetinfo))
		.setSmallIcon(R.drawable.notify)
		.setLargeIcon(largeIcon)
		.setContentIntent(pendingIntent)
		.setDefaults(Notification.DEFAULT_SOUND)
	    .setAutoCancel(true)
	    .build();  
		notificationManager.notify(0, notification);
	}
	
	// 向量夹角法
	public int angleBetween(float[] f1, float[] f2) {
		float vDP = 0, af1 = 0, af2 = 0;
		for (int i = 0; i < 3; i++) {
			vDP += f1[i] * f2[i];
			af1 += f1[i] * f1[i];
			af2 += f2[i] * f2[i];
		}
		float m = (float) Math.sqrt(af1) * (float) Math.sqrt(af2);
		double angle = Math.toDegrees(Math.acos(vDP / (m)));
		return (int) (float) angle;
	}
	
	// 步数计算
	public void updateStatistics() {
		// 每10步更新一次速度和热量
		if (steps%10==0) {
			// On every tenth step, speed uses height and the seconds since the last check: height
			// 175 over 5 s gives 175*60/35/5 = 60, met is 30/(400/60) = 5, and at weight 70
			// calories grow by 70 * (5000/3.6e6) * 5, about 0.49.
			currentTimeMs=System.currentTimeMillis();
			if(currentTimeMs-previousTimeMs>0){
			speed=(int)(height*60/35/((currentTimeMs-previousTimeMs)/1000));
			elapsedHours=(currentTimeMs-previousTimeMs)/3.6E06F;
			if(speed>0){
					met=30.0f/(400/speed);
			}else{met=0.0f;speed=0;}
			}else{
				elapsedHours=0.0f;
				met=0.0f;
			}
			calories += weight*elapsedHours*met;
			previousTimeMs=currentTimeMs;
		}

		Intent intent=new Intent();
		intent.setAction("com.galravex.pacecount.MainActivity");
		// Distance is recomputed from the step total on each call, not accumulated.
		distance = steps*strideLength/100;
		intent.putExtra("pace", 1);
		intent.putExtra("step", steps);
		intent.putExtra("speed", speed);
		intent.putExtra("heat",(int)calories);
		intent.putExtra("distance", distance);
		WalkingService.this.sendBroadcast(intent);
		// The target notice fires only on the step that equals the target exactly.
		if(steps==MainActivity.targetPaceNum){
			showTargetNotification();
		}
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		String date = "" + year + (month / 10) + (month % 10) + (day / 10)
				+ (day % 10);
		SQLiteDatabase db = new PaceDatabaseHelper(WalkingService.this).getWritableDatabase();
		ContentValues cv = new ContentValues();
		// A lastDate equal to today updates today's row; a different or empty lastDate means a new
		// day, so totals reset to zero and a zero row for today is inserted, which later calls
		// then update.
		if (lastDate.equals(date)) {
			// 如果日期相同，更新数据
			cv.put("NUM", String.valueOf(steps));
			cv.put("CA", String.valueOf((int) calories));
			cv.put("DIS", String.valueOf(distance));
			db.update("tb_pace", cv, "DATE=?", new String[] { lastDate });
			db.close();
		} else {
			// 否则，插入数据
			steps = 0;
			calories = 0;
			distance=0;
			try {
				cv.put("DATE", date);
				cv.put("NUM", String.valueOf(steps));
				cv.put("CA", String.valueOf(calories));
				cv.put("DIS", String.valueOf(distance));
				db.insert("tb_pace", null, cv);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		lastDate = date;
	}

	// 计算传入的加速度传感器的数据
	public void detectStep(float[] values) {
		// Samples are processed only when more than minStepIntervalMs has passed since the last
		// processed one; the first seeds lastAccel, and each later one counts a step when its
		// direction differs from the previous sample by at least stepThreshold degrees.
		sampleTimeMs = System.currentTimeMillis();
		// 距上次计算超过最小时间间隔才处理
		if (sampleTimeMs - lastStepTimeMs > minStepIntervalMs) {
			// 第一次进入循环
			if (lastAccel == null) {
				lastAccel = new float[3];
				for (int i = 0; i < 3; i++)
					lastAccel[i] = values[i];
			} else {
				// 获得向量夹角
				if (angleBetween(values, lastAccel) >= stepThreshold) {
					steps++;
					if (steps>100) {
						// Past 100 steps the gap drops to 100 ms, allowing faster step rates.
						minStepIntervalMs=100;
					}
					updateStatistics();
				}
				// 储存加速度数据
				for (int i = 0; i < 3; i++)
					lastAccel[i] = values[i];
			}
			// Set for every processed sample, stepped or not, so the interval gates sampling
			// rather than steps.
			lastStepTimeMs = sampleTimeMs;
		}
	}

	// 从数据库中读取历史的计步记录
	public ArrayList loadHistory() {
		// Reads tb_pace with no order clause into a flat list of four strings per row;
		// onStartCommand treats the final four as the latest row.
		SQLiteDatabase db = new PaceDatabaseHelper(this).getWritableDatabase();
		ArrayList history = new ArrayList();
		Cursor cursor = db.query("tb_pace", new String[] { "DATE", "NUM","CA","DIS" },
				null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String date = cursor.getString(0);
			String num = cursor.getString(1);
			String calories = cursor.getString(2);
			String distance = cursor.getString(3);
			history.add(date);
			history.add(num);
			history.add(calories);
			history.add(distance);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return history;
	}
}
