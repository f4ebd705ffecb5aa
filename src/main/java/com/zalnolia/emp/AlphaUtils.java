/*
 * Applies an opacity from 0 to 1 to a view and, by recursion, to the views bound to an element's
 * styled child elements. setElementAlpha reads the view stored on the element under the user-data
 * key user_data_view and hands it to setViewAlpha. It then walks the child element nodes that
 * carry a Layout under user_data_style. setViewAlpha scales the float to an integer from 0 to 255
 * and applies it to an image, a background drawable or a text color, depending on the view type.
 */
package com.zalnolia.emp;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.atom.A;
import com.zalnolia.emp.gui.atom.InputButton;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlphaUtils {

    public static void setViewAlpha(View view, float alpha, Element element) {
        if (view != null) {
            if (view instanceof ImageView) {
                // ImageView takes an integer alpha, so 0.5 becomes (int) 127.5 = 127 and 1.0
                // becomes 255.
                int alphaInt = (int) (alpha * 255);
                ((ImageView) view).setAlpha(alphaInt);
            } else {
                // Other views fade their background drawable when they have one; views without a
                // background drawable get a background color set instead.
                Drawable bmpDrawable = view.getBackground();
                if (bmpDrawable != null) {
                    int alphaInt = (int) (alpha * 255);
                    bmpDrawable.setAlpha(alphaInt);
                } else {
                    view.setBackgroundColor(Color.alpha((int) alpha * 255));
                }
                // For these two view types the whole ColorStateList gets the new alpha, so the
                // color for each state keeps its RGB and only its alpha changes.
                if (view instanceof A || view instanceof InputButton) {
                    ColorStateList colors = ((TextView) view).getTextColors();
                    if (colors != null) {
                        int alphaInt = (int) (alpha * 255);
                        ColorStateList newcolors = colors.withAlpha(alphaInt);
                        ((TextView) view).setTextColor(newcolors);

                    }

                } else if (view instanceof TextView) {
                    // Any other TextView keeps only the RGB of its current text color and is given
                    // one rebuilt color, so colors that depended on state become a single color.
                    int fontcolor = ((TextView) view).getCurrentTextColor();
                    int red = Color.red(fontcolor);
                    int green = Color.green(fontcolor);
                    int blue = Color.blue(fontcolor);
                    ((TextView) view).setTextColor(Color.argb((int) (alpha * 255), red, green, blue));
                }

            }
        }
    }

    /**
     * Does nothing unless the element is non-null and holds a View under user_data_view.
     */
    public static void setElementAlpha(Element element, float alpha) {
        if(element!=null&&element.getUserData("user_data_view")!=null&&element.getUserData("user_data_view") instanceof  View){
            View view = (View) element.getUserData("user_data_view");
            setViewAlpha(view,alpha,element);
            // 遍历子元素
            NodeList nodeList = element.getChildNodes();
            int nodeListLength = nodeList.getLength();
            // Children are walked when there is more than one node or when
            // ElementNavigator.isSingleElement accepts the list.
            if (nodeListLength > 1 || ElementNavigator.isSingleElement(nodeList)) {
                for (int i = 0; i < nodeListLength; i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element e = (Element) node;
                        // Only children with a Layout under user_data_style recurse, so an
                        // unstyled child and everything below it keep their alpha.
                        Layout layout = (Layout) e.getUserData("user_data_style");
                        if (layout != null) {
                            setElementAlpha(e,alpha);
                        }
                    }
                }
            }

        }
    }


}
