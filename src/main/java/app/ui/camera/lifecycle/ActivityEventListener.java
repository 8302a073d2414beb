package app.ui.camera.lifecycle;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Receives the start, resume, pause and stop callbacks of a BaseActivity.
 */
public interface ActivityEventListener {
	public void onActivityStart(BaseActivity activity);

	public void onActivityResume(BaseActivity activity);

	public void onActivityPause(BaseActivity activity);
	
	public void onActivityStop(BaseActivity activity);
}
