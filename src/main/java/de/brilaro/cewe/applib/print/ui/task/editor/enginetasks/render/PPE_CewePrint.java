/*
 * Renders a stacked-photo preview of a print collection. Up to three print images are decoded and
 * drawn at slight angles onto an offscreen transparent bitmap. That bitmap is then copied onto the
 * caller's canvas. The constructor takes the render-preview engine and the project. render finds
 * the first three print resources and draws the middle image first when there is one. It then
 * draws the right-or-left image, and draws the left image last when a right one exists, so later
 * images lie on top. Each photo is decoded at a size based on a quarter of the shorter canvas
 * side, and the request is turned to portrait when the image is taller than wide.
 */
package de.brilaro.cewe.applib.print.ui.task.editor.enginetasks.render;

import android.graphics.Color;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.Rect;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory;
import com.brilaro.wdg.bitmap.StandardBitmapLoader;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.utils.UtilsBitmap;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.math.Vec2i;
import de.brilaro.wdg.android.AndroidBitmap;

import java.util.List;

import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

public class PPE_CewePrint extends PPE_Cewe {

	private final CWProject<PrintCollection> mProject;
	private final UIController mController;

	/**
	 * Offscreen target for one render call. It is created at the start of render and destroyed
	 * after being copied out, so it holds no usable bitmap between calls.
	 */
	private IBitmap mProductPreview;

	private IGraphics mGraphics;
	private IPaint mPreviewTextPaint;

	public PPE_CewePrint(UIController c, PRE_Cewe renderPreview, CWProject<PrintCollection> project) {
		mGraphics = c.getGraphicsForEngines();
		super.mEngineRenderPreview = renderPreview;
		// Turns off empty placeholders on the shared render-preview engine that is passed in.
		mEngineRenderPreview.setEmptyPlaceholdersEnabled(false);
		mProject = project;
		mController = c;
	}

	/**
	 * Returns the decoded bitmap. When decoding produced no bitmap, it throws a RuntimeException
	 * wrapping the first decoder error, so callers never receive null.
	 */
	protected IBitmap resultOf(BitmapLookAndFeel.AdvancedBitmapResult res) {
		IBitmap bitmap = res.getBitmap().asNullable();
		if (bitmap == null) {
			DecErr err = res.getDecoderError().get(0);
			throw new RuntimeException(err.asException());
		}
		return bitmap;
	}

	protected IBitmap decodeBitmap(IGraphics g, DataSourcePool defPool, Id res, int px, int py) {
		return resultOf(BitmapLookAndFeelFactory.fitInside(g, px, py).execute(defPool, res, StandardBitmapLoader.EXACT));
	}

	@Override
	public void render(ICanvas canvas, int width, int height) {
		// Merges the project's data source pools into one pool and attaches the VFS cache. Every
		// lookup and decode below uses this pool.
		DataSourcePool defPool = DataSourcePool.merge(mProject.getDSPool());
		defPool.setCache(VFS.getCache());
		mProductPreview = mGraphics.createBitmap(width, height);

		// Cleared to transparent so that areas no photo covers stay see-through when the bitmap is
		// copied onto the caller's canvas.
		mProductPreview.eraseColor(Color.TRANSPARENT);
		ICanvas cCanvas = mGraphics.createCanvas(mProductPreview);

		IPaint fullPaint = canvas.getGraphics().createPaint();
		fullPaint.setAntiAlias(true);
		fullPaint.setFilterBitmap(true);
		// Base unit for decode sizes. For an 800x600 canvas, side is 150, which gives a 600x450
		// landscape request or a 450x600 portrait request.
		int side = Math.min(width, height) / 4;

		// noinspection ConstantConditions
		PrintCollection collection = mProject.getModel().get();
		List<Print> list = collection.prints().get();
		// the index is shared, so these are the first three prints that have a resource
		int i = 0;
		// For prints whose resources are [null, A, B, C], left is A, middle is B and right is C.
		// With fewer resources, the later ids stay null.
		Id left = null;
		for (; left == null && i < list.size(); i++) {
			left = list.get(i).resource().get();
		}

		Id middle = null;
		for (; middle == null && i < list.size(); i++) {
			middle = list.get(i).resource().get();
		}
		Id right = null;
		for (; right == null && i < list.size(); i++) {
			right = list.get(i).resource().get();
		}

		if (middle != null) {
			int amiddleWidth = width;
			int amiddleheight = height;
			IBitmap aMiddleBitmap = mGraphics.createBitmap(amiddleWidth, amiddleheight);
			ICanvas cCanvas2 = mGraphics.createCanvas(aMiddleBitmap);
			// This scale is applied outside any save/restore, so it halves every later drawing on
			// cCanvas in this call, not only the middle image.
			cCanvas.scale(0.5f, 0.5f, amiddleWidth / 2f, amiddleheight / 2f);
			Vec2i requestedRegion = new Vec2i(4 * side, 3 * side);

			try {
				Dimension d = UtilBitmap.getRotatedDimension(mGraphics, defPool, middle, VFS.getCache(), false).get();
				if (d.getWidth() < d.getHeight()) {
					requestedRegion = new Vec2i(3 * side, 4 * side);
				}
			} catch (Throwable th) {
				// keep landscape region if the dimension is unknown
			}

			IBitmap coBitmap = decodeBitmap(mGraphics, defPool, middle, requestedRegion.x, requestedRegion.y);
			cCanvas2.drawBitmap(coBitmap, 0, 0, null);
			coBitmap.destroy();

			cCanvas.save();
			// Tilts the middle image 4.2 degrees about the bitmap centre and shifts it right and
			// up. The restore that follows undoes only these two steps.
			cCanvas.rotate(4.2f, (amiddleWidth) / 2, (amiddleheight / 2));
			cCanvas.translate(amiddleWidth * 0.5f, amiddleheight * -0.4f);
			cCanvas.drawBitmap(aMiddleBitmap, 0, 0, fullPaint);
			cCanvas.restore();
			aMiddleBitmap.destroy();
		}

		int amiddleWidth = width;
		int amiddleheight = height;
		IBitmap aMiddleBitmap = mGraphics.createBitmap(amiddleWidth, amiddleheight);
		ICanvas cCanvas2 = mGraphics.createCanvas(aMiddleBitmap);

		IBitmap coBitmap = null;
		float photoXOffset = 0;
		{
			// When no print has a resource, a bundled placeholder drawable is shown instead,
			// shifted right by 5% of the width.
			if (left == null) {
				photoXOffset = width * 0.05f;
				coBitmap = AndroidBitmap
						.wrap(UtilsBitmap.decodeSampledBitmapFromResource(mController.getResources(),
								R.drawable.placedholder_image, side * 4, side * 3));

			} else {

				Vec2i requestedRegion = new Vec2i(side * 4, side * 3);
				try {
					// The orientation check uses the same id that is decoded below: right when
					// present, otherwise left.
					ImageInfo imageInfo = UtilBitmap
							.decodeInfo(mGraphics, defPool, right != null ? right : left,
									new BitmapLookAndFeel.LoadFlag[0]).get();
					Dimension d = imageInfo.getRotatedSize();

					if (d.getWidth() < d.getHeight()) {
						requestedRegion = new Vec2i(side * 3, side * 4);
					}
				} catch (Throwable th) {
					// keep landscape region if the dimension is unknown
				}
				coBitmap = decodeBitmap(mGraphics, defPool, right != null ? right : left, requestedRegion.x,
						requestedRegion.y);

			}

		}
		cCanvas2.drawBitmap(coBitmap, photoXOffset, 0, null);
		coBitmap.destroy();

		cCanvas.save();

		// With a middle image, this one tilts the other way and moves left and up. Without a
		// middle image, it is shrunk to 80% and moved right instead.
		if (middle != null) {
			cCanvas.rotate(-4.2f, (width) / 2, (height / 2));
			cCanvas.translate(width * -0.3f, height * -0.1f);
		} else {
			cCanvas.scale(0.8f, 0.8f, width / 2f, height / 2f);
			cCanvas.translate(width * 0.1f, 0);
		}
		// Source and destination are the same full-size rectangle, so the bitmap itself is drawn
		// unscaled and only the canvas transform changes it.
		Rect destRect = new Rect(0, 0, aMiddleBitmap.getWidth(), aMiddleBitmap.getHeight());
		cCanvas.drawBitmap(aMiddleBitmap, destRect, destRect, fullPaint);
		cCanvas.restore();
		aMiddleBitmap.destroy();

		// Runs only when three resources were found. This block decodes left, which is drawn last
		// and so lies on top.
		if (right != null) {

			int aRightWidth = width;
			int aRightheight = height;
			IBitmap aRightBitmap = mGraphics.createBitmap(aRightWidth, aRightheight);
			ICanvas cCanvas3 = mGraphics.createCanvas(aRightBitmap);
			Vec2i requestedRegion = new Vec2i(4 * side, 3 * side);
			try {
				Dimension d = UtilBitmap.getRotatedDimension(mGraphics, defPool, left, VFS.getCache(), false).get();
				if (d.getWidth() < d.getHeight()) {
					requestedRegion = new Vec2i(3 * side, 4 * side);
				}

			} catch (Throwable th) {
				// keep landscape region if the dimension is unknown
			}
			coBitmap = decodeBitmap(mGraphics, defPool, left, requestedRegion.x, requestedRegion.y);
			cCanvas3.drawBitmap(coBitmap, 0, 0, null);
			coBitmap.destroy();

			cCanvas.save();
			cCanvas.rotate(-10.0f, (width) / 2, (height / 2));
			cCanvas.translate(width * 0.2f, height * 0.3f);
			cCanvas.drawBitmap(aRightBitmap, 0, 0, fullPaint);
			cCanvas.restore();
			aRightBitmap.destroy();
		}

		IPaint fullPaint2 = canvas.getGraphics().createPaint();
		fullPaint2.setAntiAlias(true);
		fullPaint2.setFilterBitmap(true);

		// mProductPreview is replaced on every render. Only this final copy reaches the caller's
		// canvas; after it the preview is freed.
		canvas.drawBitmap(mProductPreview, 0, 0, fullPaint2);
		mProductPreview.destroy();

	}

}
