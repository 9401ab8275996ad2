/*
 * Builds the photobook tile on the start screen. The tile keeps a fixed aspect ratio, sends clicks
 * on to the next selection step and draws through a mask component. The constructor sets the ratio
 * and starts a background job. That job inflates the layout and looks up the child views off the
 * main thread, and every change to the view tree is posted back with main.runLater. After posting
 * the content, the job picks one of three variants from boolean resources: a decoded key-visual
 * bitmap, a brand flag or a text title.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.cewe.applib.core.utils.UtilResources;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.KeyVisual;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.KeyVisualGenerator;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.UtilSelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.core.log.Log;

/**
 * Start screen tile for the photobook product; its content is inflated asynchronously.
 */
public class ViewTile_ProductPhotobook extends ViewFixedAspectRatio {


    ViewResourceImage mImage;
    ViewResourceImage mBrandFlag;
    ImageView mKeyVisual;
    TextView mTitle;
    ViewGroup mTitleFrame;
    ViewGroup mKeyVisualFrame;
    /**
     * Holds the handle returned by UIController.asyncViewInit for the background job started in
     * init.
     */
    Thread mWorker;
    View mContent;
    /**
     * Bound to this view; it receives the draw, attach and detach calls that are overridden below.
     */
    MaskedFrameLayout.ViewComponent mMaskComponent = new MaskedFrameLayout.ViewComponent(this);

    public ViewTile_ProductPhotobook(ViewContext context, ISelectionState state,
            ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
        super(context.getContext());

        // A click first notifies the optional listener (a null listener is skipped), then switches
        // the selection state to its choice.
        setOnClickListener((it) -> {
            if (listener != null) {
                listener.onSwitchToNextState();
            }
            UtilSelectionState.switchToChoice(context, state);

        });
        init(context);
    }

    protected void init(final ViewContext context) {
        // The ratio comes from a float dimen resource and is set before any content exists.
        setAspectRatio(UtilResources.getFloat(getContext(), R.dimen.product_tile_photobook_aspect_ratio));
        mWorker = (UIController.asyncViewInit(() -> {
            // The layout is inflated with attachToRoot false, because the view is added later on
            // the main thread inside runLater.
            mContent = LayoutInflater.from(getContext()).inflate(R.layout.view_tile_product_photobook, this, false);

            mImage = mContent.findViewById(R.id.image);
            mKeyVisual = mContent.findViewById(R.id.key_visual);
            mKeyVisualFrame = mContent.findViewById(R.id.key_visual_frame);
            mTitleFrame = mContent.findViewById(R.id.product_tile_brand_text);
            mTitle = mContent.findViewById(R.id.product_title);
            mBrandFlag = mContent.findViewById(R.id.product_tile_brand_flag);
            // The resource id is resolved on the worker, so the main-thread post only applies it.
            final int defaultImage = Product.PHOTOBOOK.getImageRes(context);

            // View-tree changes are posted to the main thread; the branches below post further
            // updates to views in this same content.
            main.runLater(() -> {
                mImage.setImageResource(defaultImage);
                addView(mContent);
            });

            if (getContext().getResources().getBoolean(R.bool.starscreen_show_ille)) {
                // Sets the target size of the decoded bitmap to a 150 dp square, converted to
                // pixels.
                int sizePx = UIProperties.dipToPix(150);
                try {
                    final Bitmap bmp = KeyVisual.getKeyVisualIlle(getContext()).loadBitmap(getContext(), sizePx, sizePx);
                    main.runLater(() -> mKeyVisual.setImageBitmap(bmp));
                } catch (KeyVisualGenerator.DecodingException e) {
                    // A decoding failure is only logged; the default image stays and the key
                    // visual gets no bitmap.
                    Log.e(ViewTile_ProductPhotobook.class, e);
                } catch (InterruptedException e) {
                    //loading was interrupted
                    return;
                }
            } else {
                if (getContext().getResources().getBoolean(R.bool.startscreen_show_photobook_brand_flag)) {
                    final Product photobook = Product.PHOTOBOOK;
                    main.runLater(() -> {
                        mKeyVisualFrame.setVisibility(GONE);
                        mBrandFlag.setVisibility(VISIBLE);
                        // A value of 0 means no flag resource. The image is set only when the
                        // product allows a brand flag and gives a non-zero id; otherwise the flag
                        // view is shown without a new image.
                        int brandFlagRes = 0;
                        if (photobook.showBrandFlagIfAvailable(getContext())) {
                            brandFlagRes = photobook.getBrandFlagRes();
                        }
                        if (brandFlagRes != 0) {
                            mBrandFlag.setImageResource(brandFlagRes);
                        }
                    });
                } else {
                    // The title is looked up on the worker. The main-thread post then hides the
                    // key-visual frame and shows the title frame in its place.
                    final String title = Product.PHOTOBOOK.getTitle(context);
                    main.runLater(() -> {
                        mKeyVisualFrame.setVisibility(GONE);
                        mTitleFrame.setVisibility(VISIBLE);
                        mTitle.setText(title);
                    });
                }
            }

        }));

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The mask component gets a callback that calls super.dispatchDraw, so children are drawn
        // inside whatever the component does around them.
        mMaskComponent.dispatchDraw(canvas, () -> ViewTile_ProductPhotobook.super.dispatchDraw(canvas));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mMaskComponent.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mMaskComponent.onAttachedToWindow();
    }
}
