/*
 * Base for message types, each of which can supply the chat contact it belongs to.
 */
package cn.calnotra.bean;

public abstract class MessageBean {
	
	public abstract ChatContactBean getContact();
}
