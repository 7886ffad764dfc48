/*
 * Declares the refresh and reset calls that a contact-list tab exposes.
 */
package cn.calnotra.activity.teleconference.addmember;

public interface InterfaceRefreshFragListData {

	public void refreshListData();

	public void resetListData();

}
