/*
 * An instruct task that resolves a resource id to text. Ids prefixed "local:" or "assets:" are
 * read through readLocalFileToStr with the prefix stripped, and when cacheResult is set the text
 * is added to the render's cache. Any other id is returned unchanged.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.render.InstructTask;

public class LocalResourceTask extends InstructTask {
	final AndroidResources resources;
	final boolean cacheResult;
	
	public LocalResourceTask(AndroidResources resources, String instruct, boolean cacheResult) {
		super(instruct);
		this.resources = resources;
		this.cacheResult = cacheResult;
	}
	
	/* (non-Javadoc)
	 * @see com.zalnolia.emp.render.InstructTask#process(java.lang.Object)
	 */
	@Override
	public Object process(Object param) {
		// The parameter must be a String; any other type fails the cast.
		return readResource((String) param);
	}
	
	public String readResource(String nodeId) {
		String result = null;
		// Both prefixes reach the same reader, and only the stripped length differs:
		// "assets:a.json" is read as "a.json".
		if (nodeId.startsWith("local:")) {
			result = resources.readLocalFileToStr(nodeId.substring("local:".length()));
			if (cacheResult) {
				AndroidResources.getRender(resources).mCache.add(result);
			}
		} else if (nodeId.startsWith("assets:")) {
			result = resources.readLocalFileToStr(nodeId.substring("assets:".length()));
			if (cacheResult) {
				AndroidResources.getRender(resources).mCache.add(result);
			}
		} else {
			result = nodeId;
		}
		return result;
	}
}
