/*
 * Repository adjust task that inverts the selection. Every element in mElementList except the
 * switch's own mElement gets checked "true", and mElement itself gets "false".
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.InputSwitch;
import com.zalnolia.emp.render.compose.RepositoryAdjustTask;

import java.util.List;

import org.w3c.dom.Element;

public class InputSwitchTask extends RepositoryAdjustTask {
	final InputSwitch inputSwitch;

	public InputSwitchTask(InputSwitch aSwitch) {
		this.inputSwitch = aSwitch;
	}

	@Override
	public void execute() {
		for (Element e : (List<Element>) inputSwitch.mElementList) {
			// 点击后所在焦点的表单项不会被选中
			e.setAttribute("checked",
					String.valueOf(!e.equals(inputSwitch.mElement)));
		}
	}
}
