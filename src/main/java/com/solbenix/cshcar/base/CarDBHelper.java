/*
 * SQLiteOpenHelper for the car catalogue: onCreate runs when the database is first opened, makes
 * four tables and walks the JSON tree brands → factories → series → models, writing one row per
 * node with the parent's key copied in. onUpgrade drops all four tables and calls onCreate, so the
 * catalogue is rebuilt from the bundled file.
 */
package com.solbenix.cshcar.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solbenix.cshcar.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The car catalogue the pickers read (BaseActivity.db): brands, factories, series and models.
 * The tables are made and filled from res/raw/cars.json when the database is first opened.
 * innerColor and outColor hold JSON arrays such as [{"outColor":"白色"}].
 */
public class CarDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "cars.db";
	/**
	 * Raising this makes existing installs run onUpgrade, which rebuilds the tables from the JSON.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Kept for readRaw, since onCreate runs on the first database open, not in the constructor.
	 */
	private Context context;

	public CarDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE CarBrand (id INTEGER PRIMARY KEY AUTOINCREMENT, image TEXT, bardName TEXT, bardID INTEGER, py TEXT, isInput TEXT)");
		// CarFactory takes its id from the JSON, so two factories with the same id clash on the
		// primary key; insert then returns -1 instead of throwing, and the second one is not
		// stored.
		db.execSQL("CREATE TABLE CarFactory (id INTEGER PRIMARY KEY, bardID INTEGER, factoryName TEXT)");
		db.execSQL("CREATE TABLE CarSeries (id INTEGER PRIMARY KEY AUTOINCREMENT, py TEXT, seriesName TEXT, factoryId INTEGER, seriesID INTEGER, image TEXT)");
		db.execSQL("CREATE TABLE CarCategory (id INTEGER PRIMARY KEY AUTOINCREMENT, categoryName TEXT, earnestMoney INTEGER, officialQuote INTEGER, innerColor TEXT, py TEXT, categoryID INTEGER, serieId INTEGER, outColor TEXT)");
		// Bad JSON, a missing key or a wrong type is rethrown unchecked; SQLiteOpenHelper runs
		// onCreate inside a transaction, so a failure leaves no half-filled tables and the next
		// open tries again.
		try {
			fill(db, new JSONObject(readRaw(R.raw.cars)).getJSONArray("brands"));
		} catch (Exception e) {
			throw new RuntimeException("cars.json", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS CarBrand");
		db.execSQL("DROP TABLE IF EXISTS CarFactory");
		db.execSQL("DROP TABLE IF EXISTS CarSeries");
		db.execSQL("DROP TABLE IF EXISTS CarCategory");
		onCreate(db);
	}

	/**
	 * Links come from the parent object: factory bardID from the brand, series factoryId from the
	 * factory id, and model serieId and py from the series.
	 */
	private void fill(SQLiteDatabase db, JSONArray brands) throws Exception {
		for (int i = 0; i < brands.length(); i++) {
			JSONObject brand = brands.getJSONObject(i);
			ContentValues cv = new ContentValues();
			cv.put("image", brand.getString("image"));
			cv.put("bardName", brand.getString("bardName"));
			cv.put("bardID", brand.getInt("bardID"));
			cv.put("py", brand.getString("py"));
			cv.put("isInput", brand.getString("isInput"));
			db.insert("CarBrand", null, cv);

			JSONArray factories = brand.getJSONArray("factories");
			for (int j = 0; j < factories.length(); j++) {
				JSONObject factory = factories.getJSONObject(j);
				cv = new ContentValues();
				cv.put("id", factory.getInt("id"));
				cv.put("bardID", brand.getInt("bardID"));
				cv.put("factoryName", factory.getString("factoryName"));
				db.insert("CarFactory", null, cv);

				JSONArray seriesList = factory.getJSONArray("series");
				for (int k = 0; k < seriesList.length(); k++) {
					JSONObject series = seriesList.getJSONObject(k);
					cv = new ContentValues();
					cv.put("py", series.getString("py"));
					cv.put("seriesName", series.getString("seriesName"));
					cv.put("factoryId", factory.getInt("id"));
					cv.put("seriesID", series.getInt("seriesID"));
					cv.put("image", series.getString("image"));
					db.insert("CarSeries", null, cv);

					JSONArray models = series.getJSONArray("models");
					for (int m = 0; m < models.length(); m++) {
						JSONObject model = models.getJSONObject(m);
						cv = new ContentValues();
						cv.put("categoryName", model.getString("categoryName"));
						cv.put("earnestMoney", model.getInt("earnestMoney"));
						cv.put("officialQuote", model.getInt("officialQuote"));
						// The color arrays are stored as their JSON text.
						cv.put("innerColor", model.getJSONArray("innerColor").toString());
						cv.put("py", series.getString("py"));
						cv.put("categoryID", model.getInt("categoryID"));
						cv.put("serieId", series.getInt("seriesID"));
						cv.put("outColor", model.getJSONArray("outColor").toString());
						db.insert("CarCategory", null, cv);
					}
				}
			}
		}
	}

	/**
	 * Reads the whole resource into memory in 4 KB chunks and decodes once at the end, so a UTF-8
	 * character split between chunks still decodes correctly.
	 */
	private String readRaw(int resId) throws Exception {
		InputStream in = context.getResources().openRawResource(resId);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
