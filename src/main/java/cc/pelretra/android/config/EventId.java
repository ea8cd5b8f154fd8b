/*
 * String identifiers for tracked events: viewing goods details and calling.
 */
package cc.pelretra.android.config;

public class EventId {
    public static final String ACCESS_GOODS_DEAILS = "ACCESS_GOODS_DEAILS";
    public static final String CALL = "CALL";
}
