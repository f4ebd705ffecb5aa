/*
 * Coordinates the three input surfaces a screen can show: the system soft keyboard, a date input
 * board and a security keyboard popup. newInstance builds the one live manager, which also stores
 * the shared board singletons in static fields. Every other method therefore relies on newInstance
 * having run with a non-null activity and render. The show methods read the view and style stored
 * as user data on a DOM element and close the other keyboards. They then scroll the content by the
 * distance KeyBoardUtils computes from the board height, record that distance as the board's mode
 * and pop the board up at the bottom of the window's decor view.
 */
package com.zalnolia.emp.gui.atom.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalnolia.emp.KeyBoardDismissScroll;
import com.zalnolia.emp.KeyBoardEditorListener;
import com.zalnolia.emp.PasswordKeyboardDismissListener;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.atom.InputPassword;
import com.zalnolia.emp.gui.atom.keyboard.helper.KeyBoardUtils;
import com.zalnolia.emp.render.EMPRender;

import org.w3c.dom.Element;

public class KeyBoardManager {
  private Activity activity = null;
  private Context context = null;
  /**
   * Shared through the static getters and set only when a manager is constructed, so it is null
   * until then.
   */
  private static DateInputBoard dateInputBoard = null;
  private static SecurityKeyboard securityKeyboard = null;
  private static KeyBoardManager instance = null;
  
  /**
   * Registers itself as the current instance before anything else. SecurityKeyboard.getInstance
   * uses the context only on its first call, so later managers share the same popup.
   */
  private KeyBoardManager (Activity activity, EMPRender render){
    KeyBoardManager.instance = this;
    this.activity = activity;
    this.context = activity.getApplicationContext();
    securityKeyboard = SecurityKeyboard.getInstance(context);
    dateInputBoard = DateInputBoard.getInstance(context);
  }
  
  public static DateInputBoard getSharedDateInputBoard(){
    return dateInputBoard;
  }
  
  public static SecurityKeyboard getSharedSecurityKeyboard(){
    return securityKeyboard;
  }
  
  public static KeyBoardManager getInstance(){
    return instance;
  }
  
  /**
   * With a null activity or render nothing is built, and the previous instance, possibly null, is
   * returned.
   */
  public static KeyBoardManager newInstance(Activity activity, EMPRender render){
    if (activity!=null && render!=null){
      instance = new KeyBoardManager(activity, render);
    }
    return instance;
  }

  public void addListenerToSoftKeyboard(Element supremeRootElement) {
    KeyBoardUtils.addListenerToSoftKeyboard(supremeRootElement, activity);
  }
  
  /**
   * Each board must already exist: the board fields are static and stay null until a manager has
   * been constructed.
   */
  public void closeAllKeyBoard(){
    closeSoftKeyboard();
    closeDataKeyboard();
    closeSecurityKeyboard();
  }
  
  public void closeDataKeyboard(){
    dateInputBoard.dismissInstance();
  }
  
  public void closeSecurityKeyboard() {
    securityKeyboard.dismissIfShowing();
  }
  
  public void closeSoftKeyboard() {
    // HIDE_NOT_ALWAYS leaves up a keyboard that was shown with SHOW_FORCED. With no focused view
    // there is no window token and nothing is hidden.
    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (activity.getCurrentFocus()!=null)
      imm.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
  
  public int computeScrollDistance(View inputView, Element inputElement, int keyboardHeight) {
    return KeyBoardUtils.computeScrollDistance(inputView, inputElement, keyboardHeight);
  }
  
  public DateInputBoard getDateInputBoard() {
    return dateInputBoard;
  }
  
  public SecurityKeyboard getSecurityKeyboard() {
    return securityKeyboard;
  }
  
  public void hideSoftInput(TextView normalView) {
    KeyBoardUtils.hideSoftInput(normalView, activity);
  }
  
  public boolean isDataKeyboardOn() {
    return dateInputBoard.isShowing();
  }
  
  public boolean isSecurityKeyboardOn() {
    return securityKeyboard.isShowing();
  }
  
  /**
   * isActive() without arguments reports whether any view is active in the input method, which is
   * not the same as the keyboard being visible.
   */
  public boolean isSoftKeyboardOn() {
    InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    return inputMethodManager.isActive();
  }
  
  /**
   * Routes editor actions from this field's IME action key to a KeyBoardEditorListener bound to
   * this manager.
   */
  public void makeNextButtonWork(TextView inputView) {
    inputView.setOnEditorActionListener(new KeyBoardEditorListener(this));
  }

  public void scroll(int distance, Element element) {
    KeyBoardUtils.scroll(distance, element);
  }

  public void showDataKeyboard(Element element, String value, String pattern) { 
    // Nothing happens unless the element carries both a style and a TextView under these user-data
    // keys.
    Layout layout = (Layout) element.getUserData("user_data_style");
    View view = (View) element.getUserData("user_data_view");
    if (layout!=null && view!=null && view instanceof TextView){
      DateInputBoard dateBoard = dateInputBoard;
      TextView inputView = (TextView)view;
      dateBoard.setTargetView(inputView);
      dateBoard.setDateFromString(pattern, value);
      dateBoard.setOnDismissListener(new KeyBoardDismissScroll(this, element));
      // The other keyboards are closed before this board is placed, so only one input surface is
      // up at a time.
      closeSoftKeyboard();
      getSecurityKeyboard().dismissIfShowing();
      // The distance depends on where the view sits relative to a board of this height, and 0
      // means no scroll. The value is also stored as the board's mode.
      int scrollPosition = computeScrollDistance(view, element, dateBoard.getHeight());
      dateBoard.setMode(scrollPosition);
      if (scrollPosition != 0) {
        scroll(scrollPosition, element);
      }
      View root = activity.getWindow().getDecorView();
      // BOTTOM | CENTER_HORIZONTAL with zero offsets pins the popup to the bottom edge of the
      // window.
      dateBoard.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
  }

  public void showSecurityKeyboard(Element element, final SecurityKeyboard.KEYBOARD_TYPE keyboardType, final boolean chooseLocked) {
    Layout layout = (Layout) element.getUserData("user_data_style");
    View view = (View) element.getUserData("user_data_view");
    // Only InputPassword views qualify, and that view also becomes the security keyboard's target
    // for typed characters.
    if (layout!=null && view!=null && view instanceof InputPassword){
      final InputPassword inputPassword = (InputPassword)view;
      SecurityKeyboard securityKeyboard = getSecurityKeyboard();
      securityKeyboard.setSecurityView(inputPassword);
      // The lock only disables the type button, so the type the caller chose cannot be switched by
      // the user. setKeyboardType rebuilds the key grid at once.
      securityKeyboard.setTypeChooseLocked(chooseLocked);
      securityKeyboard.setKeyboardType(keyboardType);
      securityKeyboard.setOnDismissListener(new PasswordKeyboardDismissListener(this, inputPassword, element));

      hideSoftInput((TextView)view);
      
      closeDataKeyboard();
      int scrollPosition = computeScrollDistance(view, element, securityKeyboard.getHeight());
      // Unlike the date board, the scroll happens before the mode is stored; the stored value is
      // the same either way.
      if (scrollPosition != 0) {
        scroll(scrollPosition, element);
      }
      securityKeyboard.setMode(scrollPosition);
      View root = activity.getWindow().getDecorView();
      securityKeyboard.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

  }

  /**
   * Shows the input method for the element's view when it has focus, else for the focused view;
   * it never hides the keyboard.
   */
  public void showSoftKeyboard(Element element) {
    InputMethodManager isMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = element != null ? (View) element.getUserData("user_data_view") : null;
    if (view == null || !view.isFocused())
      view = activity.getCurrentFocus();
    if (view != null)
      isMgr.showSoftInput(view, 0);
  }

}
