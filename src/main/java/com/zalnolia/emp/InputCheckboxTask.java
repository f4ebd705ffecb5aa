/*
 * Repository adjust task that writes the given flag to the checkbox element's checked attribute,
 * as the string "true" or "false".
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.InputCheckbox;
import com.zalnolia.emp.render.compose.RepositoryAdjustTask;

public class InputCheckboxTask extends RepositoryAdjustTask {
	final InputCheckbox checkbox;
	final boolean checked;

	public InputCheckboxTask(InputCheckbox checkbox, boolean checked) {
		this.checkbox = checkbox;
		this.checked = checked;
	}

	@Override
	public void execute() {
		checkbox.mElement.setAttribute("checked", String.valueOf(checked));
	}
}
