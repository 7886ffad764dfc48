package cn.calnotra.activity.teleconference.base;

/**
 * Worker thread whose run() loops until setOver(true) is called.
 */
public abstract class ThreadControl extends Thread {

	private volatile boolean over = false;

	public boolean isOver() {
		return over;
	}

	public void setOver(boolean over) {
		this.over = over;
	}

	@Override
	public abstract void run();
}
