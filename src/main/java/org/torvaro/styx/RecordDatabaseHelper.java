/*
 * Opens records.db at schema version 1. When the database is first created, it makes one record
 * table with an autoincrement id and a non-null dat column. Upgrades change nothing.
 */
package org.torvaro.styx;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class RecordDatabaseHelper extends SQLiteOpenHelper {

	public RecordDatabaseHelper(Context context) {
		super(context, "records.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table record( " +
				"_id integer primary key autoincrement, dat data not null);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
