/*
 * Adapts a list of DOM elements to single-line TextViews that are ellipsized at the end and show
 * each element's text content. The views are styled from one shared style map that starts with
 * defaults and can be overridden through setStyle.
 */
package com.zalnolia.emp;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.dom.css.FontStyle;
import com.zalnolia.emp.tool.Utils;

import java.util.List;

import org.w3c.dom.Element;

public class TextListAdapter extends BaseAdapter {
	private Context context = null;
	private List items = null;
	private BaleRepository styles = null;

	public TextListAdapter(Context context, List list) {
		this.context = context;
		this.items = list;
		this.styles = new BaleRepository();
		styles.put("font-size", Utils
				.getFontSize(16));
		styles.put("color", -16777216);
		styles.put("text-valign", 16);
		styles.put("text-align", 1);
		styles.put("font-weight", false);
		styles.put("font-style", false);
	}

	/**
	 * Only views built after this call pick up the change, because styles are applied when a
	 * TextView is first created and recycled views keep the style they already have.
	 */
	public void setStyle(String key, Object value) {
		styles.put(key, value);
	}

	@Override
	public int getCount() {
		// A null list counts as zero items, so the list view never asks for a position.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : (Element) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = null;
		// A recycled TextView is reused unchanged; any other convertView is ignored, and a new
		// TextView is configured and styled once.
		if (convertView != null && convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			view.setSingleLine(true);
			view.setPadding(0, 0, 0, 0);
			view.setEllipsize(TextUtils.TruncateAt.END);
			new FontStyle().onApplyStyle(null, view, styles);
		}
		// Each list entry has to be an Element, and its full text content, including that of
		// nested children, becomes the single displayed line.
		String line = ((Element) items.get(position)).getTextContent();
		view.setText(line);
		view.setDrawingCacheEnabled(false);
		view.requestLayout();
		return view;
	}
}
