/*
 * Hyperlink label. init reads the href attribute and sets the link colors. When the element has no
 * onclick attribute, selfClick sends the address, chosen by its prefix, to a local page load, a
 * view intent for web, phone or SMS addresses, or a mail compose intent. If no app can handle a
 * phone, SMS or mail address, the user gets an alert through the render. A font size state list
 * given through setFontSize is applied to the text before every draw.
 */
package com.zalnolia.emp.gui.atom;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MotionEvent;

import com.zalnolia.emp.FontSizeAware;
import com.zalnolia.emp.gui.GUISelfOnClick;
import com.zalnolia.emp.gui.atom.atomrela.FontSizeStateList;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.EMPTips;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

public class A extends Label implements FontSizeAware, GUISelfOnClick {

	/**
	 * selfClick tests these prefixes with startsWith in a fixed order, and only the first match is
	 * acted on.
	 */
	protected final String HISTORY = "/history/";
	protected final String LOCAL = "local://";
	protected final String HTTP = "http://";
	protected final String HTTPS = "https://";
	protected final String TEL = "tel://";
	protected final String SMS = "sms://";
	protected final String MAIL_TO = "mailto://";

	/** 超链接目标地址 */
	protected String mAddress = null;

	FontSizeStateList fontSizeList = null;

	public A(Context context) {
		super(context);
		setEnabled(true);

		// Paint.setFlags replaces the whole flag set, so anti-aliasing is combined in to keep it
		// alongside the underline.
		if (ControlConfig.A.DEF_UNDERLINE) {
			getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
		}

		mEffHandler.setLineNum(-1);
		// 设置在超链接的断行模式
		mEffHandler.setBreakMode(ControlConfig.A.DEF_BREAK_MODE);
	}

	/**
	 * 打开本地文件
	 * 
	 * @param url
	 */
	private void openLocalFile(EMPRender render, String url) {
		if (!Utils.isEmpty(url)) {
			url = url.replaceAll(LOCAL, "local:");
		}
		if (!Utils.isEmpty(url)) {
			render.loadLocalFile(url, true);
		}
	}

	/**
	 * 历史记录链接，当前不做处理
	 * 
	 * @param url
	 */
	private void openHistory(String url) {
	}

	private void dialTel(EMPRender render, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAddress
					.replace("//", "")));
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// ActivityNotFoundException means no installed app handles the intent, so the user
			// gets an alert instead.
			render.alert(null, EMPTips.getSysTelUnsupported());
		}
	}

	private void openHttp(String url) {
		try {
			// Web addresses are passed unchanged, and if no activity can handle them nothing
			// further happens.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAddress));
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	private void sendSms(EMPRender render, String url) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAddress
					.replace("//", "")));
			getContext().startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			render.alert(null, EMPTips.getSysSMSUnsupported());
		}
	}

	private void sendMail(EMPRender render, String url) {
		try {
			url = url.replace(MAIL_TO, "");
			String dataStr = null;
			String[] ending = url.split("\\?");
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			// Extras are read only when there is exactly one '?'. With no '?', a trailing '?'
			// (split drops trailing empty parts) or two or more, the query is dropped and the text
			// before the first '?' is the address.
			if (ending.length == 2) {
				intent.setData(Uri.parse("mailto:" + ending[0]));
				dataStr = ending[1];
			} else {
				intent.setData(Uri.parse("mailto:" + ending[0]));
				dataStr = null;
			}
			if (dataStr != null) {
				String[] datas = dataStr.split("&");
				// Each parameter is matched by its key prefix and cut at that prefix's length.
				// Unknown keys are skipped, and a repeated key overwrites the earlier extra. cc
				// and bcc split on commas into arrays, so "cc=x@y,z@w" gives two recipients.
				for (int i = 0; i < datas.length; i++) {
					if (datas[i].startsWith("subject=")) {
						intent.putExtra(Intent.EXTRA_SUBJECT,
								datas[i].substring(8));
					} else if (datas[i].startsWith("body=")) {
						intent.putExtra(Intent.EXTRA_TEXT, datas[i]
								.substring(5));
					} else if (datas[i].startsWith("cc=")) {
						intent.putExtra(Intent.EXTRA_CC, datas[i].substring(3)
								.split(","));
					} else if (datas[i].startsWith("bcc=")) {
						intent.putExtra(Intent.EXTRA_BCC, datas[i]
								.substring(4).split(","));
					}
				}
			}
			getContext().startActivity(intent);
		} catch (Exception e) {
			Utils.printException(e);
			render.alert(null, EMPTips.getSysMailUnsupported());
		}
	}

	@Override
	public void init(Element element) {
		super.init(element);

		// Per the DOM API, a missing href gives an empty string. That matches no prefix, so clicks
		// then do nothing.
		mAddress = element.getAttribute("href");

		// Pseudo-class support lets the active and inactive colors apply. The base color is always
		// set, the other two only when their defaults are non-empty.
		mLayout.setSupportPseudoClass(true);
		mLayout.setStyleByName("color",
				ControlConfig.A.DEF_FONT_COLOR);
		if (!Utils.isEmpty(ControlConfig.A.DEF_FONT_COLOR_ACTIVE)) {
			mLayout.setStyleByName("color_active",
					ControlConfig.A.DEF_FONT_COLOR_ACTIVE);
		}
		if (!Utils.isEmpty(ControlConfig.A.DEF_FONT_COLOR_INACTIVE)) {
			mLayout.setStyleByName("color_inactive",
					ControlConfig.A.DEF_FONT_COLOR_INACTIVE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Applying the size on each draw keeps the text size in step with the list's current state
		// before Label draws.
		if (fontSizeList != null) {
			fontSizeList.applyTextSize(this);
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled link returns false without handling the touch, so the event is not consumed
		// here.
		return isEnabled() ? super.onTouchEvent(event) : false;
	}

	@Override
	public void selfClick(EMPRender render) {
		// 有onclick属性时不进行跳转，而处理onclick事件
		if (!mElement.hasAttribute("onclick")) {
			if (mAddress != null) {
				// An address matching no prefix, such as a relative path, is ignored.
				if (mAddress.startsWith(HISTORY)) {
					openHistory(mAddress);
				} else if (mAddress.startsWith(LOCAL)) {
					openLocalFile(render, mAddress);
				} else if (mAddress.startsWith(HTTP)
						|| mAddress.startsWith(HTTPS)) {
					openHttp(mAddress);
				} else if (mAddress.startsWith(TEL)) {
					dialTel(render, mAddress);
				} else if (mAddress.startsWith(SMS)) {
					sendSms(render, mAddress);
				} else if (mAddress.startsWith(MAIL_TO)) {
					sendMail(render, mAddress);
				}
			}
		}
	}

	@Override
	public void setFontSize(FontSizeStateList fontSizeList) {
		this.fontSizeList = fontSizeList;
	}
}
