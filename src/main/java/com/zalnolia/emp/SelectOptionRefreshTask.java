/*
 * Repository task that updates the selected flag of each option and then clicks the given option
 * on the UI thread. execute walks the select's option elements, reads the Option view stored under
 * "user_data_view", and marks it selected when it equals mSelectOption. It then posts
 * OptionClickRunnable through the render's activity.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.gui.atom.Option;
import com.zalnolia.emp.gui.atom.Select;
import com.zalnolia.emp.render.compose.RepositoryAdjustTask;

import java.util.List;

import org.w3c.dom.Element;

public class SelectOptionRefreshTask extends RepositoryAdjustTask{

	final Select select;
	final Option option;
	
	public SelectOptionRefreshTask(Select select,Option option) {
		this.select = select;
		this.option = option;
	}

	@Override
	public void execute() {
		for(Element option : (List<Element>) select.mOptionList) {
			Option empOption = (Option)option.getUserData("user_data_view");
			empOption.setSelected(empOption.equals(select.mSelectOption));
		}
		AndroidEMPBuilder.getActivity(select.mLayout.getEMPRender()).runOnUiThread(new OptionClickRunnable(this));
	}
	

}
