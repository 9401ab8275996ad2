/*
 * Tracks the image previews stored under one base directory of a data source, indexed in a TreeMap
 * by URI-string hash. At construction a forked thread lists that directory and rebuilds a preview
 * from each file name, deleting files that fail. Adding creates a preview when none exists for the
 * hash; updating regenerates one when the source date differs, and queued variants hand both to an
 * executor. Removal drops the map entry and deletes the stored file, and errors are logged rather
 * than thrown.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.impl;

import com.brilaro.wdg.Dimension;

import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreview;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.concurrent.executors.ForkedExecutorService;
import de.brilaro.core.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class ImagePreviewsImpl extends ImagePreviews {
	/**
	 * Keyed by uri.toString().hashCode(), the same value each ImagePreviewImpl stores; every
	 * access locks this map.
	 */
	private final Map<Integer, ImagePreview> mImagePreviews = new TreeMap<>();
	private Path mBaseDirectory;
	private DataSource mDestSource;
	private Dimension mPreviewDimensions;

	/**
	 * The gathering thread and the executor's threads belong to this group under the uppermost
	 * thread group.
	 */
	private ThreadGroup mThreads = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(),
			ImagePreviewsImpl.class.getName());
	private ExecutorService mExecutor =
			new ForkedExecutorService(1, mThreads);


	/**
	 * @param destSource          the datasource, where all files are stored
	 * @param baseDirectory       directory, where all preview files should be stored
	 * @param previewDimensions   size of the preview
	 */
	public ImagePreviewsImpl( DataSource destSource, Path baseDirectory, Dimension previewDimensions) throws Exception {
		mBaseDirectory = baseDirectory;
		mPreviewDimensions = previewDimensions;
		mDestSource = destSource;

		final Object signal = new Object();
		// The constructor holds signal while forking, so notify cannot fire before wait starts.
		// The thread takes the map lock first, so after construction every map access blocks until
		// gatherPreviews finishes.
		synchronized (signal) {
			Forked.forkInto(mThreads, new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mImagePreviews) {
							synchronized (signal) {
								signal.notify();
							};
							gatherPreviews();
						}
					} catch (Exception e) {
						// A failed listing is only logged and leaves the map empty.
						LoggerFactory.getLogger(getClass()).error("No listing", e);
					}
				}
			});
			signal.wait();
		}
	}

	protected void gatherPreviews() throws Exception {
		// List all entries in source
		Result<List<DTO>, DSErr> listing = DS.list(mDestSource, mBaseDirectory);

		if (listing.hasErr()) {
			throw new Exception(listing.getErr().asException());
		}

		for (DTO dto : listing.get()) {
			try {
				// Any file whose name does not parse is deleted from the directory; a failed
				// delete is only logged.
				ImagePreview imagePreview = ImagePreview.getFromPreviewFile(this, dto.get(DTId.class).get().toPath());
				if (imagePreview == null) {
					throw new Exception("Preview acquisition failed");
				}

				synchronized (mImagePreviews) {
					mImagePreviews.put(imagePreview.getHashOfURI(), imagePreview);
				}

			} catch (Exception t) {
				LoggerFactory.getLogger(ImagePreviewsImpl.class).info("failed to gatherPreviews {}", t);
				DS.delete(mDestSource,dto.get(DTId.class).get()).logErr();
			}
		}
	}

	@Override
	public Path getBaseDirectory() {
		return mBaseDirectory;
	}

	@Override
	public List<ImagePreview> getAllPreviews() {
		synchronized (mImagePreviews) {
			return new ArrayList<>(mImagePreviews.values());
		}
	}

	@Override
	public ImagePreview getPreviewOf(Id uri) {
		if (uri == null) {
			return null;
		}
		// Same hash as the key used when previews are stored.
		final int hashCode = uri.toString().hashCode();

		synchronized (mImagePreviews) {
			return mImagePreviews.get(hashCode);
		}
	}

	@Override
	public void removePreviewOf(Id uri) {
		try {
			Log.d(this.getClass(),"Removing preview of " + uri);
			if (uri == null) {
				return;
			}

			int hashCode = uri.toString().hashCode();

			ImagePreview imagePreview;
			synchronized (mImagePreviews) {
				// Lookup and removal share one lock, so only one caller gets the entry; the file
				// is deleted outside the lock.
				imagePreview = mImagePreviews.get(hashCode);
				mImagePreviews.remove(hashCode);
			}

			if (imagePreview != null) {
				DS.delete(mDestSource, imagePreview.getPreviewFile());
			}
		} catch (Throwable t) {
			LoggerFactory.getLogger(ImagePreviewsImpl.class).info("failed to removePreviewOf {}", t);
		}
	}

	@Override
	public Dimension getMaxPreviewDimensions() {
		return mPreviewDimensions;
	}

	@Override
	public void addOrUpdatePreviewOf(DataSourceTransaction tx, DataSourcePool source, Id uri) {
		ImagePreview existingPreview = getPreviewOf(uri);

		// update
		if (existingPreview != null) {
			try {
				Result<DTO, DSErr> dto = DS.get(source, uri);

				// The preview is rebuilt in place, keeping its map entry, only when the dates
				// differ, e.g. a stored date of 0x18f against a newer modification time.
				if (dto != null) {
					long sourceDate =
							dto.get().get(DTLastMod.class).isOk() ? dto.get().get(DTLastMod.class).get() : dto.get()
									.get(DTRevision.class)
									.hashCode();
					if (existingPreview.getDate() != sourceDate) {
						existingPreview.createNewPreview(tx, source, dto.get().get(DTId.class).get());
					}
				}
			} catch (Throwable t) {
				LoggerFactory.getLogger(ImagePreviewsImpl.class).info("failed to removePreviewOf {}", t);
			}

		}
		// create
		else {
			try {
				// A null result is not added to the map.
				ImagePreview newImagePreview = ImagePreview.createFromSourceVDO(this, tx, source, uri);
				if (newImagePreview != null) {
					synchronized (mImagePreviews) {
						mImagePreviews.put(newImagePreview.getHashOfURI(), newImagePreview);
					}
				}
			} catch (Throwable t) {
				LoggerFactory.getLogger(ImagePreviewsImpl.class).info("failed to addOrUpdatePreviewOf {}", t);
			}

		}
	}

	@Override
	public void addOrUpdatePreviewOf(DataSourcePool source, Id uri) {
		// A null transaction makes each preview run its own transaction.
		addOrUpdatePreviewOf(null, source, uri);
	}

	@Override
	public void queuePreviewUpdate(final DataSourcePool source, final Id uri) {
		// The caller returns at once; the work runs later on an executor thread.
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				addOrUpdatePreviewOf(source, uri);
			}
		});
	}

	@Override
	public void queuePreviewRemoval(final Id uri) {
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				removePreviewOf(uri);
			}
		});
	}

	@Override
	public void removePreview(ImagePreview imagePreview) {
		try {
			synchronized (mImagePreviews) {
				// Removal is by the preview's own hash, then its file is deleted.
				mImagePreviews.remove(imagePreview.getHashOfURI());
			}
			DS.delete(mDestSource, imagePreview.getPreviewFile());
		} catch (Throwable t) {
			LoggerFactory.getLogger(ImagePreviewsImpl.class).info("failed to removePreview {}", t);
		}
	}
	
	@Override
	public DataSource getPreviewSource() {
		return mDestSource;
	}
}
