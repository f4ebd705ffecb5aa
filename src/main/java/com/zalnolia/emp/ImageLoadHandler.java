/*
 * Base HandleRes for image loads: on success it caches the new bytes under their file path in
 * BitmapManager, then passes them to the subclass's onImageDataLoaded; failures do nothing.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.atomrela.HandleRes;
import com.zalnolia.emp.tool.BitmapManager;

public abstract class ImageLoadHandler implements HandleRes {

	public abstract void onImageDataLoaded(boolean noLocalData, byte[] imgData);

	@Override
	public void handleResOnFail(boolean noLocalData) {
		return;
	}

	@Override
	public void handleResOnSuccess(boolean noLocalData,
			String newFilePath, byte[] newRes) {
		BitmapManager.cacheImgData(newFilePath, newRes);
		onImageDataLoaded(noLocalData, newRes);
	}
}
