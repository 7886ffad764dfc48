/*
 * Gives ModelParser a new, empty FriendOffLineFileResponeModel each time getModel is called.
 */
package cn.calnotra.lib.httpinterface.offlinefile.friendofflinefile;

import cn.calnotra.lib.base.ModelParser;

public class FriendOffLineFileParser extends ModelParser<FriendOffLineFileResponeModel> {

	@Override
	public FriendOffLineFileResponeModel getModel() {
		return new FriendOffLineFileResponeModel();
	}
}
