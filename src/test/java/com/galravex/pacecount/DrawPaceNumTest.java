/*
 * Seeds eight days of history, opens the chart from MainActivity's history button, and checks what
 * DrawPaceNum draws before and after a rightward fling. Drawing goes through Robolectric's
 * ShadowCanvas, which records calls instead of pixels, so the test compares the sequence of drawn
 * texts and the target line's position.
 */
package com.galravex.pacecount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawPaceNumTest {

	/** Draws the chart, checks its target line and bars, and gives its texts: the target label, then each bar's steps and date. */
	private static List<String> drawnTexts(DrawPaceNum chart) {
		int height = chart.metrics.heightPixels;
		// The bitmap's size does not matter, since only the recorded calls are checked.
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		((ViewGroup) chart.findViewById(R.id.frame)).getChildAt(0).draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// The target of 10000 sits halfway up a scale of height - 200 pixels that tops out at
		// 20000; e.g. height 1000 gives 800 - 400 = 400, in int arithmetic and with no tolerance.
		assertEquals(height - 200 - 10000 * (height - 200) / 20000, drawn.getDrawnLine(0).startY, 0);
		assertEquals(7, drawn.getRectPaintHistoryCount());
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	@Test
	public void historyOpensTheChartOfTheLastSevenDaysAndAFlingMovesIt() {
		for (int day = 1; day <= 8; day++) {
			// Gives dates 20261201 to 20261208 with 1000 × day steps, so the first chart, showing
			// the last seven days, starts at 2000.
			WalkingServiceTest.insertRow("2026120" + day, day * 1000, day, day * 500);
		}
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.historyView.performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(DrawPaceNum.class.getName(), opened.getComponent().getClassName());

		DrawPaceNum chart = Robolectric.buildActivity(DrawPaceNum.class, opened).setup().get();
		assertEquals(Arrays.asList("target", "2000", "20261202", "3000", "20261203", "4000", "20261204",
				"5000", "20261205", "6000", "20261206", "7000", "20261207", "8000", "20261208"),
				drawnTexts(chart));

		// A fling to the right shows the range one day earlier.
		chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		// x goes from 100 to 300 at a fixed y of 300 within 20 ms.
		chart.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
		chart.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 300, 0));
		assertEquals(Arrays.asList("target", "1000", "20261201", "2000", "20261202", "3000", "20261203",
				"4000", "20261204", "5000", "20261205", "6000", "20261206", "7000", "20261207"),
				drawnTexts(chart));
	}
}
