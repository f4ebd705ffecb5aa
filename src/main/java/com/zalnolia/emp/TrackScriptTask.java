/*
 * Loads track scripts into the render's Lua engine: when a script name is set, the default track
 * script is loaded first if present, then the one named after the script.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

public class TrackScriptTask implements Runnable {
	private final String dirPrefix = "mdap/";
	private final String suffix = "_track.lua";
	private final String defaultTrackPath = dirPrefix.concat("default").concat(suffix);
	private EMPLua lua = null;
	private String scriptName = null;
	
	public TrackScriptTask(EMPRender render, String name) {
		this.lua = render.getEMPLua();
		this.scriptName = name;
	}
	
	public void run() {	
		if (!Utils.isEmpty(scriptName)) {
			Utils.printLog("DoTrackScriptTask-run", "Thread "
					+ Thread.currentThread().getId() + " : load default track script.");
			String defaultScript = AndroidResources.getInstance().readResFileToStr(defaultTrackPath);
			if(defaultScript != null) {
				lua.loadString(defaultScript);
			}
			// Drops the extension and wraps the name, so home.xml maps to home_track.lua under the
			// prefix directory; a name with no dot makes lastIndexOf return -1 and substring
			// throw.
			String path = dirPrefix.concat(scriptName.substring(0, scriptName.lastIndexOf("."))).concat(suffix);
			String script = AndroidResources.getInstance().readResFileToStr(path);
			lua.loadString(script);
		}
	}	
}
