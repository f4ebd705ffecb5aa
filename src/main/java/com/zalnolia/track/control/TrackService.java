/*
 * Records app-usage analytics in a local SQLite database and uploads them as one JSON text from a
 * background IntentService. onHandleIntent reads each intent's action and extras and routes them
 * to private methods; most of these open the database from Control.DB_MANAGER, run their
 * statements in one transaction and close everything through releaseResource. Sessions, events,
 * purchases and errors are rows tied to a session _id, user and device values sit in a single info
 * row, and booleans are stored as the strings "true" and "false". The static pause fields and
 * isNeedSend carry state between intents. init creates Control.DB_MANAGER when it is null, and
 * handlers that find it null do nothing.
 */
package com.zalnolia.track.control;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.zalnolia.track.datastorage.DBManager;
import com.zalnolia.track.httpconnect.HttpConnect;
import com.zalnolia.track.utils.Utils;

import java.util.Date;
import java.util.Random;
import java.util.Timer;

/**
 * onHandleIntent calls arrive one at a time on the IntentService worker thread. The static fields
 * outlive any single service instance for as long as the process lives.
 */
public class TrackService extends IntentService {
	/**
	 * Static so that a pause begun while one service instance runs can be resumed by a later
	 * instance, since the service may be destroyed between intents. pauseSession sets it;
	 * resumeSession, endTrack and init clear it.
	 */
	private static boolean sessionPaused = false;
	/**
	 * Wall-clock milliseconds at which the pause began, or 0 when no pause is pending.
	 * resumeSession acts only when this is positive.
	 */
	private static long sessionPausedTime = 0;
	/**
	 * Set by every action in the final else branch of onHandleIntent, including unrecognised
	 * actions, and cleared after sendReport hands the data off. A report therefore goes out only
	 * when something was recorded since the last one.
	 */
	private static boolean isNeedSend = false;
	/**
	 * Created in onCreate. It writes the first location fix it receives and then unregisters
	 * itself.
	 */
	private LocationListener locationListener = null;
	/**
	 * Assigned only by getLocationAndRecord, so onDestroy and the listener check it for null
	 * before removing updates.
	 */
	private LocationManager locationManager = null;

	/**
	 * 
	 * @param name the name of the worker thread
	 */
	public TrackService(String name) {
		// The name becomes the name of the IntentService worker thread.
		super(name);
	}
	/**
	 * 
	 * construction
	 */
	public TrackService() {
		// Android instantiates services through the no-argument constructor, which forwards
		// Control.SERVICE_NAME as the thread name.
		this(Control.SERVICE_NAME);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The field starts as null in a new instance, so each service instance builds its own
		// listener here.
		if (null == locationListener) {
			locationListener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
				@Override
				public void onProviderEnabled(String provider) {
				}
				@Override
				public void onProviderDisabled(String provider) {
				}
				@Override
				public void onLocationChanged(Location location) {
					if (null != location) {
						// Records the fix with a fixed accuracy of 1 and then unregisters. Only
						// one update is stored for each request made by getLocationAndRecord.
						setLocation(location.getLatitude(), location.getLongitude(), 1);
						if (null != locationManager) {
							locationManager.removeUpdates(locationListener);
						}
					}
				}
			};
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters any pending location request so that the system stops delivering updates to
		// a destroyed service.
		if (null != locationManager && null != locationListener) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Actions are matched by exact string. The first group manages sessions, the timer and
		// cleanup without touching isNeedSend; everything in the final else marks data as changed.
		String action = intent.getAction();
		// Only the actions that need extras read them, and the keys below must match the keys the
		// sender puts in the intent.
		Bundle data = intent.getExtras();

		if ("sendTrackInfo".equals(action)) {
			// Sends only if isNeedSend is set, so a send request with nothing new does nothing.
			sendReport();
		} else if ("startSession".equals(action)) {
			String apiKey = data.getString("apiKey");
			startSession(apiKey);
		} else if ("endSession".equals(action)) {
			// With flag true, unfinished sessions are only closed. With false, a new session is
			// opened right after.
			boolean flag = data.getBoolean("flag");
			endAllUnfinishedSession(flag);
		} else if ("endTrack".equals(action)) {
			// Stops the periodic timer, closes unfinished sessions and opens a fresh one, clears
			// the pause state, then stops the service.
			stopTask();
			endAllUnfinishedSession(false);
			sessionPaused = false;
			sessionPausedTime = 0;
			stopSelf();
		} else if ("cleanFinishedSession".equals(action)) {
			cleanFinishedSession();
		} else if ("pauseSession".equals(action)) {
			// Only the start time is kept, in memory; nothing is written to the database until
			// resumeSession.
			sessionPaused = true;
			sessionPausedTime = new Date().getTime();
		} else if ("resumeSession".equals(action)) {
			// Both checks are needed so that a resume without a matching pause, or after init has
			// cleared the state, leaves the database alone.
			if (sessionPaused) {
				if (sessionPausedTime > 0) {
					updateSessionPauseDuration();
					sessionPaused = false;
					sessionPausedTime = 0;
				}
			}
		} else if ("restartTimer".equals(action)) {
			// The existing timer is cancelled before a new one is made, because startTask
			// overwrites the Control fields without cancelling them.
			stopTask();
			startTask();
		} else {
			// Set before dispatch, so even an action that matches none of the branches below
			// counts as a change.
			isNeedSend = true;
			// Only this action is compared case-insensitively.
			if ("serviceInit".equalsIgnoreCase(action)) {
				init();
			} else if ("setAppVersion".equals(action)) {
				String appVersion = data.getString("appVersion");
				setAppVersion(appVersion);
			} else if ("setSdkVersion".equals(action)) {
				String sdkVersion = data.getString("sdkVersion");
				setSdkVersion(sdkVersion);
			} else if ("setUserId".equals(action)) {
				String userId = data.getString("userId");
				setUserId(userId);
			} else if ("setAge".equals(action)) {
				// Bundle.getInt returns 0 when the key is absent, so a missing age is stored as 0.
				int age = data.getInt("age");
				setAge(age);
			} else if ("setBirthday".equals(action)) {
				String day = data.getString("day");
				setBirthday(day);
			} else if ("setLanguage".equals(action)) {
				String language = data.getString("language");
				setLanguage(language);
			} else if ("setGender".equals(action)) {
				int gender = data.getInt("gender");
				setGender(gender);
			} else if ("setLocation".equals(action)) {
				double latitude = data.getDouble("latitude");
				double longitude = data.getDouble("longitude");
				// Accuracy comes from the extras here, whereas the listener and
				// getLocationAndRecord always pass 1.
				float accuracy = data.getFloat("accuracy");
				setLocation(latitude, longitude, accuracy);
			} else if ("getLocationAndRecord".equals(action)) {
				getLocationAndRecord();
			} else if ("setPlatform".equals(action)) {
				String platform = data.getString("platform");
				setPlatform(platform);
			} else if ("setPlatformVersion".equals(action)) {
				String platformVersion = data.getString("platformVersion");
				setPlatformVersion(platformVersion);
			} else if ("setScreenResolution".equals(action)) {
				String screenResolution = data.getString("screenResolution");
				setScreenResolution(screenResolution);
			} else if ("setDeviceModel".equals(action)) {
				String deviceModel = data.getString("deviceModel");
				setDeviceModel(deviceModel);
			} else if ("logEvent".equals(action)) {
				String eventName = data.getString("eventName");
				String eventParameters = data.getString("eventParameters");
				// A timed event is stored unended and stays out of reports until endTimedEvent
				// closes it.
				boolean isTimedEvent = data.getBoolean("isTimedEvent");
				logEvent(eventName, eventParameters, isTimedEvent);
			} else if ("endTimedEvent".equals(action)) {
				String eventName = data.getString("eventName");
				String eventParameters = data.getString("eventParameters");
				// Closes every unended timed event with this name, in any session.
				endTimedEventAndRecode(eventName, eventParameters);
			} else if ("logError".equals(action)) {
				String name = data.getString("name");
				String message = data.getString("message");
				int lineNumber = data.getInt("lineNumber");
				logError(name, message, lineNumber);
			} else if ("logPurchase".equals(action)) {
				String name = data.getString("name");
				float cost = data.getFloat("cost");
				String currency = data.getString("currency");
				String parameters = data.getString("parameters");
				logPurchase(name, cost, currency, parameters);
			} else if ("logPageView".equals(action)) {
				logPageView();
			}
		}
	}

	/**
	 * stop upload task
	 */
	private void stopTask() {
		// The task is cancelled first so that it cannot run again. The timer is then purged and
		// cancelled, and both fields are nulled so that startTask builds new ones, because a
		// cancelled Timer cannot schedule again.
		if (null != Control.TRACK_TIMER_TASK) {
			Control.TRACK_TIMER_TASK.cancel();
			Control.TRACK_TIMER_TASK = null;
		}
		if (null != Control.TRACK_TIMER) {
			Control.TRACK_TIMER.purge();
			Control.TRACK_TIMER.cancel();
			Control.TRACK_TIMER = null;
		}
	}

	/**
	 * start upload task
	 */
	private void startTask() {
		Control.TRACK_TIMER = null;
		Control.TRACK_TIMER = new Timer();
		Control.TRACK_TIMER_TASK = null;
		// The task receives the application context held in Control, not this service.
		Control.TRACK_TIMER_TASK = new TrackTimerTask(Control.APPLICATION_CONTEXT);
		// SEND_TIME_INTERVAL is multiplied by 1000, so it is read as seconds. With a value of 60,
		// the task first runs after 60000 ms and then every 60000 ms at a fixed rate.
		Control.TRACK_TIMER.scheduleAtFixedRate(Control.TRACK_TIMER_TASK,
				Control.SEND_TIME_INTERVAL * 1000, Control.SEND_TIME_INTERVAL * 1000);
	}

	/**
	 * release resources
	 * 
	 * @param database the database
	 * @param cursor the cursor
	 * @param sql the sql string
	 */
	private void releaseResource(SQLiteDatabase database, Cursor cursor, StringBuffer sql) {
		// Clearing the buffer lets callers reuse one StringBuffer for the next statement, which is
		// why the methods here call this between statements.
		if (null != sql) {
			sql.delete(0, sql.length());
			sql.setLength(0);
		}
		if (null != cursor) {
			// The cursor is deactivated, then closed unless it is already closed.
			cursor.deactivate();
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		if (null != database) {
			// Ending the transaction commits only if setTransactionSuccessful was called on it;
			// otherwise SQLite rolls it back. That is what happens after a caught exception in the
			// callers.
			if (database.inTransaction()) {
				database.endTransaction();
			}
			// Helpers that receive a database from a caller pass null here. Only the method that
			// opened the database closes it and ends its transaction.
			if (database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * set key and value to string buffer
	 * 
	 * @param sbf the string buffer
	 * @param columnName the key
	 * @param value the value
	 * @param isNeedQuotation flag
	 */
	private void appendBuffer(StringBuffer sbf, String columnName, String value,
			boolean isNeedQuotation) {
		// Null or empty values are left out entirely, so the key does not appear in the JSON. Each
		// pair that is written ends with a comma for the caller to trim.
		if (null != sbf && null != value && !"".equals(value)) {
			sbf.append("\"").append(columnName).append("\":");
			// Unquoted values must already be valid JSON text, such as a number or the array
			// stored by setLocation.
			if (isNeedQuotation) {
				sbf.append("\"").append(value).append("\"");
			} else {
				sbf.append(value);
			}
			sbf.append(",");
		}
	}

	/**
	 * get the ID of info table item
	 * <pre>Only have one info item here.</pre>
	 * 
	 * @param database the database
	 * @return the cursor contains info ID
	 * @throws Exception exception
	 */
	private Cursor getUniqueInfo(SQLiteDatabase database) throws Exception {
		Cursor cursor = null;
		StringBuffer sql = new StringBuffer();
		// Callers take the first row's _id and must close the returned cursor. init rebuilds the
		// info table whenever it does not hold exactly one row.
		sql.append("select ").append("_id").append(" from ").append("info");
		cursor = database.rawQuery(sql.toString(), null);
		releaseResource(null, null, sql);
		return cursor;
	}

	/**
	 * get the last session ID
	 * 
	 * @param database the database
	 * @return the cursor contains the last session ID
	 * @throws Exception exception
	 */
	private Cursor getLastSession(SQLiteDatabase database) throws Exception {
		Cursor cursor = null;
		StringBuffer sql = new StringBuffer();
		// Picks the row with ss equal to "false" and the greatest sst. If no row matches, the
		// cursor is empty, the caller's getInt throws, and the caller's catch logs the exception.
		sql.append("select ").append("_id").append(" from ").append("se")
				.append(" where ").append("ss").append("=?")
				.append(" order by ").append("sst")
				.append(" desc limit 1");
		cursor = database.rawQuery(sql.toString(), new String[] { String.valueOf(false) });
		releaseResource(null, null, sql);
		return cursor;
	}

	/**
	 * create a new session and insert it to session table
	 * 
	 * @param database the database
	 * @param startTime the start timestamp of session
	 */
	private void createNewSession(SQLiteDatabase database, long startTime) {
		StringBuffer sql = new StringBuffer();
		long newTime = 0;
		long duration = 0;
		String sessionId = "";
		Cursor cursor = null;
		String visitorId = "";
		String uniqueInfoId = "";

		newTime = new Date().getTime();
		// Duration is the time since startTime, with a minimum of 1 ms. When startTime was taken
		// moments earlier, a result of 0 ms is stored as 1.
		duration = newTime - startTime;
		if (duration <= 0) {
			duration = 1;
		}
		sessionId = Utils.createSessionId();
		// insert a new session
		sql.append("insert into ").append("se").append(" (")
				.append("si").append(",")
				.append("pv").append(",")
				.append("sst").append(",")
				.append("dtn").append(",")
				.append("pd").append(",")
				.append("tz").append(",")
				.append("ss").append(" ) values (?,?,?,?,?,?,?)");
		// pv and pd start at 0, sst is the given start time, tz is the current time zone and ss is
		// "false". The row is therefore found by getLastSession as long as no other unfinished
		// session has a later sst.
		database.execSQL(sql.toString(),
				new String[] { sessionId, String.valueOf(0),
						String.valueOf(startTime), String.valueOf(duration),
						String.valueOf(0), Utils.getTimeZone(), String.valueOf(false) });
		// Clears sql so that the same buffer can hold the next query.
		releaseResource(null, null, sql);
		// set unique visitor id if it is null
		sql.append("select ").append("_id").append(",")
				.append("vi").append(" from ").append("info");
		try {
			cursor = database.rawQuery(sql.toString(), null);
			releaseResource(null, null, sql);
			if (null != cursor && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				visitorId = cursor.getString(cursor
						.getColumnIndex("vi"));
				// vi is filled only when it is null or empty, so an existing value is kept across
				// sessions.
				if (null == visitorId || ("".equals(visitorId))) {
					uniqueInfoId = cursor.getString(cursor
							.getColumnIndex("_id"));
					visitorId = Utils.createVisitorId();
					sql.append("update ").append("info").append(" set ")
							.append("vi").append("=?")
							.append(" where ").append("_id").append("=?");
					database.execSQL(sql.toString(), new String[] { visitorId, uniqueInfoId });
				}
			}
		} catch (Exception e) {
			Utils.printOutToConsole(e.getMessage());
		} finally {
			// Only the cursor is released here; the database and its transaction belong to the
			// caller.
			releaseResource(null, cursor, sql);
		}
	}

	/**
	 * update the duration and status after the session completes
	 * 
	 * @param database the database
	 * @param endTime the end timestamp
	 */
	private void setAllSessionFinished(SQLiteDatabase database, long endTime) {
		long duration = 0;
		StringBuffer sql = new StringBuffer();
		Cursor sessionCursor = null;
		Cursor eventCursor = null;
		int lastSessionID = 0;
		long startTime = 0;
		int targetEventId = 0;

		// Selects every session with ss "false". For each one, dtn becomes endTime minus sst, ss
		// becomes "true", and its unended timed events are closed the same way. For example, sst
		// 1000 and endTime 61000 give dtn 60000.
		sql.append("select ").append("_id").append(",")
				.append("sst")
				.append(" from ").append("se")
				.append(" where ").append("ss").append("=?");

		try {
			sessionCursor = database.rawQuery(sql.toString(),
					new String[] { String.valueOf(false) });
			releaseResource(null, null, sql);
			while (sessionCursor.moveToNext()) {
				lastSessionID = sessionCursor.getInt(sessionCursor
						.getColumnIndex("_id"));
				// sst is read as text and parsed with Long.valueOf, so it must hold a plain
				// decimal number.
				startTime = Long.valueOf(sessionCursor.getString(sessionCursor
						.getColumnIndex("sst")));
				duration = endTime - startTime;
				sql.append("update ").append("se").append(" set ")
						.append("dtn").append("=?, ")
						.append("ss")
						.append("=? where ").append("_id").append("=?");
				database.execSQL(sql.toString(),
						new String[] { String.valueOf(duration),
								String.valueOf(true), String.valueOf(lastSessionID) });
				releaseResource(null, null, sql);

				// set unfinished event finished
				sql.append("select ").append("_id").append(",")
						.append("ts").append(" from ")
						.append("ev").append(" where ")
						.append("si").append("=?").append(" and ")
						.append("ti").append("=?").append(" and ")
						.append("es").append("=?");
				// Matches this session's events with ti "true" and es "false", which is how
				// logEvent stores timed events that have not ended.
				eventCursor = database.rawQuery(sql.toString(),
						new String[] {String.valueOf(lastSessionID),
								String.valueOf(true), String.valueOf(false) });
				releaseResource(null, null, sql);
				while (eventCursor.moveToNext()) {
					targetEventId = eventCursor.getInt(eventCursor
							.getColumnIndex("_id"));
					startTime = Long.valueOf(eventCursor.getString(eventCursor
							.getColumnIndex("ts")));
					// du becomes endTime minus ts in milliseconds, the same rule that
					// endTimedEventAndRecode uses.
					duration = endTime - startTime;
					sql.append("update ").append("ev").append(" set ")
							.append("du").append("=?,")
							.append("es").append("=?")
							.append(" where ").append("_id")
							.append("=?");
					database.execSQL(sql.toString(),
							new String[] { String.valueOf(duration),
									String.valueOf(true), String.valueOf(targetEventId) });
					releaseResource(null, null, sql);
				}
				// Each event cursor is closed before the next session's events are queried, so at
				// most one event cursor is open at a time.
				releaseResource(null, eventCursor, sql);
			}
		} catch (Exception e) {
			Utils.printOutToConsole(e.getMessage());
		} finally {
			releaseResource(null, sessionCursor, sql);
			releaseResource(null, eventCursor, sql);
		}
	}

	/**
	 * set location
	 * 
	 * @param latitude the latitude of the location
	 * @param longitude the longitude of the location
	 * @param accuracy the accuracy of the location
	 */
	private void setLocation(double latitude, double longitude, float accuracy) {
		if (null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int uniqueInfoId = 0;
			StringBuffer locationInfo = new StringBuffer();
			// Stored as a JSON array of three quoted strings; for example, 31.2, 121.5 and 1.0f
			// give ["31.2","121.5","1.0"]. getSessionString later appends this text unquoted.
			locationInfo.append("[\"").append(latitude).append("\",\"")
					.append(longitude).append("\",\"").append(accuracy).append("\"]");
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				database.beginTransaction();
				cursor = getUniqueInfo(database);
				cursor.moveToFirst();
				// Reads the first info row's _id. An empty info table makes this throw; the catch
				// logs the exception and the transaction rolls back.
				uniqueInfoId = cursor.getInt(cursor.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("lo").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(),
						new String[] { locationInfo.toString(), String.valueOf(uniqueInfoId) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				// locationInfo is only a buffer, so it is cleared through the same helper.
				releaseResource(null, null, locationInfo);
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * return whether the last session can be reused or not
	 * 
	 * @param database the database
	 * @param currentTime the current timestamp
	 * @return true if the last session can be reused
	 */
	private boolean isSessionReused(SQLiteDatabase database, long currentTime) {
		boolean isSessionReusable = false;
		boolean isEnded = false;
		Cursor cursor = null;
		StringBuffer sql = new StringBuffer();
		// Looks only at the latest session by sst, whether finished or not.
		sql.append("select ").append("_id").append(",")
				.append("sst").append(",")
				.append("dtn").append(",")
				.append("ss").append(" from ")
				.append("se").append(" order by ")
				.append("sst")
				.append(" desc limit 1");

		try {
			cursor = database.rawQuery(sql.toString(), null);
			releaseResource(null, null, sql);
			if (cursor.moveToFirst()) {
				int sessionID = cursor.getInt(cursor.getColumnIndex("_id"));
				long startTime = cursor.getLong(cursor.getColumnIndex("sst"));
				long durationTime = cursor.getLong(cursor.getColumnIndex("dtn"));
				// The gap is the time from the session's end (sst plus dtn) to currentTime. If
				// SESSION_TIMEOUT were 30, a session with sst 0 and dtn 600000 would be reused at
				// 1000000, since 400000 is less than 1800000.
				if (currentTime - startTime - durationTime < Control.SESSION_TIMEOUT * 60 * 1000) {
					// reuse last session
					isSessionReusable = true;
					// Boolean.valueOf treats only the text "true", in any case, as ended. An ended
					// session is reopened by writing "false" back.
					isEnded = Boolean.valueOf(cursor
							.getString(cursor.getColumnIndex("ss")));
					if (isEnded) {
						sql.append("update ").append("se").append(" set ")
								.append("ss").append("=? where ")
								.append("_id").append("=?");
						database.execSQL(sql.toString(), new String[] {
								String.valueOf(false), String.valueOf(sessionID) });
					}
				}
			}
		} catch (Exception e) {
			Utils.printOutToConsole(e.getMessage());
		} finally {
			releaseResource(null, cursor, sql);
		}
		// Also false when the table is empty or the query fails, which makes the callers create a
		// new session.
		return isSessionReusable;
	}

	/**
	 * initialize
	 */
	private void init() {
		// The upload timer is restarted first, so repeated init calls leave only the newest timer
		// in Control.
		stopTask();
		startTask();
		// Creates the shared DBManager once. Most handlers check this field and do nothing while
		// it is null.
		if (null == Control.DB_MANAGER) {
			Control.DB_MANAGER = new DBManager(Control.APPLICATION_CONTEXT);
		}
		SQLiteDatabase database = Control.DB_MANAGER.getDatabaseAndOpen();
		Cursor cursor = null;
		// currentTime is taken before the info writes. It serves both as the info timestamps and
		// as the start of any new session.
		long currentTime = new Date().getTime();
		String timestamp = String.valueOf(currentTime);
		StringBuffer sql = new StringBuffer();
		int firstInfoID = 0;
		long endTime = 0;
		try {
			cursor = getUniqueInfo(database);
			// The info table must hold exactly one row. With none or several rows it is wiped and
			// rebuilt; otherwise only some columns of the existing row are refreshed.
			if (null == cursor || (cursor.getCount() != 1)) {// no info or more
																// than one info
				database.beginTransaction();
				sql.append("delete from ").append("info");
				database.execSQL(sql.toString());
				releaseResource(null, null, sql);
				sql.append("insert into ").append("info").append(" (")
						.append("ts").append(",")
						.append("ap").append(",")
						.append("sv").append(",")
						.append("av").append(",")
						.append("it").append(",")
						.append("pl").append(",")
						.append("pv").append(",")
						.append("sr").append(",")
						.append("dm").append(",")
						.append("la").append(",")
						.append("hi").append(",")
						.append("ca")
						.append(" ) values (?,?,?,?,?,?,?,?,?,?,?,?)");
				// ts and it both receive the same timestamp here, and sr is width*height, for
				// example "1080*1920". The update branch below refreshes ts but not it, so it
				// keeps the time of this insert.
				database.execSQL(sql.toString(), new String[] {
						timestamp,
						Control.TRACK_API_VERSION,
						"2.2",
						Utils.getVersionName(Control.APPLICATION_CONTEXT),
						timestamp,
						"ad",
						Utils.getAndroidSDKVersion(),
						Utils.getScreenWidth(Control.APPLICATION_CONTEXT) + "*"
								+ Utils.getScreenHeight(Control.APPLICATION_CONTEXT),
						Utils.getDeviceModel(),
						Utils.getLanguage(Control.APPLICATION_CONTEXT),
						Utils.getDeviceID(Control.APPLICATION_CONTEXT),
						Utils.getCarrier(Control.APPLICATION_CONTEXT) });
				// endTime is taken after the info writes, so on a clock that does not go back it
				// is never earlier than currentTime.
				endTime = new Date().getTime();
				// finish all unfinished session : crash/killed
				setAllSessionFinished(database, endTime);
				// Pause state is reset because setAllSessionFinished has just closed every session
				// with ss "false".
				sessionPaused = false;
				sessionPausedTime = 0;
				// create a new session
				if (!isSessionReused(database, currentTime)) {
					// setAllSessionFinished has just set dtn to endTime minus sst, so a latest
					// session that was unfinished gives isSessionReused a gap of currentTime minus
					// endTime. That gap is not positive, so the session is reopened rather than
					// replaced.
					createNewSession(database, currentTime);
				}
				database.setTransactionSuccessful();
			} else {
				database.beginTransaction();
				cursor.moveToFirst();
				firstInfoID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				// av, pv, dm and la are overwritten with device values on every init, replacing
				// anything their setters stored. ap, sv, it, pl, sr and the user columns are kept.
				sql.append("update ").append("info").append(" set ")
						.append("ts").append("=?,")
						.append("av").append("=?,")
						.append("pv").append("=?,")
						.append("dm").append("=?,")
						.append("la").append("=?,")
						.append("hi").append("=?,")
						.append("ca").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(),
						new String[] {
								timestamp,
								Utils.getVersionName(Control.APPLICATION_CONTEXT),
								Utils.getAndroidSDKVersion(),
								Utils.getDeviceModel(),
								Utils.getLanguage(Control.APPLICATION_CONTEXT),
								Utils.getDeviceID(Control.APPLICATION_CONTEXT),
								Utils.getCarrier(Control.APPLICATION_CONTEXT),
								String.valueOf(firstInfoID) });
				endTime = new Date().getTime();
				// finish all unfinished session : crash/killed
				setAllSessionFinished(database, endTime);
				sessionPaused = false;
				sessionPausedTime = 0;
				if (!isSessionReused(database, currentTime)) {
					createNewSession(database, currentTime);
				}
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Utils.printOutToConsole(e.getMessage());
		} finally {
			// Closes the cursor, commits or rolls back the single transaction that covered all the
			// steps above, and closes the database.
			releaseResource(database, cursor, sql);
		}
		// isNeedSend is forced so that the freshly written info and session go out at once,
		// subject to the other checks in sendReport.
		isNeedSend = true;
		sendReport();
	}

	/**
	 * set app version
	 * 
	 * @param appVersion the app version string
	 */
	private void setAppVersion(String appVersion) {
		// A null appVersion or a null DBManager makes this do nothing, while an empty string is
		// still written. The value stays in av until the next init overwrites it.
		if (null != appVersion && null != Control.DB_MANAGER) {
			SQLiteDatabase database = Control.DB_MANAGER.getDatabaseAndOpen();
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int firstInfoID = 0;
			// The transaction wraps the single update. releaseResource commits it if the update
			// succeeded.
			database.beginTransaction();
			try {
				cursor = getUniqueInfo(database);
				cursor.moveToFirst();
				firstInfoID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("av").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { appVersion, String.valueOf(firstInfoID) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * set sdk version
	 * 
	 * @param sdkVersion the sdk version string
	 */
	private void setSdkVersion(String sdkVersion) {
		// Writes sv, which init's update leaves alone, so this value survives later init calls.
		if (null != sdkVersion && null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int firstInfoID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getUniqueInfo(database);
				database.beginTransaction();
				cursor.moveToFirst();
				firstInfoID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("sv").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { sdkVersion, String.valueOf(firstInfoID) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * set user id
	 * 
	 * @param userId the unique user id string
	 */
	private void setUserId(String userId) {
		// ui is later repeated in every session object of the report as a quoted string.
		if (null != userId && null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int infoID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getUniqueInfo(database);
				database.beginTransaction();
				cursor.moveToFirst();
				infoID = cursor.getInt(cursor.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("ui").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { userId, String.valueOf(infoID) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * set age
	 * 
	 * @param age the int value of age
	 */
	private void setAge(int age) {
		// ag is emitted unquoted in the report, so it appears there as a JSON number.
		if (null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int firstInfoID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getUniqueInfo(database);
				database.beginTransaction();
				cursor.moveToFirst();
				firstInfoID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("ag").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { String.valueOf(age), String.valueOf(firstInfoID) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * set birthday
	 * 
	 * @param day the birthday string
	 */
	private void setBirthday(String day) {
		// bi is appended to each session unquoted, so the text stored here goes into the report
		// exactly as written.
		if (null != day && null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int firstInfoID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getUniqueInfo(database);
				database.beginTransaction();
				cursor.moveToFirst();
				firstInfoID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("bi").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { day, String.valueOf(firstInfoID) });
				releaseResource(null, null, sql);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * set language
	 * 
	 * @param language to set
	 */
	private void setLanguage(String language) {
		// la is overwritten with Utils.getLanguage's value on every init.
		if (null != language && null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int firstInfoID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getUniqueInfo(database);
				database.beginTransaction();
				cursor.moveToFirst();
				firstInfoID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("la").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { language, String.valueOf(firstInfoID) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * set gender
	 * 
	 * @param gender the int value of gender
	 */
	private void setGender(int gender) {
		// ge is appended to each session unquoted, like ag.
		if (null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int firstInfoID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getUniqueInfo(database);
				database.beginTransaction();
				cursor.moveToFirst();
				firstInfoID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("ge").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { String.valueOf(gender), String.valueOf(firstInfoID) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * get location and save it into database
	 */
	private void getLocationAndRecord() {
		// Runs only when the GPS provider is enabled; otherwise nothing is recorded.
		locationManager = (LocationManager) Control.APPLICATION_CONTEXT
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Location location = null;
			String provider = "";
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// Asks for the best enabled provider for fine accuracy and low power, so the chosen
			// provider need not be GPS.
			provider = locationManager.getBestProvider(criteria, true);
			// A cached fix is used at once. The listener is registered only when no cached fix
			// exists, and it removes itself after the first update.
			location = locationManager.getLastKnownLocation(provider);
			if (null != location) {
				setLocation(location.getLatitude(), location.getLongitude(), 1);
			} else {
				// LOCATION_TIME and LOCATION_DISTANCE are passed as the minimum time and distance
				// between updates.
				locationManager.requestLocationUpdates(provider,
						Control.LOCATION_TIME, Control.LOCATION_DISTANCE,
						locationListener);
			}
		}
	}

	/**
	 * set platform
	 * 
	 * @param platform name
	 */
	private void setPlatform(String platform) {
		// pl is first set by init's insert and is not refreshed by init's update, so this value
		// persists.
		if (null != platform && null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int firstInfoID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getUniqueInfo(database);
				database.beginTransaction();
				cursor.moveToFirst();
				firstInfoID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("pl").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { platform, String.valueOf(firstInfoID) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * set platform version
	 * 
	 * @param platformVersion the platform version string
	 */
	private void setPlatformVersion(String platformVersion) {
		// pv is overwritten by init's update with Utils.getAndroidSDKVersion.
		if (null != platformVersion && null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int firstInfoID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getUniqueInfo(database);
				database.beginTransaction();
				cursor.moveToFirst();
				firstInfoID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("pv").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { platformVersion, String.valueOf(firstInfoID) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * set screen resolution
	 * 
	 * @param screenResolution the screen resolution string
	 */
	private void setScreenResolution(String screenResolution) {
		// sr keeps this value across init calls, since only the path that rebuilds the info row
		// writes it.
		if (null != screenResolution && null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int firstInfoID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getUniqueInfo(database);
				database.beginTransaction();
				cursor.moveToFirst();
				firstInfoID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("sr").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { screenResolution, String.valueOf(firstInfoID) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * set device model
	 * 
	 * @param deviceModel the device model string
	 */
	private void setDeviceModel(String deviceModel) {
		// dm is refreshed by init's update, which replaces this value on the next init.
		if (null != deviceModel && null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int firstInfoID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getUniqueInfo(database);
				database.beginTransaction();
				cursor.moveToFirst();
				firstInfoID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				sql.append("update ").append("info").append(" set ")
						.append("dm").append("=?")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { deviceModel, String.valueOf(firstInfoID) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * start a new session
	 * 
	 * @param apiKey the string of api key
	 */
	private void startSession(String apiKey) {
		if (null != Control.DB_MANAGER) {
			long endTime = 0;
			SQLiteDatabase database = null;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				endTime = new Date().getTime();
				// Closing the old sessions and opening the new one share one transaction and one
				// timestamp, so the old durations end exactly where the new session starts.
				database.beginTransaction();
				// finish all unfinished session : crash/killed
				setAllSessionFinished(database, endTime);
				// create a new session
				createNewSession(database, endTime);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				// The helpers release their own cursors and buffers; only the database is released
				// here.
				releaseResource(database, null, null);
			}
		}
	}

	/**
	 * end all unfinished session and event
	 * 
	 * @param flag : if true ,don't create a new session ,only finish all
	 *            unfinished session
	 */
	private void endAllUnfinishedSession(boolean flag) {
		if (null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			long endTime = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				endTime = new Date().getTime();
				// Both steps share one transaction, so a failure in either leaves all sessions as
				// they were.
				database.beginTransaction();
				// finish all unfinished session
				setAllSessionFinished(database, endTime);
				if (!flag) {
					// create a new session
					createNewSession(database, endTime);
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, null, null);
			}
		}
	}

	/**
	 * log a event
	 * 
	 * @param eventName the event name
	 * @param eventParameters the parameters of the event
	 * @param isTimedEvent : flag
	 */
	private void logEvent(String eventName, String eventParameters,
			boolean isTimedEvent) {
		if (null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int lastSessionID = 0;
			String timeStamp = "";
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				// The event is attached to the latest unfinished session, which is read before the
				// transaction starts.
				cursor = getLastSession(database);
				timeStamp = String.valueOf(new Date().getTime());
				database.beginTransaction();
				cursor.moveToFirst();
				lastSessionID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				// The pa column and its placeholder are left out when eventParameters is null. The
				// statement then has six or seven placeholders, matching bindArgs below.
				sql.append("insert into ").append("ev").append(" (")
						.append("si").append(",")
						.append("na").append(",")
						.append("ts").append(",")
						.append((null == eventParameters) ? "" : "pa")
						.append((null == eventParameters) ? "" : ",")
						.append("ti").append(",")
						.append("du").append(",")
						.append("es")
						.append(" ) values (?,?,?,")
						.append((null == eventParameters) ? "" : "?,")
						.append("?,?,?)");
				String sqlStr = sql.toString();
				String[] bindArgs = null;
				if (null == eventParameters) {
					bindArgs = new String[6];
					bindArgs[0] = String.valueOf(lastSessionID);
					bindArgs[1] = eventName;
					bindArgs[2] = timeStamp;
					bindArgs[3] = String.valueOf(isTimedEvent);
					// du starts at 0. es is "false" for a timed event and "true" otherwise, so
					// timed events wait for endTimedEventAndRecode while plain events count as
					// ended at once.
					bindArgs[4] = "0";
					bindArgs[5] = (isTimedEvent) ? String.valueOf(false)
							: String.valueOf(true);
				} else {
					// Same order as above, with eventParameters in the fourth slot to match pa's
					// place in the column list.
					bindArgs = new String[7];
					bindArgs[0] = String.valueOf(lastSessionID);
					bindArgs[1] = eventName;
					bindArgs[2] = timeStamp;
					bindArgs[3] = eventParameters;
					bindArgs[4] = String.valueOf(isTimedEvent);
					bindArgs[5] = "0";
					bindArgs[6] = (isTimedEvent) ? String.valueOf(false)
							: String.valueOf(true);
				}
				database.execSQL(sqlStr, bindArgs);
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * end a timed event and update the duration
	 * 
	 * @param eventName the event name
	 * @param eventParameters the parameters of the event
	 */
	private void endTimedEventAndRecode(String eventName, String eventParameters) {
		if (null != Control.DB_MANAGER) {
			int targetIdValue = 0;
			long duration = 0;
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			long startTime = 0;
			long endTime = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				endTime = new Date().getTime();
				database.beginTransaction();
				// Matches by name only, across all sessions, so every unended timed event with
				// that name is closed in this one call.
				sql.append("select ").append("_id").append(",")
						.append("ts").append(" from ")
						.append("ev").append(" where ")
						.append("na").append("=?").append(" and ")
						.append("ti").append("=?").append(" and ")
						.append("es").append("=?");
				cursor = database.rawQuery(sql.toString(),
						new String[] { eventName, String.valueOf(true), String.valueOf(false) });
				releaseResource(null, null, sql);
				// When nothing matches, the loop does not run and the empty transaction still
				// commits.
				if (null != cursor) {
					while (cursor.moveToNext()) {
						targetIdValue = cursor.getInt(cursor
								.getColumnIndex("_id"));
						startTime = Long.valueOf(cursor
										.getString(cursor.getColumnIndex("ts")));
						// du is in milliseconds: ts 5000 and endTime 8000 give 3000, which
						// getEventString reports as 3.
						duration = endTime - startTime;
						// pa is replaced only when new parameters are given; otherwise the stored
						// value is kept.
						sql.append("update ").append("ev").append(" set ")
								.append((null == eventParameters) ? ""
										: "pa")
								.append((null == eventParameters) ? ""
										: "=?,").append("du")
								.append("=?,").append("es")
								.append("=? where ").append("_id")
								.append("=?");
						database.execSQL(sql.toString(), (null == eventParameters) ? new String[] {
									String.valueOf(duration),
									String.valueOf(true),
									String.valueOf(targetIdValue) }
								: new String[] {
									eventParameters,
									String.valueOf(duration),
									String.valueOf(true),
									String.valueOf(targetIdValue) });
						// The buffer is cleared on each pass because the next row builds the
						// statement again.
						releaseResource(null, null, sql);
					}
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * record error
	 * 
	 * @param name the error name
	 * @param message the error message
	 * @param lineNumber the line of error occurred
	 */
	private void logError(String name, String message, int lineNumber) {
		if (null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int lastSessionID = 0;
			String timeStamp = "";
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getLastSession(database);
				timeStamp = String.valueOf(new Date().getTime());
				database.beginTransaction();
				cursor.moveToFirst();
				lastSessionID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				// lineNumber is stored in st as text, and ts is the current time in milliseconds.
				sql.append("insert into ").append("er").append(" (")
						.append("si").append(",")
						.append("na").append(",")
						.append("me").append(",")
						.append("st").append(",")
						.append("ts")
						.append(" ) values (?,?,?,?,?)");
				database.execSQL(sql.toString(),
						new String[] { String.valueOf(lastSessionID),
								name, message, String.valueOf(lineNumber), timeStamp });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * record purchase info
	 * 
	 * @param name the purchase name
	 * @param cost the float value of cost
	 * @param currency the string of currency
	 * @param parameters the parameter of the purchase
	 */
	private void logPurchase(String name, float cost, String currency,
			String parameters) {
		if (null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int lastSessionID = 0;
			String timeStamp = "";
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				cursor = getLastSession(database);
				timeStamp = String.valueOf(new Date().getTime());
				database.beginTransaction();
				cursor.moveToFirst();
				lastSessionID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				// As in logEvent, pa and its placeholder are dropped when parameters is null,
				// which leaves five or six bound values.
				sql.append("insert into ").append("pu")
						.append(" (").append("si")
						.append(",").append("na")
						.append(",").append("ts")
						.append(",")
						.append((null == parameters) ? "" : "pa")
						.append((null == parameters) ? "" : ",")
						.append("co").append(",")
						.append("cu")
						.append(" ) values (?,?,?,")
						.append((null == parameters) ? "" : "?,")
						.append("?,?)");
				// cost is bound as String.valueOf(cost), so 4.99f becomes "4.99".
				// getPurchaseString emits co unquoted, as a number.
				database.execSQL(sql.toString(), (null == parameters) ? new String[] {
							String.valueOf(lastSessionID),
							name,
							timeStamp,
							String.valueOf(cost),
							currency }
						: new String[] {
							String.valueOf(lastSessionID),
							name,
							timeStamp,
							parameters,
							String.valueOf(cost),
							currency });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * update the pageviews of last session
	 */
	private void logPageView() {
		if (null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			Cursor cursor = null;
			StringBuffer sql = new StringBuffer();
			int lastSessionID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				// Targets the latest unfinished session; with none, getInt throws and the
				// transaction rolls back.
				cursor = getLastSession(database);
				database.beginTransaction();
				cursor.moveToFirst();
				lastSessionID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				// pv is incremented in SQL through a subquery on the same row, so one statement
				// reads and writes the count; for example, 3 becomes 4.
				sql.append("update ").append("se").append(" set ")
						.append("pv").append("=")
						.append("(select ").append("pv")
						.append(" from ").append("se").append(" where ")
						.append("_id").append("=?)+1")
						.append(" where ").append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] { String.valueOf(lastSessionID), String.valueOf(lastSessionID) });
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * get string saved in "info" table
	 * 
	 * @param database the database to use
	 * @return the string saved in "info" table
	 */
	private StringBuffer getInfoString(SQLiteDatabase database) {
		// Starts with "{" and closes it after the try, even when reading fails, so the caller
		// always receives object text.
		StringBuffer sbf = new StringBuffer("{");
		StringBuffer sql = new StringBuffer();
		Cursor cursor = null;
		try {
			sql.append("select * from ").append("info");
			cursor = database.rawQuery(sql.toString(), null);
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getColumnCount(); i++) {
				// _id, vi, ui, ge, ag, bi and lo are left out here; getSessionString adds the
				// non-empty user values to each session instead.
				if (null != cursor.getColumnName(i)) {
					// ignore some columns, or can modify
					if ((!"_id".equalsIgnoreCase(cursor.getColumnName(i)))
							&& (!"vi".equalsIgnoreCase(cursor.getColumnName(i)))
							&& (!"ui".equalsIgnoreCase(cursor.getColumnName(i)))
							&& (!"ge".equalsIgnoreCase(cursor.getColumnName(i)))
							&& (!"ag".equalsIgnoreCase(cursor.getColumnName(i)))
							&& (!"bi".equalsIgnoreCase(cursor.getColumnName(i)))
							&& (!"lo".equalsIgnoreCase(cursor.getColumnName(i)))) {
						sbf.append("\"").append(cursor.getColumnName(i)).append("\":");
						if ("ts".equalsIgnoreCase(cursor.getColumnName(i))
								|| "it".equalsIgnoreCase(cursor.getColumnName(i))) {
							// ts and it hold milliseconds and go out as seconds through integer
							// division, so 1500000000999 becomes 1500000000.
							sbf.append(Long.parseLong(cursor.getString(i)) / 1000);
						} else {
							// Other values are written inside quotes as read. A null value becomes
							// the text null inside quotes, since StringBuffer appends null that
							// way.
							sbf.append("\"").append(cursor.getString(i)).append("\"");
						}
						sbf.append(",");
					}
				}
			}
			// Removes the comma after the last field. With no fields the buffer is just "{", and
			// nothing is removed.
			if (sbf.charAt(sbf.length() - 1) == ',') {
				sbf.deleteCharAt(sbf.length() - 1);
			}
		} catch (Exception e) {
			Utils.printOutToConsole(e.getMessage());
		} finally {
			releaseResource(null, cursor, sql);
		}
		sbf.append("}");
		return sbf;
	}

	/**
	 * get events string by session id
	 * 
	 * @param database the database to use
	 * @param sessionID the session id
	 * @return the string contains events information
	 */
	private StringBuffer getEventString(SQLiteDatabase database, int sessionID) {
		// Returns the fragment "ev":[...] followed by a comma, which getSessionString depends on
		// and trims later.
		StringBuffer sbf = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		Cursor cursor = null;
		try {
			sql.append("select * from ").append("ev")
					.append(" where ").append("si")
					.append("=").append(sessionID);
			cursor = database.rawQuery(sql.toString(), null);
			sbf.append("\"").append("ev").append("\":[");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Timed events that have not ended (ti "true", es not "true") are skipped.
					// They appear in a later report once closed.
					if (Boolean.valueOf(cursor.getString((cursor
							.getColumnIndex("ti"))))
							&& (!Boolean
									.valueOf(cursor.getString((cursor
											.getColumnIndex("es"))))))
						continue;
					sbf.append("{");
					for(int i = 0; i < cursor.getColumnCount(); i++) {
						if (null != cursor.getColumnName(i)) {
							// _id, si and es are left out of each event object.
							if ((!"_id".equalsIgnoreCase(cursor
									.getColumnName(i)))
									&& (!"si"
											.equalsIgnoreCase(cursor.getColumnName(i)))
									&& (!"es"
											.equalsIgnoreCase(cursor.getColumnName(i)))) {
								sbf
										.append("\"")
										.append(cursor.getColumnName(i))
										.append("\":");
								if ("ts"
										.equalsIgnoreCase(cursor
												.getColumnName(i))
										|| "du"
												.equalsIgnoreCase(cursor
														.getColumnName(i))) {
									// ts and du are stored in milliseconds and written in seconds.
									sbf.append(Long
											.parseLong(cursor.getString(i)) / 1000);
								} else if (("pa"
										.equalsIgnoreCase(cursor
												.getColumnName(i))
										&& (null != cursor.getString(i)) && (!""
										.equalsIgnoreCase(cursor.getString(i))))
										|| "ti"
												.equalsIgnoreCase(cursor
														.getColumnName(i))) {

									// A non-empty pa is written raw, so its stored text must
									// itself be JSON. ti is written raw as true or false.
									sbf.append(cursor.getString(i));

								} else if ("pa"
										.equalsIgnoreCase(cursor
												.getColumnName(i))
										&& ((null == cursor.getString(i)) || ("".equalsIgnoreCase(cursor
												.getString(i))))) {

									// A null or empty pa becomes an empty object.
									sbf.append("{}");
								} else {
									// Remaining values, such as na, pass through escapeJson before
									// being quoted.
									sbf.append("\"")
											.append(escapeJson(cursor.getString(i)))
											.append("\"");
								}
								sbf.append(",");
							}
						}
					}
					if (sbf.charAt(sbf.length() - 1) == ',') {
						sbf.deleteCharAt(sbf.length() - 1);
					}
					sbf.append("}");
					sbf.append(",");
				}
				// Trims the comma after the last event. If every row was skipped, the last
				// character is "[", nothing is removed, and the array is empty.
				if (sbf.charAt(sbf.length() - 1) == ',') {
					sbf.deleteCharAt(sbf.length() - 1);
				}
			}
			sbf.append("],");
		} catch (Exception e) {
			Utils.printOutToConsole(e.getMessage());
		} finally {
			releaseResource(null, cursor, sql);
		}
		return sbf;
	}

	/**
	 * get purchases string by session id
	 * 
	 * @param database the database to use
	 * @param sessionID the session ID
	 * @return the string contains purchase information
	 */
	private StringBuffer getPurchaseString(SQLiteDatabase database, int sessionID) {
		// Builds "pu":[...] plus a trailing comma in the same way as getEventString, but keeps
		// every row.
		StringBuffer sbf = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		Cursor cursor = null;
		try {
			sql.append("select * from ").append("pu")
					.append(" where ").append("si")
					.append("=").append(sessionID);
			cursor = database.rawQuery(sql.toString(), null);
			sbf.append("\"").append("pu").append("\":[");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					sbf.append("{");
					for(int i = 0; i < cursor.getColumnCount(); i++) {
						if (null != cursor.getColumnName(i)) {
							if ((!"_id".equalsIgnoreCase(cursor
									.getColumnName(i)))
									&& (!"si".equalsIgnoreCase(cursor
											.getColumnName(i)))) {
								sbf
										.append("\"")
										.append(cursor.getColumnName(i))
										.append("\":");

								if ("ts"
										.equalsIgnoreCase(cursor
												.getColumnName(i))) {
									// ts is converted from milliseconds to seconds by integer
									// division.
									sbf.append(Long
											.parseLong(cursor.getString(i)) / 1000);
								} else if (("pa"
										.equalsIgnoreCase(cursor
												.getColumnName(i))
										&& (null != cursor.getString(i)) && (!""
										.equalsIgnoreCase(cursor.getString(i))))
										|| "co"
												.equalsIgnoreCase(cursor
														.getColumnName(i))) {

									// co is written unquoted, as a number, and a non-empty pa is
									// written as raw JSON.
									sbf.append(cursor.getString(i));

								} else if ("pa"
										.equalsIgnoreCase(cursor
												.getColumnName(i))
										&& ((null == cursor.getString(i)) || ("".equalsIgnoreCase(cursor
												.getString(i))))) {

									sbf.append("{}");
								} else {
									// Other values, such as na and cu, are written inside quotes
									// as read.
									sbf.append("\"")
											.append(cursor.getString(i))
											.append("\"");

								}
								sbf.append(",");
							}
						}
					}
					if (sbf.charAt(sbf.length() - 1) == ',') {
						sbf.deleteCharAt(sbf.length() - 1);
					}
					sbf.append("}");
					sbf.append(",");
				}
				if (sbf.charAt(sbf.length() - 1) == ',') {
					sbf.deleteCharAt(sbf.length() - 1);
				}
			}
			sbf.append("],");
		} catch (Exception e) {
			Utils.printOutToConsole(e.getMessage());
		} finally {
			releaseResource(null, cursor, sql);
		}
		return sbf;
	}

	/**
	 * escape a value for use inside a quoted JSON string
	 * 
	 * @param value the raw value
	 * @return the escaped value, or null if value is null
	 */
	private static String escapeJson(String value) {
		// null passes through, and the caller's append then writes the text null inside the
		// quotes.
		if (null == value) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// A quote or backslash gets a backslash prefix, so a"b becomes a\"b.
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				// All other characters, including non-ASCII ones, are copied unchanged, which JSON
				// allows inside strings.
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * get errors string by session id
	 * 
	 * @param database the database to use
	 * @param sessionID the session ID
	 * @return the string contains errors information
	 */
	private StringBuffer getErrorString(SQLiteDatabase database, int sessionID) {
		// Builds "er":[...] plus a trailing comma. ts goes out in seconds, and every other column,
		// including st, goes out as an escaped quoted string.
		StringBuffer sbf = new StringBuffer();
		StringBuffer sql = new StringBuffer();
		Cursor cursor = null;
		try {
			sql.append("select * from ").append("er").append(" where ")
					.append("si").append("=").append(sessionID);
			cursor = database.rawQuery(sql.toString(), null);
			sbf.append("\"").append("er").append("\":[");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					sbf.append("{");
					for(int i = 0; i < cursor.getColumnCount(); i++) {
						if (null != cursor.getColumnName(i)) {
							if ((!"_id".equalsIgnoreCase(cursor.getColumnName(i)))
									&& (!"si".equalsIgnoreCase(cursor.getColumnName(i)))) {
								sbf.append("\"").append(cursor.getColumnName(i)).append("\":");

								if ("ts"
										.equalsIgnoreCase(cursor
												.getColumnName(i))) {
									sbf.append(Long
											.parseLong(cursor.getString(i)) / 1000);
								} else {
									sbf.append("\"")
											.append(escapeJson(cursor.getString(i)))
											.append("\"");

								}
								sbf.append(",");
							}
						}
					}
					if (sbf.charAt(sbf.length() - 1) == ',') {
						sbf.deleteCharAt(sbf.length() - 1);
					}
					sbf.append("}");
					sbf.append(",");
				}
				if (sbf.charAt(sbf.length() - 1) == ',') {
					sbf.deleteCharAt(sbf.length() - 1);
				}
			}
			sbf.append("],");
		} catch (Exception e) {
			Utils.printOutToConsole(e.getMessage());
		} finally {
			releaseResource(null, cursor, sql);
		}
		return sbf;
	}

	/**
	 * get string of sessions
	 * 
	 * @param database the database to use
	 * @return the string contains session information
	 */
	private StringBuffer getSessionString(SQLiteDatabase database) {
		// Returns a JSON array with one object per row of the session table, whether finished or
		// not.
		StringBuffer sbf = new StringBuffer("[");
		Cursor cursor = null;
		StringBuffer sql = new StringBuffer();
		long startTime = 0;
		long endTime = 0;
		long duration = 0;
		// get unique user info
		sql.append("select ").append("vi").append(",")
				.append("ui").append(",")
				.append("ge").append(",")
				.append("ag").append(",")
				.append("bi").append(",")
				.append("lo")
				.append(" from ").append("info");
		// The info query runs outside the try, so an exception here reaches getTrackString's catch
		// rather than this method's catch.
		cursor = database.rawQuery(sql.toString(), null);
		releaseResource(null, null, sql);
		cursor.moveToFirst();
		String visitorIdToStr = cursor.getString(cursor
				.getColumnIndex("vi"));
		String uniqueInfoToStr = cursor.getString(cursor
				.getColumnIndex("ui"));
		String genderToStr = cursor.getString(cursor
				.getColumnIndex("ge"));
		String ageToStr = cursor.getString(cursor
				.getColumnIndex("ag"));
		String birthdayToStr = cursor.getString(cursor
				.getColumnIndex("bi"));
		String locationToStr = cursor.getString(cursor
				.getColumnIndex("lo"));
		// The info values are copied into locals and the cursor is closed before the session loop
		// opens its own cursors.
		releaseResource(null, cursor, null);
		cursor = null;
		// get session
		try {
			sql.append("select * from ").append("se");
			cursor = database.rawQuery(sql.toString(), null);
			while (cursor.moveToNext()) {
				sbf.append("{");
				for(int i = 0; i < cursor.getColumnCount(); i++) {
					if (null != cursor.getColumnName(i)) {
						// _id and ss are left out of each session object.
						if ((!"_id".equalsIgnoreCase(cursor.getColumnName(i)))
								&& (!"ss".equalsIgnoreCase(cursor.getColumnName(i)))) {
							sbf.append("\"").append(cursor.getColumnName(i)).append("\":");

							if ("sst"
									.equalsIgnoreCase(cursor
											.getColumnName(i))
									|| "pd"
											.equalsIgnoreCase(cursor
													.getColumnName(i))) {
								// sst and pd are divided by 1000, turning milliseconds into
								// seconds.
								sbf.append(Long.parseLong(cursor
										.getString(i)) / 1000);
							} else if ("dtn"
									.equalsIgnoreCase(cursor
											.getColumnName(i))) {
								// dtn is written as stored, without division. Only when it is null
								// or empty is it computed as now minus sst; for example, sst 1000
								// and now 4000 give 3000.
								if ((null != cursor.getString(i))
										&& (!"".equals(cursor.getString(i)))) {
									sbf.append(Long.parseLong(cursor
											.getString(i)));
								} else {
									endTime = new Date().getTime();
									startTime = Long.parseLong(cursor
											.getString(cursor
													.getColumnIndex("sst")));
									// the difference between current timestamp
									// and starttimestamp.
									duration = endTime - startTime;
									sbf.append(duration);
								}
							} else {
								// Other columns, such as si, pv and tz, are written inside quotes
								// as read.
								sbf.append("\"").append(cursor.getString(i)).append("\"");
							}
							sbf.append(",");
						}
					}
				}
				// The info row's user values are repeated in every session object. appendBuffer
				// leaves out empty ones, and only vi and ui are quoted.
				appendBuffer(sbf, "vi", visitorIdToStr, true);
				appendBuffer(sbf, "ui", uniqueInfoToStr, true);
				appendBuffer(sbf, "ge", genderToStr, false);
				appendBuffer(sbf, "ag", ageToStr, false);
				appendBuffer(sbf, "bi", birthdayToStr, false);
				appendBuffer(sbf, "lo", locationToStr, false);
				// Each builder returns its own key and array plus a trailing comma, so the results
				// join as further fields of this session object.
				sbf.append(getEventString(database,
						cursor.getInt(cursor.getColumnIndex("_id"))));
				sbf.append(getPurchaseString(database, cursor
						.getInt(cursor.getColumnIndex("_id"))));
				sbf.append(getErrorString(database, cursor
						.getInt(cursor.getColumnIndex("_id"))));
				// Drops the comma left by the last fragment before the object is closed.
				if (sbf.charAt(sbf.length() - 1) == ',') {
					sbf.deleteCharAt(sbf.length() - 1);
				}
				sbf.append("}");
				sbf.append(",");
			}
			// With no sessions the buffer is still "[", so nothing is trimmed and the result is
			// [].
			if (sbf.charAt(sbf.length() - 1) == ',') {
				sbf.deleteCharAt(sbf.length() - 1);
			}
		} catch (Exception e) {
			Utils.printOutToConsole(e.getMessage());
		} finally {
			releaseResource(null, cursor, sql);
		}
		sbf.append("]");
		return sbf;
	}

	/**
	 * get json db string
	 * 
	 * @return string of json db
	 */
	private StringBuffer getTrackString() {
		// Empty when DB_MANAGER is null; otherwise the result has the shape
		// {"in":{...},"se":[...]}.
		StringBuffer sbf = new StringBuffer();
		if (null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				sbf.append("{");
				sbf.append("\"in\":").append(getInfoString(database));
				sbf.append(",\"").append("se").append("\":")
						.append(getSessionString(database));
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				// The database is closed only after both builders finish, since they share it.
				releaseResource(database, null, null);
			}
			// The closing brace is appended even after a caught exception.
			sbf.append("}");
		}
		return sbf;
	}

	/**
	 * send result
	 */
	private void sendReport() {
		if (null != Control.APPLICATION_CONTEXT) {
			// Utils.getCarrier's result decides whether to try. Null or "none" stops here and
			// keeps isNeedSend set, so the data goes out on a later call.
			String connectType = Utils.getCarrier(Control.APPLICATION_CONTEXT);
			if ((null == connectType) || ("none".equals(connectType))) {
				return;
			}
			if (!isNeedSend) {
				return;
			}
			StringBuffer trackResult = getTrackString();
			// nextInt(10000) returns 0 to 9999, so key is 1 to 10000; it is passed along with the
			// report.
			int key = Math.abs(new Random().nextInt(10000) + 1);
			// A sender set in Control.SEND_REPORT takes precedence over the HttpConnect singleton.
			if (null != Control.SEND_REPORT) {
				Control.SEND_REPORT.sendTrack(trackResult.toString(), key, 0,
						Control.APIKEY);
			} else {
				HttpConnect httpConnect = HttpConnect.getInstance();
				httpConnect.sendTrack(trackResult.toString(), key, 0,
						Control.APIKEY);
			}
			// Cleared right after the text is handed off; this method does not check the result of
			// the send.
			isNeedSend = false;
		}
	}

	/**
	 * Delete finished sessions with their events, purchases and errors, and
	 * delete finished events, purchases and errors of unfinished sessions.
	 */
	private void cleanFinishedSession() {
		if (null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			StringBuffer sql = new StringBuffer();
			Cursor cursor = null;
			int deletedSessioniID = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				database.beginTransaction();
				// delete the finished session and relative events
				sql.append("select ").append("_id").append(" from ")
						.append("se").append(" where ")
						.append("ss").append("=?");
				// First pass: for each session with ss "true", its ev, pu and er rows are deleted,
				// then the session row itself.
				cursor = database.rawQuery(sql.toString(),
						new String[] { String.valueOf(true) });
				releaseResource(null, null, sql);
				while (cursor.moveToNext()) {
					deletedSessioniID = cursor.getInt(cursor
							.getColumnIndex("_id"));
					// delete the event relevant to the session
					sql.append("delete from ").append("ev")
							.append(" where ").append("si")
							.append("=?");
					database.execSQL(sql.toString(),
							new String[] { String.valueOf(deletedSessioniID) });
					releaseResource(null, null, sql);
					// delete the purchase relevant to the session
					sql.append("delete from ").append("pu")
							.append(" where ")
							.append("si").append("=?");
					database.execSQL(sql.toString(),
							new String[] { String.valueOf(deletedSessioniID) });
					releaseResource(null, null, sql);
					// delete the error relevant to the session
					sql.append("delete from ").append("er").append(" where ")
							.append("si").append("=?");
					database.execSQL(sql.toString(),
							new String[] { String.valueOf(deletedSessioniID) });
					releaseResource(null, null, sql);
					
					// delete the session
					sql.append("delete from ").append("se").append(" where ")
							.append("_id").append("=?");
					database.execSQL(sql.toString(),
							new String[] { String.valueOf(deletedSessioniID) });
					releaseResource(null, null, sql);
				}
				// Closes the first cursor before the second query reuses the variable.
				releaseResource(null, cursor, sql);
				// delete the finished records of unfinished sessions
				sql.append("select ").append("_id").append(" from ")
						.append("se").append(" where ")
						.append("ss").append("=?");
				// Second pass: for sessions with ss "false", ended events (es "true") and all
				// purchases and errors are deleted. Events that have not ended stay so they can be
				// closed later.
				cursor = database.rawQuery(sql.toString(),
						new String[] { String.valueOf(false) });
				releaseResource(null, null, sql);
				while (cursor.moveToNext()) {
					deletedSessioniID = cursor.getInt(cursor
							.getColumnIndex("_id"));
					// delete the finished events relevant to the session
					sql.append("delete from ").append("ev").append(" where ")
							.append("si").append("=?").append(" and ")
							.append("es").append("=?");
					database.execSQL(sql.toString(),
							new String[] { String.valueOf(deletedSessioniID),
									String.valueOf(true) });
					releaseResource(null, null, sql);
					// delete the purchase relevant to the session
					sql.append("delete from ").append("pu").append(" where ")
							.append("si").append("=?");
					database.execSQL(sql.toString(),
							new String[] { String.valueOf(deletedSessioniID) });
					releaseResource(null, null, sql);
					// delete the error relevant to the session
					sql.append("delete from ").append("er").append(" where ")
							.append("si").append("=?");
					database.execSQL(sql.toString(),
							new String[] { String.valueOf(deletedSessioniID) });
					releaseResource(null, null, sql);
				}
				// All deletions commit together, so a failure partway through leaves every row in
				// place.
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}

	/**
	 * update session's paused duration
	 */
	private void updateSessionPauseDuration() {
		if (null != Control.DB_MANAGER) {
			SQLiteDatabase database = null;
			StringBuffer sql = new StringBuffer();
			Cursor cursor = null;
			int pausedSessiionID = 0;
			long pausedDuration = 0;
			long newPausedDuration = 0;
			long endTime = 0;
			try {
				database = Control.DB_MANAGER.getDatabaseAndOpen();
				database.beginTransaction();
				// if the pause lasted longer than the timeout, start a new
				// session
				sql.append("select ").append("_id").append(",")
						.append("pd").append(" from ")
						.append("se").append(" where ")
						.append("ss").append("=?").append(" order by ")
						.append("sst").append(" desc limit 1");
				// Applies to the latest unfinished session by sst. With none, getInt throws and
				// the transaction rolls back.
				cursor = database.rawQuery(sql.toString(),
						new String[] { String.valueOf(false) });
				releaseResource(null, null, sql);
				cursor.moveToFirst();
				pausedSessiionID = cursor.getInt(cursor
						.getColumnIndex("_id"));
				endTime = new Date().getTime();
				pausedDuration = cursor.getLong(cursor
						.getColumnIndex("pd"));
				// The pause length is added to the stored pd; for example, pd 20000 plus a pause
				// from 100000 to 160000 gives 80000.
				newPausedDuration = endTime - sessionPausedTime;
				sql.append("update ").append("se").append(" set ")
						.append("pd").append("=? where ")
						.append("_id").append("=?");
				database.execSQL(sql.toString(), new String[] {
						String.valueOf(pausedDuration + newPausedDuration),
						String.valueOf(pausedSessiionID) });
				releaseResource(null, cursor, sql);
				// A pause longer than SESSION_TIMEOUT minutes closes all unfinished sessions at
				// endTime and opens a new one at that time. The long pause has already been added
				// to the old session by this point.
				if (newPausedDuration > Control.SESSION_TIMEOUT * 60 * 1000) {
					setAllSessionFinished(database, endTime);
					createNewSession(database, endTime);
				}
				// The pd update and any session change commit together.
				database.setTransactionSuccessful();
			} catch (Exception e) {
				Utils.printOutToConsole(e.getMessage());
			} finally {
				releaseResource(database, cursor, sql);
			}
		}
	}
}
