package com.zalnolia.emp;

import java.util.HashMap;

/**
 * Describes one request: its URL, display texts, priority, an extras map and flags for cached and
 * enabled. It also counts attempts against a fixed limit of two.
 */
public class RequestConfig{
	private final int maxAttempts = 2;
	protected String title;
	protected String summary;
	protected String url;
	protected String footer;
	protected HashMap extras;
	protected int attemptCount = 0;
	protected boolean cached = false;
	protected int priority = 1;
	protected boolean enabled = true;

	public RequestConfig() {
	}

	public RequestConfig(String url) {
		this.url = url;
	}

	/**
	 * Counts this call as an attempt before checking. With the limit of 2, the first two calls
	 * return true and the third returns false. There is no reset here.
	 */
	public boolean canRetry() {
		attemptCount++;
		return attemptCount <= maxAttempts;
	}
	
	public int getPriority(){
		return priority;
	}
	
	 @SuppressWarnings("rawtypes")
	public HashMap getExtras() {
		 return extras;
	 }
	 
	 /**
	  * Always false, so a request here never expires.
	  */
	 public boolean isExpired(){
		 
		 return false;
	 }
	 
	 public void setTitle(String title) {
		 this.title = title;
	}

	public String getTitle() {
		 return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
	 
	 public void setExtras(@SuppressWarnings("rawtypes") HashMap extras) {
		 this.extras = extras;
	 }
	 
	 public boolean isCached() {
		 return cached;
	 }
		
	 public void setCached(boolean cached) {
		 this.cached = cached;
	 }
	 
	 public String getUrl() {
			return url;
	 }

	 public void setUrl(String url) {
		this.url = url;
	 }

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
