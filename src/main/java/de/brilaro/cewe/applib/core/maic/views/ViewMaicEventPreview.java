/*
 * Compact row that shows an event's representative image and title. setEvent records the event,
 * then computes the image URI and the title on a forked task and posts both to the main thread.
 * The identity check on mEvent drops results from an earlier call that finish after a later one.
 */
package de.brilaro.cewe.applib.core.maic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.MaicApplication;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.uni_image.UniImage;

public class ViewMaicEventPreview extends LinearLayoutCompat {

    private UniImage             mImage;
    private AppCompatTextView    mTitle;
    private MaicEvent            mEvent;

    public ViewMaicEventPreview(Context context) {
        this(context, null);
    }

    public ViewMaicEventPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewMaicEventPreview(Context context,
                                AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ViewGroup.inflate(getContext(), R.layout.maicevent_preview, this);

        mImage = findViewById(R.id.event_preview_image);
        mTitle = findViewById(R.id.event_preview_title);
    }

    public void setEvent(MaicEvent event) {
        mEvent = event;
        Forked.forkRunIgnoreInterrupt(() -> {
            // Both values are computed off the main thread because getRepresentativeImage can
            // block on image reads while holding the event's lock.
            String imageUri = event.getRepresentativeImage(getContext()).toString();
            String title = ((MaicApplication) getContext().getApplicationContext()).getMaicService().name(event);

            main.runLater(() -> {
                // The check compares identity, so only the most recently set event's result is
                // shown.
                if (mEvent != event) {
                    return;
                }
                mImage.setImageURI(imageUri);
                mTitle.setText(title);
            });
        });
    }

}
