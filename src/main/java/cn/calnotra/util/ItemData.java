/*
 * Pairs one content string with a type flag, text (0) or image (1).
 */
package cn.calnotra.util;

class ItemData {
	  static final int TEXT_TYPE = 0;
	  static final int IMAGE_TYPE = 1;
	  String mContent;
	  int type;
	  public ItemData(String content, int type) {
	    mContent = content;
	    this.type = type;
	  }
	}
