package cn.calnotra.bean;

import cn.calnotra.application.SimbaApplication;
import cn.calnotra.util.Smileyhelper;

/**
 * 表情
 */
public class Smiley {

	private int id;//表情编号
	private String name;//drawable 名称
	/**
	 * 表情系列：0 经典 1 狮子 2 萝卜头 3 猫咪，由 distributionType() 按编号设置
	 */
	public int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * drawable 资源ID，没有时为0
	 */
	public int getRid() {
		return Smileyhelper.getInstance().getResIdByName(SimbaApplication.mContext, name);
	}

	/**
	 * 按编号区分表情系列：200~300 狮子，300~400 萝卜头，400~500 猫咪，其余经典
	 */
	public void distributionType() {
		if (id > 200 && id < 300) {
			type = 1;
		} else if (id > 300 && id < 400) {
			type = 2;
		} else if (id >= 400 && id <= 500) {
			type = 3;
		} else {
			type = 0;
		}
	}
}
