/*
 * A pool task that reads a file from the server by path. When data arrives, it hands the data to
 * the handler tagged with that path and then writes the same bytes to savePath; null data skips
 * both steps.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.gui.atom.atomrela.HandleRes;
import com.zalnolia.emp.render.EMPThreadPool;

/**
 * <p>读取远方文件资源</p><br>
 */
public class ServerFileTask extends EMPThreadPool.Task {

	final AndroidResources resources;
	final String path;
	final HandleRes handler;
	final String savePath;

	public ServerFileTask(AndroidResources resources, int priority, String path, HandleRes handler, String savePath) {
		super(priority);
		this.resources = resources;
		this.path = path;
		this.handler = handler;
		this.savePath = savePath;
	}

	@Override
	public void doRun() throws Exception {
		byte[] data = resources.readServerFile(path);
		if (data != null) {
			handler.handleResOnSuccess(false, path, data);
			// Saving comes after the handler call, so an exception thrown by the handler leaves
			// the file unsaved.
			FileManager.saveFile(savePath, data);
		}
	}
}
