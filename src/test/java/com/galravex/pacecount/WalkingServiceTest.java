/*
 * Tests MainActivity and WalkingService together. startWalk fills the form and taps start, then
 * builds the service from the intent the activity asked to start. reading feeds accelerometer
 * events straight to the service's sensor manager. Rows are seeded with insertRow and read back
 * through loadHistory as flat lists of date, steps, calories and distance. The service's ticker is
 * a real thread, so endTicker stops it after each test.
 */
package com.galravex.pacecount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WalkingServiceTest {
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private MainActivity activity;
	private WalkingService service;

	/** Enters height 175 (a 50 cm stride), weight 70 and the target, and taps start. */
	private void startWalk(String target) {
		// Added before the activity and service are created, so the service finds an accelerometer
		// when it starts.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
		activity = Robolectric.setupActivity(MainActivity.class);
		activity.editHeight.setText("175");
		activity.editWeight.setText("70");
		((TextView) activity.findViewById(R.id.targetpacenum)).setText(target);
		activity.playButton.performClick();
		// Robolectric only records the started service, so the service is built by hand from that
		// intent with start id 1.
		Intent started = shadowOf(activity).getNextStartedService();
		service = Robolectric.buildService(WalkingService.class, started).create().startCommand(0, 1).get();
	}

	/** Reading n turns the device by about 27 degrees from reading n-1, after the 200 ms gap. */
	private void reading(int n) throws InterruptedException {
		// A real sleep is needed because the gap is timed in real time, not on the paused looper;
		// the extra 10 ms is margin.
		Thread.sleep(210);
		// Even n sends y = 0 and odd n sends y = 5, so successive readings alternate.
		shadowOf(service.sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, n % 2 * 5, 9.8f}).build());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String today() {
		// Gives yyyyMMdd, the form of the DATE column, e.g. 20261203.
		return String.format("%tY%<tm%<td", Calendar.getInstance());
	}

	/**
	 * Also used by DrawPaceNumTest to seed history; opens and closes its own helper for each row.
	 */
	static void insertRow(String date, int steps, int calories, int distance) {
		ContentValues row = new ContentValues();
		row.put("DATE", date);
		row.put("NUM", steps);
		row.put("CA", calories);
		row.put("DIS", distance);
		SQLiteDatabase db = new PaceDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.insert("tb_pace", null, row);
		db.close();
	}

	@After
	public void endTicker() throws InterruptedException {
		// service stays null in tests that never start one, and timerThread is null once stopped.
		if (service != null && service.timerThread != null) {
			Thread ticker = service.timerThread;
			// The ticker clears stopRequested when it begins, so it is set again until the ticker ends.
			while (ticker.isAlive()) {
				service.stopRequested = true;
				ticker.interrupt();
				// The bounded join lets the loop set the flag again if the ticker has just cleared
				// it.
				ticker.join(100);
			}
		}
	}

	@Test
	public void startSavesTheFieldsAndStartsTheServiceInTheForeground() {
		startWalk("8000");
		assertEquals("stop", activity.playButton.getText().toString());
		assertEquals(175, activity.getPreferences(0).getInt("height", 0));
		assertEquals(70, activity.getPreferences(0).getInt("weight", 0));
		assertEquals(8000, activity.getPreferences(0).getInt("targetpacenum", 0));
		assertEquals(175, service.height);
		assertEquals(70, service.weight);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(activity.getString(R.string.pacecountinfo), notification.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void anEmptyOrNonWholeHeightOnlyShowsTheToast() {
		activity = Robolectric.setupActivity(MainActivity.class);
		activity.editWeight.setText("70");
		activity.playButton.performClick();
		assertEquals(activity.getString(R.string.noheight), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedService());
		// A rejected height saves nothing, not even the valid weight.
		assertFalse(activity.getPreferences(0).contains("weight"));
		assertEquals("start", activity.playButton.getText().toString());

		activity.editHeight.setText("175.5");
		activity.playButton.performClick();
		assertEquals(activity.getString(R.string.noheight), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedService());
		assertEquals("start", activity.playButton.getText().toString());
	}

	@Test
	public void stepsAreCountedShownAndKeptInTodaysRow() throws InterruptedException {
		startWalk("10000");
		// The first step of the day inserts the row and starts the count again; 20 more follow.
		for (int n = 0; n < 22; n++) {
			reading(n);
		}
		idle();
		// Readings 2 to 21 make the 20 steps counted after reading 1 restarted the count.
		assertEquals("20", activity.paceNumText.getText().toString());
		// 20 steps × 50 cm = 1000 cm = 10 m.
		assertEquals("10 m", activity.distanceText.getText().toString());
		assertTrue(service.speed > 0);
		assertEquals(service.speed + " m/min", activity.speedText.getText().toString());
		assertTrue(service.calories > 0);
		assertEquals((int) service.calories + " kcal", activity.heatText.getText().toString());
		assertEquals(Arrays.asList(today(), "20", String.valueOf((int) service.calories), "10"), service.loadHistory());
	}

	@Test
	public void aServiceStartedAgainTheSameDayCarriesOnFromTodaysRow() throws InterruptedException {
		insertRow(today(), 40, 5, 20);
		startWalk("10000");
		assertEquals(40, service.steps);
		assertEquals(5, (int) service.calories);
		assertEquals(20, service.distance);
		reading(0);
		reading(1);
		// Today's row already exists, so reading 1 counts: 40 becomes 41, and one more step leaves
		// the stored calories and whole-metre distance as they were.
		assertEquals(Arrays.asList(today(), "41", "5", "20"), service.loadHistory());
	}

	@Test
	public void aStickyRestartWithoutAnIntentCarriesOnFromTodaysRow() {
		insertRow(today(), 40, 5, 20);
		service = Robolectric.buildService(WalkingService.class).create().get();
		// A null intent is what a sticky restart delivers; the service still loads today's row.
		service.onStartCommand(null, 0, 1);
		assertEquals(40, service.steps);
	}

	@Test
	public void anOlderRowIsNotCarriedOnAndTheFirstStepInsertsToday() throws InterruptedException {
		insertRow("20000101", 40, 5, 20);
		startWalk("10000");
		// An older date starts the count at zero.
		assertEquals(0, service.steps);
		reading(0);
		reading(1);
		// The first step inserts today's row with zeros and leaves the old row as it was.
		assertEquals(Arrays.asList("20000101", "40", "5", "20", today(), "0", "0", "0"), service.loadHistory());
	}

	@Test
	public void theTickerShowsTheTimeAndSpeedZeroAfterTenTicksWithoutSteps() throws InterruptedException {
		startWalk("10000");
		// The cap ends the loop even if ten ticks never arrive.
		long end = System.currentTimeMillis() + 10000;
		while (activity.timeBroadcasts < 10 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		// Ten ticks show four or five seconds; the pattern accepts either to absorb timing.
		assertTrue(activity.timeText.getText().toString().matches("00:00:0[45]"));
		assertEquals("0 m/min", activity.speedText.getText().toString());
	}

	@Test
	public void reachingTheTargetShowsTheTargetNotification() throws InterruptedException {
		startWalk("2");
		for (int n = 0; n < 3; n++) {
			reading(n);
		}
		// Through reading 2 there is one step: reading 1 inserted today's row and restarted the
		// count.
		assertNull(shadowOf(service.notificationManager).getNotification(0));
		reading(3);
		// Reading 3 is the second step, which reaches the target of 2.
		Notification notification = shadowOf(service.notificationManager).getNotification(0);
		assertEquals(activity.getString(R.string.targetinfo), notification.extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void stopEndsTheTickerAndTheService() throws InterruptedException {
		startWalk("10000");
		Thread ticker = service.timerThread;
		// Only cmd 0 stops the service.
		activity.sendBroadcast(new Intent("com.galravex.pacecount.WalkingService"));
		// Right after a tick, so that no further tick turns the button back before the service stops.
		int ticks = activity.timeBroadcasts;
		while (activity.timeBroadcasts == ticks) {
			Thread.sleep(5);
			idle();
		}
		// The broadcast without cmd 0 left the service running.
		assertFalse(shadowOf(service).isStoppedBySelf());
		activity.playButton.performClick();
		idle();
		assertEquals("start", activity.playButton.getText().toString());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Stopping clears the service's reference to the ticker, which is why the local copy is
		// the one joined.
		assertNull(service.timerThread);
		ticker.join(2000);
		assertFalse(ticker.isAlive());
	}
}
