/*
 * Opens or creates the app-private region.db in onCreate and keeps it in the public static db
 * field. It then checks sqlite_master for the region table. If the table is missing, it runs the
 * schema asset and inserts each line of the data asset, all inside one transaction.
 */
package cc.pelretra.android;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.pelretra.android.db.DBOperator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens the region database; on first start it is created from assets/region_schema.sql and
 * filled from assets/region.txt (one tab-separated row per line, in the table's column order).
 */
public class AppContext extends Application {
	public static SQLiteDatabase db;

	@Override
	public void onCreate() {
		super.onCreate();
		db = openOrCreateDatabase("region.db", MODE_PRIVATE, null);
		Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?",
				new String[] { DBOperator.TABLE_REGION });
		// moveToFirst is true only when the query found a row, meaning the table already exists.
		boolean created = cursor.moveToFirst();
		cursor.close();
		if (!created) {
			db.beginTransaction();
			try {
				db.execSQL(readAsset("region_schema.sql"));
				for (String line : readAsset("region.txt").split("\n")) {
					db.execSQL("insert into " + DBOperator.TABLE_REGION + " values (?, ?, ?, ?, ?)", line.split("\t"));
				}
				db.setTransactionSuccessful();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	private String readAsset(String name) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(name), "UTF-8"));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// readLine strips line ends, so CRLF and LF assets both come out joined by a plain
			// newline.
			text.append(line).append('\n');
		}
		reader.close();
		return text.toString().trim();
	}
}
