/*
 * Repository adjust task that marks the radio's own element checked and every other element in
 * mRadioList unchecked, comparing each element to mElement with equals.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.InputRadio;
import com.zalnolia.emp.render.compose.RepositoryAdjustTask;

import java.util.List;

import org.w3c.dom.Element;

public class InputRadioTask extends RepositoryAdjustTask {
	final InputRadio radio;

	public InputRadioTask(InputRadio radio) {
		this.radio = radio;
	}

	@Override
	public void execute() {

		for (Element e : (List<Element>) radio.mRadioList) {
			e.setAttribute("checked",
					String.valueOf(e.equals(radio.mElement)));
		}
	}
}
