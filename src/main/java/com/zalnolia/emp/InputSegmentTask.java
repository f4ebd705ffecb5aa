/*
 * Repository adjust task that sets checked to "true" on the segment's own element and to "false"
 * on every other element in mElementList, comparing each with equals.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.InputSegment;
import com.zalnolia.emp.render.compose.RepositoryAdjustTask;

import java.util.List;

import org.w3c.dom.Element;

public class InputSegmentTask extends RepositoryAdjustTask {
	final InputSegment segment;

	public InputSegmentTask(InputSegment segment) {
		this.segment = segment;
	}

	@Override
	public void execute() {
		for (Element e : (List<Element>) segment.mElementList) {
			e.setAttribute("checked",
					String.valueOf(e.equals(segment.mElement)));
		}
	}
}
