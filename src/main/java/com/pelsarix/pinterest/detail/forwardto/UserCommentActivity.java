/*
 * Lets the signed-in user reply to one comment. onCreate keeps the status id and comment id from
 * the intent. Send copies the EditText's text and calls reply on a new background thread, using
 * the account from Configure.getUserWeibo, then posts a 1 or 0 to sendHandler. The handler shows
 * the toast on the main thread. The @ button opens AtFriendsFunction's dialog on the same
 * EditText.
 */
package com.pelsarix.pinterest.detail.forwardto;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.pelsarix.pinterest.R;
import com.pelsarix.pinterest.detail.forwardto.atfunction.AtFriendsFunction;
import com.pelsarix.pinterest.util.Configure;
import com.pelsarix.pinterest.util.ToastAndDialog;

import weibo4android.WeiboException;

/** Replies to comment "c_id" on status "w_id" as the signed-in user. */
public class UserCommentActivity extends Activity implements View.OnClickListener {
	private EditText edit;
	private String w_id;
	private String c_id;

	/** what is 1 when the reply went, 0 when the service refused it. */
	private Handler sendHandler = new Handler() {
		public void handleMessage(Message msg) {
			ToastAndDialog.Toast(UserCommentActivity.this, msg.what == 1 ? "回复成功" : "回复失败", 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weibo_detail_comment);
		w_id = getIntent().getStringExtra("w_id");
		c_id = getIntent().getStringExtra("c_id");
		edit = (EditText) findViewById(R.id.c_edit);
		findViewById(R.id.detail_back).setOnClickListener(this);
		findViewById(R.id.detail_send).setOnClickListener(this);
		findViewById(R.id.c_at).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back:
			finish();
			overridePendingTransition(R.anim.default_fromleft, R.anim.default_toright);
			break;
		case R.id.detail_send:
			// The text is read on the main thread before the thread starts, so the background code
			// never touches the view; empty text is still sent.
			final String text = edit.getText().toString();
			// Each tap starts its own thread, so two quick taps send two replies.
			new Thread() {
				public void run() {
					// Only a WeiboException turns the result into 0; any other exception ends the
					// thread without posting a message, so no toast appears.
					int sent = 1;
					try {
						// getUserWeibo rereads the token from sp_settings on every send, so a
						// token saved after this screen opened is used.
						Configure.getUserWeibo(UserCommentActivity.this).reply(w_id, c_id, text);
					} catch (WeiboException e) {
						e.printStackTrace();
						sent = 0;
					}
					sendHandler.sendEmptyMessage(sent);
				}
			}.start();
			break;
		case R.id.c_at:
			AtFriendsFunction.shareDialog(this, edit, false, v);
			break;
		}
	}
}
