package android.graphics.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's PDF engine (pdfium behind PdfProcessor), which Robolectric lacks:
 * Apache PDFBox reads the document and draws its pages. Registered in robolectric.properties.
 */
@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class ShadowPdfProcessor {

	private PDDocument document;

	@Implementation
	protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
		// the stream is left open: the descriptor belongs to the caller
		document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
	}

	@Implementation
	protected int getNumPages() {
		return document.getNumberOfPages();
	}

	@Implementation
	protected int getPageWidth(int index) {
		return (int) document.getPage(index).getCropBox().getWidth();
	}

	@Implementation
	protected int getPageHeight(int index) {
		return (int) document.getPage(index).getCropBox().getHeight();
	}

	@Implementation
	protected void retainPage(int index) {
	}

	@Implementation
	protected void releasePage(int index) {
	}

	/** With no clip and no transform (the only form called) the page fills the bitmap, drawn over its pixels. */
	@Implementation
	protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params,
			boolean renderFormFields) throws IOException {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = page.createGraphics();
		// PDFBox clears to the background first: a transparent one keeps the bitmap's pixels
		g.setBackground(new Color(0, true));
		new PDFRenderer(document).renderPageToGraphics(index, g, (float) w / getPageWidth(index),
				(float) h / getPageHeight(index));
		g.dispose();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		g = image.createGraphics();
		g.drawImage(page, 0, 0, null);
		g.dispose();
		image.getRGB(0, 0, w, h, pixels, 0, w);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	@Implementation
	protected void ensurePdfDestroyed() throws IOException {
		if (document != null) {
			document.close();
			document = null;
		}
	}
}
