/*
 * Shared user-facing text shown for network errors.
 */
package cc.pelretra.android.config;

public class CommonString {
	public static final String NETWOEK_ERROR = "网络错误";
}
