/*
 * A stroke pairs pen settings with an ordered list of curves, builds one path from all its curves,
 * and passes transforms and bounds queries on to each curve. It writes an 8-byte big-endian header
 * (magic, curve count), then the pen record, then each curve, and reading must follow that same
 * order.
 */
package de.brilaro.wacom.model;

import com.brilaro.wdg.IGraphics;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.IPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

public class Stroke {
	private PenSettings pen;
	private ArrayList<Curve> curves;
	
	public Stroke() {
		pen = new PenSettings();
		curves = new ArrayList<Curve>();
	}
	
	public Stroke(PenSettings tpen, Collection<Curve> tcurves) {
		// The passed collection is copied into a new list, so later changes to it don't alter this
		// stroke's list; the Curve objects themselves are shared.
		pen = new PenSettings(tpen);
		curves = new ArrayList<Curve>(tcurves);
	}
	
	public PenSettings pen() {
		return pen;
	}
	
	public IPath createPath(IGraphics g) {
		IPath p = g.createPath();
		for (Curve curve : curves) {
			curve.addToPath(p);
		}

		return p;
	}
	
	public void writeToStream(OutputStream str) throws IOException {
		byte[] tmp = new byte[64];
		ByteBuffer bb = ByteBuffer.wrap(tmp);
		bb.order(ByteOrder.BIG_ENDIAN);

		bb.putInt(0x5720E001);
		bb.putInt(curves.size());
        str.write(tmp, 0, bb.position());

		
        pen.writeToStream(str);
		
        Logger.getAnonymousLogger().fine("Writing " + curves.size() + " curves");
        
        for (Curve curve : curves) {
			curve.writeToStream(str);
		}
        
	}
	
	public void readFromStream(InputStream str) throws Exception {

		byte[] tmp = new byte[64];
		ByteBuffer bb = ByteBuffer.wrap(tmp);
		bb.order(ByteOrder.BIG_ENDIAN);

		// A single read may return fewer than 8 bytes on some streams; Drawing passes in a wrapper
		// that loops until the request is filled.
		if (str.read(tmp, 0, 8) != 8)
			throw new IOException("Unexpected EOS");

		int magix = bb.getInt();
		int size = bb.getInt();

		if (magix != 0x5720E001)
			throw new Exception("Bad stroke magix.");

		curves.clear();

		pen.readFromStream(str);

		Logger.getAnonymousLogger().fine("Reading " + size + " curves");
		
		for (int i = 0; i < size; ++i) {
			Curve curve = new Curve();
			curve.readFromStream(str);
			curves.add(curve);
		}
	}
	
	
	void applyMatrix(IMatrix matrix) {
		for (Curve curve : curves) {
			curve.applyMatrix(matrix);
		}
	}
	
	void minmax(PointF min, PointF max) {
		for (Curve curve : curves) {
			curve.minmax(min, max);
		}
	}
}
