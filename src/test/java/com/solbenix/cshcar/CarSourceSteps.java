package com.solbenix.cshcar;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solbenix.cshcar.cs.CSDetailActivity;
import com.solbenix.cshcar.cs.CsDetailEditActivity;
import com.solbenix.cshcar.widget.imgpicker.activity.ImgBucketChooseActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Steps of the car-source and picker tests: photo uploads, lists, grids, the image picker. */
public abstract class CarSourceSteps extends AppTestBase {

	/** The dealer's phone uploads a car photo (multipart, as the app does); returns its guid. */
	protected static String upload(String userID, String path) throws Exception {
		// The boundary must not occur in the body, so each call takes a fresh one from nanoTime.
		String b = "----cshcar" + System.nanoTime();
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:7778/csi/common/postUploadCarimg.shtml")
				.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		OutputStream o = c.getOutputStream();
		// The userID part goes before the file part, and each part header ends with a blank line.
		o.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"userID\"\r\n\r\n" + userID + "\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"car.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		o.write(Files.readAllBytes(new File(path).toPath()));
		// The closing boundary carries a trailing "--". Without it the body is an unfinished
		// multipart message.
		o.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		o.close();
		// The "\A" delimiter makes next() read the whole answer as one token.
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		JSONObject r = new JSONObject(in.next());
		in.close();
		// The "result" field holds the uploaded photo's guid.
		return ok(r).getString("result");
	}

	/** The user scrolls to the end of the list and pulls it up. */
	protected static void pullUp(PullToRefreshBase<ListView> p) {
		ListView lv = p.getRefreshableView();
		// Scrolling to the last row first makes the drag count as a pull-up rather than a scroll.
		lv.setSelection(lv.getCount() - 1);
		idle();
		// The drag runs upward, from 90% to 30% of the view's height.
		drag(p, p.getHeight() * 0.9f, p.getHeight() * 0.3f);
	}

	/** Waits for the answer to a pull. */
	protected static void waitRefreshed(final PullToRefreshBase<?> p) throws Exception {
		waitFor("the list's answer", new Callable<Boolean>() {
			public Boolean call() {
				return !p.isRefreshing();
			}
		});
	}

	/** The cell of a grid (or list) at that position, as drawn. */
	protected static View cell(AdapterView<?> grid, int position) {
		idle();
		// Child views are indexed from the first visible position, not from the adapter start.
		View v = grid.getChildAt(position - grid.getFirstVisiblePosition());
		// An off-screen position has no child, so a fresh adapter view stands in. Listeners set in
		// getView still run on it.
		return v != null ? v : grid.getAdapter().getView(position, null, grid);
	}

	/** The user taps the view with that id in the grid cell at that position. */
	protected static void tapCell(AdapterView<?> grid, int position, int id) throws Exception {
		allowClick();
		cell(grid, position).findViewById(id).performClick();
		idle();
	}

	/** The message the HUD shows next; it is then left to go away. */
	protected static String message(Activity a, String... progress) throws Exception {
		String t = waitHud(a, progress);
		// Waiting 1100 ms lets the HUD go away, so the next message() reads a new HUD and not this
		// one again.
		later(1100);
		return t;
	}

	/**
	 * Waits until the view becomes VISIBLE.
	 */
	protected static void waitShown(final View v) throws Exception {
		waitFor("a view to show", new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		});
	}

	// ---- car source screens

	/** Opens the car source detail the screen started and waits for the car. */
	protected static CSDetailActivity openDetail(Activity from) throws Exception {
		return expectFilled(open(from, CSDetailActivity.class).get(), R.id.tvCarTitle);
	}

	/** Opens the edit form of a car source the screen started and waits for the car. */
	protected static CsDetailEditActivity openEdit(Activity from) throws Exception {
		return expectFilled(open(from, CsDetailEditActivity.class).get(), R.id.tv_guidance);
	}

	// ---- the image picker

	/** Picks, in the image picker opened from the form, the given photos of 所有相册 (1 = newest), then 完成. */
	protected static void pickPhotos(Activity form, int... which) throws Exception {
		ImgBucketChooseActivity picker = open(form, ImgBucketChooseActivity.class).get();
		GridView grid = pictures(picker);
		for (int w : which) {
			// Cell 0 of the picker grid is the camera, so position 1 is the newest picture.
			tapCell(grid, w, R.id.ivSelected);
		}
		// The button counts the picked photos against the limit in extra_image_num_int: one picked
		// of nine reads 完成(1/9).
		tap(picker, "完成(" + which.length + "/" + picker.getIntent().getIntExtra("extra_image_num_int", 0) + ")");
		backTo(picker, form);
	}

	/** The picker's grid once it shows the camera cell and every picture of the phone. */
	protected static GridView pictures(ImgBucketChooseActivity picker) throws Exception {
		final GridView grid = picker.findViewById(R.id.gvImages);
		waitFor("the pictures", new Callable<Boolean>() {
			public Boolean call() {
				// The count is one more than the pictures on the phone, because the camera cell
				// comes first.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == MediaRows.rows.size() + 1;
			}
		});
		return grid;
	}
}
