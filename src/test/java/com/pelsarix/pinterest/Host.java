package com.pelsarix.pinterest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsarix.pinterest.util.Configure;
import com.pelsarix.pinterest.widget.PullToRefreshScrollView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part in the tests: the sign-in's settings, and running the main looper. */
public class Host {
	public static final String TOKEN = "user-huabanmi";
	public static final String NAME = "花瓣迷";

	/** Stores what a sign-in would have stored in the app's settings. */
	public static void signIn(String token, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("sp_settings", Context.MODE_PRIVATE).edit()
				.putString(Configure.KEY_TOKEN, token).putString(Configure.KEY_USER_NAME, name).commit();
	}

	/** Runs the main looper, its clock moving on, until the condition holds; at most 20 s. */
	public static void idleUntil(BooleanSupplier done) {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** MainActivity's feed rows. */
	public static ViewGroup rows(Activity main) {
		return (ViewGroup) ((PullToRefreshScrollView) main.findViewById(R.id.waterfall_scroll)).getView()
				.getChildAt(1);
	}

	/** Clicks the view and starts the screen that the click asked for. */
	public static Activity open(Activity from, android.view.View clicked) {
		clicked.performClick();
		android.content.Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static android.widget.PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static String text(ViewGroup row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
