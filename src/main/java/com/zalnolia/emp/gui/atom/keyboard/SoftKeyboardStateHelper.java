/*
 * Watches an element's view through its ViewTreeObserver to tell when the soft keyboard opens or
 * closes and when focus moves in the window. On each global layout, while the view is focused, it
 * measures how much of the root view lies below the visible display frame. When that height
 * crosses 100 px it flips the keyboardVisible flag and tells every registered listener. Focus
 * changes are passed straight to the listeners, and scroll changes are received but ignored.
 */
package com.zalnolia.emp.gui.atom.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalnolia.emp.WindowRegistry;
import com.zalnolia.emp.dom.css.Layout;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalFocusChangeListener {

  /**
   * Raw list of SoftKeyboardStateListener; null entries are allowed and skipped when notifying.
   */
  private final List listeners = new LinkedList();
  private final View anchorView;
  private final Element element;
  private int lastKeyboardHeight;
  /**
   * Last reported state. A notification fires only when a measurement crosses the threshold
   * against it, so the same state is never reported twice in a row.
   */
  private boolean keyboardVisible;

  public SoftKeyboardStateHelper(Element element) {
    this(element, false);
  }

  /**
   * The element must already carry a view under user_data_view. Pass true when the keyboard is
   * already up at creation, so the first layout with it shown does not report an opening.
   */
  public SoftKeyboardStateHelper(Element element, boolean isKeyboardVisible) {
     anchorView = (View) element.getUserData("user_data_view");
     keyboardVisible = isKeyboardVisible;
     anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
     anchorView.getViewTreeObserver().addOnScrollChangedListener(this);
     anchorView.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
     this.element = element;
  }

  private void notifyKeyboardClosed() {
    Iterator iter = listeners.iterator();
    while (iter.hasNext()) {
      SoftKeyboardStateListener listener = (SoftKeyboardStateListener)iter.next();
      if (listener != null)
        listener.onKeyboardClosed();
    }
  }

  private void notifyKeyboardOpened(int keyboardHeightInPx) {
    lastKeyboardHeight = keyboardHeightInPx;
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      SoftKeyboardStateListener listener = (SoftKeyboardStateListener)iterator.next();
      if (listener != null)
        listener.onKeyboardOpened(keyboardHeightInPx);
    }
  }

  private void notifyFocusChanged(View oldFocus, View newFocus) {
    Iterator iterator = listeners.iterator();
    while (iterator.hasNext()) {
      SoftKeyboardStateListener listener = (SoftKeyboardStateListener)iterator.next();
      if (listener != null){
        listener.onFocusChanged(oldFocus, newFocus);
      }
    }
  }

  public void addListener(SoftKeyboardStateListener listener) {
    listeners.add(listener);
  }

  @Override
  public void onGlobalFocusChanged(View oldFocus, View newFocus) {
    notifyFocusChanged(oldFocus, newFocus);
  }

  @Override
  public void onGlobalLayout() {
    if(anchorView.isFocused()){
      View rootView = null;
      // For an element in a registered window, the frame is measured on the document's root view
      // instead of on the anchor.
      if (element!=null && element.getUserData("user_data_style")!=null){
        Layout layout = ((Layout)element.getUserData("user_data_style"));  
        if (WindowRegistry.findWindowByElement(element) != null){
          rootView = (View)layout.getEMPRender().getEMPDocument().getRootElement().getUserData("user_data_view");  
        }
      }
      Rect r = new Rect(); 
         if (rootView==null){
           anchorView.getWindowVisibleDisplayFrame(r); 
         }else{
           rootView.getWindowVisibleDisplayFrame(r);
         }
        // Height hidden below the visible frame; a large value means the soft keyboard is up.
        int heightDiff = anchorView.getRootView().getHeight() - r.top - r.height();
        // A value of exactly 100 changes nothing. For example, a 1920 px root with a frame top of
        // 72 and a height of 1100 leaves 748 px, which is reported as an open keyboard of that
        // height.
        if(!keyboardVisible && heightDiff > 100) {
          keyboardVisible = true;
          notifyKeyboardOpened(heightDiff);
        } else if(keyboardVisible && heightDiff < 100) {
          keyboardVisible = false;
          notifyKeyboardClosed();
        }
    }
  }

  @Override
  public void onScrollChanged() {
  }

   public static interface SoftKeyboardStateListener {
    public abstract void onKeyboardOpened(int keyboardHeightInPx);
    public abstract void onKeyboardClosed();
    public abstract void onFocusChanged(View oldFocus, View newFocus);
   }
}
