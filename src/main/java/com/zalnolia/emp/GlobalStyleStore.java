/*
 * Process-wide store of CSS-like class rules, grouped by named style sheet. addStyleSheet parses
 * rules of the form .name{body} into a per-sheet map. getStyle looks a class up across sheets,
 * newest sheet first. styleOrder records the order in which sheets were last added, and that order
 * decides precedence.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlobalStyleStore {
	private static GlobalStyleStore instance = null;
	protected final String repositoryName = "GlobalStyleRepository";
	private HashMap styleSets = new HashMap();
	private List styleOrder = new ArrayList();
	private final String rulePattern = "\\.([^\\.]+)(\\{)([^\\}]+)\\}";
	private final String classPattern = "\\.[^\\.]+(\\{)+";

	private GlobalStyleStore() {
	}

	/**
	 * Creates the single instance lazily on the first call.
	 */
	public static GlobalStyleStore getInstance() {
		if(instance == null) {
			instance = new GlobalStyleStore();
		}

		return instance;
	}

	/**
	 * Takes the dot-prefixed part up to the brace, e.g. ".btn{color:red}" yields "btn". Returns
	 * null when the rule has no such part.
	 */
	private String extractClassName(String rule) {
		Pattern pattern = Pattern.compile("\\.[^\\.]+(\\{)+");
		Matcher matcher = pattern.matcher(rule.trim());
		if(matcher.find()) {
			String match = matcher.group();
			return match.substring(1, match.length() - 1).trim();
		} else {
			return null;
		}
	}

	public String getStyle(String className) {
		if(!Utils.isEmpty(className)) {
			// later style sheets take precedence
			for(int i = this.styleOrder.size() - 1; i >= 0; --i) {
				String sheetName = (String)this.styleOrder.get(i);
				HashMap styles = (HashMap) this.styleSets.get(sheetName);
				if(styles != null && styles.containsKey(className)) {
					return (String)styles.get(className);
				}
			}
		}

		return null;
	}

	public void clearAll() {
		Iterator iterator = this.styleSets.keySet().iterator();
		while(iterator.hasNext()) {
			String sheetName = (String)iterator.next();
			HashMap styles = (HashMap) this.styleSets.get(sheetName);
			styles.clear();
		}

		this.styleSets.clear();
		this.styleOrder.clear();
		System.gc();
	}

	/**
	 * Each match is stored under its class name with the closing brace cut off, e.g.
	 * .btn{color:red} is stored as .btn{color:red under btn. Within one sheet, a later rule for
	 * the same class wins. Adding an existing sheet name replaces its rules and moves it to the
	 * end, which gives it top precedence.
	 */
	public void addStyleSheet(String sheetName, String css) {
		if(!Utils.isEmpty(sheetName) && !Utils.isEmpty(css)) {
			HashMap styles = new HashMap();
			Pattern pattern = Pattern.compile("\\.([^\\.]+)(\\{)([^\\}]+)\\}");
			Matcher matcher = pattern.matcher(css);
			while(matcher.find()) {
				String rule = matcher.group();
				String className = this.extractClassName(rule);
				if(!Utils.isEmpty(className)) {
					if(rule.endsWith("}")) {
						rule = rule.substring(0, rule.length() - 1);
					}

					styles.put(className, rule);
				}
			}

			this.styleSets.put(sheetName, styles);
			if(this.styleOrder.contains(sheetName)) {
				this.styleOrder.remove(sheetName);
			}

			this.styleOrder.add(sheetName);
		} else {
			// An empty sheet name or empty css stores nothing and only logs.
			Utils.printLog(null, " ========== global style data error. ========== ");
		}

	}
}
