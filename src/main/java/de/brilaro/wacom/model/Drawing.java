/*
 * Holds a drawing as an ordered list of strokes plus a width and height, and renders, transforms,
 * bounds and serializes it. The serialized form is a 16-byte big-endian header followed by each
 * stroke's own record, and readFromStream parses that layout back. The draw, stream, transform and
 * bounds methods are synchronized on this object, but the stroke list accessors are not.
 */
package de.brilaro.wacom.model;

import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPaint;
import com.brilaro.wdg.IPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class Drawing {
	private ArrayList<Stroke> strokes = new ArrayList<Stroke>();
	
	private int width = 0;
	private int height = 0;
	
	public boolean isEmpty() {
		return strokes.isEmpty();
	}
	
	public void addStroke(Stroke pen) {
		strokes.add(pen);
	}

	public ArrayList<Stroke> getStrokes() {
		return strokes;
	}

	public void setStrokes(ArrayList<Stroke> strokes) {
		this.strokes = strokes;
	}
	
	/**
	 * Strokes later in the list paint over earlier ones.
	 */
	public synchronized void draw(ICanvas canvas) {
		
		for (Stroke stroke : strokes) {
			IPaint paint = stroke.pen().createPaint(canvas.getGraphics());
			IPath path = stroke.createPath(canvas.getGraphics());
			
			canvas.drawPath(path, paint);
		}
	}
	
	public synchronized void writeToStream(OutputStream str) throws IOException {
		byte[] tmp = new byte[64];
		ByteBuffer bb = ByteBuffer.wrap(tmp);
		bb.order(ByteOrder.BIG_ENDIAN);

		// Header layout is magic, stroke count, width, height, each a 4-byte int; 3 strokes at 100
		// by 50 write 16 bytes, then three stroke records.
		bb.putInt(0xD241EE01);
		bb.putInt(strokes.size());
		bb.putInt(width);
		bb.putInt(height);
		str.write(tmp, 0, bb.position());

		for (Stroke stroke : strokes) {
			stroke.writeToStream(str);
		}
	}

	public synchronized void readFromStream(InputStream src) throws Exception {
		// wrapper that keeps reading until the requested length is filled or the stream ends
		InputStream in = new InputStream() {
			@Override
			public int read() throws IOException {
				return src.read();
			}

			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				int remaining = length;
				int bytes = 0;
				while (remaining > 0) {
					bytes = src.read(buffer, offset, remaining);
					if (bytes < 0) return length - remaining;

					remaining -= bytes;
					offset += bytes;
				}
				
				return length;
			}
		};
		
		byte[] tmp = new byte[64];
		ByteBuffer bb = ByteBuffer.wrap(tmp);
		bb.order(ByteOrder.BIG_ENDIAN);

		if (in.read(tmp, 0, 16) != 16)
			throw new IOException("Unexpected EOF");

		int magix = bb.getInt();
		int size = bb.getInt();
		width = bb.getInt();
		height = bb.getInt();
		
		
		if (magix != 0xD241EE01)
			throw new Exception("Bad drawing magix.");

		// Clearing happens only after the magic check, so a wrong header leaves the existing
		// strokes in place.
		strokes.clear();

		for (int i = 0; i < size; ++i) {
			Stroke stroke = new Stroke();
			stroke.readFromStream(in);
			strokes.add(stroke);
		}
	}
	
	public synchronized void applyMatrix(IMatrix matrix) {
		for (Stroke penPart : strokes) {
			penPart.applyMatrix(matrix);
		}
	}
	
	public synchronized void findBoundaries(PointF min, PointF max) {
		if (isEmpty()) {
			min.set(0, 0);
			max.set(0, 0);
			return;
		}
		
		// Starting at opposite extremes lets the first point seen replace both bounds.
		min.set(Float.MAX_VALUE, Float.MAX_VALUE);
		max.set(-Float.MAX_VALUE, -Float.MAX_VALUE);
		
		for (Stroke s : strokes) {
			s.minmax(min, max);
		}
	}
}
