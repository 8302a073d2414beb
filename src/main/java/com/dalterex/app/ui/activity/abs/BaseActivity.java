/*
 * Base activity that other screens extend. It applies the app's chosen locale to every context and
 * configuration, and manages optional sensor-driven rotation through AutoRotateListener and the
 * orientationLocked flag. It forwards pause, stop, resume and destroy events to registered
 * ActivityEventListener objects. From onStop it schedules a background check on the shared
 * handler, and onResume or finish() cancels that check. It also provides fade transitions, toast,
 * status bar and night-mode helpers.
 */
package com.dalterex.app.ui.activity.abs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.bootstrap.data.prefs.PreferenceUtil;
import app.bootstrap.util.NetUtils;
import lib.core.app.ui.service.AppBackgroundManager;
import app.util.WeakHandler;
import lib.core.app.ui.helper.ConnectedDeviceHelper;
import app.ui.camera.lifecycle.ActivityEventListener;
import app.ui.dialog.DefaultDialog;
import lib.common.base.util.toast.ToastUtil;
import lib.base.util.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
	public static final int APP_BACKGROUND_CHECK = 9001;
	/**
	 * Static so that it survives into the new instance: restart() sets it, and the next onCreate
	 * reads it and then clears it.
	 */
	public static boolean restarting;
	/**
	 * True from onResume until onPause; isActivityResumed() reports it.
	 */
	public boolean resumed;
	public AutoRotateListener orientationListener;
	public DefaultDialog loadingDialog;
	public Configuration lastConfiguration;
	public final String tag = getClass().getSimpleName();
	/**
	 * Message APP_BACKGROUND_CHECK, sent 30 s after onStop when the app is in the background,
	 * disconnects CameraService's current device. Every other message goes to handleOtherMessage,
	 * which subclasses may override.
	 */
	public WeakHandler<? extends BaseActivity> handler = new WeakHandler<BaseActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case APP_BACKGROUND_CHECK:
				Logger.d(tag, "APP_BACKGROUND_CHECK device disconnected.");
				CameraService cameraService = DalterexSDK.getModule(CameraService.class);
				if (cameraService != null && cameraService.curConnectedDevice != null) {
					cameraService.deviceDisconnect(cameraService.curConnectedDevice);
				}
				break;
			default:
				handleOtherMessage(msg);
			}

		}
	};
	/**
	 * While true, AutoRotateListener only resets orientationAngle to -1 and never changes the
	 * requested orientation.
	 */
	public boolean orientationLocked = true;

	public void handleOtherMessage(Message msg){}

	/**
	 * -1 when unknown or locked; otherwise one of 0, 90, 180 or 270 as snapped by
	 * AutoRotateListener.
	 */
	public int orientationAngle = -1;

	public ArrayList<ActivityEventListener> lifecycleCallbacks = new ArrayList<>();

	@Override
	public void attachBaseContext(Context newBase) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Configuration configuration = newBase.getResources().getConfiguration();
			configuration.setLocale(ConfigMgr.appInfo.curLocale);
			super.attachBaseContext(newBase.createConfigurationContext(configuration));
		} else {
			super.attachBaseContext(newBase);
		}
	}

	public static class AutoRotateListener extends OrientationEventListener {
		public BaseActivity activity;
		public AutoRotateListener(BaseActivity activity) {
			super(activity, SensorManager.SENSOR_DELAY_NORMAL);
			this.activity = activity;
		}
		/**
		 * Clearing activity makes later sensor callbacks take the early return, and it drops the
		 * listener's reference to the finished activity.
		 */
		public void release() {
			activity = null;
			disable();
		}
		@Override
		public void onOrientationChanged(int orientation) {
			if (activity == null || activity.orientationLocked || activity.isFinishing() || (orientation == -1)) {
				if (activity != null) {
					BaseActivity.setOrientationAngle(activity, -1);
				}
				return;
			}
			int curOrientation = BaseActivity.getOrientationAngle(activity);
			// Snaps only readings within about 10 degrees of a right angle. For example, 355 gives
			// 0 and 95 gives 90, but 45 or 135 leave the stored angle unchanged.
			if((orientation > 350) || (orientation < 10)) {
				BaseActivity.setOrientationAngle(activity, 0);
			} else if((orientation > 80) && (orientation < 100)){
				BaseActivity.setOrientationAngle(activity, 90);
			} else if((orientation > 170) && (orientation < 190)){
				BaseActivity.setOrientationAngle(activity, 180);
			} else if((orientation > 260) && (orientation < 280)){
				BaseActivity.setOrientationAngle(activity, 270);
			}
			// Acts only when the snapped angle changed. With system auto-rotate off, it requests
			// the explicit orientation for the angle: 90 gives reverse landscape, 270 gives
			// landscape, 180 gives reverse portrait, and 0 gives portrait. With auto-rotate on, it
			// hands rotation back to the system.
			if (curOrientation != BaseActivity.getOrientationAngle(activity)) {
				if (!NetUtils.isAutoRotateOn(activity)) {
					if (BaseActivity.getOrientationAngle(activity) == 90) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);//反向横屏
					} else if (BaseActivity.getOrientationAngle(activity) == 270) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
					} else if (BaseActivity.getOrientationAngle(activity) == 180) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);//反向竖屏
					} else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//正向竖屏
					}
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//自动
				}
				return;
			} else {
				return;
			}
		}
	}

	public boolean isFinishingOrDestroyed() {
		return isDestroyed() || isFinishing();
	}

	/**
	 * Prefers the configuration saved by onConfigurationChanged and falls back to the current
	 * resources before any change has arrived. isLandscape follows the same rule.
	 */
	public boolean isPortrait() {
		if (lastConfiguration == null) {
			return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		} else {
			return lastConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT;
		}
	}

	// Named apart from Activity's own final isResumed().
	public boolean isActivityResumed() {
		return resumed;
	}

	public boolean isLandscape() {
		if (lastConfiguration == null) {
			return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		} else {
			return lastConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
		}
	}

	public void onActionBack(View v) {
		onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d(tag, "onConfigurationChanged");
		// Writes the app locale back into the incoming configuration before super handles it, so a
		// system language change does not switch the activity's language.
		if ((newConfig != null) && (!newConfig.locale.equals(ConfigMgr.appInfo.curLocale))) {
			Logger.d(tag, "onConfigurationChanged newConfig.locale = " + newConfig.locale + ", appInfo.curLocale = " + ConfigMgr.appInfo.curLocale);
			newConfig.locale = ConfigMgr.appInfo.curLocale;
		}
		super.onConfigurationChanged(newConfig);
		lastConfiguration = newConfig;
		if (newConfig != null) {
			Logger.d(tag, "orientation:" + newConfig.orientation);
		}
	}

	@Override
	public void onBackPressed() {
		Logger.d(tag, this.tag + " onBackPressed");
		// Exceptions from the default back handling are logged and not rethrown.
		try{
			super.onBackPressed();
		} catch (Exception e) {
			Logger.e(tag, e);
		}
	}

	/**
	 * Relaunches with the same intent and no animation. The second overridePendingTransition(0, 0)
	 * must follow finish(), because this class's finish() applies the close animations, which it
	 * replaces.
	 */
	public void restart() {
		restarting = true;
		Intent intent = getIntent();
		this.overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		this.overridePendingTransition(0, 0);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(tag, this.tag + " onCreate...");
		// The open animation is skipped only for the instance created by restart(). Clearing the
		// flag lets the next ordinary launch animate again.
		if (!restarting) {
			this.overridePendingTransition(getOpenEnterAnim(), getOpenExitAnim());
		}
		restarting = false;
		super.onCreate(savedInstanceState);
		ActionBar actionBar = this.getSupportActionBar();
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onDestroy() {
		Logger.d(tag, this.tag + " onDestroy...");
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (orientationListener != null) {
			orientationListener.release();
		}

		for (ActivityEventListener listener : lifecycleCallbacks) {
			listener.onActivityDestroy(this);
		}
		lifecycleCallbacks.clear();
	}

	@Override
	public void onPause() {
		Logger.d(tag, this.tag + " onPause...");
		super.onPause();
		resumed = false;
		// The sensor listener stays disabled while paused, and onResume enables it again.
		if (orientationListener != null) {
			orientationListener.disable();
		}
		for (ActivityEventListener listener : lifecycleCallbacks) {
			listener.onActivityPause(this);
		}
	}

	@Override
	public void onStart() {
		Logger.d(tag, this.tag + " onStart...");
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger.d(tag, this.tag + " onWindowFocusChanged..."+hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onStop() {
		Logger.d(tag, this.tag + " onStop...");
		super.onStop();
		for (ActivityEventListener listener : lifecycleCallbacks) {
			listener.onActivityStop(this);
		}
		// Waits 200 ms, then checks whether the activity is still alive and the app has gone to
		// the background. If isDevTypeConnected(8) is true, AppBackgroundManager handles it at
		// once. Otherwise APP_BACKGROUND_CHECK is scheduled 30 s later.
		handler.postDelayed(() -> {
			if (!isDestroyed() && NetUtils.isAppInBackground(BaseActivity.this.getBaseContext())) {
				Logger.d(tag, "send APP_BACKGROUND_CHECK msg");
				CameraService cameraService = DalterexSDK.getModule(CameraService.class);
				if (cameraService != null && cameraService.isDevTypeConnected(8)) {
					AppBackgroundManager.getInstance().onAppBackground();
				} else {
					handler.sendEmptyMessageDelayed(APP_BACKGROUND_CHECK, 30000);
				}
			}
		},200);
	}

	public void onFragmentChanged(BaseFragment fragment) {

	}

	@Override
	public void onRestart() {
		Logger.d(tag, this.tag + " onRestart...");
		super.onRestart();
	}

	@Override
	public void onResume() {
		Logger.d(tag, this.tag + " onResume...");
		super.onResume();
		resumed = true;
		// Coming back within those 30 s cancels the pending disconnect.
		handler.removeMessages(APP_BACKGROUND_CHECK);
		if (orientationListener != null) {
			orientationListener.enable();
		}
		for (ActivityEventListener listener : lifecycleCallbacks) {
			listener.onActivityResume(this);
		}
		CameraService cameraService = DalterexSDK.getModule(CameraService.class);
		if (cameraService != null && cameraService.isDevTypeConnected(8)) {
			ConnectedDeviceHelper.onActivityResume(this);
		}
	}

	/**
	 * Re-requests portrait while keeping the current lock state; restoreOrientationLandscape does
	 * the same for landscape.
	 */
	public void restoreOrientationPortrait() {
		setOrientationPortrait(orientationLocked);
	}

	/**
	 * Hands rotation to the system and starts the angle listener, creating it if it does not exist
	 * yet.
	 */
	public void unlockOrientation() {
		orientationLocked = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//自动
		enableOrientationListener();
	}

	public void restoreOrientationLandscape() {
		setOrientationLandscape(orientationLocked);
	}

	public void setOrientationPortrait(boolean lockOrientation) {
		Logger.d(tag, "REQUEST setOrientationPortrait");
		orientationLocked = lockOrientation;
		// Sensor portrait is requested first. When unlocked, the request is replaced at once by
		// UNSPECIFIED and the listener takes over, so the portrait request only sets the starting
		// orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		if (!lockOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//自动
			enableOrientationListener();
		}
	}

	public void setOrientationLandscape(boolean lockOrientation) {
		Logger.d(tag, "REQUEST setOrientationLandscape");
		orientationLocked = lockOrientation;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		if (!lockOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//自动
			enableOrientationListener();
		}
	}

	/**
	 * Returns the value just assigned.
	 */
	public static int setOrientationAngle(BaseActivity activity, int orientationAngle) {
		return activity.orientationAngle = orientationAngle;
	}
	public static int getOrientationAngle(BaseActivity activity) {
		return activity.orientationAngle;
	}

	public void showToast(String message) {
		ToastUtil.showToast(message);
	}

	public void showMessage(String message){
		ToastUtil.showMessage(message);
	}

    public void applyIntSetting(int keyTx) {
        ToastUtil.showMessage(keyTx);
    }

    /**
     * Stores the mode index before applying it. Any value other than MODE_NIGHT_YES or
     * MODE_NIGHT_NO is applied as follow-system.
     */
    public void setNightMode(int tag) {
        PreferenceUtil.putInt("dark_mode_index_tagint", tag);
        if (tag == AppCompatDelegate.MODE_NIGHT_YES) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (tag == AppCompatDelegate.MODE_NIGHT_NO) {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

	public void showMessageRes(int messageRes) {
		ToastUtil.showToast(messageRes);
	}

	/**
	 * Showing clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; hiding only sets FLAG_FULLSCREEN.
	 */
	public void showStatusBar(boolean show) {
		if (show) {
			WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().setAttributes(attrs);
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * brighter requests dark status bar icons for light backgrounds. The layout flags let content
	 * draw behind the status and navigation bars while the bar takes the given color.
	 */
	public void setStatusBarStyle(int color, boolean brighter) {
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int flag = 0;
		if (brighter) {
			flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		this.getWindow().getDecorView().setSystemUiVisibility(flag);
		this.getWindow().setStatusBarColor(color);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed, so it never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Subclasses can override these four resource getters to change the open and close
	 * transitions.
	 */
	public int getCloseEnterAnim() {
		return R.anim.window_fade_close_enter;
	}

	public int getCloseExitAnim() {
		return R.anim.window_fade_close_exit;
	}

	public int getOpenEnterAnim() {
		return R.anim.window_fade_open_enter;
	}

	public int getOpenExitAnim() {
		return R.anim.window_fade_open_exit;
	}

	public void postOnUiThread(Runnable r) {
		handler.post(r);
	}

	/**
	 * A zero or negative delay posts at once instead of delaying.
	 */
	public void postDelayed(Runnable r, long timeMillis) {
		if (timeMillis <= 0) {
			postOnUiThread(r);
		} else {
			handler.postDelayed(r, timeMillis);
		}
	}

	@Override
	public void finish() {
		Logger.d(tag, this.tag + " finish...");
		super.finish();
		this.overridePendingTransition(this.getCloseEnterAnim(), this.getCloseExitAnim());
		handler.removeCallbacksAndMessages(null);
	}

	public void close() {
		finish();
	}

	/**
	 * Creates and enables a listener only when rotation is unlocked, the activity is not
	 * finishing, and no listener exists yet. After that, onResume and onPause toggle the existing
	 * one.
	 */
	public final void enableOrientationListener() {
		if (!orientationLocked && !isFinishing() && orientationListener == null) {
			orientationListener = new AutoRotateListener(this);
			orientationListener.enable();
		}
	}

	public void addLifecycleCallback(ActivityEventListener callback) {
		// Null callbacks, duplicates and registrations made while finishing are ignored.
		if (callback != null && !lifecycleCallbacks.contains(callback) && !isFinishing()) {
			lifecycleCallbacks.add(callback);
		}
	}
}
