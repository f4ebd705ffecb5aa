/*
 * Turns background, border, border-radius and filter declarations into baled entries. Colors and
 * filter arrays are stored under their own names, and drawables under "bg", "bg_active" or
 * "bg_inactive". Which declarations are honoured depends on the decorateFlags bitmask, and
 * changing the flags also resets the border radii and widths. onApplyStyle installs the drawables
 * on the widget, using a StateListDrawable when active or inactive variants exist, adds border
 * padding once, and applies alpha. onAdjustStyle rebuilds each drawable with rounded corners,
 * borders or a divider fill through BorderHandler and BitmapManager, using the shared borderColor,
 * borderWidths and borderRadius.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.zalnolia.emp.AlphaUtils;
import com.zalnolia.emp.BgStyleSetter;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.gui.atom.InputButton;
import com.zalnolia.emp.gui.atom.InputText;
import com.zalnolia.emp.gui.atom.Select;
import com.zalnolia.emp.tool.BitmapManager;
import com.zalnolia.emp.tool.BorderHandler;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The Class BgStyle.
 */
public class BgStyle extends Style {
	/** The element. */
	private Element element;

	/** The decorate flags. */
	private int decorateFlags = 0;
	/** The Constant BG_BACKGROUNDCOLOR. */
	public static final int BG_BACKGROUNDCOLOR = 2;
	/** The Constant BG_BACKGROUNDIMAGE. */
	public static final int BG_BACKGROUNDIMAGE = 4;
	/** The Constant BG_FILTERALPHA. */
	public static final int BG_FILTERALPHA = 8;
	/** The Constant BG_FILTERGRADIENT. */
	public static final int BG_FILTERGRADIENT = 16;
	/** The Constant BG_ROUNDED_TOPLEFT. */
	public static final int BG_ROUNDED_TOPLEFT = 32;
	/** The Constant BG_ROUNDED_TOPRIGHT. */
	public static final int BG_ROUNDED_TOPRIGHT = 64;
	/** The Constant BG_ROUNDED_BOTTOMLEFT. */
	public static final int BG_ROUNDED_BOTTOMLEFT = 128;
	/** The Constant BG_ROUNDED_BOTTOMRIGHT. */
	public static final int BG_ROUNDED_BOTTOMRIGHT = 256;

	/** The Constant BG_BORDER_LEFT. */
	public static final int BG_BORDER_LEFT = 512;
	/** The Constant BG_BORDER_TOP. */
	public static final int BG_BORDER_TOP = 1024;
	/** The Constant BG_BORDER_RIGHT. */
	public static final int BG_BORDER_RIGHT = 2048;
	/** The Constant BG_BORDER_BOTTOM. */
	public static final int BG_BORDER_BOTTOM = 4096;

	/**
	 * All four corner bits; orDecorate(BG_ROUNDED) asks whether any corner is rounded.
	 */
	public static final int BG_ROUNDED = BG_ROUNDED_BOTTOMLEFT
			| BG_ROUNDED_BOTTOMRIGHT | BG_ROUNDED_TOPLEFT | BG_ROUNDED_TOPRIGHT;

	/**
	 * All four side bits; andDecorate(BG_BORDER) asks whether every side has a border.
	 */
	public static final int BG_BORDER = BG_BORDER_BOTTOM | BG_BORDER_LEFT
			| BG_BORDER_RIGHT | BG_BORDER_TOP;

	/**
	 * Used as a "no color parsed" marker in filter parsing, so a declared color equal to this
	 * value counts as missing.
	 */
	public static final int BG_CLEAR = 0x00ffffff;

	/** The border widths. */
	private int[] borderWidths = { 0, 0, 0, 0 };

	/**
	 * The Constant FILTER_PROGID_START.
	 */
	public static final String FILTER_PROGID_START = "startColorStr";

	/**
	 * The Constant FILTER_PROGID_END.
	 */
	public static final String FILTER_PROGID_END = "endColorStr";

	/**
	 * The Constant FILTER_PROGID_TYPE.
	 */
	public static final String FILTER_PROGID_TYPE = "gradientType";

	/**
	 * The Constant FILTER_PROGID_ALPHA.
	 */
	public static final String FILTER_PROGID_ALPHA = "alpha";

	/** The Constant BORDER_WIDTH. */
	public static final int BORDER_WIDTH = Utils.defaultToScreen(1);

	/**
	 * The Constant BORDER_RADIUS.
	 */
	public static final int BORDER_RADIUS = Utils.defaultToScreen(3);

	/** The Constant BORDER_COLOR. */
	public static final int BORDER_COLOR = 0xffd4d5d9;

	/**
	 * The Constant TRANSPARENT.
	 */
	public static final String BG_TRANSPARENT = "transparent";

	/**
	 * The Constant BORDER_SOLID.
	 */
	public static final String BORDER_SOLID = "solid";

	/** The Constant FILTER_PROGID. */
	public static final String FILTER_PROGID = "progid";

	/** The border color. */
	private int borderColor = BORDER_COLOR;

	/** The border style. */
	private String borderStyle = BORDER_SOLID;

	/** The border radius. */
	private int[] borderRadius = { 0, 0, 0, 0 };

	/** The default styles. */
	private Map defaultStyles = new HashMap();

	public BgStyle() {
		// All fill kinds are enabled but no corner or side bits. Assigning the field directly
		// skips the radius and width reset, so both arrays stay all zero.
		decorateFlags = BG_BACKGROUNDCOLOR | BG_BACKGROUNDIMAGE
				| BG_FILTERALPHA | BG_FILTERGRADIENT;
		// The default color goes through the normal parsing path, so a color entry and its "bg"
		// drawable are baled at construction.
		setStyleByName("background-color", "#00FFFFFF");
		defaultStyles.put("background-color", BG_TRANSPARENT);
	}

	/**
	 * Instantiates a new bg style.
	 */
	public BgStyle(int decorate) {
		// Like the default constructor, direct assignment leaves radii and widths at zero until a
		// flag method runs. The default color is baled only when the color bit is in decorate.
		this.decorateFlags = decorate;
		if (this.orDecorate(BG_BACKGROUNDCOLOR)) {
			setStyleByName("background-color", "#00FFFFFF");
			defaultStyles.put("background-color", BG_TRANSPARENT);
		}
	}

	/**
	 * Instantiates a new bg style.
	 */
	public BgStyle(boolean isSupportBGImg) {

		this();

		// This goes through addDecorate or removeDecorate, which also recompute radii and widths
		// from the defaults for whichever corner and side bits are set.
		setIsSupportBGImg(isSupportBGImg);
	}

	public void setElement(Element elem) {
		this.element = elem;
	}

	/**
	 * 是否支持背景.
	 * 
	 * @param isSupport
	 */
	public void setIsSupportBGImg(boolean isSupport) {
		if (isSupport) {
			this.addDecorate(BG_BACKGROUNDIMAGE);
		} else {
			removeDecorate(BG_BACKGROUNDIMAGE);
		}
	}

	/**
	 * 只支持透明度.
	 * 
	 * @param alphaOnly
	 */
	public void setSupportAlphaOnly(boolean alphaOnly) {
		// Passing false changes nothing; the other flags are kept.
		if (alphaOnly) {
			addDecorate(BG_FILTERALPHA);
			removeDecorate(BG_BACKGROUNDCOLOR | BG_BACKGROUNDIMAGE
					| BG_FILTERGRADIENT);
			removeDecorate(BG_ROUNDED | BG_BORDER);
		}
	}

	/** The style cache. */
	private HashMap styleCache = new HashMap();

	/**
	 * Adds the decorate.
	 * 
	 * @param decorate
	 *            the decorate
	 */
	public void addDecorate(int decorate) {
		// Every flag change recomputes radii and widths from BORDER_RADIUS and BORDER_WIDTH for
		// the flagged corners and sides. This overwrites values parsed earlier from border or
		// border-radius, so set the flags before parsing those declarations.
		decorateFlags |= decorate;
		this.applyBorderRadius(new int[] { BORDER_RADIUS });
		this.applyBorderWidths(new int[] { BORDER_WIDTH });
	}

	/**
	 * Adds the decorate.
	 * 
	 * @param decorate
	 *            the decorate
	 * @param params
	 *            the params
	 */
	public void addDecorate(int decorate, int[] params) {
		addDecorate(decorate);
	}

	/**
	 * 取消全部的背景相关属性.
	 */
	public void clearDecorate() {
		// Only the corner and side bits are cleared; the color, image and filter bits stay. The
		// reset that follows zeroes every radius and width.
		removeDecorate(BG_ROUNDED | BG_BORDER);
	}

	/**
	 * Removes the decorate.
	 * 
	 * @param decorate
	 *            the decorate
	 */
	public void removeDecorate(int decorate) {
		decorateFlags &= ~decorate;
		this.applyBorderRadius(new int[] { BORDER_RADIUS });
		this.applyBorderWidths(new int[] { BORDER_WIDTH });
	}

	private boolean paddingApplied = false;

	/**
	 * Or decorate.
	 * 
	 * @param decorate
	 *            the decorate
	 * 
	 * @return true, if successful
	 */
	public boolean orDecorate(int decorate) {
		return (decorateFlags & decorate) > 0;
	}

	/**
	 * And decorate.
	 * 
	 * @param decorate
	 *            the decorate
	 * 
	 * @return true, if successful
	 */
	public boolean andDecorate(int decorate) {
		// With only BG_BORDER_LEFT set, orDecorate(BG_BORDER) is true but andDecorate(BG_BORDER)
		// is false.
		return (decorateFlags & decorate) == decorate;
	}

	/**
	 * Gets the border radius.
	 * 
	 * @return the border radius
	 */
	public int[] getBorderRadius() {
		// The live array is returned, so callers that write into it change this style's radii.
		return borderRadius;
	}

	/**
	 * Gets the border widths.
	 * 
	 * @return the border widths
	 */
	public int[] getBorderWidths() {
		return borderWidths;
	}

	@Override
	public Style setStyleByName(String name, String value) {
		Style destStyle = super.setStyleByName(name, value);
		if (destStyle != null) {
		} else {
			destStyle = this;
			// Each space-separated token is classified on its own, in any order.
			if (name.equals("border") && orDecorate(BG_BORDER)) {
				String[] border = value.split(" ");
				for (int i = 0; i < border.length; i++) {
					// For "2px solid #ff0000", "2px" becomes a width of defaultToScreen(2) on
					// every flagged side, "#ff0000" sets the color, and "solid" keeps the style.
					if (border[i].contains("px"))
						this.applyBorderWidths(new int[] { Utils
								.defaultToScreen(Integer.parseInt(border[i]
										.substring(0, border[i].length() - 2))) });
					else if (border[i].contains("#"))
						borderColor = Color.parseColor(border[i]);
					else if (border[i].contains("solid"))
						borderStyle = BORDER_SOLID;
				}
			} else if (name.equals("border-radius")
					&& orDecorate(BG_ROUNDED)) {
				String[] border = value.split(" ");
				int[] radius = new int[border.length];
				for (int i = 0; i < radius.length; i++) {
					radius[i] = Utils.defaultToScreen(border[i]);
				}
				// Only one or four values take effect; two or three leave the radii unchanged
				// because the switch has no case for them.
				this.applyBorderRadius(radius);
			} else if ((name.equals("background-color")
					|| name.equals("background-color_active") || name
					.equals("background-color_inactive"))
					&& orDecorate(BG_BACKGROUNDCOLOR)) {
				// The color int is stored under the declaration name, and its drawable under "bg",
				// "bg_active" or "bg_inactive" as chosen by getKey.
				int color = Utils.getColorFromStr(value);
				Drawable drawable = BorderHandler.createGradientDrawable(color);
				baleStyle(name, color);
				baleStyle(getKey(name), drawable);
			} else if ((name.equals("background-image")
					|| name.equals("background-image_active") || name
					.equals("background-image_inactive"))
					&& orDecorate(BG_BACKGROUNDIMAGE)) {
				Resources res = AndroidResources.getInstance();
				// Resolving the image is handed to a BgStyleSetter that carries this style, the
				// name and the value.
				res.getStyleImage(value, new BgStyleSetter(this, name, value,
						res));
			} else if ((name.equalsIgnoreCase("filter") || name
					.equals("background-color_active") || name
					.equals("background-color_inactive"))
					&& orDecorate(BG_FILTERALPHA | BG_FILTERGRADIENT)) {
				// The active and inactive color names also match here, but only when the color bit
				// is off, because the color branch above catches them first.
				if (value != null && value.startsWith(FILTER_PROGID)) {
					int startColor = BG_CLEAR;
					int endColor = BG_CLEAR;
					int GradientType = 1;
					float alpha = 1.0f;
					value = value.replace(FILTER_PROGID, "");
					// This drops the character right after "progid" and the last character of the
					// value, such as enclosing brackets.
					value = value.substring(1, value.length() - 1);
					String[] split = value.split(",");
					String temp = "";
					// A lone alpha item is stored as a float under "alpha" and ends parsing. Each
					// item's value lies after its key plus two characters and before its last
					// character, so alpha='0.5' gives 0.5.
					if (split.length == 1 && split[0].startsWith("alpha")
							&& orDecorate(BG_FILTERALPHA)) {
						temp = split[0];
						alpha = Float.parseFloat(temp.substring(
								"alpha".length() + 2, temp.length() - 1));
						baleStyle("alpha", alpha);
						return destStyle;
					}
					// Alpha-only styles ignore every gradient filter.
					if (!orDecorate(BG_FILTERGRADIENT)) {
						return destStyle;
					}
					for (int i = 0; i < split.length; i++) {
						temp = split[i];
						if (temp.startsWith(FILTER_PROGID_START))
							startColor = Utils.getColorFromStr(temp.substring(
									FILTER_PROGID_START.length() + 2,
									temp.length() - 1));
						else if (temp.startsWith(FILTER_PROGID_END))
							endColor = Utils
									.getColorFromStr(temp.substring(
											FILTER_PROGID_END.length() + 2,
											temp.length() - 1));
						else if (temp.startsWith(FILTER_PROGID_TYPE))
							GradientType = Integer.parseInt(temp.substring(
									FILTER_PROGID_TYPE.length() + 2,
									temp.length() - 1));
						else if (temp.startsWith(FILTER_PROGID_ALPHA))
							alpha = Float.parseFloat(temp.substring(
									FILTER_PROGID_ALPHA.length() + 2,
									temp.length() - 1));
					}
					// Both colors are required; with either missing, nothing is baled.
					if (startColor == BG_CLEAR || endColor == BG_CLEAR) {
						return destStyle;
					}
					Drawable drawable = BorderHandler
							.createGradientDrawable(startColor, endColor,
									GradientType, alpha);
					// applyBackground expects exactly these four values in this order and reads
					// the colors back from their raw bits.
					float[] filterData = new float[] { Float.intBitsToFloat(startColor),
							Float.intBitsToFloat(endColor), GradientType, alpha };
					// getKey(name).substring(2) yields "", "_active" or "_inactive", producing the
					// keys "filter", "filter_active" and "filter_inactive" that applyBackground
					// reads.
					baleStyle("filter" + getKey(name).substring(2), filterData);
					baleStyle(getKey(name), drawable);
				}
			} else {
				destStyle = null;
			}
		}
		return destStyle;
	}

	/**
	 * Gets the default style by name.
	 * 
	 * @param name
	 *            the name
	 * 
	 * @return the default style by name
	 */
	@Override
	public String getDefaultStyleByName(String name) {
		// The base class's default wins; the local map is only a fallback.
		String value = super.getDefaultStyleByName(name);
		if (value == null) {
			value = (String) defaultStyles.get(name);
		}
		return value;
	}

	/**
	 * Prepare style.
	 * 
	 * @param element
	 *            the element
	 * @param widget
	 *            the widget
	 * @param baleRep
	 *            the bale rep
	 */
	@Override
	public void onApplyStyle(Element element, View widget,
			BaleRepository baleRep) {

		// backgroundColor
		Drawable background = baleRep.getDrawable(this.getKey(null));
		// A widget with no "bg" entry has its background removed in the branch below.
		if (widget != null && background != null) {
			if ((baleRep.containsKey(this.getKey("_active")) || baleRep
					.containsKey(this.getKey("_inactive")))) {
				// A missing pressed or disabled drawable falls back to the normal one.
				StateListDrawable dra = new StateListDrawable();
				Drawable normal = baleRep.getDrawable(this.getKey(null));
				Drawable presed = (baleRep.containsKey(this
						.getKey("_active")) ? baleRep
						.getDrawable(this.getKey("_active"))
						: normal);
				Drawable disable = (baleRep.containsKey(this
						.getKey("_inactive")) ? baleRep
						.getDrawable(this
								.getKey("_inactive"))
						: normal);
				// StateListDrawable uses the first matching entry, so the empty catch-all state
				// must stay last. The third and fourth entries both map disabled states to the
				// inactive drawable.
				int[][] states = new int[][] {
						new int[] { -android.R.attr.state_pressed,
								android.R.attr.state_enabled }, // 未选中
						new int[] { android.R.attr.state_pressed,
								android.R.attr.state_enabled }, // 选中
						new int[] { android.R.attr.state_pressed,
								-android.R.attr.state_enabled }, new int[] {
								-android.R.attr.state_pressed,
								-android.R.attr.state_enabled }, new int[] {} };
				Drawable[] bgs = { normal, presed, disable, disable, normal };
				for (int i = 0; i < bgs.length; i++) {
					dra.addState(states[i], bgs[i]);
				}
				widget.setBackgroundDrawable(dra);
			} else {
				widget.setBackgroundDrawable(background);
			}
			// paddingApplied makes this happen once per BgStyle, so repeated applies do not keep
			// adding the border widths.
			if (this.orDecorate(BG_BORDER)
					&& !paddingApplied
					&& (borderWidths[0] != 0 || borderWidths[1] != 0
							|| borderWidths[2] != 0 || borderWidths[3] != 0)) {
				// Text inputs add the border to their existing padding unless they have side
				// images; buttons and selects keep theirs. Any other widget has its padding
				// replaced by the widths, in left, top, right, bottom order.
				if (widget instanceof InputText) {
					if (element.hasAttribute("leftimg")
							|| element.hasAttribute("rightimg")) {
						;
					} else {
						widget.setPadding(
								widget.getPaddingLeft() + borderWidths[0],
								widget.getPaddingTop() + borderWidths[1],
								widget.getPaddingRight() + borderWidths[2],
								widget.getPaddingBottom() + borderWidths[3]);
					}

				} else if (widget instanceof InputButton
						|| widget instanceof Select) {
					;
				} else {
					widget.setPadding(borderWidths[0], borderWidths[1],
							borderWidths[2], borderWidths[3]);
				}
				paddingApplied = true;
			}
		} else if (widget != null && background == null) {
			widget.setBackgroundDrawable(null);
		}

		// "alpha" takes precedence over "animation-alpha", and both are clamped to the range 0..1
		// before use.
		if (baleRep.containsKey("alpha")) {

			float fa = baleRep.getFloat("alpha");
			if (fa > 0f && fa < 1f) {
				AlphaUtils.setElementAlpha(element, fa);
			} else if (fa <= 0f) {

				AlphaUtils.setElementAlpha(element, 0f);
			} else if (fa >= 1f) {
				AlphaUtils.setElementAlpha(element, 1f);
			}

		} else if (baleRep.containsKey("animation-alpha")) {
			float fa = baleRep.getFloat("animation-alpha");
			if (fa >= 0 && fa <= 1) {
				AlphaUtils.setElementAlpha(element, fa);
			} else if (fa < 0) {
				AlphaUtils.setElementAlpha(element, 0f);
			} else if (fa > 1) {
				AlphaUtils.setElementAlpha(element, 1f);
			}
		}
	}

	/**
	 * 按圆角标记设置圆角半径.
	 * 
	 * @param value
	 */
	private void applyBorderRadius(int[] value) {
		// Index order is top-left, top-right, bottom-right, bottom-left. Corners without their bit
		// get 0, and other lengths change nothing.
		switch (value.length) {
		case 4:
			borderRadius[0] = orDecorate(BG_ROUNDED_TOPLEFT) ? value[0] : 0;
			borderRadius[1] = orDecorate(BG_ROUNDED_TOPRIGHT) ? value[1] : 0;
			borderRadius[2] = orDecorate(BG_ROUNDED_BOTTOMRIGHT) ? value[2] : 0;
			borderRadius[3] = orDecorate(BG_ROUNDED_BOTTOMLEFT) ? value[3] : 0;
			break;
		case 1:
			borderRadius[0] = orDecorate(BG_ROUNDED_TOPLEFT) ? value[0] : 0;
			borderRadius[1] = orDecorate(BG_ROUNDED_TOPRIGHT) ? value[0] : 0;
			borderRadius[2] = orDecorate(BG_ROUNDED_BOTTOMRIGHT) ? value[0] : 0;
			borderRadius[3] = orDecorate(BG_ROUNDED_BOTTOMLEFT) ? value[0] : 0;
		}
	}

	/**
	 * 按边框标记设置边框宽度.
	 * 
	 * @param value
	 */
	private void applyBorderWidths(int[] value) {
		// Index order is left, top, right, bottom, which matches setPadding. Sides without their
		// bit get 0.
		switch (value.length) {
		case 4:
			borderWidths[0] = orDecorate(BG_BORDER_LEFT) ? value[0] : 0;
			borderWidths[1] = orDecorate(BG_BORDER_TOP) ? value[1] : 0;
			borderWidths[2] = orDecorate(BG_BORDER_RIGHT) ? value[2] : 0;
			borderWidths[3] = orDecorate(BG_BORDER_BOTTOM) ? value[3] : 0;
			break;
		case 1:
			borderWidths[0] = orDecorate(BG_BORDER_LEFT) ? value[0] : 0;
			borderWidths[1] = orDecorate(BG_BORDER_TOP) ? value[0] : 0;
			borderWidths[2] = orDecorate(BG_BORDER_RIGHT) ? value[0] : 0;
			borderWidths[3] = orDecorate(BG_BORDER_BOTTOM) ? value[0] : 0;
		}
	}

	/**
	 * 背景的key的值.
	 * 
	 * @param filter
	 * @return
	 */
	public String getKey(String filter) {
		// Only the suffix matters: null or any other name gives "bg", so "background-color_active"
		// and "filter_active" both map to "bg_active".
		String key = "bg";
		if (filter == null)
			filter = "";
		if (filter.endsWith("_active")) {
			key = "bg_active";
		} else if (filter.endsWith("_inactive")) {
			key = "bg_inactive";
		}
		return key;
	}

	/**
	 * Sets the border width.
	 * 
	 * @param value
	 *            the new border width
	 */
	public void setBorderWidth(int value) {
		// Unlike applyBorderWidths, this ignores the side bits.
		borderWidths[0] = value;
		borderWidths[1] = value;
		borderWidths[2] = value;
		borderWidths[3] = value;
	}

	public static Element getElement(BgStyle bgStyle) {
		return bgStyle.element;
	}

	/**
	 * 元素的高度是否为1.
	 * 
	 * @param elem
	 *            the elem
	 * 
	 * @return true, if successful
	 */
	public boolean checkIsHeightEquOne(Element elem) {
		if (elem == null) {
			return false;
		}
		Layout baleStyle = (Layout) elem.getUserData("user_data_style");
		if (baleStyle == null || baleStyle.getDisplaySpace() == null) {
			return false;
		}
		// The display height is converted back to default units, so a line exactly one unit high
		// counts even when the screen is scaled.
		if (Utils.screenToDefault(baleStyle.getDisplaySpace().height()) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 调整border.
	 * 
	 * @param elem
	 *            the elem
	 * @param baleRep
	 *            the bale rep
	 */
	@Override
	public void onAdjustStyle(Element elem, BaleRepository baleRep) {
		// 只有带圆角或边框时才重新生成背景
		if (this.orDecorate(BG_ROUNDED | BG_BORDER)) {
			// 是否包含激活状态的背景
			if (baleRep.containsKey(this.getKey("_active"))) {
				// Both state variants are rebuilt before the default.
				applyBackground(elem, baleRep, "_active");
			}
			// 是否包含非激活状态的背景
			if (baleRep.containsKey(this
					.getKey("_inactive"))) {
				applyBackground(elem, baleRep, "_inactive");
			}
			// 默认状态的背景
			applyBackground(elem, baleRep, "");
		}
	}

	private void applyBackground(Element elem, BaleRepository baleRep,
			String filter) {
		// Every path ends by baling the result under the same key, replacing the drawable read
		// here.
		Drawable background = baleRep.getDrawable(this.getKey(filter));
		// 如果当前元素的高度只有一个像素的话，背景直接用边框颜色绘制（分割线）
		if (this.checkIsHeightEquOne(elem)
				&& this.orDecorate(BG_BORDER)
				&& (borderWidths[0] != 0 || borderWidths[1] != 0
						|| borderWidths[2] != 0 || borderWidths[3] != 0)) {
			// A one-unit-high element with any nonzero border is drawn as an opaque fill in the
			// border color, acting as a divider.
			GradientDrawable d = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							borderColor, borderColor });
			// 设置透明度
			d.setAlpha(0xFF);
			baleStyle(this.getKey(filter), d);
			return;
		}

		// Image backgrounds are rebuilt only when the image name was baled and the drawable is a
		// bitmap.
		if (baleRep.containsKey("background-image" + filter)
				&& background instanceof BitmapDrawable) {
			String image = baleRep.getString(("background-image"
					+ filter));
			Bitmap map = ((BitmapDrawable) background).getBitmap();
			if (this.orDecorate(BG_ROUNDED)) {
				// 获取外部Element的样式
				Layout layout = (Layout) elem
						.getUserData("user_data_style");
				if (layout != null) {
					// Without a Layout the bitmap keeps its corners, but a border may still be
					// added.
					map = BitmapManager.getRoundBitmap(image, map,
							layout.getWidth(), layout.getHeight(),
							borderRadius);
				}
				if (this.orDecorate(BG_BORDER)) {
					background = BitmapManager.addBorder(map, borderColor,
							borderWidths, borderRadius);
				} else {
					background = new BitmapDrawable(map);
				}

			} else {
				// A border on square corners is drawn with no radius array.
				if (this.orDecorate(BG_BORDER)) {
					background = BitmapManager.addBorder(
							((BitmapDrawable) background).getBitmap(),
							borderColor, borderWidths, null);
				}
			}
		} else if (background instanceof GradientDrawable) {
			// A baled gradient filter takes precedence over a plain color for the same state.
			if (baleRep.containsKey("filter" + filter) && this.orDecorate(BG_FILTERGRADIENT)) {
				Object data = baleRep.get("filter" + filter);
				if (data != null && data instanceof float[]
						&& ((float[]) data).length == 4) {
					float[] fiterData = (float[]) data;
					// The && binds first: the round drawable is used when corners are rounded
					// without any border bit, or when all four border bits are set with equal
					// widths. Every other case uses the per-side drawable.
					if (this.orDecorate(BG_ROUNDED) && !this.orDecorate(BG_BORDER)
							|| this.andDecorate(BG_BORDER)
							&& borderWidths[0] == borderWidths[1]
							&& borderWidths[0] == borderWidths[2]
							&& borderWidths[0] == borderWidths[3]) {
						background = BorderHandler
								.createGradientDrawableRound(Float.floatToRawIntBits(fiterData[0]),
										Float.floatToRawIntBits(fiterData[1]),
										(int) fiterData[2], fiterData[3],
										borderColor,
										borderWidths[0], borderStyle,
										borderRadius);
					} else {
						background = BorderHandler
								.createGradientDrawableSide(Float.floatToRawIntBits(fiterData[0]),
										Float.floatToRawIntBits(fiterData[1]),
										(int) fiterData[2], fiterData[3],
										borderColor, borderWidths,
										borderStyle);
					}
				}
			} else if (baleRep.containsKey("background-color" + filter)
					&& this.orDecorate(BG_BACKGROUNDCOLOR)) {
				// Reached only without a usable gradient filter for this state.
				int color = baleRep.getInt("background-color" + filter);
				if (this.orDecorate(BG_ROUNDED) && !this.orDecorate(BG_BORDER)
						|| this.andDecorate(BG_BORDER)
						&& borderWidths[0] == borderWidths[1]
						&& borderWidths[0] == borderWidths[2]
						&& borderWidths[0] == borderWidths[3]) {
					background = BorderHandler
							.createGradientDrawableRound(color, borderColor,
									borderWidths[0], borderStyle,
									borderRadius);
				} else {
					background = BorderHandler.createGradientDrawableSide(
							color, borderColor, borderWidths, borderStyle);
				}

			}
		} else if (background == null) {// 可能是默认背景

			// With no drawable, one is built on a fixed base color, using the same round-or-side
			// rule.
			if (this.orDecorate(BG_ROUNDED) && !this.orDecorate(BG_BORDER)
					|| this.andDecorate(BG_BORDER)
					&& borderWidths[0] == borderWidths[1]
					&& borderWidths[0] == borderWidths[2]
					&& borderWidths[0] == borderWidths[3]) {
				background = BorderHandler.createGradientDrawableRound(
						0xFFFFFF, borderColor, borderWidths[0],
						borderStyle, borderRadius);
			} else {
				background = BorderHandler.createGradientDrawableSide(0xFFFFFF,
						borderColor, borderWidths, borderStyle);
			}
		}
		// Drawables of any other type are baled back unchanged.
		baleStyle(this.getKey(filter), background);
	}
}
