package ht.sview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prirozo.conference.callback.CallbackManager;

/**
 * Runs while the app is open; when the app's task is removed (the app is swiped away) during a
 * meeting, it leaves the meeting, then stops.
 */
public class ExitAppService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Leaves only if the meeting has not already been left and a conference exists.
		if (!CallbackManager.IS_LEAVED && SApplication.conferenceImpl != null) {
			SApplication.conferenceImpl.leaveConference();
		}
		// Stops itself, since with the task gone there is nothing left for it to do.
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}
}
