package com.zalnolia.track.control;

import android.content.Context;
import android.content.Intent;

import java.util.TimerTask;

/**
 * Asks TrackService to upload the stored records, every SEND_TIME_INTERVAL seconds.
 */
public class TrackTimerTask extends TimerTask {

	private Context context = null;

	public TrackTimerTask(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		Intent intent = new Intent("sendTrackInfo");
		intent.setClass(context, TrackService.class);
		context.startService(intent);
	}
}
