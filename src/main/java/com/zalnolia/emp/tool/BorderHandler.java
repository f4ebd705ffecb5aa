/*
 * Draws borders and builds background drawables for rectangular elements. drawBorder paints
 * straight onto a Canvas: when all four widths are equal it draws one outline, optionally with
 * rounded corners, and when they differ it draws four separate edge strokes. The
 * createGradientDrawable family returns Android GradientDrawable objects, maps an orientation code
 * of 1 to LEFT_RIGHT and any other code to TOP_BOTTOM, and scales a 0..1 opacity into an alpha.
 * The shorter overloads pass one color as both gradient ends, with orientation 0 and opacity 1.
 * Border widths are ordered left, top, right, bottom, and corner radii top-left, top-right,
 * bottom-right, bottom-left.
 */
package com.zalnolia.emp.tool;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import com.zalnolia.emp.BorderGradientDrawable;

/**
 * 传递绘图边框的数据结构，判断边框的位置，以及绘图 能满足绘制上下左右四个边框；能绘制圆角矩形、并支持不同的位置是否为圆角
 * 
 * 
 */
public class BorderHandler {
	/**
	 * 
	 * @param canvas
	 *            画布
	 * @param color
	 *            边框颜色
	 * @param border
	 *            边框的位置与宽度<br>
	 *            顺序为:左、上、右、下
	 * @param radiusPositon
	 *            边框圆角的位置<br>
	 *            顺序为:左上、右上、右下、左下
	 */
	public static void drawBorder(Canvas canvas, int color, int[] border,
			int[] radiusPositon) {

		// The clip bounds supply the width and height. The plain rectangle uses rect itself, but
		// the rounded path below places everything from 0 to width and height instead of from
		// rect.left and rect.top.
		Rect rect = canvas.getClipBounds();
		int width = rect.width();
		int height = rect.height();

		if (border == null || border.length != 4) {
			return;
		}
		// Each width is capped at half of the matching dimension, so opposite borders cannot reach
		// past the middle. For example, in a 100x60 area a top width of 40 becomes 30.
		int left = Math.min(width / 2, border[0]);
		int top = Math.min(height / 2, border[1]);
		int right = Math.min(width / 2, border[2]);
		int bottom = Math.min(height / 2, border[3]);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Style.STROKE);
		// The stroke width starts at the left width. The equal-width branch uses it for every
		// side, and the unequal branch sets it again for each side.
		paint.setStrokeWidth(left);
		// 上下左右边框的宽度均相同
		if (left == top && left == right && left == bottom) {
			// If every side is zero wide, there is nothing to draw.
			if (left == 0) {
				return;
			}

			// 整体添加边框
			if (radiusPositon == null || radiusPositon.length != 4) {
				canvas.drawRect(rect, paint);
				return;
			}
			// 有负值圆角时不绘制；四个圆角均为0，即无圆角，绘制矩形
			int positonSum = 0;
			// A negative radius at any corner stops all drawing, and this check runs before the
			// sum is tested.
			for (int i = 0; i < radiusPositon.length; i++) {
				if (radiusPositon[i] < 0) {
					return;
				}
				positonSum += radiusPositon[i];
			}
			if (positonSum == 0) {
				canvas.drawRect(rect, paint);
				return;
			}

			// This is the largest usable radius on each axis: half the dimension minus half the
			// stroke, so arcs on opposite corners meet no later than the middle. For example,
			// 100x60 with width 4 gives 48 and 28, and each corner radius is then capped by these
			// values.
			int rdtW = width / 2 - left / 2;
			int rdtH = height / 2 - left / 2;

			// 左上、右上、右下、左下 四个位置的边长
			int radiusLT_W = Math.min(rdtW, radiusPositon[0]);
			int radiusLT_H = Math.min(rdtH, radiusPositon[0]);
			int radiusRT_W = Math.min(rdtW, radiusPositon[1]);
			int radiusRT_H = Math.min(rdtH, radiusPositon[1]);
			int radiusRB_W = Math.min(rdtW, radiusPositon[2]);
			int radiusRB_H = Math.min(rdtH, radiusPositon[2]);
			int radiusLB_W = Math.min(rdtW, radiusPositon[3]);
			int radiusLB_H = Math.min(rdtH, radiusPositon[3]);

			RectF oval = null;
			// 左上
			if (radiusLT_W < left || radiusLT_H < left) {
				// If a radius is smaller than the stroke on either axis, an inset stroked arc
				// would fold in on itself, so the corner is drawn as a filled pie wedge instead.
				// With radius 10 and width 4 the else branch runs and strokes the oval (2,2,18,18)
				// from 180° through 90°.
				oval = new RectF(0, 0, radiusLT_W * 2, radiusLT_H * 2);
				paint.setStyle(Style.FILL);
				canvas.drawArc(oval, 180, 90, true, paint);
			} else {
				// The style has to be set back to STROKE, because this corner or an earlier one
				// may have left the paint at FILL.
				paint.setStyle(Style.STROKE);
				oval = new RectF(left / 2, left / 2, radiusLT_W * 2 - left / 2,
						radiusLT_H * 2 - left / 2);
				canvas.drawArc(oval, 180, 90, false, paint);
			}

			// Each edge runs along the stroke's centre line, half the width inside the boundary,
			// from the end of one corner arc to the start of the next.
			canvas.drawLine(radiusLT_W, left / 2, width - radiusRT_W, left / 2,
					paint);

			// 右上
			if (radiusRT_W < left || radiusRT_H < left) {
				oval = new RectF(width - radiusRT_W * 2, 0, width,
						radiusRT_H * 2);
				paint.setStyle(Style.FILL);
				canvas.drawArc(oval, 270, 90, true, paint);
			} else {
				paint.setStyle(Style.STROKE);
				oval = new RectF(width - radiusRT_W * 2 + left / 2, left / 2,
						width - left / 2, radiusRT_H * 2 - left / 2);
				canvas.drawArc(oval, 270, 90, false, paint);
			}

			// The right edge is inset by half the stroke and spans from below the top-right arc to
			// above the bottom-right arc.
			canvas.drawLine(width - left / 2, radiusRT_H, width - left / 2,
					height - radiusRB_H, paint);

			// 右下
			if (radiusRB_W < left || radiusRB_H < left) {
				oval = new RectF(width - radiusRB_W * 2, height
						- radiusRB_H * 2, width, height);
				paint.setStyle(Style.FILL);
				canvas.drawArc(oval, 0, 90, true, paint);
			} else {
				paint.setStyle(Style.STROKE);
				oval = new RectF(width - radiusRB_W * 2 + left / 2, height
						- radiusRB_H * 2 + left / 2, width - left / 2, height
						- left / 2);
				canvas.drawArc(oval, 0, 90, false, paint);
			}

			canvas.drawLine(radiusLB_W, height - left / 2, width - radiusRB_W,
					height - left / 2, paint);

			// 左下
			if (radiusLB_W < left || radiusLB_H < left) {
				oval = new RectF(0, height - radiusLB_H * 2, radiusLB_W * 2,
						height);
				paint.setStyle(Style.FILL);
				canvas.drawArc(oval, 90, 90, true, paint);
			} else {
				paint.setStyle(Style.STROKE);
				oval = new RectF(left / 2, height - radiusLB_H * 2 + left / 2,
						radiusLB_W * 2 - left / 2, height - left / 2);
				canvas.drawArc(oval, 90, 90, false, paint);
			}

			canvas.drawLine(left / 2, radiusLT_H, left / 2, height
					- radiusLB_H, paint);
		} else {
			// 上下左右的边框宽度不同
			if (left > 0) {
				paint.setStrokeWidth(left);
				// Each side is a straight line with its own width, centred half that width inside
				// its edge and spanning the full clip height or width. Where two sides meet they
				// overlap, and no radii are applied here.
				canvas.drawLine(left / 2, rect.top, left / 2, rect.bottom, paint);
			}
			if (top > 0) {
				paint.setStrokeWidth(top);
				canvas.drawLine(rect.left, top / 2, rect.right, top / 2, paint);
			}
			if (right > 0) {
				paint.setStrokeWidth(right);
				canvas.drawLine(rect.right - right / 2, rect.top, rect.right
						- right / 2, rect.bottom, paint);
			}
			if (bottom > 0) {
				paint.setStrokeWidth(bottom);
				canvas.drawLine(rect.left, rect.bottom - bottom / 2, width,
						rect.bottom - bottom / 2, paint);
			}
		}
	}

	/**
	 * 单色背景（上下方向，不透明）
	 * 
	 * @param color
	 *            背景色
	 * @return android.graphics.drawable.GradientDrawable
	 */
	public static GradientDrawable createGradientDrawable(int color) {
		// Using the same color at both ends gives a flat fill. Orientation 0 selects
		// top-to-bottom, and opacity 1 gives alpha 255.
		return createGradientDrawable(color, color, 0, 1);
	}

	/**
	 * 渐变色
	 * 
	 * @param startColor
	 *            起始渐变色
	 * @param endColor
	 *            结束渐变色
	 * @param orientation
	 *            渐变方向，1为从左到右，其余为从上到下
	 * @param opacity
	 *            渐变色的透明度
	 * @return android.graphics.drawable.GradientDrawable
	 * 
	 */
	public static GradientDrawable createGradientDrawable(int startColor,
			int endColor, int orientation, float opacity) {
		Orientation direction = Orientation.TOP_BOTTOM;
		if (orientation == 1) {
			direction = Orientation.LEFT_RIGHT;
		}
		GradientDrawable drawable = new GradientDrawable(direction,
				new int[] { startColor, endColor });
		// Opacity is scaled to 0..255 and truncated, so 0.5 gives 127.
		drawable.setAlpha((int) (255 * opacity));
		return drawable;
	}

	/**
	 * 可设相对半径的圆角边框带背景色（可渐变）
	 * 
	 * @param startColor
	 *            起始色
	 * @param endColor
	 *            结束色
	 * @param orientation
	 *            渐变方向，1为从左到右，其余为从上到下
	 * @param styleOpacity
	 *            透明度
	 * @param styleBorderColor
	 *            边框颜色
	 * @param styleBorderWidth
	 *            边框宽度
	 * @param styleBorderStyle
	 *            边框类型
	 * @param radius
	 *            相对半径
	 * @return android.graphics.drawable.GradientDrawable
	 */
	public static GradientDrawable createGradientDrawableRound(int startColor,
			int endColor, int orientation, float styleOpacity,
			int styleBorderColor, int styleBorderWidth, String styleBorderStyle,
			int[] radius) {
		// Opacity is clamped to 0..1 so that the alpha computed below stays within 0..255.
		if (styleOpacity > 1f) {
			styleOpacity = 1f;
		} else if (styleOpacity < 0f) {
			styleOpacity = 0f;
		}
		Orientation direction = Orientation.TOP_BOTTOM;
		if (orientation == 1) {
			direction = Orientation.LEFT_RIGHT;
		}
		GradientDrawable drawable = new GradientDrawable(direction,
				new int[] { startColor, endColor });
		drawable.setAlpha((int) (255 * styleOpacity));
		if (radius != null && radius.length == 4) {
			// setCornerRadii takes an x and a y radius for each corner, so each given radius is
			// written twice to make circular corners. If the array is not four long, the drawable
			// keeps square corners.
			float[] radii = { 0, 0, 0, 0, 0, 0, 0, 0 };
			radii[0] = radius[0];
			radii[1] = radius[0];
			radii[2] = radius[1];
			radii[3] = radius[1];
			radii[4] = radius[2];
			radii[5] = radius[2];
			radii[6] = radius[3];
			radii[7] = radius[3];
			drawable.setCornerRadii(radii);
		}

		// A width of zero adds no stroke. A null or "solid" style gives a solid outline, and any
		// other string gives a dashed one whose dash and gap both come from
		// Utils.defaultToScreen(2).
		if (styleBorderWidth != 0) {
			if (styleBorderStyle == null || styleBorderStyle.equals("solid")) {
				drawable.setStroke(styleBorderWidth, styleBorderColor);
			} else {
				drawable.setStroke(styleBorderWidth, styleBorderColor,
						Utils.defaultToScreen(2), Utils.defaultToScreen(2));
			}
		}
		return drawable;

	}

	/**
	 * 可设相对半径的圆角边框带背景色
	 * 
	 * @param startColor
	 *            背景色
	 * @param styleBorderColor
	 *            边框颜色
	 * @param styleBorderWidth
	 *            边框宽度
	 * @param styleBorderStyle
	 *            边框类型
	 * @param radius
	 *            相对半径
	 * @return android.graphics.drawable.GradientDrawable
	 */
	public static GradientDrawable createGradientDrawableRound(int startColor,
			int styleBorderColor, int styleBorderWidth, String styleBorderStyle,
			int[] radius) {
		// This passes a single color as both ends, with orientation 0 and opacity 1, so the
		// background is flat and fully opaque.
		return createGradientDrawableRound(startColor, startColor,
				0, 1, styleBorderColor, styleBorderWidth,
				styleBorderStyle, radius);
	}

	/**
	 * 四边形中带一个边框属性，边框可带背景色
	 * 
	 * @param startColor
	 *            起始色
	 * @param endColor
	 *            结束色
	 * @param orientation
	 *            渐变方向，1为从左到右，其余为从上到下
	 * @param styleOpacity
	 *            透明度
	 * @param styleBorderWidth
	 *            边框宽度
	 * @param radius
	 *            相对半径
	 * @param styleBorderStyle
	 *            边框类型（未使用）
	 * @return radius无效时返回null
	 */
	public static GradientDrawable createGradientDrawableSide(int startColor,
			int endColor, int orientation, float styleOpacity,
			int styleBorderWidth, int[] radius, String styleBorderStyle) {
		Orientation direction = Orientation.TOP_BOTTOM;
		if (orientation == 1) {
			direction = Orientation.LEFT_RIGHT;
		}
		GradientDrawable drawable = null;

		// Unless exactly four radii are given, no drawable is built and null is returned, so
		// callers must check the result.
		if (radius != null && radius.length == 4) {
			// The radius array and border width are handed to BorderGradientDrawable together with
			// the gradient colors.
			drawable = new BorderGradientDrawable(direction, new int[] {
					startColor, endColor }, radius, styleBorderWidth);
			drawable.setAlpha((int) (255 * styleOpacity));
		}
		return drawable;

	}

	/**
	 * 四边形中带一个边框属性，边框可带背景色
	 * 
	 * @param startColor
	 *            背景色
	 * @param styleBorderWidth
	 *            边框宽度
	 * @param radius
	 *            相对半径
	 * @param styleBorderStyle
	 *            边框类型（未使用）
	 * @return radius无效时返回null
	 */
	public static GradientDrawable createGradientDrawableSide(int startColor,
			int styleBorderWidth, int[] radius, String styleBorderStyle) {
		// This passes a single color as both ends, with top-to-bottom orientation and full
		// opacity, and returns null under the same radius rule.
		return createGradientDrawableSide(startColor, startColor,
				0, 1, styleBorderWidth, radius, styleBorderStyle);
	}
}
