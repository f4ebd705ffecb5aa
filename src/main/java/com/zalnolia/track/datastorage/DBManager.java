package com.zalnolia.track.datastorage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tracking database: one "info" row about the app and device, sessions ("se") and their
 * events ("ev"), errors ("er") and purchases ("pu"). Flags are stored as the text "true" or
 * "false", times in milliseconds.
 */
public class DBManager extends SQLiteOpenHelper {

	private static final String[] TABLES = {
			"info (_id Integer Primary Key Autoincrement, ts Integer, ap Text, sv Text, av Text,"
					+ " it Integer, pl Text, pv Text, sr Text, dm Text, la Text, hi Text, ca Text,"
					+ " vi Text, ui Text, ge Text, ag Text, bi Text, lo Text)",
			"se (_id Integer Primary Key Autoincrement, si Text, pv Integer, sst Integer,"
					+ " dtn Integer, pd Integer, tz Text, ss Text)",
			"ev (_id Integer Primary Key Autoincrement, si Integer, na Text, ts Integer, pa Text,"
					+ " ti Text, du Integer, es Text)",
			"er (_id Integer Primary Key Autoincrement, si Integer, na Text, me Text, st Text,"
					+ " ts Integer)",
			"pu (_id Integer Primary Key Autoincrement, si Integer, na Text, ts Integer, pa Text,"
					+ " co Text, cu Text)" };

	public DBManager(Context context) {
		super(context, "track.db", null, 1);
	}

	public SQLiteDatabase getDatabaseAndOpen() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int i = 0; i < TABLES.length; i++) {
			db.execSQL("Create Table " + TABLES[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
