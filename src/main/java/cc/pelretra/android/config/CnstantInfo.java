/*
 * Holds the user-agent prefix string, which is public and non-final.
 */
package cc.pelretra.android.config;

public class CnstantInfo {
	public static String USER_AGENT = "android ";
}
