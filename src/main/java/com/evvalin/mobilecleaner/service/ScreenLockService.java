/*
 * Runs as a long-lived started service that shows a charging lock-screen activity and controls the
 * system keyguard in response to broadcasts. onCreate registers one receiver twice: once for
 * battery, power, screen, user-present and alarm actions, and once, restricted, for the two
 * keyguard actions. It also starts a call-state listener and moves the service to the foreground.
 * The receiver and the call listener drive showLockView, hideLockView, disableKeyguard and
 * enableKeyguard, while mHandler delays the keyguard disabling that follows an unlock. onDestroy
 * undoes the registrations and re-enables the keyguard.
 */
package com.evvalin.mobilecleaner.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evvalin.mobilecleaner.CleanApplication;
import com.evvalin.mobilecleaner.R;
import com.evvalin.mobilecleaner.activity.ScreenLockActivity;
import com.evvalin.mobilecleaner.notification.model.NotificationCenter;
import com.evvalin.mobilecleaner.utils.DLog;
import com.evvalin.mobilecleaner.utils.ScreenLockUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenLockService extends Service {
	public static final String TAG = "ScreenLockService";

	/**
	 * Action of the broadcast sent on every ACTION_BATTERY_CHANGED, carrying the new level under
	 * BatteryManager.EXTRA_LEVEL.
	 */
	public static final String ACTION_UPDATE_BATTERY_LEVEL = "ACTION_UPDATE_BATTERY_LEVEL";
	/**
	 * Action of the broadcast hideLockView sends when an alarm fires or a call rings.
	 */
	public static final String ACTION_HIDE_BATTERY_VIEW = "ACTION_HIDE_BATTERY_VIEW";

	/**
	 * What codes for mHandler: MSG_ALARM_WAKEUP hides the lock view, and any other code,
	 * MSG_KEYGUARD_GONE included, reaches the default branch that may disable the keyguard.
	 */
	private static final int MSG_ALARM_WAKEUP = 2001;
	private static final int MSG_KEYGUARD_GONE = 2002;

	private Context mContext;

	/**
	 * Last level taken from ACTION_BATTERY_CHANGED, 0 until the first such broadcast; showLockView
	 * passes it to the activity as the "level" extra.
	 */
	private int batteryLevel;

	/**
	 * Lock from newKeyguardLock that currently holds the keyguard disabled, or null when none is
	 * held; it is read and written only inside synchronized (KEYGUARD), so disable and enable
	 * never interleave.
	 */
	private KeyguardManager.KeyguardLock keyguardLock = null;
	private static final Object KEYGUARD = new Object();


	/**
	 * Handles both registrations made in onCreate, so this one onReceive sees every action; it
	 * runs on the main thread, as mHandler does.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			DLog.d(TAG, intentAction);
			// Screen on only shows the lock view; unlike power-connected, it leaves the keyguard
			// as it is.
			if (Intent.ACTION_SCREEN_ON.equals(intentAction)) {
				if (ScreenLockUtils.isScreenLockEnable(context)) {
					showLockView();
				}
			} else if (Intent.ACTION_POWER_CONNECTED.equals(intentAction)) {
				// The power flag is stored before the feature check, so it is recorded even while
				// the lock screen is turned off; when enabled, the activity is started and then
				// the keyguard is disabled.
				ScreenLockUtils.setPowerConnected(mContext, true);
				if (ScreenLockUtils.isScreenLockEnable(context)) {
					showLockView();
					disableKeyguard();
				}
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(intentAction)) {
				ScreenLockUtils.setPowerConnected(mContext, false);
				ScreenLockUtils.isScreenLockEnable(mContext);
			} else if ("com.pinapps.clean.booster.DisableKeyguard".equals(intentAction)) {
				disableKeyguard();
			} else  if ("com.pinapps.clean.booster.EnableKeyguard".equals(intentAction)) {
				enableKeyguard();
			} else if (( "com.android.deskclock.ALARM_ALERT".equals(intentAction))
					|| ("com.android.deskclock.ALARM_DONE".equals(intentAction))
					//for SAMSUNG
					|| ("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT".equals(intentAction))
					//for HTC
					|| ("com.htc.worldclock.ALARM_ALERT".equals(intentAction))
					//for OTHER
					|| ("com.android.alarmclock.ALARM_ALERT".equals(intentAction))
					//for NUBIA
					|| ("com.nubia.deskclock.ALARM_ALERT".equals(intentAction))
					//for google clock
					|| ("com.cn.google.AlertClock.ALARM_ALERT".equals(intentAction))
					//for Sony Android
					|| ("com.sonyericsson.alarm.ALARM_ALERT".equals(intentAction))
					//for OPPO
					|| ("com.oppo.alarmclock.alarmclock.ALARM_ALERT".equals(intentAction))) {
				// All alert and done actions end here; the service only broadcasts
				// ACTION_HIDE_BATTERY_VIEW and does not close the activity itself.
				hideLockView();
			} else if (Intent.ACTION_USER_PRESENT.equals(intentAction)) {
				if (ScreenLockUtils.isScreenLockEnable(mContext)) {
					// After an unlock, waits 600 ms and lets the handler's default branch disable
					// the keyguard, provided input is no longer restricted by then.
					mHandler.sendEmptyMessageDelayed(MSG_KEYGUARD_GONE, 600);
				}
			} else if (Intent.ACTION_BATTERY_CHANGED.equals(intentAction)) {
				// Missing extras default to level 100 and discharging, so a bare intent reports
				// full and not charging.
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
				DLog.d(TAG, "ACTION_BATTERY_CHANGED: " + level);
				batteryLevel = level;
				Intent broadcastIntent = new Intent(ACTION_UPDATE_BATTERY_LEVEL);
				broadcastIntent.putExtra(BatteryManager.EXTRA_LEVEL, level);
				mContext.sendBroadcast(broadcastIntent);

				// Only the charging status sets power-connected to true; full, not-charging and
				// discharging clear only the charging flag, leaving power-connected as the power
				// broadcasts last set it.
				if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
					ScreenLockUtils.setPowerConnected(mContext, true);
					ScreenLockUtils.setCharging(mContext, true);
				} else {
					ScreenLockUtils.setCharging(mContext, false);
				}
			}
		}
	};

	/**
	 * Created with no looper argument during construction, so it binds to the main thread's looper
	 * and messages run there.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_ALARM_WAKEUP:
					hideLockView();
					break;
				default:
					// Restricted input mode is checked at delivery time, so if the keyguard still
					// restricts input 600 ms after the unlock it is left in place.
					if (!isKeyguardRestricted()) {
						disableKeyguard();
					}
					break;
			}
		}

	};

    /**
     * Held so onDestroy can pass the same listener back with LISTEN_NONE.
     */
    private PhoneStateListener phoneStateListener;

    /**
     * Registers a call-state listener whose only action is hiding the lock view when the phone
     * rings; idle and off-hook states are ignored.
     */
    private void listenerPhonRing() {
        TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService((Context.TELEPHONY_SERVICE));
        mTelephonyManager.listen(phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        hideLockView();
                        break;
                }
            }

        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

	/**
	 * Re-enables and drops any lock held so far before taking a new one, so at most one
	 * KeyguardLock is held and repeated calls do not stack. If newKeyguardLock or disableKeyguard
	 * throws, the exception is only printed, leaving keyguardLock either null or holding a lock
	 * that did not disable.
	 */
	public void disableKeyguard() {
		DLog.d(TAG, "--++disableKeyguard");
		synchronized (KEYGUARD) {
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
			KeyguardManager km = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);
			if (km != null) {
				try {
					keyguardLock = km.newKeyguardLock(this.getClass().toString());
					keyguardLock.disableKeyguard();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Works only through a lock this service holds; with keyguardLock null it does nothing.
	 */
	public void enableKeyguard() {
		DLog.d(TAG, "--++enableKeyguard");
		synchronized (KEYGUARD) {
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
		}
	}

	/**
	 * Sends the broadcast and nothing else; hiding is up to whoever receives
	 * ACTION_HIDE_BATTERY_VIEW.
	 */
	public void hideLockView() {
		DLog.d(TAG, "hideLockView");
		mContext.sendBroadcast(new Intent(ACTION_HIDE_BATTERY_VIEW));
	}


	/**
	 * True only when a KeyguardManager is available and reports restricted input mode; a missing
	 * manager counts as not restricted.
	 */
	public boolean isKeyguardRestricted() {
		KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);//KEYGUARD_SERVICE("keyguard")
		if (km != null && km.inKeyguardRestrictedInputMode()) {
			return true;
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any registration, because the receiver, the call listener and the keyguard
		// methods all go through mContext.
		mContext = this;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		//alarm clock
		intentFilter.addAction( "com.android.deskclock.ALARM_ALERT");
		intentFilter.addAction( "com.android.deskclock.ALARM_DONE");
		//for SAMSUNG
		intentFilter.addAction( "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
		//for HTC
		intentFilter.addAction( "com.htc.worldclock.ALARM_ALERT");
		//for OTHER
		intentFilter.addAction( "com.android.alarmclock.ALARM_ALERT");
		//for NUBIA
		intentFilter.addAction( "com.nubia.deskclock.ALARM_ALERT");
		//for google clock
		intentFilter.addAction( "com.cn.google.AlertClock.ALARM_ALERT");
		//for Sony Android
		intentFilter.addAction("com.sonyericsson.alarm.ALARM_ALERT");
		//for OPPO
		intentFilter.addAction( "com.oppo.alarmclock.alarmclock.ALARM_ALERT");

		// System and alarm actions are registered with no permission or export flag.
		mContext.registerReceiver(mBroadcastReceiver, intentFilter);

		// The keyguard-control actions get a separate registration so that only restricted senders
		// reach them: not exported from API 33, guarded by a permission below that.
		IntentFilter keyguardFilter = new IntentFilter();
		keyguardFilter.addAction("com.pinapps.clean.booster.DisableKeyguard");
		keyguardFilter.addAction("com.pinapps.clean.booster.EnableKeyguard");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mBroadcastReceiver, keyguardFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Only senders holding the app's own signature permission reach it.
			mContext.registerReceiver(mBroadcastReceiver, keyguardFilter, "com.evvalin.mobilecleaner.permission.KEYGUARD", null);
		}

        listenerPhonRing();

		// This is the backwards compatible approach
		try {
			// Looks both methods up by reflection. When both are found, this block does nothing
			// more and does not move the service to the foreground. Only when a lookup throws does
			// it try setForeground, call gainPriority and start the foreground with id 3. If
			// setForeground is missing too, both method fields are nulled and mSetForeground stays
			// null, so the compat wrappers later do nothing.
			mStartForeground = getClass().getMethod("startForeground",
					mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground",
					mStopForegroundSignature);
		} catch (NoSuchMethodException nsme) {
			// Fall back on setForeground
			try {
				mSetForeground = getClass().getMethod("setForeground",
						mSetForegroundSignature);
				try {
					gainPriority();
				} catch (Exception e) {
					e.printStackTrace();
				}

				startForeground(3, NotificationCenter.getNotificationBuilder(this).build());
			} catch (NoSuchMethodException nse) {
				nse.printStackTrace();
				mStopForeground = null;
				mStartForeground = null;
			}
		}
		// From Android 8 a started service is stopped in the background unless it runs in the
		// foreground; onDestroy stops it and cancels id 3.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationCenter.getNotificationManager(this); // creates the builder's channel
			startForeground(3, NotificationCenter.getNotificationBuilder(this)
					.setSmallIcon(R.drawable.common_google_signin_btn_icon_dark_normal).build());
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	/**
	 * This and the other Method fields are filled by reflection in onCreate; null means that
	 * lookup failed or was never reached.
	 */
	private Method mStartForeground;
	private static final Class<?> mStartForegroundSignature[] = new Class[] {
		int.class, Notification.class
	};

	private Method mStopForeground;
	private static final Class<?> mStopForegroundSignature[] = new Class[] {
		boolean.class
	};

	private Method mSetForeground;
	private static final Class<?> mSetForegroundSignature[] = new Class[] {
		boolean.class
	};


	// Avoid recreating these variables each time we need them, in case we are on an older device where we have to fall back on the setForeground method.
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];

	/**
	 * Uses id 64 with an empty Notification through the compat wrapper; stopForegroundCompat(64)
	 * in onDestroy is the matching call on API 23 and below.
	 */
	private void gainPriority() {
		startForegroundCompat(64, new Notification());
	}

	// This function wraps startForeground, for backward compatibility.
	private void startForegroundCompat(int id, Notification notification) {
		// If we have the new startForeground API, then use it.
		if (mStartForeground != null) {
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			invokeMethod(mStartForeground, mStartForegroundArgs);
			return;
		}

		// Fall back on the old API.
		if (mSetForeground!=null) {
			mSetForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
		}
	}

	private void stopForegroundCompat(int id) {
		// If we have the new stopForeground API, then use it.
		if (mStopForeground != null) {
			// True removes the foreground notification as well.
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
			return;
		}

		// Fall back on the old API.
		if (mSetForeground!=null) {
			mSetForegroundArgs[0] = Boolean.FALSE;
			invokeMethod(mSetForeground, mSetForegroundArgs);
		}
	}

	/**
	 * Failures inside the invoked method and access errors are swallowed, so a foreground change
	 * that fails goes unnoticed by its caller.
	 */
	private void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			// ignored
		} catch (IllegalAccessException e) {
			// ignored
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The compat stop runs only on API 23 and below, and the direct stopForeground only from
		// API 26, so API 24 and 25 take neither path.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			stopForegroundCompat(64);
		}

		// A pending MSG_KEYGUARD_GONE must not disable the keyguard after it is re-enabled here.
		mHandler.removeCallbacksAndMessages(null);
		// Releases any held KeyguardLock so the system lock screen is back once the service is
		// gone.
		enableKeyguard();
		// One call removes both registrations, since both use the same receiver object.
		unregisterReceiver(mBroadcastReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
			NotificationCenter.getNotificationManager(this).cancel(3);
		}
	}


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The "open_battery_protector" extra turns the feature on in settings and shows the lock
        // view at once; a null intent, as in a sticky restart, skips this.
        if(intent != null && intent.getBooleanExtra("open_battery_protector", false)) {
            ScreenLockUtils.setScreenLockEnable(mContext, true);
            showLockView();
        }

        // START_STICKY is returned explicitly on API 23 and below; newer levels use the
        // superclass's default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return START_STICKY;
        } else {
            return super.onStartCommand(intent, flags, startId);
        }
    }

    public void showLockView() {
		DLog.d(TAG, "showLockView");
		// Starts the activity only when the feature is enabled and the application reports it is
		// not already showing, so repeated screen-on and power events do not stack activities;
		// FLAG_ACTIVITY_NEW_TASK is needed because a service context has no task.
		if (ScreenLockUtils.isScreenLockEnable(mContext) && !CleanApplication.getInstance().isBatteryProtectorShow()) {
				Intent intentAlert = new Intent(mContext, ScreenLockActivity.class);
				intentAlert.putExtra("level", batteryLevel);
				intentAlert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intentAlert);
		}
	}
}
