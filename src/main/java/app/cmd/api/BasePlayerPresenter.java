/*
 * Routes player events to a PlayerCallback view. The constructor registers a weak handler with the
 * shared EventHandler, and each message it receives reaches onPlayerEvent as (what, obj).
 * onPlayerEvent turns each event code into a view call. Where the player has ended and supports
 * advancing, it plays the next item instead of reporting an error. It also schedules delayed
 * buffer-progress and output calls on the same handler. release must be called to undo the
 * registration.
 */
package app.cmd.api;

import android.os.Bundle;
import android.os.Message;

import app.util.StringUtils;
import app.player.EndablePlayer;
import player.base.PlayerState;
import app.util.WeakHandler;

import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;
import com.dalterex.libs.player.EventHandler;

public abstract class BasePlayerPresenter {
	public PlayerState player;
	public PlayerCallback view;
	public AbsPlayerUiActivity activity;
	public String tag = getClass().getSimpleName();
	/**
	 * Last buffer percentage received. It is -1 until the first event 259, so any first value
	 * counts as a change, and event 274 sets it to 100.
	 */
	public int cacheValue = -1;
	
	public WeakHandler<BasePlayerPresenter> handler = new WeakHandler<BasePlayerPresenter>(
			this) {

		@Override
		public void handleMessage(Message msg) {
			onPlayerEvent(msg.what, msg.obj);
		}

	};
	
	public Runnable stopPlaybackTask = new Runnable() {
		@Override
		public void run() {
			view.onPlayerOutput();
		}
	};
	
	/**
	 * Reads cacheValue when it runs, not when it was posted, so it reports the latest stored
	 * value.
	 */
	public Runnable bufferCheckTask = new Runnable() {
		@Override
		public void run() {
			view.onBufferProgress(cacheValue);
		}
	};
	
	public BasePlayerPresenter(AbsPlayerUiActivity activity,
			PlayerState player, PlayerCallback view) {
		super();
		this.activity = activity;
		this.player = player;
		this.view = view;
		// Each presenter stays registered with the shared EventHandler until release is called.
		EventHandler.getInstance().addHandler(handler);
	}
	
	/**
	 * LivePlayerPresenter calls this before it releases its player.
	 */
	public void release() {
		EventHandler.getInstance().removeHandler(handler);
		handler.release();
	}
	
	public void onPlayerEvent(int event, Object obj) {
		switch (event) {
			case 266:{
				// When the player has reached its end and can advance, the next item plays.
				// Otherwise the Bundle's err_type is reported, with 3 used when there is no Bundle
				// or no key.
				if (player.getStatus() == PlayerState.Status.PLAYER_END
						&& (player instanceof EndablePlayer)) {
					((EndablePlayer) player).playNext();
				} else {
					if (obj == null) {
						view.onPlayError(3);
					} else {
						Bundle bd = (Bundle) obj;
						view.onPlayError(bd.getInt("err_type",
								3));
					}
				}
			}
			break;
		case 4097: {
			if (player.getStatus() == PlayerState.Status.PLAYER_END
					&& (player instanceof EndablePlayer)) {
				((EndablePlayer) player).playNext();
			} else {
				view.onPlayError(4);
			}
		}
		break;

		// buffering progress
		case 259:{
			// obj must be a Bundle here. A repeated value is ignored: 40 followed by 40 schedules
			// only one update.
			Bundle bd = (Bundle) obj;
			int temp = bd.getInt("cache_value");
			if (temp != cacheValue) {
				cacheValue = temp;
				// At 100 the pending progress update is dropped and onPlayerOutput is scheduled 1.5 s
				// later. Below 100, any pending restart is cancelled.
				if (temp >= 100) {
					handler.removeCallbacks(bufferCheckTask);
					handler.removeCallbacks(stopPlaybackTask);
					handler.postDelayed(stopPlaybackTask, 1500);
					return;
				} 
				// Below 100, for example at 60, the view gets 60 after 500 ms, unless a later
				// value replaces cacheValue first.
				handler.removeCallbacks(stopPlaybackTask);
				handler.postDelayed(bufferCheckTask, 500);
			}
		}
		break;
		case 260:{
			view.onBufferStart();
		}
		break;
		case 261:{
			view.onBufferEnd();
		}
		break;
		case 276:
			view.onPlayEnd();
			break;

		case 265:
		case 4098:
		{
			String url = null;
			
			if (obj instanceof Bundle) {
				Bundle bd = (Bundle) obj;
				url = bd.getString("url");
			}
			
			// Only event 265 with no URL advances an endable player. Otherwise the player is
			// stopped and the view gets the URL, which may be null or empty.
			if (StringUtils.isEmpty(url)
					&& event == 265) {
				if (player instanceof EndablePlayer) {
					((EndablePlayer) player).playNext();
					return;
				}
			}
			
			player.stop();
			
			view.onPlayUrl(url);
		}
		break;
		case 274:
			handler.removeCallbacks(bufferCheckTask);
			handler.removeCallbacks(stopPlaybackTask);
			// Setting 100 makes a following event 259 with 100 count as a duplicate, so the
			// delayed output call is not scheduled again.
			cacheValue = 100;
			view.onPlayerOutput();
			break;
		}
	}
}
