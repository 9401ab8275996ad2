/*
 * Lists the calendar design styles offered for one article and renders a live preview of each by
 * building a hidden throwaway calendar project and drawing its Month1 group into a bitmap. getList
 * turns the style provider's result into items. getStyleDrawable hands out a Drawable that shows
 * the bundled placeholder image with a spinning ring until getStyleBitmap's background job
 * finishes, then draws the rendered bitmap fitted into its bounds. getStyleBitmap caches renders
 * as JPEG files and goes through instantiateCalendarStyle, which allows at most four renders at
 * once through a semaphore. Every render future goes into a shared list so onDisappear can cancel
 * them. Static helpers render every catalog style to a folder from a developer console action.
 */
package de.brilaro.cewe.applib.calendar.ui.task.assistent;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IGraphics;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.cewe.applib.calendar.R;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.modules.CWMSetup;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.IRenderElement;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.calendar.CWProjectCalendar;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.cewe.calendar.ProjectDocumentCalendar;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.Item;
import de.brilaro.cewe.resources.designstyle.calendar.DS_MetaCatalog;
import de.brilaro.cewe.resources.designstyle.calendar.DS_MetaData;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.Rect;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

public class UIS_AssistentStyleCAL
        extends AbsUISAssistentStyleCAL {
    /**
     * Four permits cap concurrent renderCalendarStyle calls made through instantiateCalendarStyle;
     * the static renderAllStylePreviews path calls renderCalendarStyle directly and does not use
     * it.
     */
    protected Semaphore mMaxRenderings = new Semaphore(4);
    /**
     * Holds every future started by a preview drawable, guarded by synchronizing on the list
     * itself so draw threads and onDisappear do not race. Entries are not removed here, so
     * finished futures stay in the list and cancelling them later has no effect.
     */
    protected final List<Future<?>> mRenderFutures = new ArrayList<>();

    public UIS_AssistentStyleCAL(UIController controller,
                                 int articleId) throws SwitchingException {
        // The article id is wrapped in a fresh InfoAssistent, which the base class keeps as the
        // settings that getSettings and mSettings expose.
        super(controller, new InfoAssistent(articleId));

    }

    public UIS_AssistentStyleCAL(UIController controller,
                                 Bundle bundle) throws SwitchingException {
        // Reads the key written by onSaveInstanceState; Bundle.getInt yields 0 when the key is
        // absent.
        this(controller, bundle.getInt("articleId"));
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Builds on the base class bundle so its saved state is kept, adding only the article id.
        final UtilBundle.BundleBuilder bundleBuilder = new UtilBundle.BundleBuilder(super.onSaveInstanceState());
        bundleBuilder.putInt("articleId", getSettings().getIdArticle());
        return bundleBuilder.getBundle();
    }

    @Override
    protected int getResIdActionBar() {
        return R.string.assistant_style_title;
    }

    @Override
    protected List<Item> getList() throws Exception {
        // One item per design style, in provider order; the running index serves as both select
        // and view order, so the first style gets 0, the next 1, and so on. An empty provider
        // result gives an empty list, and 8 is only the initial capacity.
        List<Item> items = new ArrayList<>(8);
        int i = 0;
        for (DS_MetaData data : getCEWE().getModule(CWMResources.class).getFactory().getStyleProvider().getDesignStylesForArticle(getSettings().getIdArticle())) {
            Item item = new Item();
            item.setId(data.getId());
            item.setSelectOrder(i);
            item.setViewOrder(i);
            items.add(item);
            i++;
        }
        return items;
    }

    @Override
    protected boolean isSingleRow() {
        return false;
    }

    @Override
    protected void goBackToPriorUIState() {
        ((UIController) mController).goBackward();
    }

    @Override
    protected void nextView(View curView) {
        // The selection is captured before the enlarged view opens, so the next button stores the
        // style that was tapped even if the options view changes meanwhile.
        final String selectedStyle = mViewProjectOptions.getSelectedInformation();
        mExpandedImageView.zoomImageFromThumb(curView, mViewProjectOptions.getSelectedItem().getBigDrawable());
        mExpandedImageView.setNextButtonClickListener(view -> {
            // Style and its default stylesheet are written to mSettings only when next is pressed;
            // the title step then receives the same settings object.
            mSettings.setStyle(selectedStyle);
            // Null is stored for any style id that the mapping below does not list.
            mSettings.setCustomDefaultStyle(getCustomDefaultStyleForDesignStyle(selectedStyle));
            setGoingForward(() -> new UIS_AssistentTitleCAL(getController(), mSettings));

        });

    }

    /**
     * Renders one style preview whose longer side is maxSize pixels and returns it, or null when
     * the project cannot be created or the preview draw fails. The caller owns the returned
     * bitmap. Every path after creation removes and destroys the temporary project.
     */
    public static IBitmap renderCalendarStyle(UIController controller, final String designStyle, final int year, int articleId, final int maxSize) throws Exception {
        {
            DateFormat df = android.text.format.DateFormat.getDateFormat(controller.getContext());
            // The temporary project is named after the current date in the user's date format.
            String projectName = controller.getContext().getString(R.string.sc_created_at, df.format(new Date()));
            final CalendariumSettings calendariumSettings = new CalendariumSettings();
            calendariumSettings.setStartMonth(CalendariumSettings.Month.JANUARY);
            calendariumSettings.setStartYear(year);
            // Preview settings: start in January of the given year, no holidays, the configured
            // locale, and the preview flag set.
            calendariumSettings.setHolidays(false);
            calendariumSettings.setLocale(controller.getCEWE().getModule(CWMSetup.class).getConfiguration().getLocale());

            calendariumSettings.setDesignId(designStyle);
            calendariumSettings.setCustomDefaultStyle(getCustomDefaultStyleForDesignStyle(designStyle));


            calendariumSettings.setForPreview(true);


            final CWProjectCalendar project;
            final CWWorkspace workspace = controller.getCEWE().getModule(AbsCWMWorkspace.class).getWorkspace();
            // The project is created hidden. On failure the error is logged and null returned
            // before the try, so there is no project to remove.
            Result<CWProjectCalendar, DSErr> r = workspace.create(CWProjectCalendar.class, projectName, DTProjectStatus.ProjectStatus.Hidden);
            if (!r.isOk()) {
                r.logErr();
                return null;
            }
            project = r.get();
            try {

                project.initEmpty(articleId, projectName, "", calendariumSettings, true);

                // Images resolve against the global pool merged with the project's own pool.
                final ImageController imageController = ImageController.create(AndroidGraphics.getInstance(), DataSourcePool.merge(controller.getGlobalVFSPool(), project.getDSPool()));
                final AreaHelper areaHelper = AreaHelper.CreateWithProject(project);


                // Forces high-resolution element rendering whenever the target size is at least
                // 720 pixels.
                PRE_Cewe pre = new PRE_Cewe(controller, imageController, areaHelper, null) {
                    @Override
                    protected void applySpecificSettings(IRenderElement re) {
                        super.applySpecificSettings(re);
                        re.setForceHighRes(maxSize >= 720);
                    }
                };
                try {
                    pre.setProject(project);
                    pre.setFixedMaxResText(false);
                    ProjectDocumentCalendar doc = project.getModel().get();
                    // The aspect ratio comes from the inset of the single-page-bleed plane of the
                    // Month1 group.
                    Rect renderArea = doc.getGroup(GroupId.Month1).getPlane(PlaneType.SinglePageBleed).getInset();

                    int width;
                    int height;
                    // Fits the page into a maxSize square. Example: a 300 by 200 inset gives ratio
                    // 1.5, so with maxSize 256 the bitmap is 256 wide and (int)(256 / 1.5) = 170
                    // high; a 200 by 300 inset gives 170 wide and 256 high.
                    final float ratio = (1.0f * renderArea.getWidth()) / renderArea.getHeight();
                    if (ratio >= 1) {
                        // landscape
                        width = maxSize;
                        height = (int) (maxSize / ratio);
                    } else {
                        width = (int) (maxSize * ratio);
                        height = maxSize;
                    }


                    IBitmap bitmap = AndroidGraphics.getInstance().createBitmap(width, height);
                    // The bitmap is destroyed here because it is not returned when drawing reports
                    // failure.
                    if (!pre.drawGroupPreview(AndroidGraphics.getInstance().createCanvas(bitmap), GroupId.Month1, width, height, null)) {
                        bitmap.destroy();
                        return null;
                    }
                    return bitmap;
                } finally {
                    // The renderer is destroyed before the outer finally tears down the project it
                    // uses.
                    pre.destroy();
                }
            } finally {
                // Runs whether rendering returned a bitmap, returned null or threw; a failed
                // removal is only logged, and the project is destroyed either way.
                workspace.remove(project.getId()).logErr();
                project.destroy();
            }
        }
    }

    /**
     * Returns null when interrupted, with the interrupt flag restored, or when rendering throws
     * anything else, which is logged. The inner InterruptedException catch covers interruption
     * during rendering; the outer one covers interruption while waiting in acquire, where no
     * permit was taken, so none is released.
     */
    protected IBitmap instantiateCalendarStyle(final String designStyle, final int year, final int maxSize) {
        try {
            mMaxRenderings.acquire();
            try {
                return renderCalendarStyle(getController(), designStyle, year, mSettings.getIdArticle(), maxSize);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Throwable e) {
                Log.e(getClass(), e);
            } finally {
                // Release sits inside the try that follows a successful acquire, so each permit is
                // returned exactly once.
                mMaxRenderings.release();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }


    protected Future<IBitmap> getStyleBitmap(final String designStyle,
                                             final int width,
                                             final int height) {
        // Runs on a GCD background task: a cache hit is decoded from disk, otherwise the style is
        // rendered and written to the cache.
        return GCD.submit("getStyleBitmap", new Callable<IBitmap>() {
            @Override
            public IBitmap call() throws Exception {

                {
                    File cacheDir = getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().getCacheDir();
                    Locale locale = ((UIController) mController).getCEWE().getModule(CWMSetup.class).getConfiguration().getLocale();
                    File styleRoot = new File(cacheDir, "calendarStyles");
                    // Only the last folder level is created; a false result when it already exists
                    // is ignored.
                    styleRoot.mkdir();

                    Date now = new Date();
                    // Date.getYear counts from 1900 and getMonth is zero-based, so months 9 to 11
                    // are October to December, and then the next year's calendar is previewed.
                    int year = 1900 + now.getYear();
                    if (now.getMonth() >= 9) {
                        // from October on, previews are rendered for the following year
                        year++;
                    }

                    // The cache name combines style id, language, year, width and height, for
                    // example STYLE.LANG-YEAR-300-200.jpg, so a change in any of them renders a
                    // new file while older files stay.
                    File cacheFile = new File(styleRoot, designStyle + "." + locale.getLanguage() + "-" + year + "-" + width + "-" + height + ".jpg");
                    if (cacheFile.exists()) {
                        try {
                            // A decode failure is swallowed and falls through to a fresh render,
                            // which overwrites the same file.
                            return AndroidGraphics.getInstance().decodeFile(cacheFile);
                        } catch (Throwable ignored) {
                        }
                    }

                    IBitmap bitmap = null;
                    try {
                        // The longer side is passed as maxSize, so the result fits a square of
                        // that size and may be shorter on one side than the requested bounds; the
                        // drawable scales it to fit.
                        bitmap = instantiateCalendarStyle(designStyle, year, Math.max(width, height));
                        if (bitmap != null) {
                            // Saved as JPEG at quality 90. If encoding throws, the catch deletes
                            // the partial file and the final return still hands back the rendered
                            // bitmap.
                            AndroidGraphics.getInstance().encodeFile(bitmap, cacheFile, IGraphics.IImageFormat.JPEG, 90);
                        } else {
                            // A failed render also removes any cached file that could not be
                            // decoded, so the next request renders again instead of retrying it.
                            cacheFile.delete();
                        }
                        return bitmap;
                    } catch (Throwable ignored) {
                        cacheFile.delete();
                    }
                    return bitmap;
                }

            }
        });
    }


    @Override
    protected Future<Drawable> getStyleDrawable(final String style) {
        // The background task only constructs the drawable; rendering starts on its first draw.
        // Any throwable during construction, such as a failed cast of a resource, is printed and
        // the future yields null.
        return GCD.submit("getStyleDrawable", new Callable<Drawable>() {
            @Override
            public Drawable call() throws Exception {
                try {

                    return new Drawable() {


                        // Spinner state: rotation angle in degrees and the timestamp of the
                        // previous spinner frame, where 0 means none yet. Sizes start at -1 so the
                        // first draw always starts a render.
                        float angle = 0;
                        long last = 0;
                        int lastWidth = -1;
                        int lastHeight = -1;
                        Future<IBitmap> previewBitmap;
                        Paint mPaint = new Paint();

                        // The progress ring must be a GradientDrawable, since its size and bounds
                        // are set on each spinner frame.
                        GradientDrawable progressGradient = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.progress_ring);
                        BitmapDrawable previewImageDrawable;

                        {
                            mPaint.setFilterBitmap(true);
                            Resources res = getContext().getResources();
                            // getStyleResIdImage falls back to a generic image when no resource
                            // matches the style, so a placeholder always loads.
                            previewImageDrawable = (BitmapDrawable) res.getDrawable(getStyleResIdImage(style));
                            previewImageDrawable.setFilterBitmap(true);
                        }


                        @Override
                        public void draw(Canvas canvas) {
                            android.graphics.Rect bounds = canvas.getClipBounds();
                            // A new render starts when the clip width or height differs from
                            // the last request. The first draw always starts one because the
                            // stored size begins at -1, so previewBitmap is set before it is read
                            // below. Each future goes into mRenderFutures so that onDisappear can
                            // cancel it. invalidateSelf schedules another draw that polls the
                            // result.
                            if (bounds.width() != lastWidth || bounds.height() != lastHeight) {
                                // Cancelling with true may interrupt the old render if it is
                                // running; the old future stays in mRenderFutures.
                                if (previewBitmap != null) {
                                    previewBitmap.cancel(true);
                                }
                                lastWidth = bounds.width();
                                lastHeight = bounds.height();
                                previewBitmap = getStyleBitmap(style, lastWidth, lastHeight);
                                synchronized (mRenderFutures) {
                                    mRenderFutures.add(previewBitmap);
                                }

                                invalidateSelf();

                            }

                            if (previewBitmap.isDone()) {
                                // get() throws if the render was cancelled or failed. A null
                                // result throws on getDelegate. Both cases land in the catch,
                                // which starts a fresh render at the same size and invalidates
                                // again only if the render was cancelled.
                                try {
                                    {
                                        Bitmap bm = ((AndroidBitmap) previewBitmap.get()).getDelegate();
                                        // Fit-centre scaling with the smaller ratio. Example:
                                        // bounds 300 by 300 and a 256 by 170 bitmap give ratios
                                        // 1.171875 and about 1.765, so 1.171875 is used, the image
                                        // is drawn 300 by about 199.2, and ddy is about 50.4.
                                        float widthRatio = 1.0f * bounds.width() / bm.getWidth();
                                        float heightRatio = 1.0f * bounds.height() / bm.getHeight();
                                        float ratio = Math.min(widthRatio, heightRatio);

                                        float thisWidth = bm.getWidth() * ratio;
                                        float thisHeight = bm.getHeight() * ratio;

                                        float ddx = (bounds.width() - thisWidth) / 2;
                                        float ddy = (bounds.height() - thisHeight) / 2;

                                        canvas.save();
                                        canvas.translate(bounds.left + ddx, bounds.top + ddy);
                                        canvas.scale(ratio, ratio);
                                        // get on a completed future returns the same result again,
                                        // so the second call fetches the same bitmap.
                                        canvas.drawBitmap(((AndroidBitmap) previewBitmap.get()).getDelegate(), 0, 0, mPaint);
                                        canvas.restore();
                                    }
                                } catch (Exception e) {
                                    //rerender
                                    if (previewBitmap.isCancelled()) {
                                        // When the render failed rather than being cancelled, this
                                        // branch is skipped: nothing is painted and no new frame
                                        // is requested until the bounds change.
                                        previewBitmap = getStyleBitmap(style, lastWidth, lastHeight);
                                        synchronized (mRenderFutures) {
                                            mRenderFutures.add(previewBitmap);
                                        }
                                        invalidateSelf();
                                    }
                                }
                            } else {

                                // The first spinner frame sees a delta of 0, so the ring starts
                                // without a jump.
                                if (last == 0) {
                                    last = System.currentTimeMillis();
                                }

                                long now = System.currentTimeMillis();
                                long delta = now - last;
                                if (previewImageDrawable != null) {
                                    int imageWidth = previewImageDrawable.getBitmap().getWidth();
                                    int imageHeight = previewImageDrawable.getBitmap().getHeight();

                                    // Same fit-centre scaling as for the rendered bitmap, using
                                    // integers, so the placeholder keeps its aspect ratio centred
                                    // in the bounds.
                                    float widthRatio = 1f * bounds.width() / imageWidth;
                                    float heightRatio = 1f * bounds.height() / imageHeight;
                                    float ratio = Math.min(widthRatio, heightRatio);

                                    int thisWidth = (int) (imageWidth * ratio);
                                    int thisHeight = (int) (imageHeight * ratio);
                                    int ddx = (bounds.width() - thisWidth) / 2;
                                    int ddy = (bounds.height() - thisHeight) / 2;
                                    android.graphics.Rect imageRect = new android.graphics.Rect(
                                            bounds.left + ddx, bounds.top + ddy,
                                            bounds.right - ddx, bounds.bottom - ddy
                                    );
                                    previewImageDrawable.setBounds(imageRect);
                                    previewImageDrawable.draw(canvas);
                                }
                                // The ring is square: the smaller side of the bounds, capped at
                                // 100 dp.
                                int radius = Math.min(Math.min(bounds.width(), bounds.height()), UIProperties.dipToPix(100));
                                progressGradient.setSize(radius, radius);
                                int ddx = (bounds.width() - radius) / 2;
                                int ddy = (bounds.height() - radius) / 2;
                                android.graphics.Rect circleBounds = new android.graphics.Rect(bounds.left + ddx, bounds.top + ddy, bounds.right - ddx, bounds.bottom - ddy);
                                progressGradient.setBounds(circleBounds);
                                canvas.save();
                                // delta / 3 is long division, so the ring turns one degree per 3
                                // ms with fractions dropped; for example a 50 ms gap adds 16
                                // degrees. One subtraction wraps the angle past a full turn.
                                angle += delta / 3;
                                if (angle > 360) {
                                    angle -= 360;
                                }

                                canvas.rotate(angle, (circleBounds.left + circleBounds.right) / 2, (circleBounds.top + circleBounds.bottom) / 2);
                                progressGradient.draw(canvas);
                                canvas.restore();
                                // Requesting another frame keeps the spinner moving and re-polls
                                // the render future until it is done.
                                invalidateSelf();

                                last = now;
                            }
                        }

                        @Override
                        public void setAlpha(int alpha) {

                        }

                        @Override
                        public void setColorFilter(ColorFilter colorFilter) {

                        }

                        @Override
                        public int getOpacity() {
                            return PixelFormat.OPAQUE;
                        }
                    };
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return null;
            }
        });
    }

    @Override
    protected int getStyleResIdImage(String style) {
        // Derives a drawable name by lowercasing and turning hyphens into underscores, so
        // "496-CAL35-SF" becomes "cal_style_496_cal35_sf". getIdentifier returns 0 when no such
        // drawable exists, and then the generic image is used.
        String resName = "cal_style_" + style.toLowerCase().replaceAll(Pattern.quote("-"), "_");
        String appPkg = getContext().getApplicationContext().getPackageName();
        int resId = getContext().getResources().getIdentifier(resName, "drawable", appPkg);
        if (resId == 0) {
            resId = R.drawable.global_noimagefail_128x128;
        }
        return resId;
    }

    @Override
    protected int getStyleResIdCaption(String style) {
        // 0 means no caption resource for any style.
        return 0;
    }

    @Override
    public int getTimelineProgress() {
        // Fixed position of this step in the assistant timeline.
        return 2;
    }

    /**
     * Maps listed design style ids to a stylesheet file name and returns null for any other id. A
     * null designStyle makes the string switch throw a NullPointerException.
     */
    private static String getCustomDefaultStyleForDesignStyle(String designStyle) {
        switch (designStyle) {
            case "490-PCAL20x30-SF":
            case "496-CAL35-SF":
            case "500-PCAL30x20-SF":
            case "496-CAL36-SF":
            case "496-PCAL40x30-SF":
            case "494-CAL11-SF":
            case "490-PCAL30x40-SF":
                return "goldenyellow.css";
            case "491-CAL11-SF":
            case "493-CAL35-SF":
            case "501-PCAL30x20-SF":
            case "493-CAL36-SF":
            case "493-PCAL40x30-SF":
            case "491-CAL9-SF":
            case "487-PCAL30x40-SF":
            case "487-PCAL20x30-SF":
                return "darkblue.css";
            case "495-CAL11-SF":
            case "497-CAL35-SF":
            case "491-PCAL30x40-SF":
            case "497-CAL36-SF":
            case "497-PCAL40x30-SF":
            case "491-PCAL20x30-SF":
            case "495-CAL9-SF":
            case "497-PCAL30x20-SF":
                return "rustyorange.css";
            case "494-CAL9-SF":
                return "goldenorange.css";
            default:
                return null;
        }
    }

    @Override
    protected void onDisappear() {
        super.onDisappear();

        /*
         * Cancel all pending render tasks when the ui disappears.
         */
        synchronized (mRenderFutures) {
            // A drawable drawn again afterwards finds its future cancelled and, through the catch
            // branch in draw, starts a fresh render.
            for (Future f : mRenderFutures) {
                f.cancel(true);
            }
        }
    }

    /**
     * Renders a 256-pixel preview of every style in the style catalog into dir, named with the
     * same cal_style_ pattern that getStyleResIdImage looks up. Catalog read errors and render
     * exceptions are rethrown unchecked.
     */
    public static void renderAllStylePreviews(final UIController controller, final File dir) {
        try {
            dir.mkdirs();
            CWResources res = controller.getCEWE().getModule(CWMResources.class).getFactory();
            List<Forked.Job> jobs = new ArrayList<>(64);
            Date now = new Date();
            // Same year rule as getStyleBitmap: from October on, the following year is rendered.
            int year = 1900 + now.getYear();
            if (now.getMonth() >= 9) {
                year++;
            }
            final int styleYear = year;
            DS_MetaCatalog catalog;
            try {
                catalog = DS_MetaCatalog.get(res.getVFSPool(), Id.create("cw", "calendar_style_catalog.xml"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            for (final DS_MetaData data : catalog.getAllStyles()) {
                jobs.add(() -> {


                    // Uses the first article id the article provider knows; ids that throw
                    // EntityNotFoundException are skipped, and a style with no known article is
                    // not rendered.
                    int articleId = -1;
                    for (Integer aid : data.getArticleIds()) {
                        try {
                            if (res.getArticleProvider().getArticleById(aid) != null) {
                                articleId = aid;
                                break;
                            }
                        } catch (EntityNotFoundException e) {
                            // ignore
                        }
                    }

                    if (articleId < 0) {
                        return;
                    }

                    IBitmap bitmap;
                    try {
                        bitmap = renderCalendarStyle(controller, data.getId(), styleYear, articleId, 256);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    if (bitmap == null) {
                        return;
                    }
                    // The whole name is lowercased and hyphens become underscores, so
                    // "496-CAL35-SF" becomes cal_style_496_cal35_sf.jpg.
                    File f = new File(dir, String.format("cal_style_%s.jpg", data.getId()).toLowerCase().replaceAll("-", "_"));
                    // Saved as JPEG at quality 95; the underlying Android bitmap is then recycled
                    // because this path does not call destroy.
                    bitmap.getGraphics().encodeFile(bitmap, f, IGraphics.IImageFormat.JPEG, 95);
                    ((AndroidBitmap) bitmap).unwrap().recycle();
                    // prophylactic to prevent OOM
                    System.gc();
                });
            }
            Forked.forked(jobs, 8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void setupManagementConsole() {
        // Hooks the developer console action that renders every preview into a cal_style folder on
        // external storage on a GCD background task; the future is handed to the controller's
        // future manager marked as not cancelable.
        ViewManagementConsole.sRenderCalendarStyles = controller -> {
            ListenableFuture<Void> future = GCD.submit("renderCalStyles", () -> {
                renderAllStylePreviews(controller, new File(Environment.getExternalStorageDirectory(), "cal_style"));
                return null;
            });
            controller.getFutureManager().prepare(future).setCancelable(false).setProgressDelay(0).attach();
        };
    }

}
