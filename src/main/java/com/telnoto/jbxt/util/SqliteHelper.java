/*
 * Opens the app's SQLite file, sjjb.db by default, at schema version 1 and creates the ctbquestion
 * table used by ctbDAL. The shorter constructors all lead to the four-argument one, where a null
 * or empty name falls back to sjjb.db. SQLiteOpenHelper calls onCreate only when the file is first
 * created.
 */
package com.telnoto.jbxt.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelper extends SQLiteOpenHelper {
	private static final String DATABASE = "sjjb.db";
	private static final int VERSION = 1;

	public SqliteHelper(Context context, String name, CursorFactory factory,
			int version) {
		// Example: SqliteHelper(ctx, "") and SqliteHelper(ctx, null) both open sjjb.db.
		super(context, name == null || name.length() == 0 ? DATABASE : name,
				factory, version);
	}

	public SqliteHelper(Context context) {
		this(context, DATABASE, VERSION);
	}

	public SqliteHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	public SqliteHelper(Context context, int version) {
		this(context, DATABASE, version);
	}

	public SqliteHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps the statement from failing if the table is already present.
		String sql = "CREATE TABLE IF NOT EXISTS ctbquestion(";
		// AUTOINCREMENT never reuses ids, so larger ids always mean later inserts.
		sql += "id integer primary key autoincrement";
		// SQLite does not enforce the declared lengths, so longer text is stored in full.
		sql += ",title nvarchar(100)";
		sql += ",subjectid integer";
		sql += ",imgurl varchar(100)";
		sql += ",level int";
		sql += ",reason nvarchar(100)";
		sql += ",isunderstand integer";
		sql += ",note nvarchar(500)";
		// Holds the epoch milliseconds written by ctbDAL; SQLite integers are 64-bit, so the value
		// fits.
		sql += ",addtime integer";
		sql += ")";
		db.execSQL(sql);
	}

	/**
	 * Empty: raising the version number leaves the existing table and data as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
