package com.zalnolia.emp.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.data.attachment.Attachment;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.io.File;

/**
 * Shows a PDF attachment in a full-screen dialog: the page ("attach_view") above a bar
 * ("attach_bar") whose seek bar turns the pages. Back closes it.
 */
public class AttachmentBrowser implements Attachment, Runnable, SeekBar.OnSeekBarChangeListener,
		DialogInterface.OnDismissListener {

	private Activity activity = null;

	private EMPRender render = null;

	private PdfRenderer document = null;

	private ImageView pageView = null;

	private TextView progressView = null;

	public AttachmentBrowser(Activity activity, EMPRender render) {
		this.activity = activity;
		this.render = render;
	}

	/**
	 * Reads the attachment through the render's resources (offline store, saved files, assets
	 * attach/) and shows it on the UI thread.
	 *
	 * @return the error text, or "" when the attachment opens
	 */
	public String open(String path) {
		try {
			byte[] data = render.getResources().readResFile(path);
			// PdfRenderer reads a seekable file: the bytes go to a temporary file, removed once
			// opened. A missing attachment leaves it empty, which PdfRenderer refuses.
			File file = File.createTempFile("attach", ".pdf", activity.getCacheDir());
			FileManager.saveFile(file.getPath(), data);
			ParcelFileDescriptor input = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			file.delete();
			try {
				document = new PdfRenderer(input);
			} catch (Exception e) {
				input.close();
				throw e;
			}
		} catch (Exception e) {
			Utils.printException(e);
			return activity.getString(Utils.getResourcesId(activity, "open_failed", "string"), path);
		}
		activity.runOnUiThread(this);
		return "";
	}

	@Override
	public void run() {
		View view = activity.getLayoutInflater().inflate(
				Utils.getResourcesId(activity, "attach_view", "layout"), null);
		pageView = (ImageView) view.findViewById(Utils.getResourcesId(activity, "show", "id"));
		progressView = (TextView) view.findViewById(Utils.getResourcesId(activity, "textprogress", "id"));
		SeekBar seekBar = (SeekBar) view.findViewById(Utils.getResourcesId(activity, "seekbar", "id"));
		seekBar.setMax(document.getPageCount() - 1);
		seekBar.setOnSeekBarChangeListener(this);
		showPage(0);

		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(view);
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	/**
	 * Draws the page at the screen's width on white and shows "page/pages" on the bar.
	 */
	private void showPage(int index) {
		PdfRenderer.Page page = document.openPage(index);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
				Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		page.close();
		pageView.setImageBitmap(bitmap);
		progressView.setText(activity.getString(Utils.getResourcesId(activity, "progress", "string"),
				index + 1, document.getPageCount()));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		showPage(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		document.close();
	}
}
