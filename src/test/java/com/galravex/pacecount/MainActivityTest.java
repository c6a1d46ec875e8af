/*
 * Runs MainActivity under Robolectric and checks its screen: the two tabs, the default or saved
 * target and body fields, the compass fed by shadow sensor events, and the GPS text through a fix,
 * a signal fault, and location being switched off and on. System-service shadows are primed before
 * setup() whenever the activity reads them while starting. The main looper is idled after
 * simulated fixes so queued callbacks run before the assertions.
 */
package com.galravex.pacecount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launchShowsBothTabsTheDefaultTargetAndTheBanner() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ShadowTabHost tabHost = shadowOf((TabHost) activity.findViewById(android.R.id.tabhost));
		ShadowTabSpec paceTab = shadowOf(tabHost.getSpecByTag("tab01"));
		ShadowTabSpec compassTab = shadowOf(tabHost.getSpecByTag("tab02"));
		assertEquals("pace count", paceTab.getIndicatorLabel());
		assertEquals(R.id.llPaceCount, paceTab.getContentViewId());
		assertEquals("compass", compassTab.getIndicatorLabel());
		assertEquals(R.id.frame, compassTab.getContentViewId());
		// targetPaceNum is static, so the launch must set it as well as the on-screen field.
		assertEquals("10000", text(activity, R.id.targetpacenum));
		assertEquals(10000, MainActivity.targetPaceNum);
		// The banner container's first child is the ad view the activity adds.
		assertTrue(((ViewGroup) activity.findViewById(R.id.adview)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void launchRestoresTheSavedHeightWeightAndTarget() {
		// An activity that is only created writes the values; getPreferences is keyed by the
		// activity class, so the next instance reads the same file, and commit() finishes writing
		// before it launches.
		Robolectric.buildActivity(MainActivity.class).create().get().getPreferences(0).edit()
				.putInt("height", 180).putInt("weight", 75).putInt("targetpacenum", 8000).commit();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("180", text(activity, R.id.editheight));
		assertEquals("75", text(activity, R.id.editweight));
		assertEquals("8000", text(activity, R.id.targetpacenum));
		assertEquals(8000, MainActivity.targetPaceNum);
	}

	@Test
	public void sensorReadingsTurnTheCompassAndNameTheSector() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		ShadowSensorManager sensors = shadowOf(controller.get().getSystemService(SensorManager.class));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		// The sensors are added before setup() so the activity finds them as it starts.
		MainActivity activity = controller.setup().get();
		// Gravity along z alone means the device lies flat.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, 9.8f}).build());
		// The field's horizontal part points to the device's left, so the top of the device faces east.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(magnetometer).setValues(new float[] {-20, 0, -40}).build());
		// Half a degree of slack for the float result.
		assertEquals(90, activity.azimuth, 0.5);
		// The expected text is built from the same azimuth, truncated by the cast, so 89.7 would
		// read E:89°.
		assertEquals("E:" + (int) activity.azimuth + "°", text(activity, R.id.textDirection));
		activity.compass.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// Drawing must have left the compass background built.
		assertNotNull(activity.background);
	}

	@Test
	public void withoutTheSensorsTheCompassTextSaysSo() {
		// No sensors are added to the shadow manager here.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(activity.getString(R.string.nocompass), text(activity, R.id.textDirection));
	}

	@Test
	public void aGpsFixShowsPositionAndAltitudeAndNoFixShowsTheSignalFault() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(activity.getString(R.string.gpsinfo), text(activity, R.id.myLocationText));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(120.25);
		fix.setAltitude(123.7);
		shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// 30.5 is 30° plus 0.5 × 60 = 30', and 120.25 is 120° plus 15', each with 0 seconds.
		assertEquals("N 30°30'0\" E 120°15'0\"", text(activity, R.id.myLocationText));
		// 123.7 shows as 123: the altitude is truncated, not rounded.
		assertEquals("Altitude: 123 m", text(activity, R.id.textAltitude));
		assertTrue(activity.stop);

		// The message is handled even with stop already true: it still replaces the position with
		// the fault text and empties the altitude.
		activity.handler.sendEmptyMessage(0x101);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.signalfault), text(activity, R.id.myLocationText));
		assertEquals("", text(activity, R.id.textAltitude));
	}

	@Test
	public void withGpsOffTheLocationTextSaysSoAndTurningItOnLaterShowsFixes() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		ShadowLocationManager locations = shadowOf(controller.get().getSystemService(LocationManager.class));
		// Location as a whole is off, so no provider is enabled.
		locations.setLocationEnabled(false);
		MainActivity activity = controller.setup().get();
		// With no provider enabled, the text shows the lat string rather than the waiting message.
		assertEquals(activity.getString(R.string.lat), text(activity, R.id.myLocationText));

		// The user turns it on and comes back.
		locations.setLocationEnabled(true);
		// The resume makes the activity look at the providers again, after which it shows the
		// waiting message and receives fixes.
		controller.pause().resume();
		assertEquals(activity.getString(R.string.gpsinfo), text(activity, R.id.myLocationText));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(120.25);
		locations.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("N 30°30'0\" E 120°15'0\"", text(activity, R.id.myLocationText));
		controller.pause();
	}
}
