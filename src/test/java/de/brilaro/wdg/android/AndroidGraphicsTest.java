package de.brilaro.wdg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.exifinterface.media.ExifInterface;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ImageDecoderOptions;
import com.brilaro.wdg.Scale;

import de.brilaro.sohandler.SoContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Decoding photos: turned upright by their EXIF orientation and scaled as asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidGraphicsTest {

    @Test
    public void photoIsTurnedByItsOrientationAndScaled() throws Exception {
        SoContext.initialize(RuntimeEnvironment.getApplication());
        // 40 x 20, left half red, right half blue, stored turned: shown turned 90 degrees clockwise
        Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(src);
        Paint p = new Paint();
        p.setColor(Color.RED);
        c.drawRect(0, 0, 20, 20, p);
        p.setColor(Color.BLUE);
        c.drawRect(20, 0, 40, 20, p);
        File f = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            src.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        IBitmap upright;
        try (FileInputStream in = new FileInputStream(f)) {
            upright = AndroidGraphics.getInstance().decodeStream(in, null);
        }
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
        Bitmap b = ((AndroidBitmap) upright).unwrap();
        // turned clockwise, the left (red) half is on top
        assertTrue(Color.red(b.getPixel(10, 5)) > 200 && Color.blue(b.getPixel(10, 5)) < 60);
        assertTrue(Color.blue(b.getPixel(10, 35)) > 200 && Color.red(b.getPixel(10, 35)) < 60);

        ImageDecoderOptions half = new ImageDecoderOptions();
        half.setScale(Scale.scaleToFitInside(10, 10));
        try (FileInputStream in = new FileInputStream(f)) {
            IBitmap small = AndroidGraphics.getInstance().decodeStream(in, half);
            assertEquals(5, small.getWidth());
            assertEquals(10, small.getHeight());
        }
    }
}
