/*
 * Stand-in for the Java side of the app's native grendel renderer (not rebuilt here): an element
 * that draws its children in the order they were added.
 */
package de.brilaro.grendel.xml;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.grendel.Context;

public class Container extends Element {

    private final List<Element> mChildren = new ArrayList<>();

    public Container(Context context) {
        super(context);
    }

    public synchronized void add(Element child) {
        mChildren.add(child);
    }

    public synchronized void remove(Element child) {
        mChildren.remove(child);
    }

    /**
     * Removes all children.
     */
    public synchronized void clear() {
        mChildren.clear();
    }

    public synchronized List<Element> getChildren() {
        return new ArrayList<>(mChildren);
    }

    @Override
    public void draw(Canvas canvas, Context context) {
        drawChildren(canvas, context);
    }

    protected void drawChildren(Canvas canvas, Context context) {
        for (Element child : getChildren()) {
            child.draw(canvas, context);
        }
    }
}
