/*
 * Caches dot-selector rule blocks from stylesheet text, then resolves an element's tag, class and
 * inline styles into name/value pairs passed to Layout.setStyleByName. Each rule name is looked up
 * in the cache first, then in GlobalStyleStore. When the layout supports pseudo classes, the same
 * gathering reruns with :active and :inactive appended to each name. Gathering also records the
 * element under its class names in the document's class index.
 */
package com.zalnolia.emp.dom;

import com.zalnolia.emp.GlobalStyleStore;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class StyleRepository {

	protected final String tag = "StyleRepository";

	// state.active or state.inactive;
	public enum PseudoState {
		/**
		 * name() supplies both the :active selector suffix in collectStyles and the _active key
		 * suffix in applyDeclarations.
		 */
		active, inactive;
	}

	// *{bordercolor:#000000;border:0;} * background-color:#FFFFFF;
	// .btnborder {margin-top:6px;margin-left:2px;margin-bottom:1px;border:0px
	// solid #578C56;} body.fir.fir {
	// display:none;font-size:12px;} .date.date.date.date.dateplugin {
	// position:relative;left:80px;top:-25px;font-size:12px;}
	// #btnReset::active {color:#FFFFFF;}
	// #btnRegister:active {color:#FFFFFFFF;}
	// #btnRegister::inactive
	// {font-size:16sp;color:#898989;fontweight:bold;background:normal center;backgroundcolor:#FFFFFF}
	private final String styleBlockPattern = "\\.([^\\.]+)(\\{)([^\\}]+)\\}";

	// color:#FFFFFF;filter:a filter:b filter:c fontstyle:italic
	// fontweight:bold borderbottom:1px solid #ff0000;background:url(res/michinadnavback.png)
	// no-reapeat top;borderradius:3 3 3 3;alpha:0.6;
	private final String declarationPattern = "[A-Za-z]+(|-)[A-Za-z]+:([^\\;\\{\\}]+)(\\;|\\})";

	// .image8 {width:170px;height:30px;}
	// #btnReset {top:240px;border:0px;cornerradius:5;fontweight:bold}
	private final String selectorPattern = "\\.[^\\.]+(\\{)+";
	/**
	 * Maps selector text to its raw block, e.g. btn:active to .btn:active {color:#FFFFFF; with the
	 * closing brace removed.
	 */
	private HashMap styleCache = new HashMap();

	/**
	 * Example: .image8 {width:170px;height:30px;} matches as .image8 {, and dropping the first and
	 * last character and trimming gives image8; null when nothing matches.
	 */
	private String extractSelector(String styleBlock) {
		Pattern p = Pattern.compile(selectorPattern);
		Matcher m = p.matcher(styleBlock.trim());
		String selector = null;
		if (m.find()) {
			String full = m.group();
			selector = full.substring(1, full.length() - 1).trim();
		}
		return selector;
	}

	/**
	 * Order is tag rule, class rules as listed, then inline style (base pass only). Since later
	 * duplicates overwrite earlier ones in applyDeclarations, this order decides which source
	 * wins.
	 */
	private String collectStyles(Element e, PseudoState state,
			EMPDocument document) {
		String subfix = state != null ? ":" + state.name() : "";
		StringBuffer sb = new StringBuffer();
		String styles = null;

		String tagName = e.getNodeName();
		if (!Utils.isEmpty(tagName)) {// 加入全局节点级的CSS样式
			styles = (String) styleCache.get(tagName + subfix);
			if (Utils.isEmpty(styles))
				styles = GlobalStyleStore.getInstance().getStyle(
						tagName + subfix);
			if (!Utils.isEmpty(styles)) {
				sb.append(ensureSemicolon(styles));
			}
		}

		// Class 样式
		if (e.hasAttribute(Entity.EMP_ATTRIBUTE_NO_CLASS)) {
			String NoS = e.getAttribute(Entity.EMP_ATTRIBUTE_NO_CLASS);
			if (!Utils.isEmpty(NoS)) {
				for (String name : NoS.split(",")) {
					registerElement(name, e, document);
				}
			}
		} else if (e.hasAttribute(Entity.NODE_ATTRIBUTE_CLASS)) {
			String classStr = e.getAttribute(Entity.NODE_ATTRIBUTE_CLASS);
			if (!Utils.isEmpty(classStr)) {
				for (String name : classStr.split(",")) {
					registerElement(name, e, document);
					appendStyle(subfix, sb, name);
				}
			}
		} else if (e.hasAttribute(Entity.EMP_ATTRIBUTE_EXTRA_CLASS)) {
			String extraClass = e.getAttribute(Entity.EMP_ATTRIBUTE_EXTRA_CLASS);
			if (!Utils.isEmpty(extraClass)) {
				for (String name : extraClass.split(",")) {
					appendStyle(subfix, sb, name);
				}
			}
		}

		// inline
		if (state == null) {
			styles = e.getAttribute(Entity.NODE_ATTRIBUTE_STYLE);
			if (!Utils.isEmpty(styles)) {
				sb.append(ensureSemicolon(styles));
			}
		}
		return sb.toString();
	}

	/**
	 * Example: color:#FFF;filter:a:b; gives color=#FFF and filter=a:b, as parts after the first
	 * colon are rejoined. The selector prefix left in a cached block, like .image8 {, is skipped
	 * since no name:value follows it.
	 */
	private void applyDeclarations(String styles, Layout layout,
			PseudoState state) {
		HashMap<String, String> map = new HashMap<String, String>();
		Pattern p = Pattern.compile(declarationPattern);

		styles = styles.trim();

		Matcher m = p.matcher(styles);
		while (m.find()) {
			String args = m.group();
			if (args != null) {
				if (args.endsWith(";"))
					args = args.substring(0, args.length() - 1);

				String[] kv = args.split(":");
				if (kv.length >= 2) {
					// A pseudo key becomes e.g. border_active, so the three first-applied checks
					// below match only in the base pass.
					if (state != null) {
						kv[0] = kv[0].trim() + "_" + state.name();
					}
					StringBuffer sb = new StringBuffer();
					for (int i = 1; i < kv.length; i++) {
						sb.append(kv[i]);
						sb.append(":");
					}
					map.put(kv[0],
							sb.substring(0, sb.lastIndexOf(":")).trim());
				}
			}
		}

		// border, background-color and filter are applied first
		if (map.containsKey(Entity.NODE_STYLE_BORDER)) {
			layout.setStyleByName(Entity.NODE_STYLE_BORDER,
					map.get(Entity.NODE_STYLE_BORDER), true);
			map.remove(Entity.NODE_STYLE_BORDER);
		}
		if (map.containsKey(Entity.NODE_ATTRIBUTE_BACKGROUND_COLOR)) {
			layout.setStyleByName(Entity.NODE_ATTRIBUTE_BACKGROUND_COLOR,
					map.get(Entity.NODE_ATTRIBUTE_BACKGROUND_COLOR), true);
			map.remove(Entity.NODE_ATTRIBUTE_BACKGROUND_COLOR);
		}
		if(map.containsKey(Entity.NODE_STYLE_FILTER)){
			layout.setStyleByName(Entity.NODE_STYLE_FILTER, map.get(Entity.NODE_STYLE_FILTER), true);
			map.remove(Entity.NODE_STYLE_FILTER);
		}
		
		// Remaining keys follow HashMap order, which is unspecified, so no other property is
		// applied in a fixed order.
		for (Map.Entry<String, String> itr : map.entrySet()) {
			layout.setStyleByName(itr.getKey(), itr.getValue(), true);
		}
		map.clear();
	}

	private void appendStyle(String subfix, StringBuffer sb, String name) {
		String styles;
		String _name = name.trim() + subfix;
		styles = (String) styleCache.get(_name);
		if (Utils.isEmpty(styles)) {
			styles = GlobalStyleStore.getInstance().getStyle(_name);
		}
		if (!Utils.isEmpty(styles)) {
			sb.append(ensureSemicolon(styles));
		}
	}

	/**
	 * Creates the list on first use and skips an element already present, so filling the same
	 * element twice adds it once.
	 */
	private void registerElement(String key, Element e, EMPDocument document) {
		if (!document.getElementFinder().getClassIndex().containsKey(key)) {
			List es = new ArrayList();
			es.add(e);
			document.getElementFinder().getClassIndex().put(key, es);
		} else {
			List es = (List) document.getElementFinder().getClassIndex()
					.get(key);
			if (!es.contains(e)) {
				es.add(e);
				document.getElementFinder().getClassIndex().put(key, es);
			}
		}
	}

	/**
	 * width:1px becomes width:1px; while width:1px; stays as is.
	 */
	private String ensureSemicolon(String target) {
		target = target.trim();
		if (!target.endsWith(";")) {
			target += ";";
		}
		return target;
	}

	/**
	 * 提取带有class的样式
	 */
	public void addStyle(String rowStr) {
		// A later block with the same selector replaces the earlier one.
		if (!Utils.isEmpty(rowStr)) {
			Pattern p = Pattern.compile(styleBlockPattern);
			Matcher m = p.matcher(rowStr);
			String blockStyle;
			String selector;
			while (m.find()) {
				blockStyle = m.group();
				selector = extractSelector(blockStyle);
				if (!Utils.isEmpty(selector)) {
					if (blockStyle.endsWith("}")) {
						blockStyle = blockStyle.substring(0,
								blockStyle.length() - 1);
					}
					styleCache.put(selector, blockStyle);
				}
			}
		}
	}

	public void clear() {
		styleCache.clear();
		System.gc();
	}

	/**
	 * The base pass always runs; each pseudo pass runs only if the layout supports them and its
	 * gathered text is non-empty, active before inactive.
	 */
	public void onFillStyle(Element e, Layout layout, EMPDocument document) {
		String styles;
		styles = collectStyles(e, null, document);
		applyDeclarations(styles, layout, null);
		if (layout.isSupportPseudoClass()) {
			styles = collectStyles(e, PseudoState.active, document);
			if (!Utils.isEmpty(styles)) {
				applyDeclarations(styles, layout, PseudoState.active);
			}
			styles = collectStyles(e, PseudoState.inactive, document);
			if (!Utils.isEmpty(styles)) {
				applyDeclarations(styles, layout, PseudoState.inactive);
			}
		}
	}
}
