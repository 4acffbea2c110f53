/*
 * Static helpers that read values from a MediaStore cursor's current row by column name, throwing
 * IllegalArgumentException when the column is absent.
 */
package black.video.reverse.selectvideo;

import android.database.Cursor;
import android.provider.MediaStore;

public class ContentUtill {

	/**
	 * Returns the row's _ID as a decimal string, ready to append to a content URI.
	 */
	public static String getId(Cursor c) {

		int index = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);

		return "" + c.getLong(index);
	}

	public static String getTime(Cursor cursor, String columnName) {
		int time = getInt(cursor, columnName);
		return TimeUtils.toFormattedTime(time);
	}

	public static int getInt(Cursor cursor, String columnName) {
		int index = cursor.getColumnIndexOrThrow(columnName);
		return cursor.getInt(index);
	}
}
