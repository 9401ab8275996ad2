/*
 * Implements the graphics interface on Android as a single shared instance, whose static
 * initializer loads the native libraries on the Android VM before creating it. New bitmaps are
 * borrowed from the default bitmap pool. Decoding wraps the input in a rewindable buffered stream,
 * reads the image orientation, runs the native decoder once for metadata and again at a reduced
 * scale, then draws the result through a scale-and-rotation matrix into a bitmap of the target
 * size. Encoding passes the wrapped Android bitmap to the native encoder, and the factory methods
 * wrap Android shaders, matrices, paths and filters behind the library's interfaces. The inner
 * font manager uses the temporary folder each time it imports a typeface.
 */
package de.brilaro.wdg.android;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Environment;

import com.brilaro.wdg.DecodingException;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.EncodingException;
import com.brilaro.wdg.FontManager;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.Gravity;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IColorMatrixColorFilter;
import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IPath;
import com.brilaro.wdg.IShader;
import com.brilaro.wdg.ITypeface;
import com.brilaro.wdg.IXfermode;
import com.brilaro.wdg.ImageDecoderOptions;
import com.brilaro.wdg.ImageOrientation;
import com.brilaro.wdg.PixelFormat;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.RuntimeContext;

import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.log.Log;
import de.brilaro.image_decoder.DecoderOptions;
import de.brilaro.image_decoder.DecoderOutput;
import de.brilaro.image_decoder.ImageDecoder;
import de.brilaro.io_binding.InputStreamDelegate;
import de.brilaro.io_binding.NativeInput;
import de.brilaro.io_binding.NativeOutput;
import de.brilaro.memorymanager.MemoryManager;
import de.brilaro.sohandler.SoContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.EnumSet;

/**
 * An android centric implementation.
 */
public class AndroidGraphics implements IGraphics {
    /**
     * Assigned once at the end of the static block, after the native libraries have loaded;
     * getInstance returns it.
     */
    private static final AndroidGraphics sGraphics;

    /**
     * Handed to AndroidTypeface on every font import, so a folder set through setTemporaryFolder
     * applies to later imports; the constructor defaults it to the public Downloads directory.
     */
    private File mTmpFolder;
    private final AndroidFontManager mFontManager;
    /**
     * Not set by the constructor, so getTextRenderer returns null until setTextRenderer is called.
     */
    private AndroidTextRenderer mTextRenderer;

    private AndroidGraphics() {
        mFontManager = new AndroidFontManager();
        mTmpFolder = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
    }

    public void setTextRenderer(AndroidTextRenderer textRenderer) {
        mTextRenderer = textRenderer;
    }

    public AndroidTextRenderer getTextRenderer() {
        return mTextRenderer;
    }

    @Override
    public FontManager getFontManager() {
        return mFontManager;
    }

    public void setTemporaryFolder(File f) {
        mTmpFolder = f;
    }

    static {
        // Libraries load only on the Android VM, with the shared C++ runtime first. A failed load
        // is printed and rethrown, and checked exceptions are wrapped, so class initialization
        // fails and sGraphics is never assigned.
        try {
            if (RuntimeContext.getVirtualMachine() == RuntimeContext.VM.ANDROID) {
                try {
                    SoContext.loadJNI("libc++_shared.so");
                    SoContext.loadJNI("libwdySkiaPort.so");
                } catch (Throwable e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        sGraphics = new AndroidGraphics();
    }

    public static AndroidGraphics getInstance() {
        return sGraphics;
    }

    @Override
    public AndroidBitmap createBitmap(int width, int height) {
        // ARGB_8888 uses four bytes per pixel.
        Bitmap bmp = BitmapPoolFactory
                .getDefaultPool()
                .borrowBitmap(width, height, Bitmap.Config.ARGB_8888);
        return AndroidBitmap.wrap(bmp);
    }

    public AndroidBitmap createOneChannelBitmap(int width, int height) {
        // ALPHA_8 keeps a single one-byte channel per pixel.
        Bitmap bmp = BitmapPoolFactory
                .getDefaultPool()
                .borrowBitmap(width, height, Bitmap.Config.ALPHA_8);
        return AndroidBitmap.wrap(bmp);
    }

    @Override
    public AndroidBitmap createBitmap(int width, int height, PixelFormat pixelFormat) {
        // PM_RGBA_8888 and N32 map to four-channel bitmaps, N8 and GRAY8 to single-channel ones;
        // any other format throws IllegalArgumentException.
        switch (pixelFormat) {
            case PM_RGBA_8888:
            case N32:
                return createBitmap(width, height);
            case N8:
            case GRAY8:
                return createOneChannelBitmap(width, height);
            default:
                throw new IllegalArgumentException(
                        "the pixelformat is not supported by android-bitmaps: " + pixelFormat);
        }
    }

    @Override
    public IBitmap decodeFile(File f) throws DecodingException {
        return decodeFile(f, null);
    }

    @Override
    public IBitmap decodeStream(InputStream inputStream) {
        return decodeStream(inputStream, null);
    }

    public IBitmap decodeFile(File f, final ImageDecoderOptions options) throws DecodingException {
        // The file stream is closed once decodeStream returns or fails; IOExceptions from opening
        // or closing become DecodingException.
        try (FileInputStream fis = new FileInputStream(f)) {
            return decodeStream(fis, options);
        } catch (IOException e) {
            throw new DecodingException(e);
        }


    }

    /**
     * Makes a stream rewindable to the point where it was wrapped. For a FileInputStream, reads go
     * through the file channel and rewind resets the channel position. Otherwise every byte read
     * is kept in an in-memory buffer that doubles as needed, and rewind replays it from offset 0.
     * Interruption of the current thread is checked before and after each array read.
     */
    static class FullBufferedInputStream extends InputStream {
        private final InputStream mIn;
        /**
         * Holds the bytes read since creation or since buffering was last enabled;
         * mBufferFilledBytes counts the valid bytes and mBufferPos is the replay cursor, both set
         * to -1 while buffering is off.
         */
        private byte[] mBuffer;
        private int mBufferPos;
        private int mBufferFilledBytes;
        private final int mInitialBufferSize;
        private boolean mUseBuffer;
        private final byte[] mSingleByte = new byte[1];
        /**
         * Channel position at construction, the target of rewind; -1 when the stream has no
         * channel.
         */
        private final long mFileChannelStartPos;
        private final FileChannel mFileChannel;

        // if set to true, as soon as the buffer grows, we disable this buffer completely
        private boolean mDisableBufferWhenExceeding;
        /**
         * Counts bytes fetched from mIn in the buffered and unbuffered paths; replayed bytes and
         * channel reads are not counted.
         */
        private long mBytesReadTotal;

        public FullBufferedInputStream(final InputStream in, final int initialBufferSize)
                throws IOException {
            mIn = in;
            mBuffer = new byte[initialBufferSize];
            mInitialBufferSize = initialBufferSize;
            mUseBuffer = true;

            if (in instanceof FileInputStream) {
                FileChannel channel = ((FileInputStream) in).getChannel();

                mFileChannelStartPos = channel.position();
                mFileChannel = channel;

            } else {
                mFileChannel = null;
                mFileChannelStartPos = -1;
            }
        }

        @Override
        public int read(final byte[] b, final int off, final int len) throws IOException {
            final int rd = read22(b, off, len);
            // Checked again after the read, so a read that returns after an interrupt still throws
            // and its bytes are not reported.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }

            return rd;
        }

        public int read22(final byte[] b, final int off, final int len) throws IOException {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }
            // Channel reads bypass the buffer and advance the channel position; the channel
            // returns -1 at end of file.
            if (mFileChannel != null) {
                ByteBuffer buf = ByteBuffer.wrap(b, off, len);
                return mFileChannel.read(buf);
            }
            if (mUseBuffer) {
                /*
                 * first copy the buffer, remember how many bytes
                 */
                int bytesCopied = Math.min(len, mBufferFilledBytes - mBufferPos);
                // The replayable part comes first: after a rewind with 100 buffered bytes, a
                // 30-byte read takes all 30 from the buffer and leaves remaining at 0.
                System.arraycopy(mBuffer, mBufferPos, b, off, bytesCopied);

                int pos = off + bytesCopied;
                int remaining = len - bytesCopied;
                int readBytes = 0;
                mBufferPos += bytesCopied;

                /*
                 * now, enlarge the buffer to fit all what we need
                 */
                boolean first = true;
                // When remaining is above zero all buffered bytes were consumed, so mBufferPos
                // equals mBufferFilledBytes and new data is appended there. The buffer doubles
                // until it fits; for example an 8192-byte buffer at position 8000 with 500
                // remaining grows once to 16384.
                while ((mBuffer.length - mBufferPos) < remaining) {
                    enlargeBuffer();
                    first = false;
                }

                if (remaining != 0) {
                    // The new bytes land in the buffer first so a later rewind can replay them;
                    // mIn may return fewer than remaining. At end of stream the bytes already
                    // copied are returned, or -1 if there were none.
                    readBytes = mIn.read(mBuffer, mBufferPos, remaining);
                    if (readBytes == -1) {
                        return bytesCopied > 0 ? bytesCopied : -1;
                    }
                }
                // When remaining was 0, readBytes stays 0 and this copies nothing.
                System.arraycopy(mBuffer, mBufferPos, b, pos, readBytes);
                mBufferPos += readBytes;

                mBufferFilledBytes += readBytes;

                mBytesReadTotal += readBytes;

                // If the buffer grew during this read and mDisableBufferWhenExceeding is set,
                // buffering is dropped after the bytes are delivered, so later reads go straight
                // to mIn and rewind throws.
                if (!first && mDisableBufferWhenExceeding) {
                    setBufferingEnabled(false);
                }
                return bytesCopied + readBytes;
            } else {
                int rd = mIn.read(b, off, len);
                if (rd != -1) {
                    mBytesReadTotal += rd;
                }
                return rd;
            }
        }

        private void enlargeBuffer() {
            final byte[] newBuffer = new byte[mBuffer.length * 2];
            System.arraycopy(mBuffer, 0, newBuffer, 0, mBuffer.length);
            mBuffer = newBuffer;
        }

        @Override
        public int read() throws IOException {
            int count = read(mSingleByte);
            // Both 0 and -1 from the array read map to -1; the mask turns the signed byte into 0
            // to 255.
            if (count <= 0) {
                return -1;
            }
            return mSingleByte[0] & 0xFF;
        }

        @Override
        public int read(byte[] b) throws IOException {
            return read(b, 0, b.length);
        }

        /**
         * Moves the stream back to the position it had when this wrapper was created.
         */
        public void rewind() throws IOException {
            if (mFileChannel != null) {
                mFileChannel.position(mFileChannelStartPos);
            } else {
                if (!mUseBuffer) {
                    throw new IOException("buffering is currently disabled");
                }
                // Only the cursor moves back; the filled bytes stay so the next reads replay them.
                mBufferPos = 0;
            }
        }

        /**
         * Disabling discards every buffered byte. Re-enabling starts an empty buffer of the
         * initial size, so a later rewind returns only to the point where buffering was
         * re-enabled.
         */
        public void setBufferingEnabled(boolean enabled) {
            mUseBuffer = enabled;
            if (!enabled) {
                mBuffer = null; // destroy the buffer!
                mBufferPos = -1;
                mBufferFilledBytes = -1;
            } else {
                mBuffer = new byte[mInitialBufferSize];
                mBufferPos = 0;
                mBufferFilledBytes = 0;
            }
        }
    }


    @Override
    public IBitmap decodeStream(InputStream input, ImageDecoderOptions options)
            throws DecodingException {
        if (options == null) {
            options = new ImageDecoderOptions();
        }

        // Any Throwable from decoding, including errors, reaches the caller as a
        // DecodingException.
        try {
            return decodeStream2(input, options);
        } catch (Throwable e) {
            throw new DecodingException(e);
        }
    }

    public IBitmap decodeStream2(InputStream input, ImageDecoderOptions options)
            throws DecodingException {
        try {
            // 1024 << 3 gives an 8192-byte initial buffer.
            FullBufferedInputStream fis = new FullBufferedInputStream(input, 1024 << 3);
            final ImageOrientation orientation = ImageOrientation.decodeFromStream(fis);
            // Reading the orientation consumed bytes, so the stream is moved back to its start
            // before the native decoder reads it.
            fis.rewind();
            try (NativeInput nin = new NativeInput(new InputStreamDelegate(fis))) {
                DecoderOptions decoderOptions = new DecoderOptions();
                decoderOptions.onlyMeta = true;
                DecoderOutput output = ImageDecoder.decode(nin, decoderOptions); //open the image only
                // For 90 or 270 degrees, width and height are swapped so scaling works on the
                // displayed size; a 4000 x 3000 image at 90 degrees becomes 3000 x 4000.
                Dimension ssize = orientation != null &&
                                  orientation.getDegree() % 180 != 0 ? new Dimension(
                        output.dimensions[1], output.dimensions[0]) : new Dimension(
                        output.dimensions[0], output.dimensions[1]);

                Dimension targetSize = options.getScale().apply(
                        new Dimension(ssize.getWidth(), ssize.getHeight()));
                //compute the scale factor out of the apply scale type and the dimensions

                float max = Math.max(targetSize.getWidth() * 1.0f / ssize.getWidth(),
                                     targetSize.getHeight() * 1.0f / ssize.getHeight());
                // The larger ratio keeps the decoded image at least as large as the target on both
                // axes, and the cap stops the decoder from upscaling. For source 3000 x 4000 and
                // target 750 x 1000, both ratios are 0.25.
                decoderOptions.scale = max;
                if (decoderOptions.scale > 1) {
                    decoderOptions.scale = 1;
                }
                decoderOptions.onlyMeta = false;

                MemoryManager mm = MemoryManager.getInstance();
                // Heap is reserved for the target size before the full decode and released in the
                // finally block, whether or not decoding succeeds.
                mm.checkAvailableHeap(SoContext.getInstance().getContext(),
                                      targetSize.getWidth(),
                                      targetSize.getHeight());
                try {
                    long start = System.currentTimeMillis();
                    output = ImageDecoder.decode(nin, decoderOptions);
                    // Recomputed from the decoded dimensions, which the later matrix uses as the
                    // source size.
                    ssize = orientation != null && orientation.getDegree() % 180 != 0 ?
                            new Dimension(
                                    output.dimensions[1], output.dimensions[0]) :
                            new Dimension(
                                    output.dimensions[0], output.dimensions[1]);
                    long end = System.currentTimeMillis();

                    Log.d(getClass(), String.format(
                            "Decode %d x %d into %d x %d %d ms",
                            output.originalDimensions[0], output.originalDimensions[1],
                            output.dimensions[0], output.dimensions[1], end - start));
                } finally {
                    MemoryManager.getInstance()
                                 .releaseAllocation(targetSize.getWidth(), targetSize.getHeight());
                }

                // The target bitmap is allocated directly rather than borrowed from the pool.
                Bitmap bitmap = Bitmap.createBitmap(
                        targetSize.getWidth(), targetSize.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                AndroidMatrix matrix = new AndroidMatrix();

                // apply the scale type to draw our image into the bitmap correctly
                options.getScale().applicationMatrix(
                        matrix,
                        new RectF(),
                        new Dimension(ssize.getWidth(),
                                      ssize.getHeight()),
                        EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL),
                        new Dimension(bitmap.getWidth(),
                                      bitmap.getHeight()),
                        EnumSet.of(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL
                        ));
                // Rotation and translation are pre-applied, so they act on the decoded pixels
                // before the scale-type matrix. For a decoded 1000 x 750 image at 90 degrees,
                // rotating about (500, 375) spans x 125 to 875 and y -125 to 875; the translation
                // of -125, 125 moves it to x 0 to 750 and y 0 to 1000.
                if (orientation != null && orientation.getDegree() != 0) {
                    if (orientation.getDegree() % 180 != 0) {
                        int dx = -(output.dimensions[0] - output.dimensions[1]) / 2;
                        int dy = -(output.dimensions[1] - output.dimensions[0]) / 2;
                        matrix.preTranslate(dx, dy);

                    }
                    matrix.preRotate(orientation.getDegree(), output.dimensions[0] / 2f,
                                     output.dimensions[1] / 2f);

                }

                Paint paint = new Paint();
                // Filtering smooths the scaled drawing.
                paint.setFilterBitmap(true);

                canvas.drawBitmap(output.bitmap, matrix.getDelegate(), paint);
                // The decoded bitmap is recycled once drawn; only the target bitmap is returned.
                output.bitmap.recycle();
                return AndroidBitmap.wrap(bitmap);
            }
        } catch (IOException e) {
            throw new DecodingException(e);
        }
    }

    @Override
    public void encodeFile(IBitmap srcBitmap, File dstFile, IImageFormat imageFormat,
            int quality) throws
                         EncodingException {
        // The file stream is closed after encoding, and any failure is wrapped with the
        // destination in the message.
        try (FileOutputStream fos = new FileOutputStream(dstFile)) {
            encodeStream(srcBitmap, fos, imageFormat, quality);
        } catch (Exception e) {
            throw new EncodingException("failed to encode to " + dstFile, e);
        }
    }

    @Override
    public void encodeStream(IBitmap srcBitmap, OutputStream dstStream, IImageFormat imageFormat,
            int quality) throws
                         EncodingException {
        try {
            // Any exception, including a cast failure or an unsupported format, becomes an
            // EncodingException.
            encodeStream2(srcBitmap, dstStream, imageFormat, quality);
        } catch (Exception e) {
            throw new EncodingException(e.getMessage(), e);
        }
    }

    private void encodeStream2(IBitmap srcBitmap, OutputStream dstStream, IImageFormat imageFormat,
            int quality) throws
                         EncodingException {
        NativeOutput outputStream = new NativeOutput(dstStream);
        // srcBitmap must be an AndroidBitmap; its Android bitmap is passed to the native encoder.
        ImageDecoder.encode(((AndroidBitmap) srcBitmap).getDelegate(), outputStream,
                            getImageTypeFromImageFormat(imageFormat), quality);
    }

    /**
     * Only JPEG and PNG map to an encoder type; any other format throws
     * NotYetImplementedException.
     */
    private ImageDecoder.ImageType getImageTypeFromImageFormat(IImageFormat imageFormat) {
        switch (imageFormat) {
            case JPEG:
                return ImageDecoder.ImageType.JPEG;
            case PNG:
                return ImageDecoder.ImageType.PNG;
        }
        throw new NotYetImplementedException("Type for encoding not supported!: " + imageFormat);
    }

    @Override
    public IMatrix createMatrix() {
        return new AndroidMatrix();
    }

    @Override
    public IPaint createPaint() {
        return new AndroidPaint();
    }

    @Override
    public ICanvas createCanvas(IBitmap bitmap) {
        // The bitmap must be an AndroidBitmap, or the cast throws ClassCastException.
        return new AndroidCanvas((AndroidBitmap) bitmap);
    }

    /**
     * Maps the library tile modes one to one onto Android's; any other value throws InternalError.
     */
    private static Shader.TileMode getTileMode(final IShader.TileMode tileMode) {
        switch (tileMode) {
            case CLAMP:
                return Shader.TileMode.CLAMP;
            case MIRROR:
                return Shader.TileMode.MIRROR;
            case REPEAT:
                return Shader.TileMode.REPEAT;
            default:
                throw new InternalError();
        }
    }

    @Override
    public IShader createRadialGradient(float centerX, float centerY, float radius,
            int centerColor, int edgeColor, IShader.TileMode tileMode) {
        return new AndroidShader(
                new RadialGradient(centerX, centerY, radius, centerColor, edgeColor, getTileMode(tileMode)));
    }

    @Override
    public IShader createLinearGradient(float x0, float y0, float x1, float y1, int color0,
            int color1, IShader.TileMode tileMode) {
        return new AndroidShader(
                new LinearGradient(x0, y0, x1, y1, color0, color1, getTileMode(tileMode)));
    }

    @Override
    public IXfermode createXfermode(IXfermode.Mode mode) {
        return AndroidXfermode.createFromMode(mode);
    }

    @Override
    public IPath createPath() {
        return AndroidPath.create();
    }

    @Override
    public IColorMatrixColorFilter createColorMatrixColorFilter(float[] matrix) {
        return new AndroidColorMatrixColorFilter(matrix);
    }

    @Override
    public IShader createBitmapShader(IBitmap src, IShader.TileMode tileX, IShader.TileMode tileY) {
        // Tile modes are converted separately for x and y.
        return new AndroidShader(new BitmapShader(
                ((AndroidBitmap) src).getDelegate(), getTileMode(tileX), getTileMode(tileY)));
    }

    /**
     * Copies the nine values of the 3 x 3 matrix into a new matrix from createMatrix.
     */
    public IMatrix convertMatrix(Matrix matrix) {
        final float[] data = new float[9];
        matrix.getValues(data);
        IMatrix rs = createMatrix();
        rs.setValues(data);
        return rs;
    }

    /**
     * Copies the nine values into a new Android Matrix.
     */
    public Matrix convertMatrix(IMatrix matrix) {
        final float[] data = new float[9];
        matrix.getValues(data);
        Matrix rs = new Matrix();
        rs.setValues(data);
        return rs;
    }

    @Override
    public void loadFFMPEGLibs() {
        SoContext.loadJNI("libc++_shared.so");
        SoContext.loadJNI("wdyz.1.so");
        SoContext.loadJNI("wdyavutil.so");
        SoContext.loadJNI("wdyswresample.so");
        SoContext.loadJNI("wdyswscale.so");
        SoContext.loadJNI("wdyavcodec.so");
        SoContext.loadJNI("wdyavformat.so");
        SoContext.loadJNI("wdyavdevice.so");
        SoContext.loadJNI("wdyavfilter.so");
        SoContext.loadJNI("libffmpeg-jni.so");
    }

    @Override
    public void virtualAlloc(int width, int height) {
        MemoryManager.getInstance().checkAvailableHeap(SoContext.getInstance().getContext(), width, height);

    }

    @Override
    public void virtualRelease(int width, int height) {
        MemoryManager.getInstance().releaseAllocation(width, height);
    }

    /**
     * Being an inner class, it reads the current mTmpFolder at each import. It creates the
     * typeface from the stream and then registers it through the base class overload that takes an
     * ITypeface.
     */
    private class AndroidFontManager extends FontManager {
        @Override
        public ITypeface importTypeface(InputStream inputStream, String fontIdentifier,
                FontStyle style) throws DecodingException {
            AndroidTypeface typeface = AndroidTypeface.createFromInputStream(mTmpFolder,
                                                                             inputStream,
                                                                             fontIdentifier,
                                                                             style);
            importTypeface(typeface);
            return typeface;
        }
    }
}
