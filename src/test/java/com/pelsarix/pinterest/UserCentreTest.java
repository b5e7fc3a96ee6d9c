/*
 * Drives the user centre through Robolectric against the in-process weibo4android service. Each
 * test stores a sign-in through Host, starts MainActivity and clicks through to the centre. From
 * there it opens one of the centre's lists (followings, followers or comments to the user) or the
 * reply screen. It then checks rows, button labels, toasts and the service's own answers. The
 * helpers below take a screen's list as the second child of its container and wait for its
 * adapter. They fake a pull-down with raw touch events. Follows that a test adds straight through
 * Weibo are removed in a finally block, since the service keeps its state in memory.
 */
package com.pelsarix.pinterest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsarix.pinterest.detail.forwardto.UserCommentActivity;
import com.pelsarix.pinterest.usercenter.UserCenterActivity;
import com.pelsarix.pinterest.usercenter.forwardto.NewAttentionsActivity;
import com.pelsarix.pinterest.usercenter.forwardto.NewCommentsActivity;
import com.pelsarix.pinterest.usercenter.forwardto.NewFollowersActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weibo4android.Comment;
import weibo4android.Weibo;

@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
	/**
	 * The stored name need not match the token's account (see the followers test with a changed
	 * name), because the app reads both from the settings separately.
	 */
	private Activity centre(String token, String name) {
		Host.signIn(token, name);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// main_relation is the MainActivity control that starts the user centre; Host.open builds
		// whatever activity the click's intent names.
		return Host.open(main, main.findViewById(R.id.main_relation));
	}

	private ListView list(Activity screen) {
		// Index 1 of the container is where every list screen here, and the picker popup, keeps
		// its ListView.
		ListView list = (ListView) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(1);
		// A null adapter means the first fetch has not finished yet. A screen that never sets one
		// fails here after Host's 20 s limit.
		Host.idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	private View row(ListView list, int position) {
		// Builds a fresh row with no convertView. What it shows therefore comes from the adapter's
		// data, not from an earlier view, and positions that are not laid out work too.
		return list.getAdapter().getView(position, null, list);
	}

	private void waitForToast(String text) {
		// Only the latest toast is compared. If the previous toast already had this text, the wait
		// ends at once, so each wait must follow a toast with a different text.
		Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the latest progress dialog has closed. */
	private void loaded() {
		// Takes whichever dialog is latest at the moment of the call, so this must come after the
		// click that shows the progress dialog.
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		Host.idleUntil(() -> !progress.isShowing());
	}

	/** The "more" text of the list's footer. */
	private View more(ListView list) {
		// The footer is the adapter's last item. With 21 items, for example, it is position 20.
		return row(list, list.getAdapter().getCount() - 1).findViewById(R.id.more);
	}

	/**
	 * A 390-pixel drag downwards (y 10 to 400) sent to the container itself, which the
	 * pull-to-refresh container reads as a pull.
	 */
	private void pull(View container) {
		container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	@Test
	public void theCentreShowsTheUserAndOpensTheThreeLists() {
		// The user_name field must show the stored name, and the back control must finish the
		// centre.
		Activity centre = centre(Host.TOKEN, Host.NAME);
		assertTrue(centre instanceof UserCenterActivity);
		assertEquals(Host.NAME, ((TextView) centre.findViewById(R.id.user_name)).getText());
		assertTrue(Host.open(centre, centre.findViewById(R.id.li_new_fans)) instanceof NewFollowersActivity);
		centre.findViewById(R.id.detail_back).performClick();
		assertTrue(centre.isFinishing());
	}

	@Test
	public void followingsComePagedMarkedCancelAndPullingSaysWhetherTheFirstChanged() throws Exception {
		Activity centre = centre(Host.TOKEN, Host.NAME);
		Activity screen = Host.open(centre, centre.findViewById(R.id.li_new_follow));
		assertTrue(screen instanceof NewAttentionsActivity);
		assertEquals("我关注的人", ((TextView) screen.findViewById(R.id.today_title)).getText());
		ListView list = list(screen);
		// Footers are counted by the adapter, so they are taken off to leave the 20 followings of
		// the first page.
		assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
		for (int i = 0; i < 20; i++) {
			// Every row here is someone the account follows, so each button offers 取消.
			assertEquals("取消", ((Button) row(list, i).findViewById(R.id.user_btn)).getText());
		}
		((View) list.getParent()).findViewById(R.id.more).performClick();
		waitForToast("已经为您载入2个新粉");
		// 20 plus 2 older followings, and the footer is gone because nothing is left to load.
		assertEquals(22, list.getAdapter().getCount());
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("取消", ((Button) row(list, 21).findViewById(R.id.user_btn)).getText());

		View container = screen.findViewById(R.id.container);
		// A first pull with no change answers with the "follow more people" toast.
		pull(container);
		waitForToast("去关注更多的人吧。");
		// The service lists the newest follow first, so following 33 puts 33 at the head of the
		// list that the next pull compares.
		new Weibo(Host.TOKEN).createFriendshipByUserid("33");
		try {
			pull(container);
			waitForToast("有新粉丝咯，退出重新进入");
		} finally {
			new Weibo(Host.TOKEN).destroyFriendshipByUserid("33");
		}
	}

	@Test
	public void followersFollowedBackAreMarkedAndTheButtonFollowsOrUnfollows() throws Exception {
		Activity centre = centre(Host.TOKEN, Host.NAME);
		Activity screen = Host.open(centre, centre.findViewById(R.id.li_new_fans));
		ListView list = list(screen);
		// No footer, because the followers fit in one page.
		assertEquals(0, list.getFooterViewsCount());
		// 取消 marks followers the account already follows back; 关注 marks the rest.
		String[] marks = { "关注", "取消", "关注", "取消", "关注" };
		for (int i = 0; i < marks.length; i++) {
			assertEquals(marks[i], ((Button) row(list, i).findViewById(R.id.user_btn)).getText());
		}
		Button follow = (Button) row(list, 0).findViewById(R.id.user_btn);
		follow.performClick();
		// The button reads the stored token at click time, then flips its label once the service
		// has answered.
		Host.idleUntil(() -> "取消".equals(follow.getText().toString()));
		// 43L is a long literal on purpose: contains(43) would box to Integer and never equal a
		// Long.
		assertTrue(friendIds().contains(43L));
		follow.performClick();
		Host.idleUntil(() -> "关注".equals(follow.getText().toString()));
		assertFalse(friendIds().contains(43L));
		// A request that the service refuses changes neither the button nor the stored state.
		Host.signIn("expired", Host.NAME);
		follow.performClick();
		loaded();
		assertEquals("关注", follow.getText().toString());
		// A freshly built row also shows 关注, so the adapter's state did not change either.
		assertEquals("关注", ((Button) row(list, 0).findViewById(R.id.user_btn)).getText());
	}

	@Test
	public void followersWithoutTheFriendIdsShowNoListAndPullingStillAnswers() {
		// The stored name is no account's: the followers come, their friend ids do not.
		Activity centre = centre(Host.TOKEN, "改了名字");
		Activity screen = Host.open(centre, centre.findViewById(R.id.li_new_fans));
		loaded();
		// Runs what the screen posted after the dialog closed before checking that no adapter was
		// set.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ((ListView) ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(1)).getAdapter());
		pull(screen.findViewById(R.id.container));
		waitForToast("有新粉丝咯，退出重新进入");
	}

	private List<Long> friendIds() throws Exception {
		List<Long> ids = new java.util.ArrayList<Long>();
		// Cursor -1 is the start. 5000 is far more than the sample data holds, so one page returns
		// every id.
		for (long id : new Weibo(Host.TOKEN).getFriendsIDSByScreenName(Host.NAME, -1, 5000).getIDs()) {
			ids.add(id);
		}
		return ids;
	}

	private Activity comments(String token, String name) {
		Activity centre = centre(token, name);
		// li_new_mes opens the comments to the user.
		return Host.open(centre, centre.findViewById(R.id.li_new_mes));
	}

	@Test
	public void commentsComeNewestFirstExpandToAReplyAndLoadOlder() {
		Activity screen = comments(Host.TOKEN, Host.NAME);
		ListView list = list(screen);
		assertEquals(21, list.getAdapter().getCount());
		// The newest answers the user's comment; the next is on the user's status.
		Comment first = (Comment) list.getAdapter().getItem(0);
		Comment onStatus = (Comment) list.getAdapter().getItem(1);
		assertEquals(3027, first.getId());
		// The newest comment, 3027, answers one of the user's comments, so its row's status field
		// shows that comment's text. Row 1 shows the status's own text instead.
		assertEquals(first.getReplyComment().getText(), ((TextView) row(list, 0).findViewById(R.id.status)).getText());
		assertEquals(onStatus.getStatus().getText(), ((TextView) row(list, 1).findViewById(R.id.status)).getText());

		// Idling lays the list out, because getChildAt only sees rows that are laid out.
		shadowOf(Looper.getMainLooper()).idle();
		View hidden = list.getChildAt(0).findViewById(R.id.linear_dis);
		assertEquals(View.GONE, hidden.getVisibility());
		list.getChildAt(0).findViewById(R.id.rel_concroll).performClick();
		// Waits until the expand animation is over, not only until the panel is visible.
		Host.idleUntil(() -> hidden.getVisibility() == View.VISIBLE && hidden.getAnimation() == null);
		hidden.performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserCommentActivity.class.getName(), intent.getComponent().getClassName());
		// The reply screen gets the status id as w_id and the comment id as c_id.
		assertEquals(first.getStatus().getId() + "", intent.getStringExtra("w_id"));
		assertEquals("3027", intent.getStringExtra("c_id"));
		list.getChildAt(0).findViewById(R.id.rel_concroll).performClick();
		// A second click on the same area collapses the panel again.
		Host.idleUntil(() -> hidden.getVisibility() == View.GONE);

		((View) list.getParent()).findViewById(R.id.more).performClick();
		waitForToast("已经为您载入4条新评论");
		// 24 rows after 4 older comments, and item 23 is itself a comment (3004), so no footer row
		// is left.
		assertEquals(24, list.getAdapter().getCount());
		assertEquals(3004, ((Comment) list.getAdapter().getItem(23)).getId());
		pull(screen.findViewById(R.id.container));
		// This pull finds nothing newer than 3027 and says so.
		waitForToast("没有新评论，再努力点哦");
	}

	@Test
	public void aFirstPageOfFewerThanTenHasNoFooter() {
		// 小雨点 gets fewer than ten comments, and a first page that short gets no footer.
		ListView list = list(comments("user-xiaoyu", "小雨点"));
		assertEquals(0, list.getFooterViewsCount());
		assertTrue(list.getAdapter().getCount() < 10);
	}

	private UserCommentActivity replyScreen() {
		Activity screen = comments(Host.TOKEN, Host.NAME);
		ListView list = list(screen);
		shadowOf(Looper.getMainLooper()).idle();
		// The third comment is 小雨点's, on the user's status.
		assertEquals("小雨点", ((Comment) list.getAdapter().getItem(2)).getUser().getName());
		View hidden = list.getChildAt(2).findViewById(R.id.linear_dis);
		list.getChildAt(2).findViewById(R.id.rel_concroll).performClick();
		Host.idleUntil(() -> hidden.getVisibility() == View.VISIBLE);
		// Opens UserCommentActivity from the expanded panel of row 2.
		return (UserCommentActivity) Host.open(screen, hidden);
	}

	@Test
	public void aReplyIsSentToTheServiceAndAnEmptyOneIsRefused() throws Exception {
		UserCommentActivity reply = replyScreen();
		EditText edit = (EditText) reply.findViewById(R.id.c_edit);
		edit.setText("谢谢喜欢");
		reply.findViewById(R.id.detail_send).performClick();
		waitForToast("回复成功");
		// The service gives a new comment one more than the highest id, so it comes first in 小雨点's
		// comments to her.
		Comment sent = new Weibo("user-xiaoyu").getCommentsToMe().get(0);
		assertEquals("谢谢喜欢", sent.getText());
		assertEquals(Host.NAME, sent.getUser().getName());
		assertEquals(3025, sent.getReplyComment().getId());
		edit.setText("");
		reply.findViewById(R.id.detail_send).performClick();
		// With empty text, the reply ends in 回复失败.
		waitForToast("回复失败");
	}

	@Test
	public void thePickerInsertsPickedFriendsAndOffersThemAgain() {
		UserCommentActivity reply = replyScreen();
		// Puts 0 under "count" in the app's settings before the first @ click.
		reply.getSharedPreferences("sp_settings", Context.MODE_PRIVATE).edit().putInt("count", 0).commit();
		EditText edit = (EditText) reply.findViewById(R.id.c_edit);
		reply.findViewById(R.id.c_at).performClick();
		Host.idleUntil(() -> Host.popup() != null && Host.popup().isShowing());
		PopupWindow popup = Host.popup();
		ListView list = (ListView) ((ViewGroup) popup.getContentView().findViewById(R.id.container)).getChildAt(1);
		String a = ((TextView) row(list, 0).findViewById(R.id.user_name)).getText().toString();
		String b = ((TextView) row(list, 1).findViewById(R.id.user_name)).getText().toString();
		String c = ((TextView) row(list, 2).findViewById(R.id.user_name)).getText().toString();
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(2);
		// Row 2 is built fresh here, so its check must come from the adapter's data. The checkbox
		// click below is likewise expected to clear that data.
		assertTrue(((CheckBox) row(list, 2).findViewById(R.id.user_check)).isChecked());
		((CheckBox) row(list, 2).findViewById(R.id.user_check)).performClick();
		assertFalse(((CheckBox) row(list, 2).findViewById(R.id.user_check)).isChecked());
		shadowOf(list).performItemClick(1);
		popup.getContentView().findViewById(R.id.detail_back).performClick();
		assertFalse(popup.isShowing());
		// a was picked before b, yet the text reads "@b @a ", the later pick first. c was
		// unchecked and is left out.
		assertEquals("@" + b + " @" + a + " ", edit.getText().toString());

		edit.setText("");
		reply.findViewById(R.id.c_at).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The second @ click shows an AlertDialog, not the popup, and offers a and b again already
		// checked.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.getListView().isItemChecked(0) && dialog.getListView().isItemChecked(1));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.getText().toString().contains("@" + a + " ") && edit.getText().toString().contains("@" + b + " "));
		// The positive button inserts both earlier picks, in any order, and not c.
		assertFalse(edit.getText().toString().contains(c));

		reply.findViewById(R.id.c_at).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button opens the friends popup anew, which is a window other than the
		// first.
		Host.idleUntil(() -> Host.popup() != popup && Host.popup().isShowing());
	}

	@Test
	public void thePickerKeepsChecksOnTheirFriendsThroughAPullAndRetriesAFailedPage() throws Exception {
		UserCommentActivity reply = replyScreen();
		reply.getSharedPreferences("sp_settings", Context.MODE_PRIVATE).edit().putInt("count", 0).commit();
		reply.findViewById(R.id.c_at).performClick();
		Host.idleUntil(() -> Host.popup() != null && Host.popup().isShowing());
		View container = Host.popup().getContentView().findViewById(R.id.container);
		ListView list = (ListView) ((ViewGroup) container).getChildAt(1);
		shadowOf(list).performItemClick(0);
		// Nothing new: the first friend is not added again.
		pull(container);
		// Nothing new has been added, so the list keeps its 21 items.
		waitForToast("请再等等。");
		assertEquals(21, list.getAdapter().getCount());
		new Weibo(Host.TOKEN).createFriendshipByUserid("33");
		try {
			pull(container);
			// Following 33 adds one friend at the head of the list.
			waitForToast("已经为您载入1条新数据");
		} finally {
			new Weibo(Host.TOKEN).destroyFriendshipByUserid("33");
		}
		// The new friend takes position 0, and the check moves with the friend picked earlier, now
		// at position 1.
		assertFalse(((CheckBox) row(list, 0).findViewById(R.id.user_check)).isChecked());
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.user_check)).isChecked());

		Host.signIn("expired", Host.NAME);
		// With the unknown token the next page fails, the toast says to wait, and the "more"
		// footer stays so the page can be retried.
		more(list).performClick();
		waitForToast("请再等等。");
		assertEquals(View.VISIBLE, more(list).getVisibility());
		Host.signIn(Host.TOKEN, Host.NAME);
		more(list).performClick();
		// Retried with the real token, the same page loads its 2 remaining friends.
		waitForToast("已经为您载入2条新数据");
	}
}
