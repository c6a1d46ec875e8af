/*
 * Opens the step database at schema version 3001 and, on first creation, makes the tb_pace table
 * that WalkingService keeps with one date-keyed row per day.
 */
package com.galravex.pacecount;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PaceDatabaseHelper extends SQLiteOpenHelper{

	PaceDatabaseHelper(Context context){
		super(context,"personal2.db",null,3001);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
    	db.execSQL("create table tb_pace(_id integer primary key,DATE VARCHAR,NUM decimal,CA decimal,DIS decimal)");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
