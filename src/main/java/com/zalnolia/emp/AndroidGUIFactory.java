/*
 * Android-side GUI factory that turns DOM elements into views and sends each view change to the
 * Handler built in its constructor, which runs on that thread's looper. The public on* methods
 * build a Message with a type code, the element or window as obj and any extra values in a Bundle.
 * FactoryHandler later calls back into applyElement, bindListeners or the window objects. Views
 * are created by reflection from GUIRepository and stored on the element under user_data_view,
 * where the other methods read them back. onFinish reports whether draw messages are still queued.
 */
package com.zalnolia.emp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIElement;
import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.gui.GUIRealView;
import com.zalnolia.emp.gui.GUIRepository;
import com.zalnolia.emp.gui.GUISelfClickHandler;
import com.zalnolia.emp.gui.GUISelfOnClick;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.atom.InputText;
import com.zalnolia.emp.gui.atom.TableScrollTable;
import com.zalnolia.emp.gui.dialog.GUIWindow;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.compose.Compose;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

import java.lang.reflect.Constructor;

public class AndroidGUIFactory extends GUIFactory {

    /**
     * Unit of UI work sent through postTask; FactoryHandler runs it from its default branch.
     */
    public interface GUITask {
        public void execute();
    }

    // message types handled by FactoryHandler
    static final int DRAW_ELEMENT = 1;
    static final int DRAW_ROOT_ELEMENT = 2;
    static final int HIDE_GUI_WINDOW = 3;
    static final int SHOW_GUI_WINDOW = 4;
    static final int UPDATE_PROPERTY = 5;
    static final int UPDATE_ELEMENT = 6;
    /**
     * RUNNABLE carries a plain Runnable. postTask uses what 0, which matches none of these codes
     * and so reaches the handler's default branch.
     */
    static final int RUNNABLE = 7;

    protected final String tag = "AndroidGUIFactory";
    /**
     * These are Bundle keys. FactoryHandler reads the same strings as literals, so renaming one
     * here breaks that lookup.
     */
    private final String animationKey = "animation";
    private final String pageListenerKey = "onPageListener";
    private final String initPropertyKey = "init_property";

    /**
     * Application context, used where no activity is needed, such as when building the
     * PageFlipper.
     */
    Context context = null;
    // needed for dialogs
    public Activity activity = null;

    /**
     * Created once in the constructor. Every queued GUI change goes through it, so messages
     * without a delay run in the order they were sent.
     */
    private Handler handler = null;

    /**
     * Requires a non-null activity, because its application context is read at once.
     */
    @SuppressLint("HandlerLeak")
    public AndroidGUIFactory(Activity activity, EMPRender render) {
        super(render);
        this.activity = activity;
        context = this.activity.getApplicationContext();
        handler = new FactoryHandler(this, render);
    }

    /**
     * Looks up the view class for the element and calls its single-Context constructor with the
     * activity. Any failure, such as a class without that constructor, is logged and returns null.
     * User data set before the failure stays on the element.
     */
    @Override
    public GUIView onCreateGUIView(Element element) {
        GUIView view = null;
        try {
            Class<?> uiClass = GUIRepository.get(element);
            Constructor<?> constructor = uiClass
                    .getConstructor(android.content.Context.class);
            view = (GUIView) constructor.newInstance(activity);
            // Stored before init and onBindElement run, so both can already find the view through
            // the element.
            element.setUserData("user_data_view", view, null);

            if (view != null) {
                // Each View gets a fresh id from CompoundDrawableHelper.nextCount.
                if (view instanceof View) {
                    ((View) view).setId(CompoundDrawableHelper.nextCount());
                }

                // AdjustableProperty views are initialised before onBindElement runs.
                if (view instanceof AdjustableProperty) {
                    ((AdjustableProperty) view).init(element);
                }
                view.onBindElement(element);
            }
        } catch (Exception ex) {
            Utils.printException(ex);
            view = null;
        }
        return view;
    }

    /**
     * The message's what is 0, so the handler treats obj as a GUITask.
     */
    public void postTask(GUITask task) {
        handler.sendMessage(handler.obtainMessage(0, task));
    }

    /**
     * Runs the Runnable on the handler thread; a null task is dropped without sending anything.
     */
    @Override
    public void addGUITask(Runnable task) {
        if (task != null) {
            Message msg = Message.obtain();
            msg.what = RUNNABLE;
            msg.obj = task;
            handler.sendMessage(msg);
        }
    }

    /**
     * Same as addGUITask, except the message is delivered after time milliseconds.
     */
    @Override
    public void addGUITaskDelayed(Runnable task, long time) {
        if (task != null) {
            Message msg = Message.obtain();
            msg.what = RUNNABLE;
            msg.obj = task;
            handler.sendMessageDelayed(msg, time);
        }
    }

    /**
     * The view is read now, when the task is queued, so the listeners are bound to the view the
     * element held at this point.
     */
    @Override
    public void onBindEventList(Element element) {
        View view = (View) element.getUserData("user_data_view");
        ElementBindTask bindTask = new ElementBindTask(this,element,view);
        Message msg = Message.obtain();
        msg.what = RUNNABLE;
        msg.obj = bindTask;
        handler.sendMessage(msg);
    }

    @Override
    public void onDrawElement(GUIElement element) {
        onDrawElement(element, false);
    }

    /**
     * init becomes the check argument of applyElement, which decides whether an ElementBindable
     * view resets its properties.
     */
    @Override
    public void onDrawElement(GUIElement element, boolean init) {
        Message msg = Message.obtain();
        msg.what = DRAW_ELEMENT;
        msg.obj = element;

        Bundle data = new Bundle();
        data.putBoolean(initPropertyKey, init);

        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * The listener is put in the Bundle as a Serializable, and the handler reads it back from the
     * same message.
     */
    @Override
    public void onDrawRootElement(GUIElement element, int animation, Compose.OnPageListener pageListener) {
        Message msg = Message.obtain();
        msg.what = DRAW_ROOT_ELEMENT;
        msg.obj = element;

        Bundle data = new Bundle();
        // Values 4 to 7 select the page flip in the handler; any other value means no animation.
        data.putInt(animationKey, animation);
        data.putSerializable(pageListenerKey, pageListener);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Root element the handler last showed; the next animated root draw flips away from its view.
     */
    GUIElement lastElement = null;

    /*
     * (non-Javadoc)
     *
     * @see com.zalnolia.emp.gui.GUIFactory#onFinish()
     */
    @Override
    public boolean onFinish() {
        if (handler.hasMessages(DRAW_ELEMENT)) {
            Utils.printLog("DrawElement-wait", "zzzzzzzzzzzzzzzz" + "----wait DRAW_ELEMENT---" + "zzzzzzzzzz");
            return false;
        }

        return true;
    }

    @Override
    public void onHideGUIWindow(int level, int animation) {
        // The window is taken out of the registry at once, before the hide runs on the handler
        // thread. Nothing is sent when no window exists at that level.
        GUIWindow window = WindowRegistry.removeWindow(mEMPRender.getEMPDocument(), level);
        if (window != null) {
            Message msg = Message.obtain();
            msg.what = HIDE_GUI_WINDOW;
            msg.obj = window;

            Bundle data = new Bundle();
            data.putInt(animationKey, animation);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onShowDialog(GUIEventListener eventListener, String... args) {
        GUITask guiTask = new DialogTask(this, eventListener, args);
        postTask(guiTask);
    }

    @Override
    public void onShowGUIWindow(Element element, int level, int animation,
                                boolean forceUpdate) {
        // forceUpdate is passed to the registry, which returns the window to show; a null result
        // sends nothing.
        GUIWindow window = WindowRegistry.getOrCreateWindow(mEMPRender.getEMPDocument(), element, level, forceUpdate);
        if (window != null) {
            Message msg = Message.obtain();
            msg.what = SHOW_GUI_WINDOW;
            msg.obj = window;

            Bundle data = new Bundle();
            data.putInt(animationKey, animation);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onUpdateElement(Element element) {
        Message msg = Message.obtain();
        msg.what = UPDATE_ELEMENT;
        msg.obj = element;
        handler.sendMessage(msg);
    }

    @Override
    public void onUpdateProperty(Element element, String name, String value) {
        Message msg = Message.obtain();
        msg.what = UPDATE_PROPERTY;
        msg.obj = element;

        Bundle data = new Bundle();
        data.putString("name", name);
        data.putString("value", value);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * append is true for ordinary draws and false for root pages; check makes an ElementBindable
     * view reset its properties. If the view or the Layout is missing, an error is reported
     * through the render and nothing else is done.
     */
    void applyElement(GUIElement guiElement, boolean append, boolean check) {
        View view = (View) guiElement.getView();
        Layout layout = (Layout) guiElement.getStyle();
        Element element = guiElement.getElement();
        if (view == null || layout == null) {
            mEMPRender.errorAlert(GUIRepository.assembledKey(element) + element + " 的 View 为 " + (view != null)
                    + " 或 Layout 为  " + (layout != null) + "!");
            Utils.printLog("GUIFactory", GUIRepository.assembledKey(element) + element + " 的 View 为 " + (view != null)
                    + " 或 Layout 为  " + (layout != null) + "!");
            return;
        }

        // A view the GUIElement marks for removal is taken out of this view, but only when this
        // view is a ViewGroup.
        View removeView = (View) guiElement.getRemove();
        if (removeView != null && view instanceof ViewGroup) {
            ViewGroup.class.cast(view).removeView(removeView);
        }

        // a detached non-root view is added to its parent first; stop if that fails
        if (view.getParent() == null && !guiElement.isRootElement() && element.getParentNode() instanceof Element) {
            if (!attachToParent((Element) element.getParentNode(), guiElement, view)) {
                return;
            }
        }

        // A pending clear marker takes effect here only when the element has no child nodes. It is
        // then removed, so the clear happens once.
        View listView = (View) element.getUserData("user_data_clear");
        if (listView != null && element.getChildNodes().getLength() == 0) {
            // clear all child view if parent view is a listView
            ViewGroup.class.cast(listView).removeAllViews();
            element.setUserData("user_data_clear", null, null);
        }

        // 如果不是动画且append，清空动画
        if (guiElement.getAnimation() == null && append) {
            view.clearAnimation();
        }

        // 设置layout的style
        layout.applyStyle(element, view);

        // bind event to views
        bindListeners(element, view);

        // check comes from the init flag of onDrawElement and is always false for root pages.
        if (check && view instanceof ElementBindable) {
            ((ElementBindable) view).resetProperty();
        }

        // GUIRealView views receive the activity after style and listeners are applied.
        if (view instanceof GUIRealView) {
            GUIRealView.class.cast(view).initRealView(activity);
        }

        // Invalidate so the view redraws with the style it was just given.
        view.invalidate();
    }

    /**
     * An onclick attribute or user-data handler takes the click unless istap parses as true.
     * Otherwise a GUISelfOnClick view handles its own click when handleClick allows it.
     */
    final void bindListeners(final Element element, final View view) {
        // 处理onclick
        if ((element.hasAttribute("onclick") || element.getUserData("onclick") != null)
                && !Boolean.valueOf(element.getAttribute("istap"))) {
            // 绑定一个element的onclick事件
            view.setOnClickListener(new ElementClickListener(this, view, element));
            // Clickable defaults to true. An enable attribute, parsed by Utils.parseBoolean, can
            // turn it off while the listener stays set.
            boolean isEnable = true; // 默认为true
            if (element.hasAttribute("enable")) {
                isEnable = Utils.parseBoolean(element.getAttribute("enable"));
            }
            view.setClickable(isEnable);
        } else if (view instanceof GUISelfOnClick) {
            boolean handleClick = true;
            if (view instanceof GUISelfClickHandler) {
                handleClick = ((GUISelfClickHandler) view).handleClick();
            }
            if (handleClick) {
                view.setOnClickListener(new SelfClickListener(this, view));
            }
        }

        // One FocusListener serves both focus and blur, holding both scripts read here.
        if (element.hasAttribute("onfocus") || element.getUserData("onfocus") != null
                || element.hasAttribute("onblur") || element.getUserData("onblur") != null) {

            String onFocusScript = element.getAttribute("onfocus");
            String onBlurScript = element.getAttribute("onblur");
            view.setOnFocusChangeListener(new FocusListener(this, element, onFocusScript, onBlurScript));
        }

        // Only InputText views can take the change listener; on any other view, onchange is not
        // bound here.
        if (element.hasAttribute("onchange") || element.getUserData("onchange") != null) {
            String onChangeScript = element.getAttribute("onchange");
            if (view instanceof InputText) {
                InputText.class.cast(view).setOnChangeListener(new ChangeListener(this, element, onChangeScript));
            }
        }

        // preurl and nexturl hook into the header and footer refresh of a TableScrollTable only.
        if (element.hasAttribute("preurl")) {
            String tText = element.getAttribute("preurl");
            if (view instanceof TableScrollTable) {
                TableScrollTable.class.cast(view).setOnHeaderRefreshListener(new PreRefreshListener(this, tText));
            }
        }

        if (element.hasAttribute("nexturl")) {
            String tText = element.getAttribute("nexturl");
            if (view instanceof TableScrollTable) {
                TableScrollTable.class.cast(view).setOnFooterRefreshListener(new NextRefreshListener(this, tText));
            }

        }
        // Touch events are bound only from user data, not from attributes. The listener is cached
        // under toucheventlistener, so a later binding neither builds a new one nor calls
        // setOnTouchListener again.
        if (element.getUserData("touchstart") != null || element.getUserData("touchend") != null
                || element.getUserData("touchmove") != null
                || element.getUserData("touchcancel") != null) {
            TouchListener newTouchListener = (TouchListener) element.getUserData("toucheventlistener");
            if (newTouchListener == null) {
                newTouchListener = new TouchListener(mEMPRender, element, view);
                element.setUserData("toucheventlistener", newTouchListener, null);
                view.setOnTouchListener(newTouchListener);
            }
        }

    }

    /**
     * @return true if bind with ui list; false otherwise
     */
    private boolean attachToParent(Element container, GUIElement guiElement, View added) {
        // Returns false when the GUIElement has no parent ViewGroup, and applyElement then stops
        // drawing the element.
        boolean bindWithUI = false;
        View listView = (View) guiElement.getParentView();
        if (listView != null && listView instanceof ViewGroup) {
            ViewGroup parent = ViewGroup.class.cast(listView);
            // A clear marker on the container empties the parent before the new child is added,
            // and is removed so the clear happens once.
            View clear = (View) container.getUserData("user_data_clear");
            // remove all cached views
            if (clear != null) {
                parent.removeAllViews();
                container.setUserData("user_data_clear", null, null);
            }

            // just add it to parent, then ahead of the next element's view when that is there
            parent.addView(added);
            // If the next element's view is already in the same parent, the new view is moved to
            // that view's index so the children follow DOM order; otherwise it stays last.
            Element next = ElementNavigator.nextElement(guiElement.getElement());
            if (next != null && added.getParent() instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) added.getParent();
                int at = group.indexOfChild((View) next.getUserData("user_data_view"));
                if (at >= 0) {
                    group.removeView(added);
                    group.addView(added, at);
                }
            }
            bindWithUI = true;
        }
        return bindWithUI;
    }
}
