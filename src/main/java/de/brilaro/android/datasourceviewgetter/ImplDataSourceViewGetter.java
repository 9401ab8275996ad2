/*
 * Builds the view of each entry of a file list, one getter per kind of entry. Each getter reuses
 * the passed convert view when it fits, else asks the optional view creator, and falls back to a
 * built-in view when there is no creator or it returns no fitting view. The prepare methods work
 * out an image's or video's size ahead, and the image and video getters apply that prepared object
 * first, so a sizeOnly call can measure without loading. Calls with sizeOnly never notify the
 * listeners. The image and video getters also return right after setting the size, so nothing is
 * loaded.
 */
package de.brilaro.android.datasourceviewgetter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.android.views.IBitmapInfoProvider;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewVideo;
import de.brilaro.core.concurrent.ListeningExecutorService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.Id;

/**
 * The data source view getter of the file lists: images load from the pool in the background
 * ({@link ViewImage2}), videos show their first frame ({@link ViewVideo}), directories their
 * name ({@link ViewDirectory}), other entries their name as text, and a loading page a spinning
 * progress. A {@link IDataSourceViewGetter.ViewCreator} can give its own views instead.
 * <p>
 * Preparing an image or video reads its size (from the entry, else from the image file), so
 * that views asked for with sizeOnly measure in its aspect ratio. Clicks on images that failed
 * to load go to the added {@link IBitmapInfoProvider}s first.
 */
public class ImplDataSourceViewGetter
        implements IDataSourceViewGetter<View, View, View, ViewImage2, ViewVideo, Object, Object> {

    /**
     * The size in pixels of an image or video, as prepared.
     */
    private static final class Size {
        final int width;
        final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final Context mContext;
    private final DataSourcePool mPool;
    /**
     * Copy-on-write lists let the getters and the error handler lambda iterate without locking
     * while entries are added; each loop sees the list as it was when the loop began.
     */
    private final List<OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo>> mListeners = new CopyOnWriteArrayList<>();
    private final List<IBitmapInfoProvider> mInfoProviders = new CopyOnWriteArrayList<>();
    /**
     * Null until setViewCreator is called. While null, or when the creator returns null or a view
     * of the wrong type, the built-in views are used.
     */
    private ViewCreator mViewCreator;

    /**
     * @param pool the pool that the images are read from
     */
    public ImplDataSourceViewGetter(Context context, DataSourcePool pool) {
        mContext = context;
        mPool = pool;
    }

    @Override
    public void setViewCreator(ViewCreator viewCreator) {
        // Only views created after this call come from the new creator; convert views already in
        // use are still reused as they are.
        mViewCreator = viewCreator;
    }

    @Override
    public void registerListener(OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo> listener) {
        // There is no duplicate check, so a listener added twice is called twice per view.
        mListeners.add(listener);
    }

    /**
     * Adds providers that help with images that failed to load, asked in this order.
     */
    public void addCustomInfoProvider(List<IBitmapInfoProvider> providers) {
        // The order is kept; on an error click the first provider that returns true ends the
        // handling, and the later ones are not asked.
        mInfoProviders.addAll(providers);
    }

    @Override
    public Object prepareImageObject(int position, DTO dto) {
        // The entry's own dimension is used when present, so no file is read; an entry recording
        // 4000 by 3000 gives Size(4000, 3000) at once.
        final DTPixelRotatedDimension.Dimension dimension = dto.get(DTPixelRotatedDimension.class, null);
        if (dimension != null) {
            return new Size(dimension.getWidth(), dimension.getHeight());
        }
        final Id id = dto.get(DTId.class, null);
        // Without a dimension and without an id there is nothing to read, so the size stays
        // unknown.
        if (id == null) {
            return null;
        }
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds, BitmapFactory fills only outWidth and outHeight and decodes no
        // pixels, so even a large image is measured cheaply.
        bounds.inJustDecodeBounds = true;
        // The lambda's own result only tells success; the size is taken from bounds after the
        // call, through the captured options object.
        final Result<BitmapFactory.Options, DSErr> read = DS.read(mPool, id, in -> {
            BitmapFactory.decodeStream(in, null, bounds);
            return Result.ok(bounds);
        });
        // an image that cannot be read shows its error later; it measures like no size known
        return read.isOk() && bounds.outWidth > 0 && bounds.outHeight > 0 ? new Size(bounds.outWidth, bounds.outHeight) : null;
    }

    @Override
    public Object prepareVideoObject(int position, DTO dto) {
        // Videos use only the entry's dimension; without it the prepared object is null and the
        // view later gets 0 by 0.
        final DTPixelRotatedDimension.Dimension dimension = dto.get(DTPixelRotatedDimension.class, null);
        return dimension == null ? null : new Size(dimension.getWidth(), dimension.getHeight());
    }

    @Override
    public View getViewLoadingPage(View convertView, ViewGroup parent, boolean sizeOnly) {
        // Any non-null convert view counts as reused here, whatever its type, and is returned
        // unchanged.
        final boolean reused = convertView != null;
        View view = convertView;
        if (view == null) {
            // A creator that returns null falls back to an indeterminate ProgressBar.
            view = mViewCreator == null ? null : mViewCreator.createViewLoadingPage(mContext);
            if (view == null) {
                final ProgressBar progress = new ProgressBar(mContext);
                progress.setIndeterminate(true);
                view = progress;
            }
        }
        if (!sizeOnly) {
            for (OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo> l : mListeners) {
                l.onCreatedViewLoadingPage(view, reused);
            }
        }
        return view;
    }

    @Override
    public View getViewDirectory(int position, DTO dto, View convertView, ViewGroup parent, boolean sizeOnly,
                                 ListeningExecutorService executorService) {
        final boolean reused = convertView != null;
        View view = convertView;
        if (view == null) {
            view = mViewCreator == null ? null : mViewCreator.createViewDirectory(mContext, executorService);
            if (view == null) {
                view = new ViewDirectory(mContext);
            }
        }
        // Only a ViewDirectory gets the name set; a creator's view or a reused view of another
        // type is passed on to the listeners unchanged.
        if (view instanceof ViewDirectory) {
            ((ViewDirectory) view).setDirectory(dto);
        }
        if (!sizeOnly) {
            for (OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo> l : mListeners) {
                l.onCreatedViewDirectory(view, position, dto, reused);
            }
        }
        return view;
    }

    @Override
    public ViewImage2 getViewImage(int position, DTOContainer dto, View convertView, ViewGroup parent, boolean sizeOnly,
                                   Object prepared) {
        // Unlike the loading page, directory and regular getters, reuse here needs the convert
        // view to be a ViewImage2; any other convert view is ignored and a new view is made.
        final boolean reused = convertView instanceof ViewImage2;
        ViewImage2 view = reused ? (ViewImage2) convertView : null;
        if (view == null) {
            final View created = mViewCreator == null ? null : mViewCreator.createViewImage(mContext);
            // A creator's view that is not a ViewImage2 is dropped for a new built-in ViewImage2.
            view = created instanceof ViewImage2 ? (ViewImage2) created : new ViewImage2(mContext);
        }
        // A prepared object of another type, or null, counts as no known size and sets 0 by 0;
        // Size(4000, 3000) sets 4000 by 3000.
        final Size size = prepared instanceof Size ? (Size) prepared : null;
        view.setContentSize(size == null ? 0 : size.width, size == null ? 0 : size.height);
        if (sizeOnly) {
            return view;
        }
        // The id comes from the container, so an entry whose DTO is missing still gets a load
        // attempt and an error handler that names it.
        final Id id = dto.getId();
        // With no providers, null is set. Otherwise each provider is asked in order, and the first
        // one that returns true ends the handling. If none does, the default ViewImage2 handler is
        // called, when one is set.
        view.setErrorHandlerAction(mInfoProviders.isEmpty() ? null : (context, err, sourceNameProvider, retry) -> {
            for (IBitmapInfoProvider provider : mInfoProviders) {
                if (provider.onClickedError(context, id, err, retry)) {
                    return;
                }
            }
            final ViewImage2.ErrorHandlerAction fallback = ViewImage2.getDefaultErrorHandlerAction();
            if (fallback != null) {
                fallback.onClickedError(context, err, sourceNameProvider, retry);
            }
        });
        view.setImageAsync(mPool, id);
        // Reused views go to onReusingViewImage with true and new ones to onCreatedViewImage with
        // false. The DTO passed is the container's Optional, which is none for a missing entry.
        for (OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo> l : mListeners) {
            if (reused) {
                l.onReusingViewImage(view, position, dto.getDto(), true);
            } else {
                l.onCreatedViewImage(view, position, dto.getDto(), false);
            }
        }
        return view;
    }

    @Override
    public ViewVideo getViewVideo(int position, DTO dto, View convertView, ViewGroup parent, boolean sizeOnly,
                                  ListeningExecutorService executorService, Object prepared) {
        final boolean reused = convertView instanceof ViewVideo;
        ViewVideo view = reused ? (ViewVideo) convertView : null;
        if (view == null) {
            final View created = mViewCreator == null ? null : mViewCreator.createViewVideo(mContext, executorService);
            // A creator's view that is not a ViewVideo is dropped for a new ViewVideo built on the
            // given executor.
            view = created instanceof ViewVideo ? (ViewVideo) created : new ViewVideo(mContext, executorService);
        }
        final Size size = prepared instanceof Size ? (Size) prepared : null;
        view.setContentSize(size == null ? 0 : size.width, size == null ? 0 : size.height);
        if (sizeOnly) {
            return view;
        }
        // Videos load from the whole DTO, while images load from the pool by id.
        view.setVideoAsync(dto);
        for (OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo> l : mListeners) {
            // Video listeners get one callback for both new and reused views, with the reused flag
            // telling them apart.
            l.onCreatedViewVideo(view, position, dto, reused);
        }
        return view;
    }

    @Override
    public View getViewRegular(int position, DTO dto, View convertView, ViewGroup parent, boolean sizeOnly) {
        final boolean reused = convertView != null;
        View view = convertView;
        if (view == null) {
            view = mViewCreator == null ? null : mViewCreator.createViewRegular(mContext);
            if (view == null) {
                view = new TextView(mContext);
            }
        }
        // Any TextView, built-in or from the creator, shows the entry's readable name; other views
        // are passed to the listeners unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setText(DS.getReadableName(dto));
        }
        if (!sizeOnly) {
            for (OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo> l : mListeners) {
                l.onCreatedViewRegular(view, position, dto, reused);
            }
        }
        return view;
    }
}
