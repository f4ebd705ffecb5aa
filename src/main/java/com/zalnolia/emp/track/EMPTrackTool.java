package com.zalnolia.emp.track;

import android.content.Context;
import android.content.Intent;

import com.zalnolia.track.control.Control;
import com.zalnolia.track.control.TrackService;

/**
 * The EMP side of the usage tracking: hands records to TrackService. Creating it sets the
 * tracking context, API key and upload address (Control) and starts the service's session.
 * track logs an event by name; trackCrash logs a "crash" error whose message is the crash time.
 */
public class EMPTrackTool {

	private Context context = null;

	public EMPTrackTool(Context context, String apiKey, String trackUrl) {
		this.context = context.getApplicationContext();
		Control.APPLICATION_CONTEXT = this.context;
		Control.APIKEY = apiKey;
		Control.TRACK_URL = trackUrl;
		send(new Intent("serviceInit"));
	}

	private void send(Intent intent) {
		intent.setClass(context, TrackService.class);
		context.startService(intent);
	}

	public void track(String eventName) {
		Intent intent = new Intent("logEvent");
		intent.putExtra("eventName", eventName);
		send(intent);
	}

	public void trackCrash(long time) {
		Intent intent = new Intent("logError");
		intent.putExtra("name", "crash");
		intent.putExtra("message", String.valueOf(time));
		send(intent);
	}
}
