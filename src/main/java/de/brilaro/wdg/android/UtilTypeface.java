/*
 * Creates an Android Typeface from a font stream by first writing the stream to a file, because
 * the typeface is built with Typeface.createFromFile.
 */
package de.brilaro.wdg.android;

import android.graphics.Typeface;

import com.brilaro.wdg.DecodingException;

import de.brilaro.core.io.UtilIO;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

public class UtilTypeface {
	
	public static Typeface createTypefaceFromInputStream(File basePath,InputStream inputStream)throws DecodingException{
		File fontDir = basePath;
		fontDir.mkdirs();
		// A random UUID gives each call its own file name. finally deletes the file whether
		// decoding succeeds or not, and any exception is wrapped in a DecodingException.
		File fontFile = new File(fontDir, UUID.randomUUID().toString());
		try {
			UtilIO.transfer(inputStream, fontFile);
			return Typeface.createFromFile(fontFile);
		}catch(Exception e){
			throw new DecodingException(e);
		}finally{
			fontFile.delete();
		}
	}

}
