package cn.calnotra.file.loader.listener;

/**
 * Every callback is empty, so a subclass overrides only the states it needs.
 */
public class SimpleFileLoadStatusListener implements FileLoadStatusListener {

	@Override
	public void onAlreadyExists(String filePath) {

	}

	@Override
	public void onFileLoading() {

	}

	@Override
	public void onFileWaitLoading() {

	}

	@Override
	public void onSdCardIsNotExist() {

	}

	@Override
	public void onUnStart() {

	}
}
