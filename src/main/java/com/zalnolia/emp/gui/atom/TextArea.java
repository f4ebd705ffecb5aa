/*
 * A multi-line variant of InputText. The constructor sets padding converted to screen units, and
 * init parses the rows attribute. onBuildLayout gives the control a default-sized ComplexLayout
 * whose text is top-aligned. onTouchEvent keeps the parent from taking over a gesture while the
 * finger is down, so touches stay with the text area.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.dom.css.FontStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

public class TextArea
    extends InputText {
  /**
   * Holds -1 until init runs.
   */
  private int rows = -1;

  public TextArea(Context context) {
    super(context);
    this.setEnabled(true);
    this.setSingleLine(false);

    this.setPadding(Utils.defaultToScreen(ControlConfig.TextArea.
                                          DEF_PADDING_LEFT),
                    Utils.defaultToScreen(ControlConfig.TextArea.DEF_PADDING_TOP),
                    Utils.defaultToScreen(ControlConfig.TextArea.
                                          DEF_PADDING_RIGHT),
                    Utils.defaultToScreen(ControlConfig.TextArea.
                                          DEF_PADDING_BOTTOM));
  }

  public void init(Element e) {
    super.init(e);
    String strRows = e.getAttribute("rows");
    try {
      // A missing or non-numeric rows attribute makes parseInt throw, so rows falls back to 2.
      rows = Integer.parseInt(strRows);
    }
    catch (Exception legacy) {
      rows = 2;
    }
  }

  public Layout onBuildLayout() {
    ComplexLayout layout = new ComplexLayout(Utils.defaultToScreenPositive(
        ControlConfig.TextArea.DEF_WIDTH),
                                             Utils.defaultToScreenPositive(
        ControlConfig.TextArea.DEF_HEIGHT));
    BgStyle style = new BgStyle();
		style.addDecorate(8160);
    FontStyle fontStyle = new FontStyle();
    // Top vertical alignment keeps the first line at the top edge of a tall box instead of
    // centring the text.
    fontStyle.setStyleByName("text-valign", "top");
    style.setStyle(fontStyle);
    layout.setStyle(style);
    return layout;
  }

  public boolean onTouchEvent(MotionEvent event) {
    ViewGroup parent = (ViewGroup) this.getParent();
    if (parent == null) {
      return super.onTouchEvent(event);
    }

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Blocking interception on press and lifting the block on release keeps the whole gesture
      // inside this view.
      parent.requestDisallowInterceptTouchEvent(true);
    }
    else if (event.getAction() == MotionEvent.ACTION_UP) {
      parent.requestDisallowInterceptTouchEvent(false);
    }
    else if (event.getAction() == MotionEvent.ACTION_MOVE) {
    }

    return super.onTouchEvent(event);
  }
}
