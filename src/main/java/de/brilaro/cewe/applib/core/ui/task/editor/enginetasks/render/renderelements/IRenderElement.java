package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements;

import com.brilaro.wdg.ICanvas;

import de.brilaro.cewe.wdyppm.v1.Area;

/**
 * One area of a page as a render engine draws it. The engine makes one for each area it draws and
 * lets its subclasses adjust it before drawing (see PRE_Cewe.applySpecificSettings).
 */
public interface IRenderElement {

    Area getArea();

    /**
     * @param forceHighRes true: photos are drawn at the full resolution of the output, not at the
     *                     faster lower one
     */
    void setForceHighRes(boolean forceHighRes);

    boolean isForceHighRes();

    /**
     * Draws the area onto the canvas, whose origin is the area's top left corner, at the scale
     * (output pixels per tenth of a millimetre).
     */
    void draw(ICanvas canvas, float scale) throws Exception;
}
