/*
 * Event code constants shared across the app; a successful channel fetch is signalled with the
 * code 1.
 */
package cn.calnotra.application;

public class EventConstant {

	public static final Integer  CHANNEL_GET_SUCCEE = 1;
}
