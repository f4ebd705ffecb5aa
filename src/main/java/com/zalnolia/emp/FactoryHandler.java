/*
 * Handler that works through the factory's queued GUI work by message type, on the looper of the
 * thread that created it. Draw messages call back into applyElement. Root draws also swap the
 * activity content, with or without a PageFlipper, and record the root in factory.lastElement.
 * Window messages show or hide a GUIWindow, and update messages change an element's view. RUNNABLE
 * and GUITask messages are simply run. Exceptions are logged and not rethrown, so one failed
 * message does not stop later ones.
 */
package com.zalnolia.emp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.AndroidProperty;
import com.zalnolia.emp.gui.GUIElement;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.atom.keyboard.helper.RYTKeyboardManager;
import com.zalnolia.emp.gui.dialog.GUIWindow;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.compose.Compose;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

class FactoryHandler extends Handler {

    final AndroidGUIFactory factory;
    final EMPRender render;

    FactoryHandler(AndroidGUIFactory factory, EMPRender render) {
        super();
        this.factory = factory;
        this.render = render;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case AndroidGUIFactory.DRAW_ELEMENT: {
                    GUIElement guiElement = (GUIElement) msg.obj;
                    Bundle data = msg.getData();
                    // The init flag from onDrawElement becomes the check argument of applyElement;
                    // append is true for these draws.
                    boolean check = data.getBoolean("init_property");
                    factory.applyElement(guiElement, true, check);
                    break;
                }
                case AndroidGUIFactory.DRAW_ROOT_ELEMENT: {
                    GUIElement guiElement = (GUIElement) msg.obj;
                    View view = (View) guiElement.getView();
                    if (view != null) {
                        // Open keyboards are closed before the page changes.
                        RYTKeyboardManager.getInstance().closeAllKeyBoard(factory.activity);
                        int animation = msg.getData().getInt("animation");
                        // Only 4 to 7 have page animations; any other value means none. Content
                        // swaps directly and the page listener runs as a task with id 0.
                        if (animation < 4 || animation > 7) {
                            // no animation
                            factory.activity.setContentView(view);
                            // Style and listeners are applied after the view becomes the content,
                            // with append and check both false.
                            factory.applyElement(guiElement, false, false);
                            Object listener = msg.getData().getSerializable("onPageListener");
                            if (listener != null) {
                                factory.mEMPRender.runTask(new PageLoadTask(this, 0, (Compose.OnPageListener) listener));
                            }
                        } else {
                            // The old page is the view of the last root drawn. The flipper holds
                            // it and animates the new view in the direction given by the animation
                            // value.
                            View old = (View) factory.lastElement.getView();
                            PageFlipper pageFlipper = new PageFlipper(factory.context);
                            pageFlipper.setRender(factory.mEMPRender);
                            pageFlipper.setAnimationDirection(animation);
                            pageFlipper.addPageView(old);
                            pageFlipper.showPageWithAnimation(view);
                            // The flipper, not the page view itself, becomes the activity content.
                            factory.activity.setContentView(pageFlipper);
                            factory.applyElement(guiElement, false, false);
                            Object listener = msg.getData().getSerializable("onPageListener");
                            // Here the listener goes to the flipper instead of to a PageLoadTask.
                            pageFlipper.setPageListener((Compose.OnPageListener) listener);
                            pageFlipper.showNext();
                        }
                        // Recorded only when the root has a view, so a root without one leaves the
                        // previous page as the view to flip away from.
                        factory.lastElement = guiElement;
                    }
                    break;
                }
                case AndroidGUIFactory.HIDE_GUI_WINDOW: {
                    int animation = msg.getData().getInt("animation");
                    GUIWindow window = (GUIWindow) msg.obj;
                    // Keyboards tied to this window are closed before it hides.
                    RYTKeyboardManager.getInstance().closeAllKeyBoard(factory.activity, window);
                    window.hide(animation);
                    break;
                }
                case AndroidGUIFactory.SHOW_GUI_WINDOW: {
                    int animation = msg.getData().getInt("animation");
                    GUIWindow window = (GUIWindow) msg.obj;
                    // The window is attached to the activity's decor view each time, before it is
                    // shown.
                    window.attachTo(factory.activity.getWindow().getDecorView());
                    window.show(animation, render.getEMPBuilder());
                    break;
                }
                case AndroidGUIFactory.UPDATE_PROPERTY: {
                    Element element = (Element) msg.obj;
                    String name = msg.getData().getString("name");
                    String value = msg.getData().getString("value");
                    View view = (View) element.getUserData("user_data_view");
                    // GUIPropertyAdjustment views apply the property themselves. Other views get a
                    // full element refresh, but only when setPropertyByName returns true.
                    if (view != null && view instanceof GUIPropertyAdjustment) {
                        AndroidProperty.setPropertyByName(element, name, value);
                    } else {
                        if (AndroidProperty.setPropertyByName(element, name, value))
                            factory.mEMPRender.refreshElement(element);
                    }
                    break;
                }
                case AndroidGUIFactory.UPDATE_ELEMENT: {
                    Element element = (Element) msg.obj;
                    View view = (View) element.getUserData("user_data_view");
                    Layout layout = (Layout) element.getUserData("user_data_style");
                    // Reapplies the stored Layout to the stored view; if no Layout is stored this
                    // throws, and the catch below logs it.
                    layout.applyStyle(element, view);
                    break;
                }
                case AndroidGUIFactory.RUNNABLE:
                    Runnable runnable = (Runnable) msg.obj;
                    runnable.run();
                    break;
                default:
                    // Any other code, including the 0 that postTask sends, is treated as a
                    // GUITask.
                    AndroidGUIFactory.GUITask task = (AndroidGUIFactory.GUITask) msg.obj;
                    task.execute();
                    break;
            }
        } catch (Exception ex) {
            Utils.printException(ex);
        }
    }

}
