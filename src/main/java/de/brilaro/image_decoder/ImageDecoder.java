/*
 * Static entry points that check their arguments and pass native handles to the image decoder
 * loader for decoding and encoding. Both loaders are loaded once in the static block before any
 * call. The InputStream overload of decode wraps the stream in a NativeInput that it owns and
 * releases in a finally block. The NativeInput overload leaves the handle's lifetime to the
 * caller. Null options become defaults. encode accepts only a quality from 0 to 100 and a live
 * output handle, and passes the image type as its MIME string.
 */
package de.brilaro.image_decoder;

import android.graphics.Bitmap;

import de.brilaro.android_native.wdyImageDecoderLoader;
import de.brilaro.android_native.wdyJniLoader;
import de.brilaro.io_binding.InputStreamDelegate;
import de.brilaro.io_binding.NativeInput;
import de.brilaro.io_binding.NativeOutput;
import de.brilaro.sohandler.SoContext;

import java.io.InputStream;

public class ImageDecoder {

	public static enum ImageType {
		JPEG("image/jpeg"),
		PNG("image/png");

		String mime;

		ImageType(String mime) {
			this.mime = mime;
		}

		public String getMime() {
			return mime;
		}
	}

	static {
		// Runs once when the class loads; the decoder methods below need these parts.
		wdyImageDecoderLoader.load();
		wdyJniLoader.load();
	}

	public static DecoderOutput decode(NativeInput input, DecoderOptions options) {
		// A zero handle means the input was released or never created.
		if (input == null || input.getSharedPtr() == 0)
			throw new IllegalArgumentException();

		if (options == null)
			options = new DecoderOptions();

		return nativeDecode(input, options);
	}

	public static DecoderOutput decode(InputStream input, DecoderOptions options) {
		NativeInput nativeInput = new NativeInput(new InputStreamDelegate(input));

		if (nativeInput.getSharedPtr() == 0)
			throw new IllegalArgumentException();

		if (options == null)
			options = new DecoderOptions();
		try {
			return nativeDecode(nativeInput, options);
		} finally {
			// Releases the handle this call created, even when decoding throws.
			nativeInput.release();
		}
	}

	public static void encode(Bitmap bitmap, NativeOutput output, ImageType type, int quality) {
		// For example, a quality of 101 or an output already released to handle 0 is rejected
		// before reaching native code.
		if (bitmap == null || output == null || type == null || quality < 0 || quality > 100 || output.getSharedPtr() == 0)
			throw new IllegalArgumentException();

		nativeEncode(bitmap, output.getSharedPtr(), type.getMime(), quality);
	}

	private static DecoderOutput nativeDecode(NativeInput nativeInput, DecoderOptions options) {
		return wdyImageDecoderLoader.decode(nativeInput.getSharedPtr(), options);
	}

	private static void nativeEncode(Bitmap bitmap, long output, String mime, int quality) {
		wdyImageDecoderLoader.encode(bitmap, output, mime, quality);
	}
}
