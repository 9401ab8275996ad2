/*
 * Renders an RHTML object's markup onto a canvas by parsing it into a DOM, laying it out at the
 * object's width and height with HTMLEngine, and painting it scaled by the given factor. Parsed
 * documents go into a caller-supplied map keyed by the MD5 of the markup, so identical markup is
 * parsed only once for as long as the same map is passed in.
 */
package de.brilaro.cewe.render.renderelements;

import com.brilaro.wdg.Color;
import com.brilaro.wdg.ICanvas;
import com.brilaro.wdg.IGraphics;

import de.brilaro.cewe.render.model.RHTML;
import de.brilaro.core.io.UtilHash;
import de.brilaro.html.HTMLEngine;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.util.HashMap;

import org.w3c.dom.Document;

public class RE_Html extends AbsRenderElementProduction<RHTML> {

    private boolean mUseAntialiasing = true;
    /**
     * Supplied by the constructor's caller; keys are MD5 hashes of markup strings, values the
     * Documents parsed from them.
     */
    private final HashMap<String, Document> mCache;

    public RE_Html(IGraphics context, RHTML html, HashMap<String, Document> cache) {
        super(context, html);
        mCache = cache;
    }

    public void setUseAntialiasing(boolean useAntialiasing) {
        mUseAntialiasing = useAntialiasing;
    }

    @Override
    protected void render(ICanvas canvas, float scaleFactor) throws Exception {
        String html = getObject().getMarkup();

        // load DOM document with cache
        String hash = UtilHash.getMD5(html);
        Document dom = mCache.get(hash);
        if (dom == null) {
            dom = XMLHelper.load(html);
            mCache.put(hash, dom);
        }

        // create renderer
        HTMLEngine renderTree = new HTMLEngine(getContext());
        renderTree.setUseAntiAlias(mUseAntialiasing);
        renderTree.buildRenderTree(dom);
        renderTree.layoutRenderTree(getObject().getWidth(), getObject().getHeight());
        canvas.save();
        // scale
        canvas.scale(scaleFactor, scaleFactor);
        // draw background
        int color = getObject().getBackgroundColor();
        // A fully transparent background (alpha 0) is skipped. The clip to the object's bounds
        // keeps drawColor from filling the whole canvas, and the inner save/restore drops that
        // clip again before the render tree is painted.
        if (Color.alpha(color) > 0) {
            try {
                color = Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
                canvas.save();
                canvas.clipRect(0, 0, getObject().getWidth(), getObject().getHeight());
                canvas.drawColor(color);
            } finally {
                canvas.restore();
            }
        }
        // render
        renderTree.paintRenderTree(canvas);
        canvas.restore();
    }

}
