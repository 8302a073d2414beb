/*
 * A timer task that holds its target weakly, so a scheduled timer does not keep it reachable. The
 * final run calls execute only while the target still exists.
 */
package app.util.timer;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

public abstract class WeakTimerTask<T> extends TimerTask {
	public WeakReference<T> ref;

	public WeakTimerTask(T obj) {
		ref = new WeakReference<T>(obj);
	}

	@Override
	public final void run() {
		T obj = ref.get();
		if (obj != null) {
			execute(obj);
		}
	}

	public abstract void execute(T obj);

}
