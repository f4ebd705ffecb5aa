/*
 * Drives one rendering session. The constructor takes resources, the GUI factory and the device
 * and keyboard managers from the builder, creates the Lua instance, document and config, and sets
 * up an InstructDispatcher. Almost every page operation is forwarded to that dispatcher's queue:
 * remote and local page loads, Lua scripts, element refreshes and popups. Full page loads call
 * reset first, which releases media, hides non-modal windows, stops animations and clears static
 * registries. onBack walks LuaHistory, guarded by the backEnabled flag. onDestroy tears down the
 * Lua instance, the dispatcher and the push registration.
 */
package com.zalnolia.emp.render;

import com.zalnolia.emp.AnimationListener;
import com.zalnolia.emp.CompoundDrawableHelper;
import com.zalnolia.emp.DefaultEventRegistry;
import com.zalnolia.emp.EMPBuilder;
import com.zalnolia.emp.FrameAnimation;
import com.zalnolia.emp.InstructDispatcher;
import com.zalnolia.emp.PushManager;
import com.zalnolia.emp.RenderRefreshTask;
import com.zalnolia.emp.RenderTablePageListener;
import com.zalnolia.emp.RenderTablePageListenerAlt;
import com.zalnolia.emp.WindowRegistry;
import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.device.DeviceManager;
import com.zalnolia.emp.device.audio.EMPAudio;
import com.zalnolia.emp.dom.EMPDocument;
import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.gui.atom.Img;
import com.zalnolia.emp.gui.atom.InputRadio;
import com.zalnolia.emp.gui.atom.keyboard.KeyBoardManager;
import com.zalnolia.emp.gui.dialog.GUIWindow;
import com.zalnolia.emp.gui.video.GUIVideo;
import com.zalnolia.emp.js.EMPJsFactory;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.lua.LuaHistory;
import com.zalnolia.emp.lua.LuaMetatable;
import com.zalnolia.emp.lua.port.Metatable;
import com.zalnolia.emp.net.ClientHello;
import com.zalnolia.emp.render.compose.Compose;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.w3c.dom.Element;

public final class EMPRender {

	private EMPBuilder builder = null;
	private Resources resources = null;
	private GUIFactory guiFactory = null;
	private DeviceManager deviceManager = null;
	private KeyBoardManager keyBoardManager = null;
	private EMPLua emplua = null;
	private EMPConfig config = null;
	private EMPDocument document = null;
	private InstructDispatcher luaPageLoader = null;
	public Stack mCache = new Stack();
	private boolean backEnabled = true;

	public EMPRender(EMPBuilder empBuilder) {
		builder = empBuilder;
		// The builder gets this render before any of its build methods run.
		builder.setEMPRender(this);
		emplua = EMPLuaFactory.newEMPLua(this);// 首先创建Lua
		resources = builder.buildResources();
		guiFactory = builder.buildGUIFactory();
		deviceManager = builder.buildDeviceManager();
		keyBoardManager = builder.buildKeyBoardManager();
		// The document needs resources, so it must be created after buildResources.
		document = new EMPDocument(this, resources);
		config = EMPConfig.newInstance();
		config.computeRatio();
		luaPageLoader = new InstructDispatcher();
		luaPageLoader.setRender(this);
		// 准备离线应用参数
		AndroidResources.initOffline(AndroidEMPBuilder.getActivity(this), this);
		// 启动完成后重置连接次数
		ClientHello.mConnectTimes = 0;
	}

	public static EMPLua getLuaOf(EMPRender emp) {
		return emp.emplua;
	}

	/**
	 * Runs before each full page load. It first releases media, the builder cache and the offline
	 * flow, then closes windows, stops animations and empties the static registries left by the
	 * previous page.
	 */
	private void reset() {
		if (null != deviceManager) {
			deviceManager.releaseVideo();
			deviceManager.releaseAudio();
		}

		builder.clearCache();
		
		AndroidResources.Offline.finishDefaultFlow();

		if (WindowRegistry.getWindowMap() != null
				&& WindowRegistry.getWindowMap().size() > 0) {
			// Ids are collected first and hidden afterwards, so the window map is not being walked
			// while hide runs. Modal windows stay open.
			ArrayList<Integer> windowList = new ArrayList<Integer>();

			Set set = WindowRegistry.getWindowMap().entrySet();
			Iterator i = set.iterator();
			while (i.hasNext()) {
				Map.Entry me = (Map.Entry) i.next();
				int key = (Integer) me.getKey();
				if (!((GUIWindow) me.getValue()).isModal()) {
					windowList.add(key);
				}
			}

			for (int j = 0; j < windowList.size(); j++) {
				hide(windowList.get(j), 0);
			}

			windowList.clear();
		}

		for (int i = 0; i < FrameAnimation.allFrames.size(); i++) {
			FrameAnimation fa = (FrameAnimation) FrameAnimation.allFrames
					.get(i);
			// The listener is detached before stop, so this stop notifies no one.
			fa.setStopListener((AnimationListener) null);
			fa.stop();
		}
		FrameAnimation.allFrames.clear();
		InputRadio.clearRadioMap();
		Img.destoryGifRes();

		LuaMetatable.cleanMetatables();
		DefaultEventRegistry.getInstance().clearElements();
		document.refreshElementFinder(null, true);
		CompoundDrawableHelper.resetCounter();
	}

	public static void resetRender(EMPRender emp) {
		emp.reset();
	}

	/**
	 * Returns the value just set, because an assignment expression yields its value.
	 */
	public static boolean setBackEnabled(EMPRender emp, boolean flat) {
		return emp.backEnabled = flat;
	}

	public static EMPRender get(int luaIndex) {
		return EMPLuaFactory.getEMPLua(luaIndex).getEMPRender();
	}

	public void addLuaQueueTask(InstructTask task) {
		luaPageLoader.enqueue(task);
	}

	/**
	 * Uses the same dispatcher queue as addLuaQueueTask; no separate queue exists.
	 */
	public void addRepositoryAdjustTask(InstructTask task) {
		addLuaQueueTask(task);
	}

	public void alert(GUIFactory.GUIEventListener listener,
			String... alertMessage) {
		GUIFactory guiFactory = getGUIFactory();
		// After onDestroy guiFactory is null, and the dialog is skipped silently.
		if (guiFactory != null) {
			guiFactory.onShowDialog(listener, alertMessage);
		}
	}

	public void closeKeyboard() {
		builder.closeKeyboard();
	}

	public void destroy() {
		builder.destroy();
	}

	// for Element Event List Lua
	public void doEventListLua(Element node, String luaScriptMaybe) {
		luaPageLoader.enqueueElementTask(node, luaScriptMaybe);
	}

	/**
	 * Empty scripts are dropped instead of queued. The same rule holds for the other doLua
	 * overloads.
	 */
	public void doLua(String script) {
		if (!Utils.isEmpty(script)) {
			luaPageLoader.enqueueLua(script);
		}
	}

	public void doLua(String script, int variable, int category) {
		if (!Utils.isEmpty(script)) {
			luaPageLoader.enqueueCallback(script, variable, category);
		}
	}

	// for Element Attribute Lua
	public void doLua(String script, Element element, String attributeName) {
		if (!Utils.isEmpty(script)) {
			luaPageLoader.enqueueStringTask(script, element, attributeName);
		}
	}

	public void errorAlert(String... alertMessage) {
		// The alert appears only when config.isAlertPrompt() is set; otherwise the error is
		// swallowed.
		if (config.isAlertPrompt()) {
			alert(null, alertMessage);
		}
	}

	public DeviceManager getDeviceManager() {
		return deviceManager;
	}

	public EMPBuilder getEMPBuilder() {
		return builder;
	}

	public EMPConfig getEMPConfig() {
		return config;
	}

	public EMPDocument getEMPDocument() {
		return document;
	}

	public EMPJsFactory getEMPJsFactory() {
		return null;
	}

	public EMPLua getEMPLua() {
		return emplua;
	}

	public GUIFactory getGUIFactory() {
		return guiFactory;
	}

	public KeyBoardManager getKeyBoardManager() {
		return keyBoardManager;
	}

	public Resources getResources() {
		return resources;
	}

	public void hide(int windowId, int animation) {
		guiFactory.onHideGUIWindow(windowId, animation);
	}

	public void load(String host) {
		load(host, 0, 0, 0);
	}

	/**
	 * Example chain: load("h", 2) becomes load("h", 0, 2, 0), then load("h", 0, 2, 0, 0). There
	 * page 2 and perPageCount 0 are wrapped in a RenderTablePageListener, with start 0 and
	 * communicateMode 0.
	 */
	public void load(String host, int page) {
		load(host, 0, page, 0);
	}

	public void load(String host, int page, int perPageCount) {
		load(host, 0, page, perPageCount);
	}

	public void load(String host, int start, int page, int perPageCount) {
		load(host, start, page, perPageCount, 0);
	}

	public void load(String host, int start, int page, int perPageCount,
			int communicateMode) {
		load(host, start, new RenderTablePageListener(this, page, perPageCount),
				communicateMode);
	}

	/**
	 * An empty host skips both reset and the queue and reports code -1 to the listener. With a
	 * null listener nothing happens at all.
	 */
	public void load(String host, int start,
			Compose.OnPageListener listener, int communicateMode) {
		if (!Utils.isEmpty(host)) {
			reset();
			luaPageLoader.enqueuePage(host, start, listener,
					communicateMode);
		} else if (listener != null) {
			listener.onError(-1, "报文无法正常解析!");
		}
	}

	public void load(String host, Compose.OnPageListener l) {
		load(host, 0, l, 0);
	}

	/**
	 * The single map goes into the last slot, which the three-argument overload fills with
	 * postData, and the userData slot gets null.
	 */
	public void load(String host, Map userData) {
		if (!Utils.isEmpty(host)) {
			reset();
			luaPageLoader.loadPageWithData(host, 0, null, null, userData);
		}
	}

	public void load(String host, Map userData, Map postData) {
		if (!Utils.isEmpty(host)) {
			reset();
			luaPageLoader.loadPageWithData(host, 0, null, userData, postData);
		}
	}

	public EMPAudio loadAudio(String path) {
		return deviceManager.createAudio(resources, path);
	}

	public void loadLocalFile(String path) {
		loadLocalFile(path, false);
	}

	public void loadLocalFile(String path, boolean isPopup) {
		loadLocalFile(path, isPopup, 0, 0, 0, 0);
	}

	/**
	 * Unlike load, local files skip reset and use RenderTablePageListenerAlt. An empty path does
	 * nothing.
	 */
	public void loadLocalFile(String path, boolean isPopup, int start,
			int page, int perPageCount, int attach) {
		if (!Utils.isEmpty(path)) {
			luaPageLoader.loadResource(path, isPopup, start,
					new RenderTablePageListenerAlt(this, page, perPageCount),
					attach);
		}
	}

	public GUIVideo loadVideo(String path) {
		return deviceManager.createVideo(resources, path);
	}

	// 处理后退
	public boolean onBack() {
		// 存在模态弹出框时，后退不切换报文
		if (WindowRegistry.getWindowMap() != null
				&& WindowRegistry.getWindowMap().size() > 0) {
			Set set = WindowRegistry.getWindowMap().entrySet();
			Iterator i = set.iterator();
			while (i.hasNext()) {
				Map.Entry me = (Map.Entry) i.next();
				// Any open modal window consumes the back press without changing the page.
				if (((GUIWindow) me.getValue()).isModal()) {
					return true;
				}
			}
		}

		// 后退‘报文级别’数据栈
		if (backEnabled) {
			// The flag drops before navigation starts. While it is false, later presses skip this
			// block and return true without navigating, until setBackEnabled turns it on again.
			backEnabled = false;

			String path = LuaHistory.get(this, -1);
			// No earlier path: the flag is restored and false tells the caller that back was not
			// handled.
			if (Utils.isEmpty(path)) {
				backEnabled = true;
				return false;
			}

			// backEnabled is false at this point, so the task is built with false.
			RenderRefreshTask backTask = new RenderRefreshTask(this, backEnabled);
			CompoundDrawableHelper.resetCounter();
			luaPageLoader.chainPage(path, 0, null, backTask);
		}
		return true;
	}

	/**
	 * config is not cleared, because the push check below still reads it. The other fields become
	 * null.
	 */
	public void onDestroy() {
		resources = null;
		guiFactory = null;
		deviceManager = null;

		if (emplua != null) {
			emplua.onDestroy();
		}
		emplua = null;

		document = null;

		if (luaPageLoader != null) {
			luaPageLoader.stop();
		}
		luaPageLoader = null;

		// Push is unregistered only when the config has push enabled.
		if (config.isUsePush()) {
			PushManager.unregister();
		}
	}

	public void openAnnex(String path) {

	}

	public void openBrowser(String url) {
		luaPageLoader.runScript(url);
	}

	public void popupWindow(String bundle, int windowId, int communicateMode,
			boolean page) {
		// The page flag is passed on as single, with posPageCount 0.
		popupWindow(bundle, windowId, communicateMode, page, 0);
	}

	public void popupWindow(String bundle, int windowId, int communicateMode,
			boolean single, int posPageCount) {
		if (!Utils.isEmpty(bundle)) {
			luaPageLoader.runLocalPage(bundle, windowId, communicateMode,
					single, posPageCount);
		}
	}

	public void popupWindow(Element componentNode, int windowId,
			int communicateMode, boolean page) {
		// Nothing is composed if the window id is already registered.
		if (componentNode != null && !WindowRegistry.hasWindow(windowId)) {
			luaPageLoader.runElementCompose(componentNode, windowId,
					communicateMode, page);
		}
	}

	public void refreshElement(Element componentNode) {
		if (componentNode != null) {
			// The one-argument form always passes true.
			luaPageLoader.runElement(componentNode, true);
		}
	}

	public void refreshElement(Element componentNode, boolean isTrue) {
		if (componentNode != null) {
			luaPageLoader.runElement(componentNode, isTrue);
		}
	}

	public void reload(boolean fromAsset) {
		luaPageLoader.runDebug(fromAsset);
	}

	/**
	 * Makes the same dispatcher call as setInnerHTML. Empty content or a null meta does nothing.
	 */
	public void replace(String content, Metatable meta, boolean request) {
		if (!Utils.isEmpty(content) && null != meta) {
			luaPageLoader.runMetatable(content, meta, request);
		}
	}

	public void runTask(Runnable runnable) {
		// After onDestroy the dispatcher is null and the runnable is dropped.
		if (luaPageLoader != null) {
			luaPageLoader.post(runnable);
		}
	}

	public void setInnerHTML(String content, Metatable meta, boolean request) {
		if (!Utils.isEmpty(content) && null != meta) {
			luaPageLoader.runMetatable(content, meta, request);
		}
	}
}
