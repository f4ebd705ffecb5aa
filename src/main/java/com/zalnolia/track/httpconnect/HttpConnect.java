package com.zalnolia.track.httpconnect;

import android.content.Intent;

import com.zalnolia.track.control.Control;
import com.zalnolia.track.control.TrackService;
import com.zalnolia.track.utils.Utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a tracking report: POSTs the JSON to Control.TRACK_URL with the API key, the request
 * key and the type as query parameters. Once the server answers 200, TrackService is asked to
 * delete what has been sent.
 */
public class HttpConnect {

	private static HttpConnect instance = null;

	public static synchronized HttpConnect getInstance() {
		if (instance == null) {
			instance = new HttpConnect();
		}
		return instance;
	}

	public void sendTrack(String json, int key, int type, String apiKey) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(Control.TRACK_URL + "?apikey=" + apiKey + "&key=" + key + "&type="
					+ type);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Intent intent = new Intent("cleanFinishedSession");
				intent.setClass(Control.APPLICATION_CONTEXT, TrackService.class);
				Control.APPLICATION_CONTEXT.startService(intent);
			}
		} catch (Exception e) {
			Utils.printOutToConsole(e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
