/*
 * Robolectric tests that drive the widget provider Go through a simulated home screen holding two
 * placed widgets. Taps on the first widget's image and deletion broadcasts run through the main
 * looper. Each test then checks the image shown on every widget, the static switch_on flag and
 * wakeLock in WidgetConfigActivity, and whether that lock is held.
 */
package com.torvotro.widget.keeplighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GoTest.HostAppWidgetManager.class)
public class GoTest {

	/** The host's part: a home screen applies these views to every placed widget of the provider. */
	@Implements(AppWidgetManager.class)
	public static class HostAppWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// A provider-wide update is applied to every id currently placed for the provider, so
			// getViewFor returns the new views for each widget.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private ShadowAppWidgetManager host;
	private int[] ids;

	@Before
	public void placeWidgets() {
		// Resets the shared static state so each test starts switched off with no lock, whatever
		// an earlier test left behind.
		WidgetConfigActivity.switch_on = false;
		WidgetConfigActivity.wakeLock = null;
		host = shadowOf(AppWidgetManager.getInstance(context));
		// Places two widgets, so checks on both ids show that an update reaches every instance,
		// not only the tapped one.
		ids = host.createWidgets(Go.class, R.layout.widgetLayout, 2);
	}

	@Test
	public void placedWidgetsShowOffAndTakeTaps() {
		assertShow(R.drawable.imageOff);
		for (int id : ids) {
			assertTrue(image(id).hasOnClickListeners());
		}
		assertNull(ShadowPowerManager.getLatestWakeLock());
	}

	@Test
	public void tapHoldsFullWakeLockAndSecondTapReleasesIt() {
		tap();
		assertTrue(WidgetConfigActivity.switch_on);
		assertShow(R.drawable.imageOn);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		// The flags are read by reflection because WakeLock has no public getter for them.
		assertEquals(PowerManager.FULL_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));

		tap();
		assertFalse(WidgetConfigActivity.switch_on);
		assertShow(R.drawable.imageOff);
		assertFalse(lock.isHeld());
		assertNull(WidgetConfigActivity.wakeLock);
	}

	@Test
	public void removingWidgetsReleasesLockButInvalidIdDoesNot() {
		tap();
		PowerManager.WakeLock lock = WidgetConfigActivity.wakeLock;
		// An invalid id must leave the lock held; it is released only after both real widgets are
		// gone.
		delete(AppWidgetManager.INVALID_APPWIDGET_ID);
		assertTrue(lock.isHeld());
		for (int id : ids) {
			delete(id);
		}
		assertFalse(lock.isHeld());
	}

	private ImageView image(int id) {
		return host.getViewFor(id).findViewById(R.id.widgetImage);
	}

	private void assertShow(int drawable) {
		// Compares source resource ids, because each drawable lookup returns a different object.
		int expected = shadowOf(context.getDrawable(drawable)).getCreatedFromResId();
		for (int id : ids) {
			assertEquals(expected, shadowOf(image(id).getDrawable()).getCreatedFromResId());
		}
	}

	private void tap() {
		assertTrue(image(ids[0]).performClick());
		// Runs the queued click handling before any assertion looks at its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host takes the widget off, then tells the provider. */
	private void delete(int id) {
		// Drops the id from the shadow host first, so the provider no longer sees it among placed
		// widgets when the broadcast arrives.
		ReflectionHelpers.<Map<Integer, ?>>getField(host, "widgetInfos").remove(id);
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, Go.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
