/*
 * Turns the screen-keeping wake lock on and off each time the home-screen widget is tapped. A tap
 * sends the "switch" action back to this provider. onReceive flips the shared switch_on flag and
 * then calls onUpdate, which acquires or releases a full wake lock and shows the matching image.
 * The flag and the lock are static fields on WidgetConfigActivity, so every widget instance in the
 * process shares them.
 */
package com.torvotro.widget.keeplighting;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

public class Go extends AppWidgetProvider {

	private static final String LOG_TAG = "ImagesWidgetProvider";

	/**
	 * Index 0 is the image shown while off, and index 1 is the image shown while on.
	 */
	private static final int[] IMAGES = { R.drawable.imageOff, R.drawable.imageOn };

	private final String ACTION_NAME = "switch";

	/**
	 * Built lazily on first use, then reused by both onReceive and onUpdate within this provider
	 * instance.
	 */
	private RemoteViews views;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(LOG_TAG, "onDelete()");

		// Removing the last widget releases the one shared lock, and nulling it lets a later
		// switch-on acquire a fresh one.
		if (WidgetConfigActivity.wakeLock != null && WidgetConfigActivity.wakeLock.isHeld()
				&& AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getClass())).length == 0) {
			WidgetConfigActivity.wakeLock.release();
			WidgetConfigActivity.wakeLock = null;
			Log.d(LOG_TAG, "release");
		}
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		Log.i(LOG_TAG, "onEnabled()");
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(LOG_TAG, "OnReceive:Action: " + action);
		
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			// The INVALID_APPWIDGET_ID default means the extra was absent, so only a real id is
			// passed to onDeleted.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else if (ACTION_NAME.equals(action)) {
			// onUpdate below reads this flag to decide between acquiring and releasing the lock.
			if (WidgetConfigActivity.switch_on) {
				WidgetConfigActivity.switch_on = false;
			} else {
				WidgetConfigActivity.switch_on = true;
			}
			
			// 创建RemoteViews
			if (views == null) {
				views = new RemoteViews(context.getPackageName(), R.layout.widgetLayout);
			}
			ComponentName comp = new ComponentName(context, this.getClass());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// 通过调用updateAppWidget方法来更新当前显示
			appWidgetManager.updateAppWidget(comp, views);
			
			// Running the full update for every placed widget makes the lock and image follow the
			// new flag; for example, false becoming true acquires the lock and shows imageOn.
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(comp);
			this.onUpdate(context, appWidgetManager, appWidgetIds);
		} else {
			// Standard widget broadcasts go to the base dispatcher, which in turn calls onUpdate,
			// onEnabled or onDeleted.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(LOG_TAG, "onUpdate(): ");
		// The click target is an explicit broadcast back to this class, and onReceive handles it.
		Intent intent = new Intent(context, getClass());
		intent.setAction(ACTION_NAME);
		// 在PendingIntent里包装Intent
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		// 创建一个RemoteViews
		if (views == null) {
			views = new RemoteViews(context.getPackageName(), R.layout.widgetLayout);
		}
		

		int image = IMAGES[0];

		if (WidgetConfigActivity.switch_on) {
			image = IMAGES[1];
			// Acquiring only when no lock exists keeps repeated updates while on from stacking
			// extra acquisitions.
			if (WidgetConfigActivity.wakeLock == null) {
				PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				WidgetConfigActivity.wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
				WidgetConfigActivity.wakeLock.acquire();
				Log.d(LOG_TAG, "acquire");
			}
		} else {
			// Turning off does nothing unless a lock is currently held.
			if (WidgetConfigActivity.wakeLock != null && WidgetConfigActivity.wakeLock.isHeld()) {
				WidgetConfigActivity.wakeLock.release();
				WidgetConfigActivity.wakeLock = null;
				Log.d(LOG_TAG, "release");
			}
		}

		// 设置显示的图片，相当于Activity中ImageView的setImageResource方法
		views.setImageViewResource(R.id.widgetImage, image);

		// 为PendingIntent指定单击窗口小部件要启动的广播
		views.setOnClickPendingIntent(R.id.widgetImage, pendingIntent);

		// 更新界面
		appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);

		super.onUpdate(context, appWidgetManager, appWidgetIds);

	}

}
