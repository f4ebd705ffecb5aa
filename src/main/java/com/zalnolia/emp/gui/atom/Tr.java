/*
 * A horizontal LinearLayout that lays out a table row's cells side by side and holds their style
 * in a TrLayout built in the constructor. init applies border attributes to a new BgStyle and,
 * when the enclosing element declares a separator, may add it as a border. It then installs that
 * style. onBuildLayout returns the TrLayout, so init should run before it for the style to be
 * present.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.dom.EMPDocument;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.TrLayout;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.atom.property.PropertyBorder;

import org.w3c.dom.Element;

public class Tr extends LinearLayout implements AdjustableProperty, GUIView {
  protected Element mElement;
  protected TrLayout mTrLayout;

  public Tr(Context context) {
    super(context);
    mElement = null;
    mTrLayout = null;
    setOrientation(LinearLayout.HORIZONTAL);
    // The layout receives this view, unlike TdLayout, which is built with no view.
    mTrLayout = new TrLayout(this);

  }

  public void addView(View child) {
    super.addView(child);
  }

  public void init(Element e) {
    mElement = e;
    BgStyle styleTr = new BgStyle();
    PropertyBorder borderProperty = new PropertyBorder(styleTr);
    borderProperty.checkTrBorderProperty(e);
    Element parent = (Element) e.getParentNode();
    // Only rows for which EMPDocument.getNextElement returns an element get the separator; a row
    // with no next element keeps just its own border.
    if  (EMPDocument.getNextElement(e) != null) {
      if(parent.hasAttribute("separator")){
        String separator = parent.getAttribute("separator");
        styleTr.addDecorate(4096);
        // The parent's separator string is passed through as the border value.
        styleTr.setStyleByName("border", separator);
      }
    }
    mTrLayout.setStyle(styleTr);
  }

  @Override
  public void onBindElement(Element element) {}

  @Override
  public Layout onBuildLayout() {
    return mTrLayout;
  }
}
