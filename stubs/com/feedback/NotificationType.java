/*
 * Stand-in for the feedback SDK's notification kinds (com.feedback): a plain stand-in that lets
 * the app run.
 */
package com.feedback;

public enum NotificationType {
	AlertDialog
}
