/*
 * Keeps one preview record for a source image: the hash of its URI string, the source modification
 * date (or a revision hash), the full image size, and the path of a small JPEG in the preview data
 * source. The constructor that takes a source image reads the date and then calls
 * createNewPreview. That method decodes a version fitted inside 128x128 and measures the rotated
 * full size. Inside a transaction it deletes the old preview file and writes a new one whose name
 * holds hash, date, width and height in hex. The other constructor restores the record by parsing
 * those four fields from an existing file name, and decode reads the stored JPEG back into a
 * bitmap.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.impl;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.utils.PerfCtr;
import de.brilaro.core.log.Log;

import java.math.BigInteger;
import java.util.StringTokenizer;

import std.Function;
import std.Result;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class ImagePreviewImpl extends ImagePreview {

	/**
	 * Owning collection; supplies the base directory for file names and, via the constructors, the
	 * preview data source.
	 */
	private ImagePreviews mImagePreviews;
	private DataSource mPreviewSource;
	/**
	 * Key under which the owning collection maps this preview, and the first field of the file
	 * name.
	 */
	private int mHashOfURI;
	/**
	 * Compared with the source's current date in addOrUpdatePreviewOf to decide whether to
	 * regenerate.
	 */
	private long mFileDate;
	private Path mPreviewFile; // after creating or reading from gatherPreviews itself
	/**
	 * Stays 0x0 until createNewPreview measures the image, or is parsed from the file name.
	 */
	private Dimension mFullImageSize;

	@Override
	public int getHashOfURI() {
		return mHashOfURI;
	}

	@Override
	public long getDate() {
		return mFileDate;
	}

	@Override
	public Path getPreviewFile() {
		return mPreviewFile;
	}

	@Override
	public synchronized IBitmap decode(IGraphics graphics) {
		// No stored file means no bitmap; callers get null rather than an exception.
		if (null == mPreviewFile) {
			return null;
		}
		try {
			// The path is resolved to an id in the preview source and decoded at Scale.none; any
			// failure is printed and yields null.
			return UtilBitmap.decodeBitmap(graphics, DS.accessById(mPreviewSource), DS.get(mPreviewSource, mPreviewFile).get().get(DTId.class).get(), Scale.none()).get();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	@Override
	public Dimension getFullImageSize() {
		return mFullImageSize;
	}

	@Override
	public void createNewPreview(DataSourceTransaction tx, DataSourcePool source, Id uri) throws Exception {
		long startAll = PerfCtr.startMeasure();
		IBitmap bitmap = null;
		try {

			Log.d(this.getClass(), "Creating preview of " + uri.toString());

			final IGraphics graphics = SkiaGraphics.getInstance();
			// The merged pool, given the VFS cache, is the one used by every lookup below.
			source = DataSourcePool.merge(source);
			source.setCache(VFS.getCache());

			// decode remote image or local file
			final long startDecode = PerfCtr.startMeasure();
			try {
				// The target is a fixed 128x128 box, with thumbnails allowed and the 128 cache
				// preview written; a null result becomes the exception below.
				bitmap = BitmapLookAndFeelFactory.fitInside(SkiaGraphics.getInstance(), 128, 128).execute(source, uri, null, BitmapLookAndFeel.LoadFlag.UseThumbnails, BitmapLookAndFeel.LoadFlag.OptimizeHighLatencyThumbnails, BitmapLookAndFeel.LoadFlag.WriteCachePreview128, BitmapLookAndFeel.LoadFlag.VerifyRevision).getBitmap().get(null);
			} finally {
				PerfCtr.stopMeasure(this.getClass().getName() + " decode:", startDecode);
			}
			if (bitmap == null) {
				throw new Exception("Decoding failed");
			}

			// get full image size: get real image size of original image
			Dimension fullImageSize = UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), source, uri, VFS.getCache(), false).get();

			// Without a readable modification date the revision's hash is used; if neither can be
			// read, the date stays 0.
			long date = 0;
			// Without a readable modification date the revision's hash is used, as in the
			// constructor; without either the date stays 0.
			try {
				date = DS.get(source, uri).get().get(DTLastMod.class).get();
			} catch (Throwable t) {
				try {
					date = DS.get(source, uri).get().get(DTRevision.class).get().hashCode();
				} catch (Throwable ignored) {
				}
			}

			// set fields
			final long startTx = PerfCtr.startMeasure();
			try {
				// Holding the same monitor as decode keeps it from reading mPreviewFile while the
				// file is being swapped.
				synchronized (this) {
					mFullImageSize = fullImageSize;
					mFileDate = date;
					final IBitmap finalBitmap = bitmap;
					final long startDelete = PerfCtr.startMeasure();
					final Function<Result, DataSourceTransaction> action = new Function<Result, DataSourceTransaction>() {
						@Override
						public Result apply(DataSourceTransaction trs) {
							try {
								// The old file is removed before the path is rebuilt, so a new
								// date or size leaves no stale file. Example: hash 0x1a2b, date
								// 0x18f, size 800x600 gives the name "1a2b_18f_320_258".
								DS.delete(trs, mPreviewFile);
							} finally {
								PerfCtr.stopMeasure(ImagePreviewImpl.class.getName() + " delete:", startDelete);
							}
							mPreviewFile = Path.createChild(mImagePreviews.getBaseDirectory(), Integer.toHexString(mHashOfURI) + "_" +
									Long.toHexString(mFileDate) + "_" + Integer.toHexString(mFullImageSize.getWidth()) + "_" + Integer.toHexString(mFullImageSize.getHeight()));

							final long startWrite = PerfCtr.startMeasure();
							try {
								return DS.write(trs, mPreviewFile, out -> {
									final long startEncode = PerfCtr.startMeasure();
									try {
										// JPEG at quality 20.
										graphics.encodeStream(finalBitmap, out, IGraphics.IImageFormat.JPEG, 20);
									} finally {
										PerfCtr.stopMeasure(ImagePreviewImpl.class.getName() + " encode:", startEncode);
									}
									return Result.none();
								});
							} finally {
								PerfCtr.stopMeasure(ImagePreviewImpl.class.getName() + " write:", startWrite);
							}
						}
					};
					// With no caller transaction the write runs in its own transaction on the
					// preview source; in both branches an error result is only logged.
					if (tx == null) {
						mPreviewSource.execute(DataSource.IsolationLevel.Default, (Function) action).logErr();
					} else {
						action.apply(tx).logErr();
					}
				}
			} finally {
				PerfCtr.stopMeasure(this.getClass().getName() + " tx:", startTx);
			}

		} catch (Throwable t) {
			// Every failure, including decoding, reaches the caller wrapped in an Exception; the
			// decoded bitmap is destroyed either way.
			throw new Exception(t);
		} finally {
			if (bitmap != null) {
				bitmap.destroy();
			}
			PerfCtr.stopMeasure(ImagePreviewImpl.class.getName() + " all:", startAll);
		}
	}

	// fixme -> move the heavy processing stuff to a thread before calling this constructor
	public ImagePreviewImpl(ImagePreviews imagePreviews, DataSourceTransaction tx, DataSourcePool source, Id uri) throws Exception {
		mImagePreviews = imagePreviews;
		mPreviewSource = imagePreviews.getPreviewSource();

		// String.hashCode, so two URIs with equal hashes share one key.
		mHashOfURI = uri.toString().hashCode();

		// The first path therefore carries size 0_0; createNewPreview deletes it and builds the
		// real name.
		mFullImageSize = new Dimension(0, 0); // set to zero because it will be calculated later
		try {
			mFileDate = DS.get(source, uri).get().get(DTLastMod.class).get();
		} catch (Throwable t) {
			mFileDate = DS.get(source, uri).get().get(DTRevision.class).get().hashCode();
		}

		mPreviewFile = Path.createChild(
				imagePreviews.getBaseDirectory(),
				Integer.toHexString(mHashOfURI) + "_" + Long.toHexString(mFileDate) + "_" +
						Integer.toHexString(mFullImageSize.getWidth()) + "_"
						+
						Integer.toHexString(mFullImageSize
								.getHeight()));

		// Decoding and encoding run on the calling thread.
		createNewPreview(tx, source, uri);
	}

	public ImagePreviewImpl(ImagePreviews imagePreviews, Path previewFile) throws Exception {
		mImagePreviews = imagePreviews;
		mPreviewSource = imagePreviews.getPreviewSource();

		// previewFileName: hashOfOriginalURI_OriginalImageDate_FullImageWidth_FullImageHeight
		String previewFileName = previewFile.getName();
		// Rejects names without an underscore or with one only at either end, before tokenizing.
		int sepIndex = previewFileName.indexOf("_");
		if (sepIndex <= 0 || sepIndex >= previewFileName.length() - 1) {
			// '_' not in name or at first or last position - no valid preview file
			throw new Exception("Malformed preview filename");
		}

		try {
			StringTokenizer parts = new StringTokenizer(previewFile.getName(), "_");
			// Parsed as long and cast because a negative int hash is written as 8 hex digits:
			// "ffffffff" gives 4294967295, which casts to -1.
			mHashOfURI = (int) Long.parseLong(parts.nextToken(), 16);
			// A revision hash may be negative, which toHexString writes as 16 digits that
			// parseLong would reject.
			mFileDate = new BigInteger(parts.nextToken(), 16).longValue();
			// Too few tokens or non-hex text throws and is wrapped below.
			mFullImageSize = new Dimension((int) Long.parseLong(parts.nextToken(), 16), (int) Long.parseLong(parts.nextToken(), 16));

			mPreviewFile = previewFile;
		} catch (Throwable t) {
			throw new Exception(t);
		}

	}
}
