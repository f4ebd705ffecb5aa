/*
 * Holds default attribute values for each element kind, grouped into static nested classes named
 * after the element. Every field is public, static and non-final, so any code can overwrite a
 * default at runtime, and every later reader then sees the new value. Sizes are plain ints, and
 * some width and height fields hold negative values such as -3 or -2 in place of a pixel size; the
 * code that reads them decides what they mean. Colors are hex strings, and several defaults are
 * left null, so readers must cope with a missing value.
 */
package com.zalnolia.emp.tool;

import com.zalnolia.emp.gui.atom.keyboard.SecurityKeyboard;
import com.zalnolia.emp.gui.atom.property.PropertyImg;
import com.zalnolia.emp.gui.atom.property.handle.TextEffectHandler;

public class ControlConfig {
	/**
	 * input_button的默认属性
	 */
	public static class InputButton {
		public static int DEF_WIDTH = -3;
		public static int DEF_HEIGHT = -3;
		public static int DEF_PADDING_LEFT = 0;
		public static int DEF_PADDING_TOP = 0;
		public static int DEF_PADDING_RIGHT = 0;
		public static int DEF_PADDING_BOTTOM = 0;
		public static int DEF_DELAY = 0;
	}

	/**
	 * input_radio的默认属性
	 */
	public static class InputRadio {
		public static int DEF_WIDTH = -3;
		public static int DEF_HEIGHT = -3;
		/**
		 * The break mode default is left null, so readers cannot assume that a mode is set.
		 */
		public static TextEffectHandler.BreakMode DEF_BREAK_MODE = null;
	}

	/**
	 * input_checkbox的默认属性
	 */
	public static class InputCheckbox {
		public static int DEF_WIDTH = -3;
		public static int DEF_HEIGHT = -3;
		public static TextEffectHandler.BreakMode DEF_BREAK_MODE = null;
	}

	/**
	 * input_hidden的默认属性
	 */
	public static class InputHidden {
	}

	/**
	 * input_submit的默认属性
	 */
	public static class InputSubmit {
	}

	/**
	 * input_reset的默认属性
	 */
	public static class InputReset {
	}

	/**
	 * input_password的默认属性
	 */
	public static class InputPassword {
		/**
		 * Password input defaults to the NUMBER keyboard type, with ordering off and "*" as the
		 * substitute string.
		 */
		public static SecurityKeyboard.KEYBOARD_TYPE DEF_KEYBOARD_TYPE = SecurityKeyboard.KEYBOARD_TYPE.NUMBER;
		public static boolean DEF_IS_ORDER = false;
		public static String DEF_SUBSTITUTE = "*";
	}

	/**
	 * input_text的默认属性
	 */
	public static class InputText {
		public static int DEF_WIDTH = 300;
		public static int DEF_HEIGHT = 24;
		/**
		 * This is an eight-digit ARGB color whose leading 00 alpha byte makes the default
		 * background fully transparent.
		 */
		public static String DEF_BACKGROUND_COLOR = "#00ffffff";
		/**
		 * The clear image mode defaults to IMGMODE.never.
		 */
		public static PropertyImg.IMGMODE DEF_CLEAR_MODE = PropertyImg.IMGMODE.never;
		public static int DEF_PADDING_LEFT = 0;
		public static int DEF_PADDING_TOP = 0;
		public static int DEF_PADDING_RIGHT = 0;
		public static int DEF_PADDING_BOTTOM = 0;
	}

	/** input_switch的默认属性 */
	public static class InputSwitch {
		public static int DEF_WIDTH = 120;
		public static int DEF_HEIGHT = 30;
		/**
		 * Each tint default is a three-entry array shared through a static field, so changing an
		 * element in place changes it for every control that reads this default.
		 */
		public static String[] DEF_ON_TINT_COLOR = { "#6c1cfe", "#3989ef",
				"#2260bb" };
		public static String[] DEF_OFF_TINT_COLOR = { "#fefefe", "#f2f2f2",
				"#b6b6b6" };
		public static String[] DEF_THUMB_COLOR = { "#fefefe", "#e3e3e3",
				"#cfcfcf" };
		public static String DEF_BORDER_COLOR = "#696a69";
		/**
		 * The switch corner radius defaults to 3, while the segment default below uses 5.
		 */
		public static int DEF_CORNER_RADIUS = 3;
	}

	/**
	 * input_segment的默认属性
	 */
	public static class InputSegment {
		public static int DEF_WIDTH = 180;
		public static int DEF_HEIGHT = 30;
		public static String[] DEF_ON_TINT_COLOR = { "#6ba7fc", "#4188ec",
				"#2662bf" };
		public static String[] DEF_OFF_TINT_COLOR = { "#dbdbdb", "#e0e0e0",
				"#fdfdfd" };
		public static int DEF_CORNER_RADIUS = 5;
		public static String DEF_BORDER_COLOR = "#696a69";
	}

	/**
	 * InputElevator的默认属性
	 */
	public static class InputElevator {
	}

	/**
	 * a的默认属性
	 */
	public static class A {
		public static String DEF_FONT_COLOR = "#0000FF";
		public static String DEF_FONT_COLOR_ACTIVE = "#FF0000";
		/**
		 * Unlike the normal and active colors, the inactive color is left null.
		 */
		public static String DEF_FONT_COLOR_INACTIVE = null;
		public static TextEffectHandler.BreakMode DEF_BREAK_MODE = null;
		public static boolean DEF_UNDERLINE = true;
	}

	/**
	 * body的默认属性
	 */
	public static class Body {
		public static int DEF_PADDING_LEFT = 0;
		public static int DEF_PADDING_TOP = 0;
		public static int DEF_PADDING_RIGHT = 0;
		public static int DEF_PADDING_BOTTOM = 0;
		public static int DEF_LINESPACING = 5;
		public static int DEF_ROWSPACING = 0;
	}

	/**
	 * b的默认属性
	 */
	public static class B {
	}

	/**
	 * Br的默认属性
	 */
	public static class Br {
		public static int DEF_HEIGHT = 35;
	}

	/**
	 * div的默认属性
	 */
	public static class Div {
		public static int DEF_WIDTH = -3;
		public static int DEF_HEIGHT = -3;
		public static int DEF_PADDING_LEFT = 0;
		public static int DEF_PADDING_TOP = 0;
		public static int DEF_PADDING_RIGHT = 0;
		public static int DEF_PADDING_BOTTOM = 0;
		public static int DEF_LINESPACING = 5;
		public static int DEF_ROWSPACING = 5;
	}

	/**
	 * divmap的默认属性
	 */
	public static class DivMap {
		/**
		 * Width and height default to -2 here, not the -3 used by most other containers in this
		 * class.
		 */
		public static int DEF_WIDTH = -2;
		public static int DEF_HEIGHT = -2;
	}

	/**
	 * divwebview的默认属性
	 */
	public static class DivWebView {
		public static int DEF_WIDTH = -2;
		public static int DEF_HEIGHT = -2;
	}

	/**
	 * form的默认属性
	 */
	public static class Form {
		public static int DEF_WIDTH = -3;
		public static int DEF_HEIGHT = -3;
		public static int DEF_PADDING_LEFT = 5;
		public static int DEF_PADDING_TOP = 5;
		public static int DEF_PADDING_RIGHT = 5;
		public static int DEF_PADDING_BOTTOM = 5;
		public static int DEF_LINESPACING = 5;
		public static int DEF_ROWSPACING = 5;
	}

	/**
	 * i的默认属性
	 */
	public static class I {
	}

	/**
	 * img的默认属性
	 */
	public static class Img {
		public static int DEF_WIDTH = 30;
		public static int DEF_HEIGHT = 30;
		/**
		 * The placeholders for loading and failed images are given as file names, not as
		 * resources.
		 */
		public static String DEF_LOADING_IMG = "ryt_img_loading.jpg";
		public static String DEF_FAILED_IMG = "ryt_img_failed.jpg";
	}

	/**
	 * Td的默认属性
	 */
	public static class Td {
		public static int DEF_WIDTH = -3;
		public static int DEF_HEIGHT = -3;
		public static int DEF_PADDING_LEFT = 0;
		public static int DEF_PADDING_TOP = 0;
		public static int DEF_PADDING_RIGHT = 0;
		public static int DEF_PADDING_BOTTOM = 0;
		public static int DEF_LINESPACING = 0;
		public static int DEF_ROWSPACING = 0;
	}

	/**
	 * table的默认属性
	 */
	public static class Table {
		public static int DEF_WIDTH = -3;
		public static int DEF_HEIGHT = -3;
	}

	/**
	 * Tr的默认属性
	 */
	public static class Tr {
		public static int DEF_HEIGHT = -3;
	}

	/**
	 * option的默认属性
	 */
	public static class Option {
	}

	/**
	 * select的默认属性
	 */
	public static class Select {
		public static int DEF_WIDTH = -3;
		public static int DEF_HEIGHT = 30;
	}

	/**
	 * label的默认属性
	 */
	public static class Label {
		public static int DEF_WIDTH = -3;
		public static int DEF_HEIGHT = -3;
		/**
		 * The shadow color is null by default, while its offsets are preset to 0 horizontally and
		 * -1 vertically.
		 */
		public static String DEF_SHADOW_COLOR = null;
		public static int DEF_SHADOW_OFFSET_X = 0;
		public static int DEF_SHADOW_OFFSET_Y = -1;
		public static TextEffectHandler.BreakMode DEF_BREAK_MODE = null;
	}

	/**
	 * textarea的默认属性
	 */
	public static class TextArea {
		/**
		 * Width defaults to -2 while height is a fixed 60, with 5 of padding on every side.
		 */
		public static int DEF_WIDTH = -2;
		public static int DEF_HEIGHT = 60;
		public static int DEF_PADDING_LEFT = 5;
		public static int DEF_PADDING_TOP = 5;
		public static int DEF_PADDING_RIGHT = 5;
		public static int DEF_PADDING_BOTTOM = 5;
	}
}
