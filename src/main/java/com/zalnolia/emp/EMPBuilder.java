/*
 * Abstract factory through which the render gets its platform-specific resources, GUI, device,
 * keyboard, attachment and JS factories, without depending on the platform. It also has hooks to
 * clear the cache, close the keyboard and tear down.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.data.attachment.Attachment;
import com.zalnolia.emp.device.DeviceManager;
import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.gui.atom.keyboard.KeyBoardManager;
import com.zalnolia.emp.js.EMPJsFactory;
import com.zalnolia.emp.render.EMPRender;

/**
 * Platform factory for the render: builds the parts the render works with.
 */
public interface EMPBuilder {

	public void setEMPRender(EMPRender render);

	public Resources buildResources();

	public GUIFactory buildGUIFactory();

	public DeviceManager buildDeviceManager();

	public KeyBoardManager buildKeyBoardManager();

	public Attachment buildAttachment();

	public EMPJsFactory buildEMPJsFactory();

	public void clearCache();

	public void closeKeyboard();

	public void destroy();
}
