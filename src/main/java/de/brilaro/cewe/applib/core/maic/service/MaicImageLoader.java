/*
 * Turns a Media item back into an Android bitmap: its string id is parsed into a data-source Id,
 * and the image is loaded from the context's data-source pool, stretched to the requested size. An
 * interrupted thread, a missing or unparseable id, an absent bitmap or any thrown error all give
 * null instead of an exception.
 */
package de.brilaro.cewe.applib.core.maic.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.brilaro.wdg.Scale;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory;
import com.brilaro.wdg.bitmap.StandardBitmapLoader;

import de.obberix.maic.data.Media;
import de.obberix.maic.image.ImageLoader;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.core.concurrent.Interrupt;
import de.brilaro.core.log.Log;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import std.Optional;
import std.datasource.abstractions.dao.Id;

public class MaicImageLoader implements ImageLoader {
    private Context context;

    public MaicImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap getOrNull(Media media, int neededWidth, int neededHeight) {
        // Checked before any work, so an already interrupted caller gets null without touching the
        // data source.
        if (Thread.currentThread().isInterrupted()) {
            return null;
        }

        try {
            String strId = media.getId();
            if (strId == null) {
                return null;
            }

            // The id is the JSON form of a data-source Id, so text that doesn't parse gives null
            // rather than an error.
            Optional<Id> optId = Id.parse(strId);
            if (!optId.isPresent()) {
                return null;
            }

            // Scales the result to the requested neededWidth by neededHeight size.
            Scale scale = new Scale(Scale.ScaleOperation.SCALE_STRETCH, neededWidth, neededHeight, true);
            // The pool is looked up from the stored context on every call, and EXACT is passed as
            // the loader mode.
            BitmapLookAndFeel.AdvancedBitmapResult result = BitmapLookAndFeelFactory
                    .scale(AndroidGraphics.getInstance(), scale)
                    .execute(AbsApplicationCewe.getDatasourcePool(context), optId.get(), StandardBitmapLoader.EXACT);

            if (!result.getBitmap().isPresent()) {
                return null;
            }

            return ((AndroidBitmap) result.getBitmap().get()).unwrap();
        } catch (Throwable t) {
            // Puts the interrupt flag back when the failure came from an interruption, so the
            // caller and the next call still see it.
            if (Interrupt.traceContainsInterrupt(t)) {
                Thread.currentThread().interrupt();
            }
            Log.e(MaicImageLoader.class, t);
        }

        return null;
    }
}
