/*
 * Card for the top-events source: it sets a fixed name, description and icon, then, in work handed
 * to Forked.forkRunIgnoreInterrupt, fetches events and keeps the meaningful ones. Through
 * main.runNow it adds up to numberOfPreviews preview tiles and hides the strip when none are
 * meaningful. If fetching and filtering end more than 200 ms after init took its start time,
 * nothing is added and the strip keeps its visibility from the layout.
 */
package de.brilaro.cewe.applib.core.maic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.maic.MaicApplication;
import de.brilaro.cewe.applib.core.maic.service.model.MaicEvent;
import de.brilaro.core.concurrent.Forked;

import java.util.LinkedList;

public class ViewMaicEventsSourceWithPreviews extends CardView
{
    public ViewMaicEventsSourceWithPreviews(Context context)
    {
        this(context, null);
    }

    public ViewMaicEventsSourceWithPreviews(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ViewMaicEventsSourceWithPreviews(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        FrameLayout.inflate(getContext(), R.layout.viewsourceitem_maicevents, this);

        TextView textViewDescription = findViewById(R.id.source_description);
        textViewDescription.setText(R.string.vfs_topevents_description);

        ImageView imageViewIcon = findViewById(R.id.source_icon);
        imageViewIcon.setImageResource(R.drawable.ico_events);

        TextView textViewName = findViewById(R.id.source_name);
        textViewName.setText(R.string.vfs_topevents);

        // Start time for the 200 ms cut-off below.
        final long currentTimeMillis = System.currentTimeMillis();
        Forked.forkRunIgnoreInterrupt(() ->
        {
            final MaicEvent[] maicEvents = ((MaicApplication)getContext().getApplicationContext())
                    .getMaicService().getEvents();

            final LinkedList<MaicEvent> list = new LinkedList<>();
            int meaningfulCount = 0;
            for(MaicEvent maicEvent : maicEvents)
            {
                if(maicEvent.isMeaningful())
                {
                    list.add(maicEvent);
                    // meaningfulCount ends up equal to list.size(). It decides whether the preview strip is
                    // visible.
                    meaningfulCount++;
                }
            }

            if(System.currentTimeMillis() - currentTimeMillis > 200L){
                return;
            }

            final int maxPreviews = numberOfPreviews();
            final LinearLayout previews = findViewById(R.id.previews);
            final int eventCount = meaningfulCount;
            main.runNow(() ->
            {
                // With 5 meaningful events and a cap of 3, the first 3 in the service's order get
                // a preview.
                int previewCount = Math.min(maxPreviews, list.size());
                for(int index = 0; index < previewCount; index++)
                {
                    final ViewMaicEventPreview view = new ViewMaicEventPreview(getContext());
                    view.setEvent(list.get(index));
                    previews.addView(view);
                }

                previews.setVisibility(eventCount > 0 ? View.VISIBLE : View.GONE);
            });
        });
    }

    /**
     * Fixed cap on preview tiles.
     */
    private int numberOfPreviews(){
        return 3;
    }
}
