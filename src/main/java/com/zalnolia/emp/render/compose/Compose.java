/*
 * Turns a parsed DOM document into laid-out, drawn GUI elements and returns the page's script
 * list. compose() loads the document into an Analysis through the render's EMPDocument, choosing
 * the loader by editor protocol and by which parameter maps were set. It then lays out the root
 * element recursively: buildLayout creates or reuses each element's view and layout,
 * layoutChildren sizes, positions and draws each element, and table rows and cells are linked to
 * their table and row. After layout it polls the GUI factory until it reports completion.
 * onFinished later draws the root element or reports a parse error to the page listener. The
 * setters take effect only if they are called before compose runs.
 */
package com.zalnolia.emp.render.compose;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolia.emp.ElementBindable;
import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.SltParserTask;
import com.zalnolia.emp.TrackScriptTask;
import com.zalnolia.emp.dom.Analysis;
import com.zalnolia.emp.dom.EMPDocument;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.RowLayout;
import com.zalnolia.emp.dom.css.SwitchLayout;
import com.zalnolia.emp.dom.css.TableLayout;
import com.zalnolia.emp.dom.css.TdLayout;
import com.zalnolia.emp.dom.css.TrLayout;
import com.zalnolia.emp.gui.AndroidProperty;
import com.zalnolia.emp.gui.GUIElement;
import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.GUIRepository;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.InstructTask;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.EMPEditorHandler;
import com.zalnolia.emp.tool.Utils;
import com.zalnolia.emp.track.EMPTrackPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 核心类
 */
public class Compose extends InstructTask {

	/**
	 * Milliseconds that waitForFinish waits between checks of guiFactory.onFinish().
	 */
	public final long waitInterval = 30L;
	public EMPRender render = null;
	public GUIFactory guiFactory = null;
	public EMPDocument document = null;

	/**
	 * Root element set by compose and read by onFinished; if it is still null there, the listener
	 * gets a parse error instead of a drawn page.
	 */
	private Element elementView = null;
	private int rootIndex = 0;
	/**
	 * Passed as the immediately flag of drawElement for every element that layoutChildren draws.
	 */
	public boolean fullRedraw = false;
	/**
	 * Resolved in compose only when performance testing or tracking is on; onFinished runs
	 * tracking only when it is non-null.
	 */
	private String pageId = null;
	private OnPageListener pageListener;
	private String editorKey = null;
	/**
	 * When set, it is the preferred source of pageId, and its SLT result is sent to the editor
	 * under the new protocol.
	 */
	private SltParserTask pageInfo = null;
	/**
	 * Together with newProtocolParams, decides which EMPDocument loader compose uses.
	 */
	private Map params = null;
	private Map newProtocolParams = null;
	private boolean sendEditorMessages = true;

	/**
	 * The GUI factory and EMPDocument are read from render once, here, and kept in fields.
	 */
	public Compose(EMPRender render) {
		super(null);
		this.render = render;
		this.guiFactory = this.render.getGUIFactory();
		document = this.render.getEMPDocument();
	}

	/**
	 * 动态创建view，如果已经创建则不重复创建，只继承父样式
	 */
	private Layout buildLayout(Element element) {
		Layout layout = null;
		/*
		 * 如果已经初始化过一次，就无须再次创建view和layout
		 */
		View view = (View) element.getUserData("user_data_view");
		// A view and layout already stored under these user-data keys mean an earlier pass built
		// this element, so only style inheritance is redone.
		layout = (Layout) element.getUserData("user_data_style");
		if (view == null) {
			/*
			 * 创建view
			 */
			GUIView guiView = guiFactory.onCreateGUIView(element);
			// Returning null makes layoutElement and the table helpers skip this element and its
			// whole subtree.
			if (guiView == null) {
				render.errorAlert(GUIRepository.assembledKey(element)
						+ " 对应的GUIView不存在或创建错误!");
				return null;
			}
			/*
			 * 创建layout
			 */
			layout = guiView.onBuildLayout();
			if (layout != null) {
				layout.setElement(element);
			}
			// Attributes are applied before the layout null check and before init, so
			// applyAttributes may receive a null layout.
			applyAttributes(element, guiView, layout);
			if (layout == null) {
				render.errorAlert("取不到 " + GUIRepository.assembledKey(element)
						+ " 对应GUIView的Layout布局没创建或创建错误!");
				return null;
			} else {
				/*
				 * 初始化布局
				 */
				layout.init(render, element);
			}
		} else {
			/*
			 * 已经创建
			 */
			if (layout instanceof SwitchLayout) {
				/*
				 * update element
				 */
				layout.setElement(element);
			}
			layout.onInheritStyle();
			// On reuse, stored animation data is dropped so it does not carry over to this pass.
			if (element.getUserData("user_data_view") instanceof View) {
				/*
				 * view已存在时清除动画数据
				 */
				element.setUserData("user_data_animation", null, null);
			}
		}

		/*
		 * 每行每列布局
		 */
		if (layout instanceof TableLayout) {
			// Rows and cells are built here, before layoutChildren reaches them, so each row knows
			// its table and each cell knows its row and column.
			layoutTable(element, (TableLayout) layout);
		}
		return layout;
	}

	/**
	 * 指定对tr布局前准备工作
	 */
	private void layoutTable(Element tableElement, TableLayout tableLayout) {
		NodeList children = tableElement.getChildNodes();
		int length = children.getLength();
		// A list with a single child node is walked only if ElementNavigator.isSingleElement
		// accepts it.
		if (length > 1 || ElementNavigator.isSingleElement(children)) {
			for (int i = 0; i < length; i++) {
				Node node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element trElement = (Element) node;
					Layout trLayout = buildLayout(trElement);
					if (trLayout != null && (trLayout instanceof TrLayout)) {
						((TrLayout) trLayout).setTableLayout(tableLayout);
						layoutTableRow(trElement, (TrLayout) trLayout);
					}
				}
			}
		}
	}

	private void layoutTableRow(Element trElement, TrLayout trLayout) {
		NodeList children = trElement.getChildNodes();
		int length = children.getLength();
		if (length > 1 || ElementNavigator.isSingleElement(children)) {
			// Counts only children whose layout is a TdLayout; for children td, text, div, td,
			// where the div has another layout, the two cells get indexes 0 and 1.
			int colIndex = 0;
			for (int j = 0; j < length; j++) {
				Node node = children.item(j);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element tdElement = (Element) node;
					Layout tdLayout = buildLayout(tdElement);
					if (tdLayout != null && (tdLayout instanceof TdLayout)) {
						((TdLayout) tdLayout).setTrLayout(trLayout);
						((TdLayout) tdLayout).setColIndex(colIndex);
						colIndex++;
					}
				}
			}
		}
	}

	@Override
	public Object process(Object obj) {
		// The argument must be an org.w3c.dom.Document, or the cast throws ClassCastException.
		return compose((Document) obj);
	}

	/**
	 * The document parameter hides the field; this.document is the EMPDocument that parses it.
	 */
	public Object compose(Document document) {
		Object result = null;
		Analysis analysis = null;
		if (document != null) {
			long time = System.currentTimeMillis();
			if (EMPConfig.newInstance().isPerfTestOn()
					|| EMPConfig.newInstance().isTrack()) {
				if (this.pageInfo != null) {
					this.pageId = this.pageInfo.getPageId();
				} else {
					this.pageId = (String) document
							.getUserData("user_data_page_id");
				}
			}

			boolean isEditor = EMPConfig.newInstance().isEmpEditor();
			EMPEditorHandler handler = EMPConfig.newInstance()
					.getEditorHandler();
			// The new protocol is used only when an editor handler exists and has it enabled.
			boolean newProtocol = (handler != null && handler.mUseNewProtocol) ? true
					: false;

			/*
			 * 解析文档，获取根元素及脚本
			 */
			if (!newProtocol && params != null) {
				// With the new protocol, both maps are required; for example, new protocol with
				// params but without newProtocolParams falls through to plain loadDocument.
				analysis = this.document.loadDocumentWithScripts(document,
						params);
			} else if (newProtocol && newProtocolParams != null && params != null) {
				analysis = this.document.loadDocumentWithResources(document,
						newProtocolParams, params);
			} else {
				analysis = this.document.loadDocument(document);
			}

			// Under the new protocol, nothing is sent unless pageInfo was set.
			if (isEditor && this.sendEditorMessages) {
				if (!newProtocol) {
					handler.sendMessage(this.editorKey,
							analysis.getOutLinkScriptList());
				} else if (this.pageInfo != null) {
					handler.sendMessage(this.editorKey,
							this.pageInfo.getSltResult(),
							analysis.getOutLinkCSSList(), null,
							analysis.getOutLinkScriptList(), null);
				}
			}

			/*
			 * 创建elements布局
			 */
			elementView = null;
			elementView = analysis.mElementView;
			if (elementView != null) {
				// The root element is given empty rectangles as its parent space and parent wrap
				// space.
				layoutElement(elementView, new Rect(), new Rect());
			}
			Utils.printLog("Compose", "~~~布局时长 "
					+ (System.currentTimeMillis() - time) + "毫秒！");
			
			/*
			 * 等待所有元素布置完毕
			 */
			time = System.currentTimeMillis();
			// Blocks the calling thread until the GUI factory reports that every element has been
			// placed.
			waitForFinish();
			Utils.printLog("Compose", "~~~等待时长 "
					+ (System.currentTimeMillis() - time) + "毫秒！");
			// The script list is read before analysis.clear() is called.
			result = analysis.mScriptList;
			analysis.clear();
		}

		/*
		 * 返回脚本列表
		 */
		return result;
	}

	@Override
	public void onFinished() {

		if (EMPConfig.newInstance().isTrack() && pageId != null) {
			// Load-completed time is recorded in whole seconds since the epoch.
			long pt = new Date().getTime() / 1000L;
			EMPTrackPage.getInstance().registerLoadCompletedTime(pt);
			TrackScriptTask trackTask = new TrackScriptTask(this.render,
					this.pageId);
			// run() is called directly, so tracking runs on this thread before the root element is
			// drawn.
			trackTask.run();
		}

		if (elementView != null) {
			guiFactory.onDrawRootElement(new GUIElement(elementView),
					rootIndex, pageListener);
		} else {
			if (pageListener != null) {
				pageListener.onError(-1, "报文无法正常解析!");
			}
		}
	}

	public void setRootIndex(int rootIndex) {
		this.rootIndex = rootIndex;
	}

	protected void drawElement(Layout layout, Element element) {
		drawElement(layout, element, false);
	}

	/**
	 * 画元素
	 */
	protected void drawElement(Layout layout, Element element, boolean immediately) {
		// The layout argument is not passed on; only the element and the immediately flag reach
		// the factory.
		guiFactory.onDrawElement(new GUIElement(element), immediately);
	}

	public void setPageInfo(SltParserTask pageInfo) {
		this.pageInfo = pageInfo;
	}

	public void setPageListener(OnPageListener pageListener) {
		this.pageListener = pageListener;
	}

	public void setParams(Map params) {
		this.params = params;
	}

	/**
	 * 递归计算布局
	 */
	public final void layoutElement(Element element, Rect parentSpace,
			Rect parentWrapSpace) {
		Layout layout = buildLayout(element);
		if (null != layout) {
			layoutChildren(element, layout, parentSpace, parentWrapSpace);
		}
	}

	public final void layoutElementDeferred(Element element, Rect parentSpace,
			Rect parentWrapSpace, ArrayList deferredList) {
		Layout layout = buildLayout(element);
		if (null != layout) {
			// Elements whose layout is fixed to the bottom and have no position style are queued,
			// not laid out; the contains check keeps duplicates out, and a null list turns
			// deferral off.
			if (layout.fixBottom() && !layout.containsStyle("position")
					&& deferredList != null && !deferredList.contains(element)) {
				deferredList.add(element);
			} else {
				layoutChildren(element, layout, parentSpace, parentWrapSpace);
			}
		}
	}

	protected final void layoutChildren(Element element, Layout layout,
			Rect parentSpace, Rect parentWrapSpace) {
		Rect space = layout.getDefaultSpace(parentSpace, parentWrapSpace);
		boolean hasChild = false;
		NodeList children = element.getChildNodes();
		int length = children.getLength();
		// One wrapSpace is shared by all children: each child writes its box into it, and the box
		// is unioned into totalSpace right after, so totalSpace ends up covering every
		// non-deferred child.
		Rect wrapSpace = new Rect();
		Rect totalSpace = new Rect();

		// Deferred children report into this separate rectangle, so their boxes never reach
		// totalSpace or affect the parent's size.
		Rect deferredSpace = new Rect();
		ArrayList deferredChildren = new ArrayList();
		for (int i = 0; i < length; i++) {
			Node node = children.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				hasChild = true;
				layoutElementDeferred((Element) node, space, wrapSpace,
						deferredChildren);
				totalSpace.union(wrapSpace);
			}
		}
		if (hasChild) {
			// 调整宽高
			layout.adjustSpace(space, totalSpace);
		} else {
			// 如果元素没有孩子，并且是容器类的控件
			View itemView = ((View) element.getUserData("user_data_view"));
			// A childless container is still sized against an empty content rectangle, except a
			// RowLayout whose fixDefaultHeight() is true, which keeps its size.
			if (itemView instanceof ViewGroup) {
				if (layout instanceof RowLayout) {
					RowLayout rowLayout = (RowLayout) layout;
					if (!rowLayout.fixDefaultHeight()) {
						layout.adjustSpace(space, new Rect());
					}
				} else {
					layout.adjustSpace(space, new Rect());
				}
			}
		}

		// 布局延后处理的子元素
		Iterator iterator = deferredChildren.iterator();
		// Deferred children are laid out only after adjustSpace has set this element's final
		// space, so bottom-fixed elements are placed against the settled size.
		while (iterator.hasNext()) {
			Element child = (Element) iterator.next();
			layoutElement(child, space, deferredSpace);
		}
		deferredChildren.clear();

		// Coordinates, then style fixes, then drawing, all run after sizing; every element is
		// drawn only when its own subtree is complete.
		layout.adjustCoordinate(space, parentSpace, parentWrapSpace);

		layout.reAdjustStyleAndProperty(element);

		// 重新绘制界面
		drawElement(layout, element, fullRedraw);
	}

	/**
	 * EMP标签属性内容设置到控件上
	 */
	protected void applyAttributes(Element element, GUIView guiView, Layout layout) {
		NamedNodeMap attrs = element.getAttributes();
		String name = null;
		String value = null;
		int length = attrs.getLength();
		Node attr = null;
		for (int i = 0; i < length; i++) {
			attr = attrs.item(i);
			name = attr.getNodeName();
			value = attr.getNodeValue();

			// 首先调用元素的自设置
			if (guiView instanceof GUIPropertyAdjustment) {
				((GUIPropertyAdjustment) guiView).luaPropertyAdjustment(name,
						value);
			}

			if (!(guiView instanceof View)) {
				continue;
			}

			if (guiView instanceof ElementBindable) {
				((ElementBindable) guiView).initProperty(name, value);
			}
			// The layout passed here can be null, because buildLayout calls this before checking
			// the layout.
			AndroidProperty.setPropertyByName(element, (View) guiView, layout,
					name, value);
		}
	}

	/**
	 * 设置是否需要全部重绘，如果需要，则layoutChildren方法中调用drawElement时强制重绘
	 * 
	 * @param fullRedraw
	 */
	public void setFullRedraw(boolean fullRedraw) {
		this.fullRedraw = fullRedraw;
	}

	public void waitForFinish() {
		// wait() needs this object's monitor; a notify on this Compose wakes it early for another
		// check, and interrupts are swallowed, so the loop ends only when onFinish() returns true.
		while (!guiFactory.onFinish()) {
			synchronized (this) {
				try {
					wait(waitInterval);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Extends Serializable, so a listener can travel inside serializable objects such as Android
	 * bundles.
	 */
	public interface OnPageListener extends Serializable {
		public void onError(int responseCode, String data);
	}

	public void setEditorKey(String editorKey) {
		this.editorKey = editorKey;
	}

	public void setNewProtocolParams(Map newProtocolParams) {
		this.newProtocolParams = newProtocolParams;
	}

	public void setSendEditorMessages(boolean sendEditorMessages) {
		this.sendEditorMessages = sendEditorMessages;
	}

}
