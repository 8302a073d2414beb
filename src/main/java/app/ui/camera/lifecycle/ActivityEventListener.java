package app.ui.camera.lifecycle;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Receives the stop, resume, destroy and pause callbacks of a BaseActivity.
 */
public interface ActivityEventListener {
	public void onActivityStop(BaseActivity activity);

	public void onActivityResume(BaseActivity activity);

	public void onActivityDestroy(BaseActivity activity);
	
	public void onActivityPause(BaseActivity activity);
}
