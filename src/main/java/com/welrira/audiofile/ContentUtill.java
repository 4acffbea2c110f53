/*
 * Static helpers that read a named column from the cursor's current row: the id as a decimal
 * string, a plain int, or an int turned into time text by TimeUtils.
 */
package com.welrira.audiofile;

import android.database.Cursor;
import android.provider.MediaStore;

import black.video.reverse.selectvideo.TimeUtils;

public class ContentUtill
{
 	public static String getId(Cursor cursor)
	{
		// Throws IllegalArgumentException if the column is not in the cursor's projection.
		int mIdIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
		return (""+cursor.getLong(mIdIndex));
	}
 	public static String getTime(Cursor cursor, String columnName)
	{
		int mTime = getInt(cursor, columnName);
		return TimeUtils.toFormattedTime(mTime);
	}
	public static int getInt(Cursor cursor, String columnName)
	{
		int mDataIndex = cursor.getColumnIndexOrThrow(columnName);
		
		return cursor.getInt(mDataIndex);
	}
	
}
