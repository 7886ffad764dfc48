package cn.calnotra.file.loader.listener;

/**
 * Simple file loading listener. </br> Default implementation does nothing on loading events.
 * 
 */
public class SimpleFileLoadingListener implements FileLoadingListener {
	
	final String TAG = "SimpleFileLoadingListener";

	/**
	 * Every callback is empty, so a subclass overrides only the loading events it needs.
	 */
	@Override
	public void onLoadingStarted(String fileUrl) {

	}

	@Override
	public void onLoadingFailed(String fileUrl) {

	}

	@Override
	public void onLoadingComplete(String fileUrl, String filepath) {

	}

	@Override
	public void onLoadingCancelled(String fileUrl) {

	}
}
