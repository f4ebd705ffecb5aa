/*
 * Absolute layout that shows a spinner image in a single child view, which it can rotate in place.
 * Background calls on this layout are redirected to the child, which is sized to the image.
 * startRotation centres the child and attaches an endless 1.5-second linear rotation about the
 * child's own centre; the rotation is built once and reused, and stopRotation cancels it.
 * startRotation needs layout params on both views, and stopRotation needs an animation attached by
 * an earlier startRotation.
 */
package com.zalnolia.emp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.tool.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 进度条布局
 * 
 */
public class SpinnerLayout extends AbsoluteLayout {

	private View progressView;
	/**
	 * The layout size recorded when the rotation is first built.
	 */
	public int savedWidth = 0;
	public int savedHeight = 0;

	private Context context;

	public SpinnerLayout(Context context) {
		super(context);
		this.context = context;
		progressView = new View(context);
		addView(progressView);
		// The overridden setBackgroundResource runs here, so the drawable goes onto the child
		// view. context is assigned before this call because the override reads it.
		setBackgroundResource(Utils.getResourcesId(context, "progress1",
				"drawable"));
	}

	public void startRotation() {
		if (progressView.getAnimation() == null
				|| !(progressView.getAnimation() instanceof RotateAnimation)) {
			ViewGroup.LayoutParams splParams = getLayoutParams();
			savedWidth = splParams.width;
			savedHeight = splParams.height;
			ViewGroup.LayoutParams aLLP = progressView.getLayoutParams();
			// The shift binds more loosely than the subtraction, so this is half the size
			// difference, rounded down. For example, a parent 100 wide and a child 37 wide give x
			// = 31.
			int x = splParams.width - aLLP.width >> 1;
			int y = splParams.height - aLLP.height >> 1;
			progressView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					aLLP.width, aLLP.height, x, y));
			RotateAnimation animation = new RotateAnimation(0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(1500);
			animation.setRepeatCount(-1);
			animation.setInterpolator(new LinearInterpolator());
			progressView.setAnimation(animation);
		}
		// Runs on every call, restarting the rotation that is already attached when the child has
		// one.
		progressView.startAnimation(progressView.getAnimation());
	}

	public void stopRotation() {
		progressView.getAnimation().cancel();
	}

	@Override
	public void setBackgroundDrawable(Drawable backgroundDrawable) {
		progressView.setLayoutParams(new ViewGroup.LayoutParams(
				backgroundDrawable.getIntrinsicWidth(), backgroundDrawable
						.getIntrinsicHeight()));
		progressView.setBackgroundDrawable(backgroundDrawable);
	}

	@Override
	public void setBackgroundResource(int resid) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes only the bounds, not the pixels, to read the image size for the child's layout
		// params.
		opts.inJustDecodeBounds = true;
		InputStream is = context.getResources().openRawResource(resid);
		BitmapFactory.decodeStream(is, null, opts);
		try {
			is.close();
		} catch (IOException e) {
			Utils.printException(e);
		}
		progressView.setLayoutParams(new ViewGroup.LayoutParams(opts.outWidth,
				opts.outHeight));
		progressView.setBackgroundResource(resid);
	}
}
