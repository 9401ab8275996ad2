/*
 * Applies a sepia tone to bitmaps using a curve read once, when the class loads, from a bundled
 * .acv resource. Each run builds a new effect from that shared curve, scales it by the
 * sepiaStrength setting and applies it to the bitmap's pixel buffer in place. The settings
 * interface declares the strength, from 0 to 1 with a default of 0.75, and a fixed filterId equal
 * to ID.
 */
package de.brilaro.wdg.android;

import com.brilaro.acvlib.ACVEffect;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.filter.FilterContext;
import com.brilaro.wdg.filter.FilterSettings;
import com.brilaro.wdg.filter.ImageFilter;
import com.brilaro.wdg.filter.Template;

import de.brilaro.core.lang.RuntimeIOException;
import de.brilaro.property.DefineFloat;
import de.brilaro.property.DefineString;
import de.brilaro.property.PropertyRead;
import de.brilaro.property.PropertyWrite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Set;

public class SepiaACV implements ImageFilter<SepiaACV.SettingsSepiaACV> {
    private static ACVEffect sDefaultCurve;

    static {
        // Reads the whole resource into memory in 1024-byte chunks. An IOException is rethrown as
        // an unchecked exception, so class initialization fails and the filter cannot be used.
        try (InputStream in = SepiaACV.class.getResourceAsStream("/com/brilaro/wdg2api/Sepia_Output4plus10-r-3_final.acv")) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int len = 0;
            while ((len = in.read(data)) != -1) {
                bos.write(data, 0, len);
            }
            byte[] bytes = bos.toByteArray();
            sDefaultCurve = new ACVEffect(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Initialization of Sepia ACV failed!");
            throw new RuntimeIOException("Initialization of Sepia ACV failed!", e);
        }
    }


    @Override
    public List<Template<SettingsSepiaACV>> getTemplates() {
        return Template.create(SettingsSepiaACV.class);
    }

    @Override
    public void run(FilterContext<SettingsSepiaACV> context, IBitmap bitmap) {

        // Scaling is applied to a new instance built from sDefaultCurve rather than to the shared
        // curve, and try-with-resources closes that instance afterwards.
        try (ACVEffect effect = new ACVEffect(sDefaultCurve)) {
            effect.scaleEffect(context.getSettings().sepiaStrength().get());
            // The same buffer serves as source and destination, so the pixels are replaced in
            // place between lockData and unlockData.
            ByteBuffer bb = bitmap.lockData();
            effect.apply(bb, bb);
            bitmap.unlockData();
        }
    }

    @Override
    public Set<PixelFormat> getSupportedFormats() {
        return PixelFormat.DEFAULT_BI_ENDIAN;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    public static final String ID = "sepiaacv";

    public interface SettingsSepiaACV extends FilterSettings {

        /**
         * With the default of 0.75, scaleEffect in run receives 0.75. Values are bounded between 0
         * and 1.
         */
        @DefineFloat(min = 0, max = 1, value = 0.75f)
        PropertyWrite<Float> sepiaStrength();

        @DefineString(ID)
        PropertyRead<String> filterId();
    }
}
