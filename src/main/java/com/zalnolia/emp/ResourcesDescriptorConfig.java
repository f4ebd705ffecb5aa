/*
 * Stores each descriptor wrapped as {"resources": ...}, the form the DescriptorConfig loader
 * detects and unwraps. Data saved here therefore comes back unwrapped with scale 0.
 */
package com.zalnolia.emp;

import android.content.Context;

public class ResourcesDescriptorConfig extends DescriptorConfig {

	public ResourcesDescriptorConfig(Context context, OfflineStorage descLoader) {
		super(context, descLoader);
	}

	@Override
	public synchronized boolean saveClientDesc(){
		StringBuffer clientBuf = new StringBuffer();
		clientBuf.append("{");
		clientBuf.append("\"resources\":" + clientDesc.toString());
		clientBuf.append("}");
		// The text is parsed again in saveClientJson, and any parse failure returns false.
		return saveClientJson(clientBuf.toString());
	}
	
	@Override
	public synchronized boolean saveOptionServerDesc(){
		StringBuffer optionSeverBuf = new StringBuffer();
		optionSeverBuf.append("{");
		optionSeverBuf.append("\"resources\":" + optionServerDesc.toString());
		optionSeverBuf.append("}");
		// Goes to the base class's JSON savers, because the wrapped text has to be parsed back
		// into an object before storing.
		return super.saveOptionServerJson(optionSeverBuf.toString());
	}
	
	@Override
	public synchronized boolean saveOptionDesc(){
		StringBuffer optionBuf = new StringBuffer();
		optionBuf.append("{");
		optionBuf.append("\"resources\":" + optionDesc.toString());
		optionBuf.append("}");
		return super.saveOptionJson(optionBuf.toString());
	}
	
	/**
	 * Gives the client descriptor in wrapped form. If it already holds a "resources" key it is
	 * emitted unchanged rather than wrapped twice.
	 */
	@Override
	public String toJsonString(){
		StringBuffer configBuffer = new StringBuffer();
		
		if (clientDesc.has("resources")){
			configBuffer.append(clientDesc.toString());
		}else {
			configBuffer.append("{");
			configBuffer.append("\"resources\":" + clientDesc.toString());
			configBuffer.append("}");
		}
        return configBuffer.toString();
	}
}
