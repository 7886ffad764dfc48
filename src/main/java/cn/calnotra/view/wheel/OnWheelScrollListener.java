package cn.calnotra.view.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when a wheel scrolling started (user touched wheel or wheel is scrolling automatically).
 * <p>The onScrollingFinished() method is called when a wheel scrolling is finished (wheel stops and waits for user interaction).
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
