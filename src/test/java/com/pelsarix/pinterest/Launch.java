package com.pelsarix.pinterest;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: signs the sample account in, starts MainActivity in Robolectric, lets its first
 * fetch finish and prints the title and each feed row. Not part of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		Host.signIn(Host.TOKEN, Host.NAME);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewGroup rows = Host.rows(main);
		Host.idleUntil(() -> rows.getChildCount() > 0);
		System.out.println(((TextView) main.findViewById(R.id.main_title)).getText());
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			System.out.println(Host.text(row, R.id.weibo_from) + " | " + Host.text(row, R.id.weibo_time)
					+ " | " + Host.text(row, R.id.weibo_content));
		}
	}
}
