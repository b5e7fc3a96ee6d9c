/*
 * Robolectric tests that drive MainActivity end to end through the Host helper. Before each test,
 * the static MainActivity.statuses is cleared, a user is signed in, the activity is started, and
 * the test waits until the first page has rows. The tests read and trim category 4's status list
 * directly to set up cases. They check rows, toasts, popups, started intents, sp_settings values
 * and the sdcard/a_candelete folder.
 */
package com.pelsarix.pinterest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsarix.pinterest.detail.SinaDetailActivity;
import com.pelsarix.pinterest.detail.forwardto.ImageViewActivity;
import com.pelsarix.pinterest.usercenter.UserCenterActivity;
import com.pelsarix.pinterest.util.Configure;
import com.pelsarix.pinterest.widget.PullToRefreshScrollView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import weibo4android.Status;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ViewGroup rows;
	private PullToRefreshScrollView scroll;

	@Before
	public void start() {
		// The list is static and outlives each activity, so it must be cleared or an earlier
		// test's statuses would carry over.
		MainActivity.statuses.clear();
		Host.signIn(Host.TOKEN, Host.NAME);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		rows = Host.rows(main);
		scroll = (PullToRefreshScrollView) main.findViewById(R.id.waterfall_scroll);
		// The first page loads asynchronously, so every test waits for at least one row before
		// starting.
		Host.idleUntil(() -> rows.getChildCount() > 0);
	}

	/**
	 * Index 4 is the category shown at start.
	 */
	private ArrayList<Status> shown() {
		return MainActivity.statuses.get(4);
	}

	private void waitForToast(String text) {
		Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * One pull is a down at y 10, a single move by dy, and an up. The header moves half of the
	 * finger's travel, so 20 gives 10 px and 300 gives 150 px. Only a pull past the header's
	 * height refreshes on release; the tests expect that of 300 and not of 20.
	 */
	private void pull(int dy) {
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	/**
	 * Idling first lets layout measure the child. Scrolling to the child's full height clamps at
	 * the bottom, and the resulting onScrollChanged starts load-more.
	 */
	private void scrollToBottom() {
		shadowOf(Looper.getMainLooper()).idle();
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
	}

	@Test
	public void startShowsTheDefaultCategorysPictureStatuses() {
		assertEquals("热门", ((TextView) main.findViewById(R.id.main_title)).getText());
		assertEquals(View.GONE, main.findViewById(R.id.linear_main_loading).getVisibility());
		assertEquals(20, rows.getChildCount());
		assertEquals("加载完毕，20朵新花瓣已经入库", ShadowToast.getTextOfLatestToast());
		ViewGroup row = (ViewGroup) rows.getChildAt(0);
		Host.idleUntil(() -> ((ImageView) row.findViewById(R.id.weibo_img)).getDrawable() != null);
		assertEquals(View.GONE, row.findViewById(R.id.weibo_loading).getVisibility());
		assertEquals(shown().get(0).getUser().getName(), Host.text(row, R.id.weibo_from));
		assertTrue(new File("sdcard/a_candelete").list().length > 0);
	}

	@Test
	public void pullingDownShowsNewerStatusesOrAsksToWait() {
		pull(20);
		// Two seconds of idle would let any refresh finish; the unchanged toast shows that the
		// short pull loaded nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("加载完毕，20朵新花瓣已经入库", ShadowToast.getTextOfLatestToast());
		pull(300);
		// A refresh that finds nothing newer asks the user to wait and leaves the 20 rows as they
		// are.
		waitForToast("请再等等。");
		assertEquals(20, rows.getChildCount());
		long newest = shown().get(0).getId();
		// Dropping the three newest statuses makes the next refresh find exactly three. The list
		// returns to 20 with the same newest id at index 0.
		shown().subList(0, 3).clear();
		pull(300);
		waitForToast("已经为您采集了3新的花瓣");
		assertEquals(20, rows.getChildCount());
		assertEquals(20, shown().size());
		assertEquals(newest, shown().get(0).getId());
	}

	@Test
	public void reachingTheBottomAppendsTheOlderPage() {
		// The older pages add 6 after the first 20, so rows reach 26 and the next bottom finds
		// none.
		long oldest = shown().get(19).getId();
		scrollToBottom();
		waitForToast("加载完毕，6朵新花瓣已经入库");
		assertEquals(26, rows.getChildCount());
		assertTrue(shown().get(20).getId() < oldest);
		scrollToBottom();
		waitForToast("没有咯");
		assertEquals(26, rows.getChildCount());
	}

	@Test
	public void loadingMoreJumpsToTheSavedMaxIdWhenAllShownAreNewer() {
		// With max_weibo saved as the 11th status's id, load-more gets 16 statuses that begin at
		// that saved id, which lands at index 20.
		long saved = shown().get(10).getId();
		main.getSharedPreferences("sp_settings", Context.MODE_PRIVATE).edit().putLong("min_weibo", 1)
				.putLong("max_weibo", saved).commit();
		scrollToBottom();
		waitForToast("加载完毕，16朵新花瓣已经入库");
		assertEquals(saved, shown().get(20).getId());
	}

	@Test
	public void theMoreButtonSwitchesCategory() {
		main.findViewById(R.id.main_more).performClick();
		PopupWindow popup = Host.popup();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.poplist);
		// Idling lets the popup list lay out its children before their is_select marks are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.is_select).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.is_select).getVisibility());
		shadowOf(list).performItemClick(0);
		assertFalse(popup.isShowing());
		assertEquals("美食", ((TextView) main.findViewById(R.id.main_title)).getText());
		// Category 0 has 3 statuses, so waiting for 3 rows shows the switch has loaded.
		Host.idleUntil(() -> rows.getChildCount() == 3);
		main.findViewById(R.id.main_more).performClick();
		popup = Host.popup();
		list = (ListView) popup.getContentView().findViewById(R.id.poplist);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.is_select).getVisibility());
		shadowOf(list).performItemClick(4);
		shadowOf(Looper.getMainLooper()).idle();
		// Returning to category 4 shows its 20 rows again after one idle.
		assertEquals(20, rows.getChildCount());
		assertEquals("热门", ((TextView) main.findViewById(R.id.main_title)).getText());
		main.findViewById(R.id.main_more).performClick();
		popup = Host.popup();
		// Picking the category already shown only closes the popup; the rows stay at 20.
		shadowOf((ListView) popup.getContentView().findViewById(R.id.poplist)).performItemClick(4);
		assertFalse(popup.isShowing());
		assertEquals(20, rows.getChildCount());
	}

	@Test
	public void theTopButtonScrollsBackToTheTop() {
		shadowOf(Looper.getMainLooper()).idle();
		scroll.scrollTo(0, 500);
		assertEquals(500, scroll.getScrollY());
		// The top button scrolls to 0, which the test only checks after a second of idle.
		main.findViewById(R.id.home_istop).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, scroll.getScrollY());
	}

	@Test
	public void aRowOpensItsDetailWhoseFullScreenButtonTogglesTheTopBar() {
		rows.getChildAt(2).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SinaDetailActivity.class.getName(), intent.getComponent().getClassName());
		SinaDetailActivity detail = Robolectric.buildActivity(SinaDetailActivity.class, intent).setup().get();
		// Opening row 2 stores its index in Configure._position.
		assertEquals(2, Configure._position);
		assertEquals(Host.text((ViewGroup) rows.getChildAt(2), R.id.weibo_content),
				((TextView) detail.findViewById(R.id.detail_content)).getText().toString());
		View bar = detail.findViewById(R.id.rel_disappear);
		detail.findViewById(R.id.detail_isfull).performClick();
		// The first click hides the bar. The test waits until isAnimationFinish is true again,
		// because a click during the animation would be ignored.
		Host.idleUntil(() -> bar.getVisibility() == View.GONE && SinaDetailActivity.isAnimationFinish);
		detail.findViewById(R.id.detail_isfull).performClick();
		Host.idleUntil(() -> bar.getVisibility() == View.VISIBLE && SinaDetailActivity.isAnimationFinish);
	}

	@Test
	public void aPictureOpensThePictureScreen() {
		rows.getChildAt(0).findViewById(R.id.weibo_img).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The expected imgUrl is the status's own middle picture, or its retweet's when it has
		// none.
		assertEquals(shown().get(0).getBmiddle_pic() != null ? shown().get(0).getBmiddle_pic()
				: shown().get(0).getRetweeted_status().getBmiddle_pic(), intent.getStringExtra("imgUrl"));
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
		ImageView image = (ImageView) viewer.findViewById(R.id.imageviewer_multitouchimageview);
		Host.idleUntil(() -> image.getDrawable() != null);
		assertEquals(View.GONE, viewer.findViewById(R.id.image_loading).getVisibility());
		viewer.findViewById(R.id.imageviewer_linearlayout_return).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void theRelationButtonOpensTheUserCentre() {
		main.findViewById(R.id.main_relation).performClick();
		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		// 2100 ms is past the two-second window, so the next press counts as a first press again;
		// only the third press, inside the window, finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void exitSavesTheCategoryAndIdsAndDeletesThePictures() {
		long first = shown().get(0).getId();
		long last = shown().get(19).getId();
		assertTrue(new File("sdcard/a_candelete").isDirectory());
		// Destroying the activity saves the category index and the first and last ids to
		// sp_settings. The folder's removal is awaited rather than checked at once.
		controller.pause().stop().destroy();
		android.content.SharedPreferences sp = main.getSharedPreferences("sp_settings", Context.MODE_PRIVATE);
		assertEquals(4, sp.getInt("weibo_position", -1));
		assertEquals(first, sp.getLong("min_weibo", 0));
		assertEquals(last, sp.getLong("max_weibo", 0));
		Host.idleUntil(() -> !new File("sdcard/a_candelete").exists());
	}
}
