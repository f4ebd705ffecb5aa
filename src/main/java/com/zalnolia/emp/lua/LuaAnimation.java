/*
 * Bridges Lua scripts to Android animations: newAnimation makes a SkewAnimation and newFrames a
 * FrameAnimation, the set methods configure them, add attaches one to a LuaMetatable's view, and
 * play starts it. The static viewMap links each animation to the view showing it and is read by
 * add, play and detachView. A ResetListener installed at creation detaches the view when the
 * animation's cancel or stop listener fires, then calls Lua. View changes are posted rather than
 * made directly.
 */
package com.zalnolia.emp.lua;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.zalnolia.emp.AnimationListener;
import com.zalnolia.emp.AbsoluteLayoutAddRunnable;
import com.zalnolia.emp.BackgroundDrawableRunnable;
import com.zalnolia.emp.ClearAnimationRunnable;
import com.zalnolia.emp.FrameAnimation;
import com.zalnolia.emp.LinearLayoutAddRunnable;
import com.zalnolia.emp.PostStartAnimationRunnable;
import com.zalnolia.emp.RemoveViewRunnable;
import com.zalnolia.emp.SkewAnimation;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class LuaAnimation {
	public static final String TAG = "LuaAnimation";
	private static Hashtable viewMap = new Hashtable();

	public static void add(Object animation, LuaMetatable meta) {
		if (animation != null) {
			// Any earlier attachment of the same animation is undone first, so an animation is
			// shown by at most one view.
			detachView(animation);
			View v = meta.getView();
			if (animation instanceof FrameAnimation) {
				FrameAnimation fa = (FrameAnimation) animation;
				// For frame animations endX and endY serve as width and height and startX and
				// startY as position; a negative width or height skips the attach.
				int width = fa.endX;
				int height = fa.endY;
				int x = fa.startX;
				int y = fa.startY;
				if (width >= 0 && height >= 0) {
					ViewGroup parent = null;
					if (v instanceof ViewGroup) {
						parent = (ViewGroup) v;
					} else {
						// A leaf view can't hold the frame container, so it goes into the view's
						// parent, offset by the layout's display space; startX 10 with a left edge
						// of 40 gives x 50.
						parent = (ViewGroup) (v.getParent());
						x = fa.startX + meta.getLayout().getDisplaySpace().left;
						y = fa.startY + meta.getLayout().getDisplaySpace().top;
					}
					if (parent instanceof AbsoluteLayout) {
						AbsoluteLayout p = (AbsoluteLayout) parent;
						AbsoluteLayout.LayoutParams lps = new AbsoluteLayout.LayoutParams(
								fa.endX, fa.endY, x, y);
						// The frames become the background of a new container sized and placed by
						// the layout params, added on the view's thread through meta.post.
						AbsoluteLayout al = new AbsoluteLayout(v.getContext());
						al.setLayoutParams(lps);
						al.setBackgroundDrawable(fa);
						meta.post(new AbsoluteLayoutAddRunnable(p, al));
						viewMap.put(animation, al);
					} else if (parent instanceof LinearLayout) {
						LinearLayout p = (LinearLayout) parent;
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								fa.endX, fa.endY);
						params.leftMargin = x;
						params.topMargin = y;

						LinearLayout ll = new LinearLayout(v.getContext());
						ll.setLayoutParams(params);
						ll.setBackgroundDrawable(fa);
						meta.post(new LinearLayoutAddRunnable(p, ll));
						viewMap.put(animation, ll);
					} else {
						// Any other parent gets no container; the frames become the view's own
						// background.
						meta.post(new BackgroundDrawableRunnable(v, fa));
						viewMap.put(animation, v);
					}
				}
			} else if (animation instanceof Animation) {
				meta.post(new Runnable() {
					@Override
					public void run() {
						v.setAnimation((Animation) animation);
					}
				});
				viewMap.put(animation, v);
			}
		}
	}

	private static void detachView(Object animation) {
		// The mapping is dropped before any view work, so play does nothing for this animation
		// until add registers it again.
		View v = (View) viewMap.get(animation);
		viewMap.remove(animation);
		if (v != null) { // 清空已有的动画
			if (animation instanceof FrameAnimation
					&& (v instanceof AbsoluteLayout || v instanceof LinearLayout)
					&& v.getParent() != null) { // 仅add为帧动画建的容器方可移除
				ViewGroup p = (ViewGroup) v.getParent();
				p.post(new RemoveViewRunnable(p, v));
			} else {
				v.post(new ClearAnimationRunnable(v));
			}
		}
	}

	public static Object newAnimation(int id, int onEndID) {
		SkewAnimation animation = new SkewAnimation();
		// The ResetListener detaches the view on cancel; setCallbackArgs stores the Lua id and end
		// callback, which setStopListener can later overwrite.
		animation.setCancelListener(new ResetListener());
		animation.setCallbackArgs(id, onEndID);
		return animation;
	}

	public static Object newFrames(CLEntity table) {
		FrameAnimation result = new FrameAnimation();
		FrameAnimation.allFrames.add(result);
		result.setStopListener(new ResetListener());
		if (table != null) {
			// The table is walked from its start and its values, in iteration order, become the
			// frame names; a null table leaves them unset.
			table.reset();
			ArrayList list = new ArrayList();
			while (table.next()) {
				list.add(table.getValue());
			}
			result.setFrameNames(list);
		}
		return result;
	}

	public static void play(int id, Object animation) {
		// Nothing happens for an animation never added or already detached, since it has no view
		// in the map.
		View meta = (View) viewMap.get(animation);
		if (meta != null) {
			EMPRender render = EMPRender.get(id);
			render.getGUIFactory().addGUITask(
					new PostStartAnimationRunnable(meta, animation));
		}
	}

	public static void setCurve(Object animation, int id) {
		if (animation instanceof Animation) {
			Animation a = (Animation) animation;
			// The id is the ordinal: 0 linear, 1 ease-in, 2 ease-out, 3 ease-in-out; any other id
			// throws ArrayIndexOutOfBoundsException.
			Curve c = Curve.getAll()[id];
			switch (c) {
			case LINEAR:
				a.setInterpolator(new LinearInterpolator());
				break;

			case EASE_IN:
				a.setInterpolator(new AccelerateInterpolator());
				break;

			case EASE_OUT:
				a.setInterpolator(new DecelerateInterpolator());
				break;

			case EASE_INOUT:
				a.setInterpolator(new AccelerateDecelerateInterpolator());
				break;
			}
		}
	}

	public static void setDuration(Object animation, int interval, int count) {
		if (animation instanceof FrameAnimation) {
			FrameAnimation a = (FrameAnimation) animation;
			// Frame animations take both interval and count, while view animations ignore interval
			// and treat count as seconds, so count 2 gives 2000 ms.
			a.loadFrames(interval, count);
		} else if (animation instanceof Animation) {
			Animation a = (Animation) animation;
			a.setDuration(count * 1000);
		}
	}

	public static void setFrame(Object animation, CLEntity table) {
		float x = 0;
		float y = 0;
		float width = -1;
		float height = -1;

		HashMap map = table.toHashMap();
		String xStr = map.get("x") == null ? null : String.valueOf(map.get("x"));
		String yStr = map.get("y") == null ? null : String.valueOf(map.get("y"));
		// A missing width or height becomes the string null, which fails to parse; the catch then
		// leaves both at -1 while x and y keep any value already parsed.
		String widthStr = String.valueOf(map.get("width"));
		String heightStr = String.valueOf(map.get("height"));
		try {
			if (xStr != null && xStr.trim().length() > 0)
				x = Utils.defaultToScreen((int) Float.parseFloat(xStr));
			if (yStr != null && yStr.trim().length() > 0)
				y = Utils.defaultToScreen((int) Float.parseFloat(yStr));
			// 宽高均解析成功后才生效,否则保持-1
			float newWidth = 0;
			if (widthStr != null && widthStr.trim().length() > 0) {
				newWidth = Utils.defaultToScreen((int) Float
						.parseFloat(widthStr));
			}
			float newHeight = 0;
			if (heightStr != null && heightStr.trim().length() > 0) {
				newHeight = Utils.defaultToScreen((int) Float
						.parseFloat(heightStr));
			}
			// Both sizes are assigned only after every parse succeeded; a blank string gives 0.
			width = newWidth;
			height = newHeight;
		} catch (Exception e) {
			Utils.printLog(TAG, "数据格式有误");
			Utils.printException(e);
		}
		if (animation instanceof FrameAnimation) {
			FrameAnimation a = (FrameAnimation) animation;
			a.setPositions(x, y, width, height);
		} else if (animation instanceof Animation) {
			Animation a = (Animation) animation;
			a.initialize((int) x, (int) y, (int) width, (int) height);
		}
	}

	public static void setRepeatCount(Object animation, int count) {
		if (animation instanceof FrameAnimation) {
			// Counts above 1 and -1 pass through unchanged; 0 and any other negative value become
			// 1, so -3 gives 1.
			if (count > 1 || count == -1)
				((FrameAnimation) animation).setRepeatCount(count);
			else
				((FrameAnimation) animation).setRepeatCount(1);
		} else if (animation instanceof Animation) {
			if (count > 1 || count == -1)
				((Animation) animation).setRepeatCount(count);
			else
				((Animation) animation).setRepeatCount(1);
		}
	}

	public static void setStartListener(Object animation, int id,
			int callbackIndex) {
		AnimationListener listener = new LuaCallbackListener();
		if (animation instanceof SkewAnimation) {
			((SkewAnimation) animation).setStartCallback(id, callbackIndex,
					listener);
		} else if (animation instanceof FrameAnimation) {
			((FrameAnimation) animation).setStartListener(id, callbackIndex,
					listener);
		}
	}

	public static void setStopListener(Object animation, int id,
			int callbackIndex) {
		if (animation instanceof SkewAnimation) {
			((SkewAnimation) animation).setCallbackArgs(id, callbackIndex);
		} else if (animation instanceof FrameAnimation) {
			((FrameAnimation) animation).setStopArgs(id, callbackIndex);
		}
	}

	public static void stop(int id, Object animation) {
		if (animation instanceof AnimationDrawable) {
			AnimationDrawable anim = (AnimationDrawable) animation;
			anim.stop();
		} else if (animation instanceof Animation) {
			Animation anim = (Animation) animation;
			anim.cancel();
		}
	}

	static class LuaCallbackListener implements AnimationListener {
		@Override
		public void onAnimationEvent(Object animation, int id, int callbackIndex) {
			try {
				// An id with no live Lua environment, or a callback index of 0 or less, is
				// skipped; errors from the callback are logged, not passed on.
				EMPLua lua = EMPLuaFactory.getEMPLua(id);
				if (lua != null && callbackIndex > 0) {
					lua.callback(callbackIndex);
				}
			} catch (Exception e) {
				Utils.printException(e);
			}
		}
	};

	static class ResetListener extends LuaCallbackListener {
		@Override
		public void onAnimationEvent(Object animation, int id, int callbackIndex) {
			// The view is detached before the Lua callback runs, so the callback can add the
			// animation again to a fresh view.
			detachView(animation);
			super.onAnimationEvent(animation, id, callbackIndex);
		}
	}

	static enum Curve {
		LINEAR, EASE_IN, EASE_OUT, EASE_INOUT;
		public static Curve[] getAll() {
			return Curve.values().clone();
		}
	}

}
