/*
 * Builds the menu bar shown for a selected image area in the editor and forwards its button
 * presses to an IMenuBarImage listener set through setListenerImage. initUI creates the buttons
 * once, from the constructor. updateButtons then shows, hides and enables them for the current
 * mSelectedArea, with a separate layout for QR-code areas that link to a stored video. A video
 * link is found by matching an area's AREA_SET_META markers against the getAreaSetMeta values of
 * the document's PropertiesVideo entries. Video editing first resolves access to the video URI and
 * then hands off to the listener, with an AtomicBoolean guard that lets one edit run at a time.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.menubars;

import android.view.MotionEvent;
import android.view.View;

import de.brilaro.android.core.concurrent.RunnableOnce;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.views.ViewIconTextFixedWidth;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.actions.PaintAction;
import de.brilaro.cewe.applib.core.modules.CWMAnalytics;
import de.brilaro.cewe.applib.core.modules.CWMCustomization;
import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;
import de.brilaro.cewe.applib.core.ui.task.editor.draw.DrawController;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.ppm.AreaSubType;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.Markers;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.PropertiesVideo;
import de.brilaro.cewe.wdyppm.v1.UID;
import de.brilaro.core.concurrent.FutureCallback;
import de.brilaro.core.math.Vec2f;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import std.Result;
import std.concurrent.Exec;

/**
 * Fields used here but not declared, such as mSelectedArea, mEditor, mController, mProject and
 * mBtnRemove, are inherited from AbsMenuBar, which is typed to AreaImage.
 */
public class MenuBarImage extends AbsMenuBar<AreaImage>
{
    /**
     * Callbacks the menu bar forwards its actions to; the ones that take an AreaImage receive the
     * area selected at the time of the press.
     */
    public interface IMenuBarImage
    {
        void onAreaDraw(AreaImage rImage);

        void onAreaEffect();

        void onAreaDetails(AreaImage rImage);

        void onOpenDnDBarPhotos();

        void onAreaVideoRemoveStorage(AreaImage rImage);

        void onAreaEditVideo(final AreaImage rImage, final PropertiesVideo pv, final RunnableOnce postEditProps);
    }

    /**
     * Guard for onAreaEditVideo: it is true from the start of an edit until the completion wrapper
     * or the catch block resets it.
     */
    private             AtomicBoolean mEditingVideoProps = new AtomicBoolean(false);
    private             View          mBtnEditVideo, mBtnShowFilmStrip, mBtnEffects, mBtnDetails, mBtnDrawing, mBtnRemoveVideoStorage;
    private IMenuBarImage mListenerImage;
    /**
     * Set to true in the constructor, so initUI always adds the drawing button.
     */
    private final boolean mIsDrawingEnabled;

    public MenuBarImage(UIS_Editor rParent, CWProject<? extends ProjectDocument> rProject)
    {
        super(rParent, rProject);

        CWMCustomization customization = rParent.getController().getCEWE().getModule(CWMCustomization.class);
        customization.getConfiguration();
        // drawing is always enabled for images
        mIsDrawingEnabled = true;

        // Must run after mIsDrawingEnabled is assigned, because initUI reads it to decide whether
        // the drawing button is added.
        initUI();
    }

    /**
     * Default action for the selected area. An area whose id equals "signature" opens drawing;
     * otherwise an empty area opens the photo drag-and-drop bar. A filled area that is not a
     * signature does nothing.
     */
    @Override protected void edit()
    {
        if (mSelectedArea != null && mSelectedArea.getArea().getId().equals("signature"))
        {
            if (null != mListenerImage && mIsDrawingEnabled)
            {
                if (null != mListenerImage)
                    mListenerImage.onAreaDraw(mSelectedArea);
            }
        } else if (mSelectedArea != null && mSelectedArea.isEmpty())
        {
            if (null != mListenerImage)
                mListenerImage.onOpenDnDBarPhotos();
        }
    }

    /**
     * Buttons appear in the order they are added. The listeners read mSelectedArea when clicked
     * rather than when created, so they always act on the area selected at that moment.
     */
    protected void initUI()
    {
        mBtnEditVideo = addButton(R.drawable.ic_build_white_48dp, R.string.ph_edit_video);
        // Passes the video linked to the current area and a completion runnable that does nothing;
        // the edit guard is released by onAreaEditVideo's own wrapper, not by this runnable.
        mBtnEditVideo.setOnClickListener(v -> onAreaEditVideo(mSelectedArea, getVideoFromQR(mSelectedArea.getArea()), new RunnableOnce()
                {
            @Override protected void runOnce()
            {
                // nothing to do after editing
            }
        }));
        mBtnShowFilmStrip = addButton(R.drawable.filmstrip_tool, R.string.ph_edit_show_video_strip);
        mBtnShowFilmStrip.setOnClickListener(v -> onAreaShowVideoPreview(mSelectedArea, getVideoFromQR(mSelectedArea.getArea())));
        if(mIsDrawingEnabled)
        {
            mBtnDrawing = addButton(R.drawable.icon_content_handwriting, R.string.dlg_edit_photo_samsung);
            mBtnDrawing.setOnClickListener(v ->
            {
                // The paint event is logged before the listener check, so it is counted even when
                // no listener is set.
                CWMAnalytics analytics = mEditor.getCEWE().getModule(CWMAnalytics.class);
                analytics.getAnalytics().eventPaint(PaintAction.PHOTO);

                if (null != mListenerImage)
                    mListenerImage.onAreaDraw(mSelectedArea);
            });
        }
        mBtnEffects = addButton(R.drawable.icon_pb_effects, R.string.dlg_adjust_effect);
        mBtnEffects.setOnClickListener(v -> {
            if (null != mListenerImage)
                mListenerImage.onAreaEffect();
        });
        // Border, move-up and move-down buttons come from the base class and sit between effects
        // and details.
        addButtonAreaBorder();
        addButtonAreaUp();
        addButtonAreaDown();


        mBtnDetails = addButton(R.drawable.icon_info, R.string.dlg_details);
        mBtnDetails.setOnClickListener(v -> {
            if (null != mListenerImage)
                mListenerImage.onAreaDetails(mSelectedArea);
        });

        // Shown only for QR video-storage areas, where updateButtons uses it in place of the
        // regular remove button.
        mBtnRemoveVideoStorage = addButton(R.drawable.icon_content_delete, R.string.editor_contextmenu_delete);
        mBtnRemoveVideoStorage.setOnClickListener(v -> {
            if (null != mListenerImage)
                mListenerImage.onAreaVideoRemoveStorage(mSelectedArea);
        });


        addButtonRemArea();
    }

    /**
     * Returns the first AREA_SET_META marker of the area that equals the getAreaSetMeta value of
     * some PropertiesVideo in the area's document. It returns null for a null area or when nothing
     * matches. Each marker scans the whole property list, so the cost is markers times properties.
     */
    private String getVideoMetaTag(Area rAreaVideo)
    {
        if (null == rAreaVideo)
            return null;

        Markers.MarkerSet<String> metaMarkers = rAreaVideo.getMarkers().get(Markers.Namespace.AREA_SET_META);//find marker that tells registered video in this area
        Iterator<String> it = metaMarkers.iterator();
        while (it.hasNext())
        {
            String uid = it.next();
            Iterator<PropertiesVideo> vit = rAreaVideo.getParentDocument().getProperties(PropertiesVideo.class).iterator();
            while (vit.hasNext())
            {
                PropertiesVideo pv = vit.next();
                if (pv.getAreaSetMeta().equals(uid))//matching AreaSetMeta to find associated Area
                    return uid;
            }
        }
        return null;
    }

    /**
     * Gets the PropertiesVideo Object from the registered Area Meta
     *
     * @param rArea the area to look up
     * @return PropertiesVideo linked to the Area
     */
    public PropertiesVideo getVideoFromQR(Area rArea)
    {
        // Same double search as getVideoMetaTag, but it returns the matching PropertiesVideo
        // instead of the uid. rArea is not null-checked here, and the result is null when no
        // marker matches.
        Markers.MarkerSet<String> metaMarkers = rArea.getMarkers().get(Markers.Namespace.AREA_SET_META);//find marker that tells registered video in this area
        Iterator<String> it = metaMarkers.iterator();
        while (it.hasNext())
        {
            String uid = it.next();
            Iterator<PropertiesVideo> vit = rArea.getParentDocument().getProperties(PropertiesVideo.class).iterator();
            while (vit.hasNext())
            {
                PropertiesVideo pv = vit.next();
                if (pv.getAreaSetMeta().equals(uid))//matching AreaSetMeta to find associated Area
                    return pv;
            }
        }
        return null;
    }

    @Override protected void updateButtons()
    {
        // Runs after the base class has set up its buttons; the visibility set below overrides it
        // for this bar.
        super.updateButtons();

        //Reset Buttons Visibility
        mBtnShowFilmStrip.setVisibility(View.GONE);

        // The film strip is hidden first so it only shows when the QR branch turns it on. With no
        // selection, the other buttons keep the state the base class gave them.
        if (mSelectedArea == null)
            return;

        // QR code area that links to a stored video
        if (mSelectedArea.getArea().getMarkers().get(Markers.Namespace.AREA_SUBTYPE, AreaSubType.class)
                .has(AreaSubType.QR_CODE_FOR_VIDEO_STORAGE))
        {
            // Storage QR areas get a video-only layout: remove-storage takes the place of remove,
            // and edit video is always offered.
            mBtnDetails.setVisibility(View.GONE);
            mBtnEffects.setVisibility(View.GONE);
            if (null != mBtnDrawing)
                mBtnDrawing.setVisibility(View.GONE);
            mBtnRemove.setVisibility(View.GONE);
            mBtnRemoveVideoStorage.setVisibility(View.VISIBLE);

            mBtnEditVideo.setVisibility(View.VISIBLE);
            AreaHelper areaHelper = AreaHelper.CreateWithProject(mProject);
            // The film strip is offered only when findAreasWithSameMeta returns no area for this
            // area's video meta tag. A non-empty result keeps it hidden.
            if (areaHelper.findAreasWithSameMeta(mSelectedArea.getArea(), getVideoMetaTag(mSelectedArea.getArea())).size() == 0)
                mBtnShowFilmStrip.setVisibility(View.VISIBLE);
        } else
        {
            mBtnEditVideo.setVisibility(View.GONE);
            mBtnDetails.setVisibility(View.VISIBLE);
            mBtnEffects.setVisibility(View.VISIBLE);
            if (null != mBtnDrawing)
            {
                if(DrawController.isDrawingSupported() == true) {
                    mBtnDrawing.setVisibility(View.VISIBLE);
                } else{
                    mBtnDrawing.setVisibility(View.GONE);
                }
            }
            mBtnRemove.setVisibility(View.VISIBLE);
            mBtnRemoveVideoStorage.setVisibility(View.GONE);

            if (null != mBtnDrawing)
            {
                //default settings
                boolean isSignatureArea = mSelectedArea.getArea().getId().startsWith(UID.SIGNATURE_TEXT);
                ((ViewIconTextFixedWidth) mBtnDrawing).setText(isSignatureArea ? R.string.button_edit : R.string.dlg_edit_photo_samsung);
                mBtnDrawing.setEnabled(true);
            }

            // An empty area has no image, so details is disabled for it.
            mBtnDetails.setEnabled(!mSelectedArea.isEmpty());

            // Effects are enabled only when the effect list is non-null and non-empty. For
            // example, a null list or an empty list both disable the button.
            mBtnEffects.setEnabled((mSelectedArea.getImageEffects() == null || mSelectedArea.getImageEffects().isEmpty()) ? false : true);

            // Signature areas hide details and effects whatever their enabled state. The else
            // branch sets them visible again, since the same view objects carry over between
            // selections.
            if(mSelectedArea.getArea().getId().startsWith(UID.SIGNATURE_TEXT)) {
                mBtnDetails.setVisibility(View.GONE);
                mBtnEffects.setVisibility(View.GONE);
            } else{
                mBtnDetails.setVisibility(View.VISIBLE);
                mBtnEffects.setVisibility(View.VISIBLE);
            }

            // Any area with a linked video, except the stamp user area, also gets the edit-video
            // button on top of the regular buttons.
            if (getVideoFromQR(mSelectedArea.getArea()) != null && !mSelectedArea.getArea().getId().equals(UID.STAMP_USERAREA))
                mBtnEditVideo.setVisibility(View.VISIBLE);

            //Hide Button in Case of UNKNOWN_AS_FILE etc.
            Markers.MarkerSet<String> flags = mSelectedArea.getArea().getMarkers().get(Markers.Namespace.AREA_FLAGS);
            // Any area flag hides details, drawing and effects, except when ENTRY_NOT_FOUND is the
            // only flag. For example, {ENTRY_NOT_FOUND} keeps them, but the same flag plus any
            // second one, or any other single flag, hides them.
            if (flags.getSize() > 0
                    && !(flags.getSize() == 1 && flags.iterator().next().equals(Markers.AreaFlag.ENTRY_NOT_FOUND.name())))
            {
                mBtnDetails.setVisibility(View.GONE);
                mBtnDrawing.setVisibility(View.GONE);
                mBtnEffects.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns at once while another edit holds the guard. Every path below ends by running onEditDone or
     * by the catch, both of which release the guard.
     */
    void onAreaEditVideo(final AreaImage rImage, final PropertiesVideo pv, final RunnableOnce onDone)
    {
        if (!mEditingVideoProps.compareAndSet(false, true))
            return;
        try
        {
            // Wraps the caller's onDone so the guard is cleared in a finally block even when
            // onDone throws. The success, failure and error-handler paths all end by running this
            // wrapper.
            final RunnableOnce onEditDone = new RunnableOnce()
            {
                @Override protected void runOnce()
                {
                    try
                    {
                        if (onDone != null)
                            onDone.run();
                    } finally
                    {
                        mEditingVideoProps.set(false);
                    }
                }
            };
            // Access to the video URI is resolved before editing. A listener that receives onEditDone must
            // run it, or the guard stays set and later edits are ignored.
            mEditor.getController().resolveDoAuth(mEditor.getProject().getDSPool(), pv.getVideoURI())
                    .addCallback(new FutureCallback<Object>()
                    {
                        @Override public void onSuccess(Object o)
                        {
                            // With no listener the edit ends at once, so the guard is freed and a
                            // later press can start a new edit.
                            if (null != mListenerImage)
                                mListenerImage.onAreaEditVideo(rImage, pv, onEditDone);
                            else
                                onEditDone.run();
                        }

                        @Override public void onFailure(Throwable t)
                        {
                            // If the image has no area, no error handler is looked up and the edit
                            // simply ends.
                            if (rImage.getArea() != null)
                            {
                                // The error handler is looked up in the background. If none is
                                // found, onEditDone runs directly; otherwise the handler is given a
                                // wrapper that runs onEditDone.
                                SM.get().getErrHandler(mController, pv.getVideoURI(), t).whenDone(Exec.inBackground(), r -> {
                                    if (r.isOk())
                                        r.get().handleError(new CustomErrHandler(onEditDone));
                                    else
                                        onEditDone.run();
                                    // The whenDone step returns an empty result because nothing is
                                    // chained after it.
                                    return Result.none();
                                });
                            } else
                            {
                                onEditDone.run();
                            }
                        }

                        // Handed to the error handler as its completion, so the guard is released
                        // only after the error has been handled.
                        class CustomErrHandler extends RunnableOnce
                        {
                            RunnableOnce mWrapped;

                            CustomErrHandler(RunnableOnce wrapped)
                            {
                                mWrapped = wrapped;
                            }

                            @Override protected void runOnce()
                            {
                                mWrapped.run();
                            }
                        }
                    });
        } catch (Throwable t)
        {
            mEditingVideoProps.set(false);
        }

    }

    /**
     * Places the video content pv at the top-left corner of the given area through the engine
     * editor. When the engine reports completion, a runnable posted through mController redraws,
     * selects the area the engine now has selected, and records an undo snapshot for the action,
     * in that order.
     */
    void onAreaShowVideoPreview(AreaImage rImage, PropertiesVideo pv)
    {
        final UIS_Editor editor = mEditor;

        mEditor.getPrjEngineCtrl().getEngineEdit().setContent(pv, new Vec2f(rImage.getArea().getLeft(), rImage.getArea().getTop()),
                (rWhenDone, rAction) -> mController.post(new Runnable()
                {
                    @Override public void run()
                    {
                        editor.getPrjEngineCtrl().invalidate();

                        editor.select(editor.getPrjEngineCtrl().getSelArea().getId());

                        editor.getPrjEngineCtrl().dispatchUndoSnapshot(rAction);
                    }
                }));
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return super.onTouchEvent(event);
    }

    public void setListenerImage(IMenuBarImage rListener)
    {
        mListenerImage = rListener;
    }

}
