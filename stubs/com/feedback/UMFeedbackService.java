/*
 * Stand-in for the feedback SDK's service (com.feedback), which no registry here serves: a plain
 * stand-in that lets the app run. No reply ever comes, so nothing is notified.
 */
package com.feedback;

import android.content.Context;

public class UMFeedbackService {
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
