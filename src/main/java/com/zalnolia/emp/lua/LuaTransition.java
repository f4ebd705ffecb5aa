/*
 * Static entry points that let scripts animate the view behind a LuaMetatable. Each public
 * animation method first passes canStartAnimation. It then builds an Android Animation whose
 * repeat count, interpolator and fill-after come from the shared GUIAnimation, attaches a
 * GUIAnimationListener through attachAnimationListener, and hands a starter runnable to meta.post.
 * GUIAnimation also carries state between calls: rotate, skew, alpha and matrix read their start
 * value from it and store their end value back, so consecutive calls continue from where the last
 * one finished. setCurve, setRepeatCount and the listener setters only configure that state for
 * later animations, and to() only runs after from() has stored a start property set.
 */
package com.zalnolia.emp.lua;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.ElementFloatAnimation;
import com.zalnolia.emp.SizeAnimation;
import com.zalnolia.emp.XYAnimation;
import com.zalnolia.emp.Rotate3DAnimation;
import com.zalnolia.emp.SkewAnimation;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.ViewScaleMoveRunnable;
import com.zalnolia.emp.ViewStartAnimation;
import com.zalnolia.emp.ViewStartAnimationTask;
import com.zalnolia.emp.ViewStartAnimationRunnable;
import com.zalnolia.emp.GUIAnimationListener;
import com.zalnolia.emp.AnimationSetStarter;
import com.zalnolia.emp.TranslateViewRunnable;
import com.zalnolia.emp.ViewScaleRefresher;
import com.zalnolia.emp.ScaleAnimationStarter;
import com.zalnolia.emp.ViewScaleAnimator;
import com.zalnolia.emp.AlphaAnimationStarter;
import com.zalnolia.emp.RotateAnimationStarter;
import com.zalnolia.emp.AnimationStarter;
import com.zalnolia.emp.gui.animation.animationrela.GUIAnimation;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * 动画lua方法
 */
public class LuaTransition {
    /**
     * Reads prop[key] as a float, truncates it to an int and converts it with
     * Utils.defaultToScreen, so 12.7 becomes defaultToScreen(12). When the key is absent the
     * fallback is returned with no conversion, so callers pass fallbacks that are already in
     * screen units.
     */
    private static float readScreenFloat(HashMap<Object, Object> prop, String key, float fallback) {
        if (prop.containsKey(key)) {
            return Utils.defaultToScreen((int) Utils.objectToFloat(prop.get(key)));
        }
        return fallback;
    }

    /**
     * Records the target alpha on the layout's BgStyle under "animation-alpha"; a layout without a
     * BgStyle is left unchanged.
     */
    private static void setStyleAlpha(LuaMetatable meta, float alpha) {
        BgStyle bgStyle = (BgStyle) meta.getLayout().findStyle(BgStyle.class);
        if (bgStyle != null) {
            bgStyle.baleStyle("animation-alpha", alpha);
        }
    }

    /**
     * Binds the pending start and stop callback ids, plus the optional follow-up runnable, to the
     * animation through a GUIAnimationListener.
     */
    private static void attachAnimationListener(LuaMetatable meta, Animation animation, Runnable followAnimation) {
        GUIAnimation gui = meta.getGUIAnimation();
        View view = meta.getView();
        int luaId = gui.getStartIndex();
        int endId = gui.getEndIndex();
        // Resetting both ids to -1 makes a callback registered with setStartListener or
        // setStopListener apply to this one animation only. The next animation gets -1 unless the
        // listener is set again.
        gui.setStartIndex(-1);
        gui.setEndIndex(-1);
        animation.setAnimationListener(new GUIAnimationListener(gui, luaId, followAnimation, meta, endId, view));
    }

    /**
     * Gate shared by every animation method. It returns false when the metatable has no view, when
     * the layout's display style is "none", or when the view's current animation is still running
     * and its fully qualified class name contains typeName. The match is a case-sensitive
     * substring of the class name, so "AnimationSet" matches android.view.animation.AnimationSet.
     * The parent is invalidated only when the check passes, so a refused call has no effect beyond
     * its log line.
     */
    private static boolean canStartAnimation(LuaMetatable meta, String typeName) {
        View view = meta.getView();
        Layout layout = meta.getLayout();
        if (view == null) {
            Utils.printLog("LuaTransition", typeName + "-----ERROR:view=null！！！-----");
            return false;
        }
        String display = layout.getStyleByName("display");
        if (display != null && display.equals("none")) {
            Utils.printLog("LuaTransition", typeName + "-----ERROR:display=none！！！-----");
            return false;
        }
        Animation animation = view.getAnimation();
        if (animation != null && animation.getClass().getName().contains(typeName) && !animation.hasEnded()) {
            Utils.printLog("LuaTransition", typeName + "-----The last Animation is not ended yet!!!");
            return false;
        }
        if (view.getParent() != null) {
            ((View) view.getParent()).postInvalidate();
        }
        return true;
    }

    /**
     * Returns {width, height, top, left} of the layout's display space. Index 2 holds the top edge
     * and index 3 the left edge, so to() takes index 3 as its horizontal start and index 2 as its
     * vertical start.
     */
    private static int[] getDisplayBounds(LuaMetatable meta) {
        Rect bounds = meta.getLayout().getDisplaySpace();
        int width = bounds.width();
        int height = bounds.height();
        int x = bounds.top;
        int y = bounds.left;
        return new int[]{width, height, x, y};
    }

    /**
     * Fades from the alpha where the previous alpha() call ended, which is kept in the
     * GUIAnimation's toY slot, to the requested value. The duration is given in seconds.
     */
    public static void alpha(LuaMetatable meta, double alpha, double duration) {
        GUIAnimation gui = meta.getGUIAnimation();
        View view = meta.getView();
        if (canStartAnimation(meta, "AlphaAnimation")) {
            // Values outside 0..1 are ignored silently: nothing is posted and the stored alpha
            // stays unchanged.
            if (alpha < 0 || alpha > 1) {
                return;
            }
            gui.setFillAfter(true);
            float alphaFrom = gui.getToY();
            float alphaTo = (float) alpha;
            AlphaAnimation animation = new AlphaAnimation(alphaFrom, alphaTo);
            // Seconds become milliseconds with truncation: 0.25 gives 250 and 0.0004 gives 0.
            animation.setDuration((long) (duration * 1000));
            animation.setFillAfter(true);
            animation.setRepeatCount(gui.getRepeatCount());
            animation.setInterpolator(gui.getInterpolator());
            attachAnimationListener(meta, animation, null);
            setStyleAlpha(meta, alphaTo);
            meta.post(new AlphaAnimationStarter(view, animation));
            // The new value is stored after posting so that the next alpha() starts from it; the
            // BgStyle was already updated before the post.
            gui.setToY(alphaTo);
        }
    }

    /**
     * Works like readScreenFloat but without screen conversion, for unitless values such as alpha,
     * scale factors and angles.
     */
    private static float readFloat(HashMap<Object, Object> prop, String key, float fallback) {
        if (prop.containsKey(key)) {
            return Utils.objectToFloat(prop.get(key));
        }
        return fallback;
    }

    /**
     * First half of a from/to pair. It stores the script table as the start property set and
     * clears the target set, which is the state to() requires before it accepts a new target. It
     * does nothing while an AnimationSet on the view is still running.
     */
    @SuppressWarnings("unchecked")
    public static void from(LuaMetatable meta, CLEntity clentity) {
        if (clentity == null) {
            Utils.printLog("LuaTransition", "ERROR!!----from---参数=null-------");
            return;
        }
        if (canStartAnimation(meta, "AnimationSet")) {
            GUIAnimation gui = meta.getGUIAnimation();
            gui.setProperties(clentity.toObjectHashMap());
            gui.setExtraProperties(null);
        }
    }

    /**
     * Animates from the matrix stored on the GUIAnimation to the one built from toMatrix, and
     * stores the new matrix first so the next call starts from it. Unlike the other methods, the
     * duration here is whole seconds in an int.
     */
    public static void matrix(LuaMetatable meta, CLEntity toMatrix, final int duration) {
        GUIAnimation gui = meta.getGUIAnimation();
        View view = meta.getView();
        if (canStartAnimation(meta, "SkewAnimation")) {
            gui.setFillAfter(true);
            float[] fromMatrix = gui.getMatrix();
            float[] matrix = Utils.getMatrixFormClEntity(toMatrix);
            SkewAnimation animation = new SkewAnimation();
            animation.setMatrices(fromMatrix, matrix);
            gui.setMatrix(matrix);
            int width = getDisplayBounds(meta)[0];
            int height = getDisplayBounds(meta)[1];
            // The pivot is the centre of the layout's display space, halved with integer division,
            // so a width of 101 gives 50.
            animation.setPivot((float) (width / 2), (float) (height / 2));
            // This is int arithmetic: 3 gives 3000 ms, and values above about 2147483 seconds
            // overflow the int before it widens to long.
            animation.setDuration(duration * 1000);
            animation.setFillAfter(true);
            animation.setRepeatCount(gui.getRepeatCount());
            animation.setInterpolator(gui.getInterpolator());
            attachAnimationListener(meta, animation, null);
            meta.post(new ViewStartAnimationRunnable(view, animation));
        }
    }

    /**
     * Rotates by angle degrees on top of the running total for the chosen axis. Axis "z" uses a 2D
     * RotateAnimation, "y" uses a Rotate3DAnimation about Y, and any other string, compared
     * case-insensitively, rotates about X. All three pivot on the view's centre.
     */
    public static void rotate(LuaMetatable meta, double angle, String axis, final double duration) {
        GUIAnimation gui = meta.getGUIAnimation();
        View view = meta.getView();
        // 设置动画
        if (canStartAnimation(meta, "Rotate3dAnimation")) {
            // This second check refuses the call while any rotation, 2D or 3D, is still running,
            // separately from the class-name test in canStartAnimation.
            Animation last = view.getAnimation();
            if (last != null
                    && (last instanceof RotateAnimation
                    || last instanceof Rotate3DAnimation)
                    && !last.hasEnded()) {
                return;
            }
            gui.setFillAfter(true);
            // Each axis keeps its cumulative angle in a reused GUIAnimation slot: X in fromX, Y in
            // toX and Z in fromY.
            float oriX = gui.getFromX();
            float oriY = gui.getToX();
            float oriZ = gui.getFromY();
            // 设置动画实例
            if (axis.equalsIgnoreCase("z")) {
                // With 30 stored and angle 45, the view turns from 30 to 75, and 75 is stored for
                // the next call.
                float toZ = (float) (oriZ + angle);
                gui.setFromY(toZ);
                RotateAnimation animation = new RotateAnimation(oriZ, toZ, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                gui.setCallback(Rotate3DAnimation.Axis.Z);
                animation.setDuration(((int) (duration * 1000)));
                animation.setRepeatCount(gui.getRepeatCount());
                animation.setInterpolator(gui.getInterpolator());
                attachAnimationListener(meta, animation, null);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                meta.post(new RotateAnimationStarter(view, animation));
            } else if (axis.equalsIgnoreCase("y")) {
                float toY = (float) (oriY + angle);
                gui.setToX(toY);
                Rotate3DAnimation animation = new Rotate3DAnimation(oriY, toY, 0.5f, 0.5f,
                        Rotate3DAnimation.Axis.Y);
                gui.setCallback(Rotate3DAnimation.Axis.Y);
                animation.setDuration(((int) (duration * 1000)));
                animation.setRepeatCount(gui.getRepeatCount());
                animation.setInterpolator(gui.getInterpolator());
                attachAnimationListener(meta, animation, null);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                meta.post(new AnimationStarter(view, animation));
            } else {
                float toX = (float) (oriX + angle);
                gui.setFromX(toX);
                Rotate3DAnimation animation = new Rotate3DAnimation(oriX, toX, 0.5f, 0.5f,
                        Rotate3DAnimation.Axis.X);
                gui.setCallback(Rotate3DAnimation.Axis.X);
                animation.setDuration(((int) (duration * 1000)));
                animation.setRepeatCount(gui.getRepeatCount());
                animation.setInterpolator(gui.getInterpolator());
                attachAnimationListener(meta, animation, null);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                meta.post(new ViewStartAnimation(view, animation));
            }
        }
    }


    /**
     * 动画缩放
     */
    public static void scale(LuaMetatable meta, double x, double y, double duration) {
        GUIAnimation gui = meta.getGUIAnimation();
        View view = meta.getView();
        Layout layout = meta.getLayout();
        if (canStartAnimation(meta, "ScaleAnimation")) {
            // The branch depends on whether both factors are at least 1. For x=2 and y=4 the first
            // branch animates from 0.5 and 0.25 of the size up to 1, and ViewScaleAnimator
            // receives the factors along with the animation. If either factor is below 1, the
            // second branch animates from 1 directly to x and y and attaches ViewScaleRefresher as
            // the listener's follow-up.
            if (!(y < 1 || x < 1)) {
                ScaleAnimation animation = new ScaleAnimation((float) (1 / x), 1, (float) (1 / y), 1, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(((long) (duration * 1000)));
                animation.setFillAfter(true);
                animation.setRepeatCount(gui.getRepeatCount());
                animation.setInterpolator(gui.getInterpolator());
                attachAnimationListener(meta, animation, null);
                // Both branches record the requested factors in the layout's "view_scale" style
                // before the animation is posted.
                layout.setStyle("view_scale", Double.toString(x), Double.toString(y));
                meta.post(new ViewScaleAnimator(view, layout, x, y, animation));

            } else {
                ScaleAnimation animation = new ScaleAnimation(1, (float) x, 1, (float) y,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration((long) (duration * 1000));
                animation.setFillAfter(true);
                animation.setRepeatCount(gui.getRepeatCount());
                animation.setInterpolator(gui.getInterpolator());
                gui.setFillAfter(true);
                layout.setStyle("view_scale",
                        Double.toString(x), Double.toString(y));
                attachAnimationListener(meta, animation, new ViewScaleRefresher(view, layout, x, y));
                meta.post(new ScaleAnimationStarter(view, animation));
            }
        }
    }

    /**
     * X方向动画缩放
     */
    public static void scaleX(LuaMetatable meta, double x, double duration) {
        // Scales horizontally only. With y fixed at 1, x=2 takes the 1/x branch of scale and x=0.5
        // takes the direct branch.
        scale(meta, x, 1, duration);
    }

    /**
     * Y方向动画缩放
     */
    public static void scaleY(LuaMetatable meta, double y, double duration) {
        // Mirror of scaleX on the vertical axis, with x fixed at 1.
        scale(meta, 1, y, duration);
    }

    /**
     * Chooses the interpolator used by every later animation from an index into
     * GUIAnimation.Easing.copyValues(). An index outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setCurve(LuaMetatable meta, int ease) {
        BaseInterpolator inter;
        switch (GUIAnimation.Easing.copyValues()[ease]) {
            case EASE_IN:
                inter = new AccelerateInterpolator();
                break;
            case EASE_OUT:
                inter = new DecelerateInterpolator();
                break;
            case EASE_INOUT:
                inter = new AccelerateDecelerateInterpolator();
                break;
            // Any other easing value falls back to linear.
            default:
                inter = new LinearInterpolator();

        }
        meta.getGUIAnimation().setInterpolator(inter);
    }

    /**
     * Converts a script's total play count into Android's repeat count, which counts extra plays
     * only: 3 becomes 2 and 1 becomes 0. -1 is kept as Animation.INFINITE, and 0 or any other
     * negative becomes 0, meaning a single play.
     */
    public static void setRepeatCount(LuaMetatable meta, int count) {
        GUIAnimation gui = meta.getGUIAnimation();
        if (count > 0 || count == -1) {
            if (count != -1) {
                count -= 1;
            }
        } else {
            count = 0;
        }
        gui.setRepeatCount(count);
    }

    /**
     * Registers the script callback fired when the next animation starts; attachAnimationListener
     * consumes the id and resets it. setStopListener writes the same luaId field, so whichever of
     * the two is called last sets it for both.
     */
    public static void setStartListener(LuaMetatable meta, int luaId, int functionId) {
        GUIAnimation gui = meta.getGUIAnimation();
        gui.setLuaId(luaId);
        gui.setStartIndex(functionId);
    }

    public static void setStopListener(LuaMetatable meta, int luaId, int functionId) {
        GUIAnimation gui = meta.getGUIAnimation();
        gui.setLuaId(luaId);
        gui.setEndIndex(functionId);
    }

    /**
     * Skews on top of the cumulative skew kept in the GUIAnimation's translateX and translateY
     * slots. For example, a stored 10 plus x=5 animates from 10 to 15 and stores 15.
     */
    public static void skew(LuaMetatable meta, double x, double y, final double duration) {
        GUIAnimation gui = meta.getGUIAnimation();
        View view = meta.getView();
        if (canStartAnimation(meta, "SkewAnimation")) {
            gui.setFillAfter(true);
            float oriX = gui.getTranslateX();
            float extendX = (float) (oriX + x);
            gui.setTranslateX(extendX);
            float oriY = gui.getTranslateY();
            float extendY = (float) (oriY + y);
            gui.setTranslateY(extendY);
            // 设置动画实例
            SkewAnimation animation = new SkewAnimation();
            animation.setSkewRange(oriX, extendX, oriY, extendY);
            // The pivot is half the view's current pixel size, unlike matrix(), which uses the
            // layout's display space.
            animation.setPivot(view.getWidth() >> 1, view.getHeight() >> 1);
            animation.setDuration(((long) (duration * 1000)));
            animation.setFillAfter(true);
            animation.setRepeatCount(gui.getRepeatCount());
            animation.setInterpolator(gui.getInterpolator());
            attachAnimationListener(meta, animation, null);
            meta.post(new ViewStartAnimationTask(view, animation));
        }
    }

    /**
     * Skews horizontally only; the vertical part animates from its stored total to the same value,
     * so it keeps that total.
     */
    public static void skewX(LuaMetatable meta, double x, final double duration) {
        skew(meta, x, 0, duration);
    }

    public static void skewY(LuaMetatable meta, double y, final double duration) {
        skew(meta, 0, y, duration);
    }

    /**
     * Second half of a from/to pair. It compares the start set stored by from() with the script's
     * target table and builds one AnimationSet from matrix, alpha, size, position, scale and
     * rotation parts. A matrix target suppresses every part except alpha. Whichever parts are
     * present, duration, repeat count, interpolator and fill-after are also set on the whole set.
     */
    @SuppressWarnings("unchecked")
    public static void to(final LuaMetatable meta, CLEntity clentity, final double duration) {
        if (clentity == null) {
            Utils.printLog("LuaTransition", "ERROR!!----to---参数=null-------");
            return;
        }
        GUIAnimation gui = meta.getGUIAnimation();
        if (canStartAnimation(meta, "AnimationSet")) {
            // The check and the store happen under the GUIAnimation's lock, so two concurrent to()
            // calls cannot both pass. The call is refused if a target set is still stored or if
            // from() has not stored a start set.
            synchronized (gui) {
                if (gui.getExtraProperties() != null || gui.getProperties() == null) {
                    Utils.printLog("LuaTransition", "ERROR!!-------Last Animation Not Ended!-------");
                    return;
                }
                gui.setExtraProperties(clentity.toObjectHashMap());
            }
            HashMap<Object, Object> fromProp = gui.getProperties();
            HashMap<Object, Object> toProp = gui.getExtraProperties();
            View view = meta.getView();
            Element element = meta.getElement();
            AnimationSet animationSet = new AnimationSet(true);
            boolean resized = false, scaled = false, moved = false;
            float x, y, fromScaleX = 1, scaleX = 1, scaleY = 1;
            // These are the defaults for missing keys: the display size, the display's left edge
            // as x and its top edge as y (see getDisplayBounds for the index order).
            int width = getDisplayBounds(meta)[0];
            int height = getDisplayBounds(meta)[1];
            int displayX = getDisplayBounds(meta)[2];
            int displayY = getDisplayBounds(meta)[3];
            x = displayY;
            y = displayX;
            boolean moveTo = false;
            // Only the target is tested for "matrix"; the start matrix is then read from the
            // from() set as a CLEntity.
            if (toProp.containsKey("matrix")) {
                gui.setFillAfter(true);
                CLEntity fromClEntity = (CLEntity) fromProp.get("matrix");
                CLEntity toClEntity = (CLEntity) toProp.get("matrix");
                float[] fromMatrix = Utils.getMatrixFormClEntity(fromClEntity);
                float[] matrix = Utils.getMatrixFormClEntity(toClEntity);
                SkewAnimation animation = new SkewAnimation();
                animation.setMatrices(fromMatrix, matrix);
                animation.setPivot((float) (width >> 1), (float) (height >> 1));
                animation.setRepeatCount(gui.getRepeatCount());
                animation.setInterpolator(gui.getInterpolator());
                animation.setDuration((long) (duration * 1000));
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                animationSet.addAnimation(animation);
                moveTo = true;
            }
            // A missing alpha on either side defaults to 1. The part is dropped if either end lies
            // outside 0..1, so from 1 to 1.5 adds nothing and leaves the BgStyle unchanged.
            if (toProp.containsKey("alpha")) {
                float alphaFrom = readFloat(fromProp, "alpha", 1.0f);
                float alphaTo = readFloat(toProp, "alpha", 1.0f);
                if (alphaTo >= 0 && alphaTo <= 1 && alphaFrom >= 0 && alphaFrom <= 1) {
                    ElementFloatAnimation animation = new ElementFloatAnimation(view, element, alphaFrom, alphaTo);
                    animation.setRepeatCount(gui.getRepeatCount());
                    animation.setInterpolator(gui.getInterpolator());
                    animation.setDuration((long) (duration * 1000));
                    animationSet.addAnimation(animation);
                    setStyleAlpha(meta, alphaTo);
                }
            }
            // 如果有矩阵, 其他子动画不起作用
            if (!moveTo) {
                float fromWidth, toWidth;
                float fromHeight, toHeight;
                fromWidth = toWidth = width;
                fromHeight = toHeight = height;
                //size
                if (toProp.containsKey("width") || toProp.containsKey("height")) {
                    fromWidth = readScreenFloat(fromProp, "width", fromWidth);
                    toWidth = readScreenFloat(toProp, "width", toWidth);
                    fromHeight = readScreenFloat(fromProp, "height", fromHeight);
                    toHeight = readScreenFloat(toProp, "height", toHeight);
                    // SizeAnimation gets no interpolator of its own; the set was built with true,
                    // so it shares its interpolator with its children.
                    Animation animation = new SizeAnimation(view, fromWidth, fromHeight, toWidth, toHeight);
                    animation.setRepeatCount(gui.getRepeatCount());
                    animation.setDuration((long) (duration * 1000));

                    animationSet.addAnimation(animation);
                    resized = true;
                }
                // x y
                if (toProp.containsKey("x") || toProp.containsKey("y")) {
                    // The start x and y come from the from() set or the current left and top
                    // edges. The target x and y come from the target set or, again, the current
                    // left and top edges, all in screen units.
                    x = readScreenFloat(fromProp, "x", x);
                    y = readScreenFloat(fromProp, "y", y);
                    float x1 = readScreenFloat(toProp, "x", displayY);
                    float y1 = readScreenFloat(toProp, "y", displayX);
                    // After a resize, the move uses XYAnimation with absolute coordinates. Without
                    // a resize, it is a TranslateAnimation of offsets from the view's
                    // AbsoluteLayout position: params.x=100, from x=100 and to x=160 give 0 to 60
                    // horizontally. Only this offset path sets moved, and views with any other
                    // LayoutParams get no move part.
                    if (resized) {
                        Animation animation2 = new XYAnimation(view, x, y, x1, y1);
                        animation2.setRepeatCount(gui.getRepeatCount());
                        animation2.setInterpolator(gui.getInterpolator());
                        animation2.setDuration((long) (duration * 1000));
                        animation2.setFillAfter(true);
                        animationSet.addAnimation(animation2);
                    } else {
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        if (params instanceof AbsoluteLayout.LayoutParams) {
                            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) params;
                            gui.setFillAfter(true);
                            TranslateAnimation animation2 = new TranslateAnimation(x - layoutParams.x, x1
                                    - layoutParams.x, y - layoutParams.y, y1 - layoutParams.y);
                            animation2.setRepeatCount(gui.getRepeatCount());
                            animation2.setInterpolator(gui.getInterpolator());
                            animation2.setDuration((long) (duration * 1000));
                            animation2.setFillAfter(true);
                            animationSet.addAnimation(animation2);
                            moved = true;
                        } else {
                            //此时还没加的，动画不起作用
                        }
                    }
                    // The target is kept even when no move part was added, and it is the position
                    // passed to ViewScaleMoveRunnable.
                    x = x1;
                    y = y1;
                }

                // scale
                if (toProp.containsKey("scaleX") || toProp.containsKey("scaleY")) {
                    // Missing scale factors default to 1. fromScaleX and scaleX live in outer
                    // variables because the rotation part uses them as fallbacks.
                    fromScaleX = readFloat(fromProp, "scaleX", 1.0f);
                    float fromScaleY = readFloat(fromProp, "scaleY", 1.0f);
                    scaleX = readFloat(toProp, "scaleX", 1.0f);
                    scaleY = readFloat(toProp, "scaleY", 1.0f);
                    // 设置动画包含一个动画实例
                    ScaleAnimation animation3 = new ScaleAnimation(fromScaleX, scaleX, fromScaleY, scaleY,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    gui.setFillAfter(true);
                    animation3.setRepeatCount(gui.getRepeatCount());
                    animation3.setInterpolator(gui.getInterpolator());
                    animation3.setDuration((long) (duration * 1000));
                    animationSet.addAnimation(animation3);
                    scaled = true;
                }
                // r
                if (fromProp.containsKey("rotate") && fromProp.containsKey("axis")) {
                    gui.setFillAfter(true);
                    String axis = String.valueOf(fromProp.get("axis"));
                    Animation animation4 = null;
                    // The rotation part needs "rotate" and "axis" in the from() set, not in the
                    // target, and uses the same z/y/otherwise-x choice as rotate(). If the target
                    // has no "rotate", the rotation ends at the target scaleX, which is 1 unless
                    // scaleX was given.
                    float fromAngle = readFloat(fromProp, "rotate", fromScaleX);
                    float toAngle = readFloat(toProp, "rotate", scaleX);
                    if (axis.equalsIgnoreCase("z")) {
                        animation4 = new RotateAnimation(fromAngle, toAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                    } else if (axis.equalsIgnoreCase("y")) {
                        animation4 = new Rotate3DAnimation(fromAngle, toAngle, 0.5f, 0.5f,
                                Rotate3DAnimation.Axis.Y);
                    } else {
                        animation4 = new Rotate3DAnimation(fromAngle, toAngle, 0.5f, 0.5f,
                                Rotate3DAnimation.Axis.X);
                    }
                    animation4.setRepeatCount(gui.getRepeatCount());
                    animation4.setInterpolator(gui.getInterpolator());
                    animationSet.addAnimation(animation4);
                }
            }
            // The whole set keeps its last frame once it finishes. Its duration follows the same
            // seconds-to-milliseconds rule, so 1.5 gives 1500 ms.
            animationSet.setFillEnabled(true);
            animationSet.setFillAfter(true);
            animationSet.setDuration((long) (duration * 1000));
            animationSet.setRepeatCount(gui.getRepeatCount());
            animationSet.setInterpolator(gui.getInterpolator());

            Layout layout = meta.getLayout();
            // The follow-up runnable receives the flags for which parts were added (scaled,
            // moved), the target scale factors, and the target x and y.
            float updateScaleX = scaleX;
            float updateScaleY = scaleY;
            //处理一些动画结束事务
            attachAnimationListener(meta, animationSet, new ViewScaleMoveRunnable(scaled, view, layout,
                    updateScaleX, updateScaleY, moved, x, y));
            // The layout's "view_scale" style is updated even when no scale part was added, in
            // which case it records 1 and 1.
            layout.setStyle("view_scale", Double.toString(scaleX), Double.toString(scaleY));

            // AnimationSetStarter receives the same scaled and moved flags as the follow-up
            // runnable.
            meta.post(new AnimationSetStarter(meta, scaled, moved, view, animationSet));
        }
    }

    /**
     * 移动动画
     *
     * @param x        特指x轴坐标。X轴坐标增加值。
     * @param y        特指y轴坐标。Y轴坐标增加值。
     * @param duration 动画持续时间。
     */
    public static void translate(LuaMetatable meta, double x, double y, double duration) {
        GUIAnimation gui = meta.getGUIAnimation();
        View view = meta.getView();
        // The extra check below refuses the call while a TranslateAnimation on the view is still
        // running.
        if (canStartAnimation(meta, "EmpXYAnimation")) {
            Animation last = view.getAnimation();
            if (last != null
                    && last instanceof TranslateAnimation
                    && !last.hasEnded()) {
                return;
            }
            // Each delta is truncated to an int and then converted to screen units, so 10.9
            // becomes defaultToScreen(10).
            x = Utils.defaultToScreen((int) x);
            y = Utils.defaultToScreen((int) y);
            // The animation runs from an offset of (-x, -y) back to zero, and the converted deltas
            // are passed with it to TranslateViewRunnable.
            TranslateAnimation animation = new TranslateAnimation(-(float) x, 0, -(float) y, 0);
            animation.setRepeatCount(gui.getRepeatCount());
            animation.setInterpolator(gui.getInterpolator());
            animation.setDuration((long) (duration * 1000));
            animation.setFillAfter(true);
            attachAnimationListener(meta, animation, null);
            meta.post(new TranslateViewRunnable(view,(int) x,(int) y,animation));
        }
    }

    /**
     * 移动动画
     *
     * @param x        特指x轴坐标。X轴坐标增加值。
     * @param duration 动画持续时间。
     */
    public static void translateX(LuaMetatable meta, double x, double duration) {
        // Horizontal-only move; the vertical delta is 0.
        translate(meta, x, 0, duration);
    }


    /**
     * 移动动画
     *
     * @param y        特指y轴坐标。Y轴坐标增加值。
     * @param duration 动画持续时间。
     */
    public static void translateY(LuaMetatable meta, double y, double duration) {
        // Vertical-only move; the horizontal delta is 0.
        translate(meta, 0, y, duration);
    }
}
