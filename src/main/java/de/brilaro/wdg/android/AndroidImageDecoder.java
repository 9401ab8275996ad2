package de.brilaro.wdg.android;

import android.graphics.BitmapFactory;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.ImageOrientation;
import com.brilaro.wdg.MetaTags;
import com.brilaro.wdg.skia.ImageDecoder;

import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.image_decoder.DecoderOptions;
import de.brilaro.image_decoder.DecoderOutput;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an {@link ImageInfo} from input streams.
 */
public class AndroidImageDecoder extends ImageDecoder {


    /**
     * Reads dimensions, orientation and Exif info with the native decoder.
     */
    private ImageInfo decodeImageInfoWithWdyDecoder(AndroidGraphics.FullBufferedInputStream fis) throws DecodingException {
        try {
            // The rewind in finally lets the orientation read start at byte 0 even if reading the
            // Exif tags fails.
            MetaTags.IExifRead exifRead = null;
            try {
                fis.rewind();
                exifRead = MetaTags.loadFromStream(fis).toExifRead();
            } finally {
                fis.rewind();
            }

            final ImageOrientation orientation = ImageOrientation.decodeFromStream(fis);
            fis.rewind();
            DecoderOptions opt = new DecoderOptions();
            opt.onlyMeta = true;

            DecoderOutput decoderOutput = de.brilaro.image_decoder.ImageDecoder.decode(fis, opt);

            int x = decoderOutput.originalDimensions[0];
            int y = decoderOutput.originalDimensions[1];
            // A zero dimension throws, and decodeImageInfo then falls back to the Android decoder.
            if (x == 0 || y == 0) {
                //x or y are 0 when decoding the image info fails
                throw new NotYetImplementedException("Quentooo! Help!");
            }
            return new ImageInfo(new Dimension(x, y), orientation, exifRead);
        } catch (IOException e) {
            throw new DecodingException(e);
        }
    }

    private ImageInfo decodeImageInfoWithAndroidDecoder(InputStream in) throws DecodingException {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated. The result holds the size only,
        // without orientation or Exif data.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, opt);
        int x = opt.outWidth;
        int y = opt.outHeight;
        if (x <= 0 || y <= 0) {
            //x or y are -1 when decoding the image info fails
            throw new NotYetImplementedException("Quentooo!");
        }
        return new ImageInfo(x, y);
    }

    @Override
    protected ImageInfo decodeImageInfo(InputStream in) throws DecodingException {
        AndroidGraphics.FullBufferedInputStream fis = null;
        try {
            // Any exception from the native decoder, including a zero-size result, switches to
            // BitmapFactory, which reads the buffered stream again from byte 0. A 512-byte initial
            // buffer that doubles as needed.
            fis = new AndroidGraphics.FullBufferedInputStream(in, 512);
            return decodeImageInfoWithWdyDecoder(fis);
        } catch (Exception e) {
            if (fis != null) {
                try {
                    fis.rewind();
                } catch (Exception re) {
                    throw new DecodingException(new IOException(re));
                }
                return decodeImageInfoWithAndroidDecoder(fis);
            }
            return decodeImageInfoWithAndroidDecoder(in);
        }
    }
}
