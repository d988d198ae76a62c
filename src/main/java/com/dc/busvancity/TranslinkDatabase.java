/*
 * Wraps a transit database bundled as an app asset and exposes query and update helpers for routes
 * and stops. Read methods build each query through one shared SQLiteQueryBuilder and return open
 * cursors already moved to the first row, which callers must close. The star and unstar methods
 * set the integer starred column that the starred filters and the isRouteStarred and isStopStarred
 * checks read back as 1 or 0.
 */
package com.dc.busvancity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opened by SQLiteAssetHelper, which copies the packaged database from the app's assets on first
 * use.
 */
public class TranslinkDatabase extends SQLiteAssetHelper {
	private static final String DATABASE_NAME = "transit";
	private static final int DATABASE_VERSION = 2;
	/**
	 * Half-width, in degrees, of the square searched around a position.
	 */
	private static final double DISTANCE_LIMIT = 0.01;

	/**
	 * Shared across every query; each method calls setTables before querying, because the table
	 * from the previous call would otherwise remain.
	 */
	SQLiteQueryBuilder qb;

	public TranslinkDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening here makes the helper create or copy the database during construction rather
		// than on the first query.
		this.getReadableDatabase();
		qb = new SQLiteQueryBuilder();
	}

	public Cursor getRoutes() { //fetches all routes from database
		SQLiteDatabase db = getReadableDatabase();
		String[] sqlSelect = {"_id", "route_short_name", "route_long_name",
				"starred"};
		String sqlTables = "routes";
		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, null, null, null, null, null, null);
		c.moveToFirst();
		return c;
	}
	
	public Cursor getStarredRouteNums() { //fetches starred route numbers from database
		SQLiteDatabase db = getReadableDatabase();
		String[] sqlSelect = {"route_short_name"};
		String sqlTables = "routes";
		qb.setTables(sqlTables);
		// starred holds integers, but SQLite compares the column with the text '1' by numeric
		// affinity.
		Cursor c = qb.query(db, sqlSelect, "starred == '1'", null, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	public Cursor getStarredStops() { //fetches starred stops from database
		SQLiteDatabase db = getReadableDatabase();
		String[] sqlSelect = {"stop_code", "stop_name", "stop_lat", "stop_lon"};
		String sqlTables = "stops";
		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, "starred == '1'", null, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	public Cursor getNearbyNonStarredStops(double latitude, double longitude) { //fetches non-starred stops within DISTANCE_LIMIT degrees latitude/longitude of the given coordinates 
		SQLiteDatabase db = getReadableDatabase();
		// One string containing commas still yields four columns, because the builder joins the
		// list into the SELECT text.
		String[] sqlSelect = {"stop_code, stop_desc, stop_lat, stop_lon"};
		String sqlTables = "stops";
		qb.setTables(sqlTables);
		// Each axis accepts a stop strictly inside the limit on either side of the position. With
		// latitude 49.25, a stop at 49.255 passes (0.005 < 0.01), while one at 49.27 fails (0.02).
		// The position values are concatenated into the SQL text rather than bound.
		Cursor c = qb.query(db, sqlSelect, "starred == '0' AND ((stop_lat -"+latitude+" < "+DISTANCE_LIMIT+" AND stop_lat -"+latitude+" > 0) OR ("+latitude+" - stop_lat < "+DISTANCE_LIMIT+" AND "+latitude+" - stop_lat > 0)) AND "
				+ "((stop_lon - "+longitude+" < "+DISTANCE_LIMIT+" AND stop_lon - "+longitude+" > 0) OR ("+longitude+" - stop_lon < "+DISTANCE_LIMIT+" AND "+longitude+" - stop_lon > 0))", null, null, null, null,null);
		c.moveToFirst();
		return c;
	}

	public Cursor getFilteredRoutes(String filter) { //fetches routes from database with route short or long names containing the string argument
		SQLiteDatabase db = getReadableDatabase();
		String[] sqlSelect = {"_id", "route_short_name", "route_long_name", "starred"};
		String sqlTables = "routes";
		qb.setTables(sqlTables);
		// For the filter "99", the pattern is "%99%", so the name can contain it anywhere. An
		// empty filter gives "%%", which matches every non-null name. A % or _ typed in the filter
		// also acts as a wildcard.
		String pattern = "%"+filter+"%";
		Cursor c = qb.query(db, sqlSelect,  "route_short_name LIKE ? OR route_long_name LIKE ?", new String[] {pattern, pattern}, null, null, null, null);
		c.moveToFirst();
		return c;
	}

	public Cursor getFilteredStops(String filter) { //fetches stops from database with stop codes or stop names containing the string argument
		SQLiteDatabase db = getReadableDatabase();
		String[] sqlSelect = {"_id", "stop_code", "stop_name", "starred"};
		String sqlTables = "stops";
		qb.setTables(sqlTables);
		String pattern = "%"+filter+"%";
		Cursor c = qb.query(db, sqlSelect,  "stop_code LIKE ? OR stop_name LIKE ?", new String[] {pattern, pattern}, null, null, null, null);
		c.moveToFirst();
		return c;
	}
	
	public boolean isRouteStarred(String routeNumber){ //returns true if the given route number is starred
		SQLiteDatabase db = getReadableDatabase();
		String[] sqlSelect = {"starred"};
		String sqlTables = "routes";
		qb.setTables(sqlTables);

		Cursor c = qb.query(db, sqlSelect, "route_short_name == ?", new String[] {String.valueOf(routeNumber)}, null, null, null, null);
		c.moveToFirst();
		
		// No matching row counts as not starred; with several matches, only the first row decides.
		boolean starred = c.getCount() > 0 ? (c.getInt(0) == 1) : false;
		c.close();
		return starred;
	}
	
	public boolean isStopStarred(String stopNumber){ //returns true if the given stop code is starred
		SQLiteDatabase db = getReadableDatabase();
		String[] sqlSelect = {"starred"};
		String sqlTables = "stops";
		qb.setTables(sqlTables);

		Cursor c = qb.query(db, sqlSelect, "stop_code == ?", new String[] {String.valueOf(stopNumber)}, null, null, null, null);
		c.moveToFirst();
		
		boolean starred = c.getCount() > 0 ? (c.getInt(0) == 1) : false;
		c.close();
		return starred;
	}

	/*
	 * All the following methods are used to star/unstar routes and stops (stops based on their stop code)
	 */
	public int unStarRoute(String routeNumber){
		SQLiteDatabase db = getReadableDatabase();
		String sqlTables = "routes";

		ContentValues unstar = new ContentValues();
		unstar.put("starred", 0);

		String whereClause = "route_short_name == ?";
		// Every row sharing the route number is updated; the return is 0 when none match.
		int rowsAffected = db.update(sqlTables, unstar, whereClause, new String[] {String.valueOf(routeNumber)});
		return rowsAffected;
	}

	public int starRoute(String routeNumber){
		SQLiteDatabase db = getReadableDatabase();
		String sqlTables = "routes";

		ContentValues star = new ContentValues();
		star.put("starred", 1);

		String whereClause = "route_short_name == ?";
		int rowsAffected = db.update(sqlTables, star, whereClause, new String[] {String.valueOf(routeNumber)});
		return rowsAffected;
	}

	public int unStarStop(String stopNumber){
		SQLiteDatabase db = getReadableDatabase();
		String sqlTables = "stops";

		ContentValues unstar = new ContentValues();
		unstar.put("starred", 0);

		String whereClause = "stop_code == ?";
		int rowsAffected = db.update(sqlTables, unstar, whereClause, new String[] {String.valueOf(stopNumber)});
		return rowsAffected;
	}

	public int starStop(String stopNumber){
		SQLiteDatabase db = getReadableDatabase();
		String sqlTables = "stops";

		ContentValues star = new ContentValues();
		star.put("starred", 1);

		String whereClause = "stop_code == ?";
		int rowsAffected = db.update(sqlTables, star, whereClause, new String[] {String.valueOf(stopNumber)});
		return rowsAffected;
	}
	
	public String getStopName(String stopNumber) {
		SQLiteDatabase db = getReadableDatabase();
		String[] sqlSelect = {"stop_name"};
		String sqlTables = "stops";
		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, "stop_code == ?", new String[] {String.valueOf(stopNumber)}, null, null, null, null);
		c.moveToFirst();
		// Reads the first row without checking the count, so the stop code must exist.
		String stopName = c.getString(0);
		c.close();
		// Trimming happens before the hyphens are stripped, so "Main St -" becomes "Main St " and
		// keeps the space left in front of the hyphen.
		stopName = stopName.trim();
		while(stopName.endsWith("-")) {
			stopName = stopName.substring(0,stopName.length()-1);
		}
		return stopName;
	}
}
