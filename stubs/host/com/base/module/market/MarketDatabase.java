/*
 * Stand-in for the app market's database class, which SimpleGMI loads from the market's package:
 * the apps that the host's part puts in its table, all or those of one package.
 */
package com.base.module.market;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.List;

public class MarketDatabase {
	private static final String[] COLUMNS = {"packagename", "name", "version"};
	private static final List<String[]> sApps = new ArrayList<String[]>();

	public MarketDatabase(Context context) {
	}

	public static void put(String packageName, String name, String version) {
		sApps.add(new String[] {packageName, name, version});
	}

	public Cursor query(String packageName) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		for (String[] app : sApps) {
			if (packageName == null || packageName.equals(app[0])) {
				cursor.addRow(app);
			}
		}
		return cursor;
	}

	public static void reset() {
		sApps.clear();
	}
}
