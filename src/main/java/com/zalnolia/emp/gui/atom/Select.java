/*
 * Drop-down selection control whose Option views come from the bound element's child elements.
 * init stores the element, fills mOptionList with those elements and hands the same list to a
 * SelectKeyboardHelper; each element is expected to carry its Option view under the user data key
 * "user_data_view". Only the current Option is attached as a child, so the control shows one
 * option at a time. A click opens the helper's list, and onItemClick swaps in the chosen Option,
 * queues a layout refresh and closes the list.
 */
package com.zalnolia.emp.gui.atom;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.ElementBindable;
import com.zalnolia.emp.SelectOptionRefreshTask;
import com.zalnolia.emp.SelectOptionLayout;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.GUISelfOnClick;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.Property;
import com.zalnolia.emp.gui.atom.keyboard.helper.RYTKeyboardManager;
import com.zalnolia.emp.gui.atom.keyboard.helper.SelectKeyboardHelper;
import com.zalnolia.emp.gui.atom.property.PropertyBorder;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Select extends FrameLayout
        implements AdjustableProperty, AdapterView.OnItemClickListener, ElementBindable,
        GUIPropertyAdjustment, Property, GUIView, GUISelfOnClick {


    protected Activity mActivity;
    /**
     * 下拉list
     */
    protected SelectKeyboardHelper mSelectKeyBoard;
    /**
     * 键盘管理器
     */
    protected RYTKeyboardManager mKeyBoardManager = RYTKeyboardManager
            .getInstance();
    protected Element mElement = null;
    public Layout mLayout = null;

    /**
     * 下拉选项
     */
    public List mOptionList = null;

    /**
     * 选中的项
     */
    public Option mSelectOption = null;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepts, so touches are handled by this control and never reach the displayed
        // Option.
        return true;
    }

    public Select(Context context) {
        super(context);
        this.setEnabled(true);
        mOptionList = new ArrayList<Element>();
        mActivity = (Activity) context;
    }

    /**
     * @param name  属性名称
     * @param value 属性值
     */
    @Override
    public boolean luaPropertyAdjustment(String name, String value) {
        // With no Option attached there is nothing to read or change, so the call fails.
        if(getChildCount() == 0) {
            return false;
        }
        if (Utils.isEmpty(name)) {
            return false;
        }
        return setPropertyByName(name, value);
    }

    @Override
    public void addView(View child) {
        if (child instanceof Option) {
            Option option = (Option) child;
            // 第一次加载或带选中属性才加入view树
            if (getChildCount() == 0 || option.isSelected()) {
                removeView(mSelectOption);
                mSelectOption = option;
                super.addView((View) option);
            }
        }
    }

    private void addOptionView(Option view) {
        // Bypasses the Option filter in addView so that setSelectedOption can attach any option.
        super.addView((View) view);
    }

    /**
     * 将传入的option设为选中状态 <br>
     * 1.先将原当前Option其从ViewGroup中删除 2.将传入的option最为当前Option加入到ViewGgroup中
     *
     * @param option 待设置为选中状态的Option
     */
    protected void setSelectedOption(Option option) {
        // Selecting the option already displayed does nothing; otherwise the old option is
        // detached and the new one is flagged selected and attached in its place.
        if (!option.equals(mSelectOption)) {
            removeView(mSelectOption);
            mSelectOption = option;
            mSelectOption.setSelected(true);
            addOptionView(mSelectOption);
        }
    }

    @Override
    public boolean setPropertyByName(String name, String value) {
        boolean flag = false;
        if(getChildCount() == 0) {
            return false;
        }
        if (mSelectOption != null) {
            // Setting "value" changes the option but returns false; only "text" returns true, and
            // any other name is ignored.
            if (name.equals("value")) {
                mSelectOption.setValue(value);
            } else if (name.equals("text")) {
                mSelectOption.setTextContent(value);
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public String getPropertyValue(String name) {
        if(getChildCount() == 0) {
            return null;
        }
        if (mSelectOption == null) {
            return null;
        }
        if (name.equals("value")) {
            return mSelectOption.getValue();
        } else if (name.equals("text")) {
            return mSelectOption.getTextContent();
        } else {
            // Names other than value and text fall back to the bound element's attributes, which
            // requires init to have set mElement.
            return mElement.getAttribute(name);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled control returns false and leaves the touch unhandled.
        return isEnabled() ? super.onTouchEvent(event) : false;
    }

    @Override
    public void onBindElement(Element owner) {

    }

    /**
     * 初始化操作
     */
    public void init(Element owner) {
        mElement = owner;
        initOptionList();
        mSelectKeyBoard = new SelectKeyboardHelper(mActivity,owner, this, mOptionList);
    }

    /**
     * 初始化Option List
     */
    protected void initOptionList() {
        if (mOptionList.isEmpty()) {
            NodeList firstList = mElement.getChildNodes();
            int firstLen = firstList.getLength();
            // Runs only while the list is empty, so later calls keep the existing entries until
            // removeAllViews clears them. Scanning needs more than one child node, or a single
            // node accepted by ElementNavigator.isSingleElement. Only element children are
            // collected; text nodes such as whitespace between options are skipped.
            if (firstLen > 1 || ElementNavigator.isSingleElement(firstList)) {
                for (int i = 0; i < firstLen; i++) {
                    Node firstNode = firstList.item(i);
                    short firstType = firstNode.getNodeType();
                    if (firstType == Node.ELEMENT_NODE) {
                        mOptionList.add((Element) firstNode);
                    }
                }
            }
        }

    }

    /**
     * <b>功能：</b>重置属性<br>
     * 若没有选中属性，即没有一个默认选项，就将第一项设为默认选中<br>
     */
    public void resetProperty() {
        // Each listed element must already hold its Option under "user_data_view". If no option
        // has an initial "selected" property, the first option becomes selected; an empty list
        // leaves the selection unchanged.
        boolean flag = true;
        if (!mOptionList.isEmpty()) {
            for (Object obj : mOptionList) {
                Element op = (Element) obj;
                Option opView = (Option) op.getUserData("user_data_view");
                if (!Utils.isEmpty(opView.getInitProperty("selected"))) {
                    flag = false;
                }
            }
        }
        if (flag && !mOptionList.isEmpty()) {
            Option opView = (Option) ((Element) mOptionList.get(0)).getUserData("user_data_view");
            setSelectedOption(opView);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Clearing the list as well lets the next initOptionList rebuild it from the element's
        // children.
        mOptionList.clear();
    }

    @Override
    public void initProperty(String key, String value) {
    }

    public String getSelectedOptionValue() {
        return mSelectOption == null ? null : mSelectOption.getValue();
    }

    public Layout onBuildLayout() {
        BgStyle bgStyle;
        // The default size comes from ControlConfig scaled to the screen, and the border is read
        // from the element's attributes, so init must have set mElement.
        mLayout = new SelectOptionLayout(this, Utils
                .defaultToScreenPositive(ControlConfig.Select.DEF_WIDTH),
                Utils.defaultToScreenPositive(ControlConfig.Select.DEF_HEIGHT));
        bgStyle = new BgStyle();
        new PropertyBorder(bgStyle).checkBorderProperty(mElement);
        mLayout.setStyle(bgStyle);
        return mLayout;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        // position indexes mOptionList, the same list the helper displays. The previously selected
        // option is handed to the refresh task together with this control.
        Element op = (Element) mOptionList.get(position);
        Option befoption = mSelectOption;
        Option curoption = (Option) op
                .getUserData("user_data_view");
        setSelectedOption(curoption);
        mLayout.adjustRepository(new SelectOptionRefreshTask(this, befoption));
        mKeyBoardManager.closeKeyBoard(mSelectKeyBoard);
    }

    /**
     * @return the mSelectKeyBoard
     */
    public SelectKeyboardHelper getSelectKeyBoard() {
        return mSelectKeyBoard;
    }

    @Override
    public void selfClick(EMPRender lmanager) {
        // option项为空时不做任何操作
        if (mSelectOption != null) {
            this.initOptionList();
            // The highlighted index is the position of the selected option's element in the list,
            // or -1 if the element is not in it.
            mSelectKeyBoard.setSelectedItemIndex(mOptionList
                    .indexOf(mSelectOption.getElement()));
            mKeyBoardManager.openKeyBoard(mSelectKeyBoard);
        }
    }

}
