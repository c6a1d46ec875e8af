/*
 * Main screen with a step-counting tab and a compass tab. The start button checks height and
 * weight, starts WalkingService with them and saves them with the step target in this activity's
 * preferences; pressing it again broadcasts a stop command. Accelerometer and magnetometer
 * readings give an azimuth that is stored, labelled as a compass direction and followed by a
 * redraw of a RotatingImageView; GPS fixes fill the coordinate and altitude text through a
 * GpsListener. Sensor and location listeners are registered in onResume and removed in onPause,
 * and PaceUpdateReceiver lives from onCreate to onDestroy.
 */
package com.galravex.pacecount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class MainActivity extends Activity implements  SensorEventListener,OnClickListener,Runnable{
	
	private TabHost mTabHost;
	/**
	 * Static, so it is shared by every instance; 10000 holds only until onCreate parses the target
	 * field, and a start press parses it again.
	 */
	public static int targetPaceNum=10000;		
	private TextView compassText,targetPaceNumText;
	TextView locationText,altitudeText,speedText,paceNumText,heatText,distanceText,timeText;
	LocationManager lms;  
	Button playButton;
	private AdView adView;
	private InterstitialAd interstitial;	
	ImageView historyView;
	SharedPreferences sp;
	LocationListener mLocationListener;
	private SensorManager mSensorManager;
	private Sensor magnetometer,accelerometer;
	RotatingImageView compass;
	float azimuth;
	String bestProvider = null; 
	FrameLayout frameLayout;
	PaceUpdateReceiver pr;
	Long timeProcessed = 0L;
	Long stepProcessed = 0L;		
	Long timeTemp=0L;
	public DisplayMetrics  dm;
	/**
	 * Of these, only altitude is written here, as the last fix's altitude cut to whole meters.
	 */
	int walkerSteps,hourTens,minuteTens,heat,pace,time,altitude=0;
	EditText editHeight,editWeight;	
	String distanceUnit="";
	String speedUnit="";
	Thread calculateThread;
	Handler handler;
	Boolean pause=false;
	/**
	 * True while counting has been started from the button; onClick flips it on each start or
	 * stop.
	 */
	Boolean play=false;
	boolean stop=false;
	/**
	 * stop is read by run, which sets timedOut before it messages the handler.
	 */
	boolean timedOut=false;
	float[] gravity = new float[3];
	/**
	 * Latest raw readings, both all zeros until each sensor has reported once.
	 */
	float[] geomagnetic = new float[3];
	int steps=0,minutes=0,stepsAtLastCheck=0;
	PaceDatabaseHelper paceDb=new PaceDatabaseHelper(this);
	Drawable background=null;
	private int weight=0,height=0;
	int speed=0,seconds=0,hours=0,hourUnits=0,secondTens=0,
				minuteUnits=0,secondUnits=0,timeBroadcasts=0,distance=0,calories=0;
   
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
    // formats decimal degrees as degrees, minutes and seconds
    private String convert(double degree) {
        // Casts truncate rather than round, so 121.25 gives du 121, 900 seconds of fraction, fen
        // 15 and miao 0, shown as 121°15'0".
        int du = (int) degree;
        int fen = (int) ((degree - du) * 3600) / 60;
        int miao = (int) ((degree - du) * 3600) % 60;
        String result = du + "°" + fen + "'" + miao + "\"";
        return result;
    }
    /**
     * Forces portrait again on each call, because every sensor event comes through here.
     */
    private void updateDirection(float directionInfo) {
    	if (this.getRequestedOrientation() !=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
		    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 	    }
 	    // map the azimuth into (0, 360]
 	    if(directionInfo<=0){
 	    	directionInfo=directionInfo+360;
 	    	}
    	// n drops the fraction, so an azimuth of -90 becomes 270 and shows as west:270°.
    	int n= (int) directionInfo;
    	// The eight ranges tile (0, 360] with no gaps or overlaps: each is 45° wide, north wraps
    	// across 360, and each boundary such as 22.5 or 112.5 belongs to exactly one range.
    	if(((directionInfo>0&&directionInfo<22.5)||(directionInfo>337.5&&directionInfo<=360))){
 		    compassText.setText(R.string.north);
 		    compassText.append(":"+n+"°");
 		    return;
 	    }
 		if((directionInfo>=22.5&&directionInfo<67.5)){
 		    compassText.setText(R.string.eastnorth);
 		    compassText.append(":"+n+"°");
 		    return;
		}
 		if((directionInfo>=67.5&&directionInfo<=112.5)){
 		    compassText.setText(R.string.east);
 		    compassText.append(":"+n+"°");
 		    return;
		}
 		if((directionInfo>112.5&&directionInfo<=157.5)){
 		    compassText.setText(R.string.eastsouth);
 		    compassText.append(":"+n+"°");
 		    return;
		}
 		if((directionInfo>157.5&&directionInfo<=202.5)){
 		    compassText.setText(R.string.south);
 		    compassText.append(":"+n+"°");
 		    return;
		}
 		if((directionInfo>202.5&&directionInfo<=247.5)){
 		    compassText.setText(R.string.westsouth);
 		    compassText.append(":"+n+"°");
 		    return;
		}
 		if((directionInfo>247.5&&directionInfo<=292.5)){
 		    compassText.setText(R.string.west);
 		    compassText.append(":"+n+"°");
 		    return;
		}
 		if((directionInfo>292.5&&directionInfo<=337.5)){
 		    compassText.setText(R.string.westnorth);
 		    compassText.append(":"+n+"°");
 		    return;
		}
    }
	
	

    /***
     * Shows the position and altitude of the given location.
     * @param location
     */
    void updateLocation(Location location){
    	// A null location, such as the result of getLastKnownLocation with no cached fix, is shown
    	// as a signal fault.
    	if(location != null)
		{		
    		double latitude = location.getLatitude();
    		double longitude = location.getLongitude();
			double altitudeDraw= location.getAltitude();
			String latitudeText = convert(latitude);
			String northSouth = (latitude >= 0) ? getString(R.string.location_north)+latitudeText :
				getString(R.string.location_south)+latitudeText; 
			String longitudeText=convert(longitude);
			String eastWest = (longitude >= 0) ? getString(R.string.location_east)+longitudeText :
				getString(R.string.location_west)+longitudeText;  
			locationText.setText(northSouth+eastWest);
			// The cast truncates, so 12.9 m is shown as 12.
			altitude=(int) altitudeDraw;
			altitudeText.setText(getString(R.string.altitude)+altitude+getString(R.string.meter));			
		}
    	else 
		{
    		locationText.setText(R.string.signalfault);	
    		altitudeText.setText("");
		}
    }
		

	
	/**
	 * With counting off, it validates the fields and starts the service; with counting on, it asks
	 * the service to stop. The history button works in either state.
	 */
	public void onClick(View v) {
		if(v==playButton){
			if(play==false ){
				if(editHeight.getText().toString().equals("")||editWeight.getText().toString().equals("")){
					Toast.makeText(this,getString(R.string.noheight),Toast.LENGTH_SHORT).show();
				}else{
				try{
					weight=Integer.parseInt(editWeight.getText().toString());
					height=Integer.parseInt(editHeight.getText().toString());
				}catch(Exception e){
				e.printStackTrace();
				// A height or weight that is not a whole number is refused like an empty one.
				Toast.makeText(this,getString(R.string.noheight),Toast.LENGTH_SHORT).show();
				return;
				}
					// Weight and height go to the service as int extras named "weight" and
					// "height".
					Intent startService=new Intent(this,WalkingService.class );
					startService.putExtra("weight",weight );
					startService.putExtra("height", height);
					startService(startService);
					play=true;
					playButton.setText(R.string.stop);
					targetPaceNum=Integer.valueOf(targetPaceNumText.getText().toString());
					Editor editor=sp.edit();
					// Values saved here are written back into the fields by onCreate the next time
					// the activity starts.
					editor.putInt("height",Integer.valueOf(editHeight.getText().toString()));					
					editor.putInt("weight", Integer.valueOf(editWeight.getText().toString()));
					editor.putInt("targetpacenum",targetPaceNum);
					editor.commit();
				}
			 }else{
				// broadcast to the walking service to stop counting
				Intent mIntent = new Intent();
			    mIntent.setAction("com.galravex.pacecount.WalkingService");
			    mIntent.putExtra("cmd", 0);
			    sendBroadcast(mIntent);
			    // The button and play are reset right after the broadcast is sent, without waiting
			    // for the service to answer.
			    playButton.setText(R.string.start);
				play=false;
			}
		}
		if(v==historyView){
			// The history activity is started first, and the interstitial is shown only if its
			// load from onCreate has finished.
			startActivity(new Intent(this,DrawPaceNum.class));
            if (this.interstitial.isLoaded()) {
                this.interstitial.show();
            }
		}
		
	}
	/**
	 * Builds the tabs and views, restores saved inputs, registers the update receiver, sets up the
	 * compass and the location provider, and then loads the ads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
 		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pacelocation);
		if (this.getRequestedOrientation() !=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Mode 0 is MODE_PRIVATE; these preferences belong to this activity alone.
		sp=this.getPreferences(0);
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup is needed before addTab when the TabHost comes from findViewById and not from a
		// TabActivity.
		mTabHost.setup();
        LayoutInflater inflater=LayoutInflater.from(this);
        // The tab layouts are inflated into the content view first so that llPaceCount and frame
        // exist when setContent looks them up by id.
        inflater.inflate(R.layout.tab3, mTabHost.getTabContentView());
        inflater.inflate(R.layout.tab4, mTabHost.getTabContentView());	
        mTabHost.addTab(mTabHost.newTabSpec("tab01")
    			.setIndicator(getString(R.string.pacecount))
    			.setContent(R.id.llPaceCount));
        mTabHost.addTab(mTabHost.newTabSpec("tab02")
				.setIndicator(getString(R.string.compass))
				.setContent(R.id.frame));
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout myLayout=(RelativeLayout) findViewById(R.id.adview);
		playButton=(Button)findViewById(R.id.btnstart);				
		playButton.setOnClickListener(this);
		targetPaceNumText=(TextView)findViewById(R.id.targetpacenum);
		heatText=(TextView)findViewById(R.id.heat);
		distanceText=(TextView)findViewById(R.id.distance);
		timeText=(TextView)findViewById(R.id.time);
		speedText=(TextView)findViewById(R.id.speed);
		paceNumText=(TextView)findViewById(R.id.pacenum);		
		editHeight=(EditText)findViewById(R.id.editheight);
		editWeight=(EditText)findViewById(R.id.editweight);		
		historyView = (ImageButton)findViewById(R.id.historydata);
		historyView.setOnClickListener(this);
		// The defaults passed to getInt never take effect, because each key is checked with
		// contains first.
		if(sp.contains("height")){
			editHeight.setText(String.valueOf(sp.getInt("height", 170)));
		}
		if(sp.contains("weight")){
			editWeight.setText(String.valueOf(sp.getInt("weight", 60)));
		}if(sp.contains("targetpacenum")){			
			targetPaceNumText.setText(String.valueOf(sp.getInt("targetpacenum", 10000)));
		}
		// With no saved target, this parses whatever text the layout gives the target field.
		targetPaceNum=Integer.valueOf(targetPaceNumText.getText().toString());										
		pr = new PaceUpdateReceiver(this);   
  		IntentFilter mFilter= new IntentFilter();  
  		mFilter.addAction("com.galravex.pacecount.MainActivity");  
  		// The receiver gets only broadcasts with this action and is unregistered in onDestroy.
  		registerReceiver(pr, mFilter);
		compassText=(TextView) findViewById(R.id.textDirection);
		locationText=(TextView) findViewById(R.id.myLocationText);
		altitudeText=(TextView) findViewById(R.id.textAltitude);
		frameLayout = (FrameLayout)findViewById(R.id.frame);
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.compassView);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
																			WindowManager.LayoutParams.WRAP_CONTENT);
		compass = new RotatingImageView(this,this);
		String currentLg = Locale.getDefault().getLanguage();  
		int comID=R.drawable.compass;
		// Devices whose language is Chinese get the compass_p image; every other language uses the
		// default compass image.
		if(TextUtils.equals(currentLg, "zh")){
			comID=R.drawable.compass_p;
		}else{
			comID=R.drawable.compass;
		}
		compass.setImageResource(comID);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(compass, layoutParams);
		// sensors used for the compass direction
		mSensorManager=(SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer =  mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // When either sensor is missing, the label says so and onResume registers neither sensor.
        if((magnetometer == null)||(accelerometer == null)){
            compassText.setText(R.string.nocompass);
        }
lms = (LocationManager) getSystemService(LOCATION_SERVICE);  
// Get the best location provider dynamically 
Criteria mCriteria = new Criteria();   
mCriteria.setAccuracy(Criteria.ACCURACY_FINE);
mCriteria.setPowerRequirement(Criteria.POWER_MEDIUM);   
mCriteria.setBearingRequired(false);   
mCriteria.setSpeedRequired(true);   
mCriteria.setCostAllowed(true);   
mCriteria.setAltitudeRequired(true);
// enabledOnly is false, so a provider that is off now can be chosen, for onResume to use later.
bestProvider = lms.getBestProvider(mCriteria, false);   
// The listener is made even with GPS off, as onResume requests updates once GPS is enabled.
mLocationListener = new GpsListener(this);   
// With GPS enabled, the provider's cached fix fills the text at once, before any update arrives.
if (lms.isProviderEnabled(LocationManager.GPS_PROVIDER)) { 
	Location location=lms.getLastKnownLocation(bestProvider);
	updateLocation(location);
} else { 
	locationText.setText(getString(R.string.lat));
} 
        	
		    adView = new AdView(this);
	        adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
	        adView.setAdSize(AdSize.BANNER);
	        RelativeLayout.LayoutParams paras = new RelativeLayout.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        myLayout.addView(adView, paras);
	        adView.loadAd(new AdRequest.Builder().build());
	        // Loaded now so that a history click can show it later without waiting.
	        interstitial = new InterstitialAd(this);
	        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	        interstitial.loadAd(new AdRequest.Builder().build());

        }//OnCreate		

       
    @Override
	protected void onDestroy() {		
    	// Pairs with registerReceiver in onCreate; unregistering a receiver that was never
    	// registered throws.
    	unregisterReceiver(pr);		
    	super.onDestroy();		
    	}		

    @Override   
   protected void onPause() {  		
    	super.onPause();  		
    	// Passing only the listener removes it from both sensors at once.
    	mSensorManager.unregisterListener(this);  		
    	// This pairs with requestLocationUpdates in onResume, even if GPS was turned off since.
    	lms.removeUpdates(mLocationListener);  
    	}
    @Override   
   protected void onResume() { 
    	super.onResume(); 
    	
    	// Both sensors are needed, since getRotationMatrix combines the two readings.
    	if(magnetometer != null && accelerometer != null)
    	{
    		mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        	mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
    	}
    	if (lms.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
    		locationText.setText(R.string.gpsinfo);
    		// Asks for updates at most every 1000 ms with no minimum distance, so a fix can arrive
    		// each second even when the device stays still.
    		lms.requestLocationUpdates(bestProvider, 1000, 0.0F, mLocationListener); 
		// A fresh handler and timer thread are made on each resume with GPS on; the handler has to
		// exist before the thread starts, because run posts to it.
		handler=  new MainHandler(this);
		calculateThread = new Thread(this);
		calculateThread.start();
    	}
   }

    @Override
	public void onSensorChanged(SensorEvent event) {
		// The values are cloned because the system may reuse the event's array for later events.
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            geomagnetic = event.values.clone();
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			gravity = event.values.clone();
		// derive the orientation angles from accelerometer and magnetometer data
		float[] values = new float[3];  
	    float[] R = new float[9];
	    // The inclination matrix is not needed, so null is passed in its place.
	    SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
        SensorManager.getOrientation(R, values);
        values[0] = (float) Math.toDegrees(values[0]);
        values[1] = (float) Math.toDegrees(values[1]);
        azimuth = values[0];
        compass.invalidate();
        // values[0] is now in degrees in [-180, 180]; updateDirection moves it into (0, 360].
        updateDirection(values[0]);
    	}  
    @Override
    public void run()
    {
    	try
    	{
    		// after 20 seconds, notify the handler unless stopped
    		Thread.sleep(20000);
    		if(stop == false)
    		{
    			timedOut = true;
    			Message m = handler.obtainMessage();
        		m.what = 257;
        		handler.sendMessage(m);
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
}
