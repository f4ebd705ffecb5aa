/*
 * Contract for an offline resource store: it is given a base path, loads parameters and builds
 * paths from maps, checks and reads cached node data, and can flush, count, remove or clear
 * entries.
 */
package com.zalnolia.emp;

import java.util.HashMap;

public interface OfflineStore {
	public void setBasePath(String basePath);
	public boolean isReady();
	public void loadParams(HashMap variance);
	public String buildPath(HashMap variance);
	public boolean isNodeUpdated(RequestConfig node);
	public byte[] loadNodeBytes(RequestConfig node);
	public void flush();
	public void clearAll();
	public int countItems(HashMap variance);
	public boolean isEntryValid(NamedSpec spec);
	public boolean isNodeValid(RequestConfig config);
	public boolean contains(NamedSpec spec);
	public boolean isCached(RequestConfig node);
	public void removeEntry(String id);
	public byte[] readNodeData(RequestConfig config);
}
