/*
 * Drives reader:open through the main activity's Lua engine. The first test writes a two-page PDF
 * with PDFBox, its first page filled black, through the encrypting save under
 * write-resources/attach. It then reads the reader dialog's views: the progress label "n/total"
 * and the middle pixel of the shown page, before and after moving the seek bar. The second test
 * opens a path with no file and expects an alert built from the open_failed string with that path.
 */
package com.zalnolia.emp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnovel.directbank.R;
import com.zalnolia.emp.data.FileManager;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** reader:open from Lua shows a PDF attachment page by page; one it cannot open is alerted. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentReaderTest {

	/**
	 * Samples the centre of the bitmap the page's ImageView shows.
	 */
	private static int middlePixel(ImageView page) {
		Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void openShowsTheFirstPageAndTheBarTurnsPages() throws Exception {
		MainActivityTest.startApp();
		// two pages, the first painted black, saved where scripts' file:write puts files
		PDDocument pdf = new PDDocument();
		PDPage first = new PDPage();
		pdf.addPage(first);
		pdf.addPage(new PDPage());
		PDPageContentStream ink = new PDPageContentStream(pdf, first);
		// A rectangle over the whole media box filled with the default colour makes page one
		// black; page two stays blank.
		ink.addRect(0, 0, first.getMediaBox().getWidth(), first.getMediaBox().getHeight());
		ink.fill();
		ink.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pdf.save(out);
		pdf.close();
		FileManager.saveFileByEncrypt(FileManager.FILEROOT + "write-resources/attach/doc.pdf", out.toByteArray());

		assertNull(MainActivity.mEmpLua.loadString("reader:open('attach/doc.pdf')"));
		// Idling runs the posted work that shows the reader dialog before the test looks for it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog.getWindow().getDecorView();
		ImageView page = MainActivityTest.find(view, ImageView.class);
		TextView progress = MainActivityTest.find(view, TextView.class);
		assertEquals("1/2", progress.getText().toString());
		assertEquals(Color.BLACK, middlePixel(page));

		// Seek bar progress is zero-based: 1 selects the second page, so the label reads 2/2 and
		// the blank page's centre is white.
		MainActivityTest.find(view, SeekBar.class).setProgress(1);
		assertEquals("2/2", progress.getText().toString());
		assertEquals(Color.WHITE, middlePixel(page));
		// Dismissing and idling closes the reader before the test ends.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void missingAttachmentIsAlertedWithItsPath() throws Exception {
		MainActivity activity = MainActivityTest.startApp();
		assertNull(MainActivity.mEmpLua.loadString("reader:open('attach/none.pdf')"));
		shadowOf(Looper.getMainLooper()).idle();
		// The expected text is the app's own open_failed resource formatted with the path the
		// script passed.
		assertEquals(activity.getString(R.string.open_failed, "attach/none.pdf"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
