package com.zalnolia.track.control;

import android.content.Context;

import com.zalnolia.track.datastorage.DBManager;
import com.zalnolia.track.httpconnect.HttpConnect;

import java.util.Timer;

/**
 * Settings and shared state of the tracking service. APPLICATION_CONTEXT, APIKEY and TRACK_URL
 * (the upload address) are set by EMPTrackTool; SEND_REPORT, when set, replaces HttpConnect for
 * the upload.
 */
public class Control {

	public static final String SERVICE_NAME = "TrackService";

	public static final String TRACK_API_VERSION = "1";

	/** 上传间隔 (秒) */
	public static final int SEND_TIME_INTERVAL = 60;

	/** 会话超时 (分钟) */
	public static final int SESSION_TIMEOUT = 30;

	/** 定位更新的最小间隔 (毫秒) 与距离 (米) */
	public static final long LOCATION_TIME = 2000;
	public static final float LOCATION_DISTANCE = 10;

	public static Context APPLICATION_CONTEXT = null;

	public static String APIKEY = null;

	public static String TRACK_URL = null;

	public static HttpConnect SEND_REPORT = null;

	public static DBManager DB_MANAGER = null;

	public static Timer TRACK_TIMER = null;

	public static TrackTimerTask TRACK_TIMER_TASK = null;
}
