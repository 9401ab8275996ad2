package de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.edit.RefinementSnapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilaro.wdg.RectF;

import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaRefinement;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.Plane;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A refined text on a book cover is kept inside the refinement of its own cover side: the safe
 * margin of that side's page, drawn in again by the gap between safe and bleed, and clear of the
 * spine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefinementSnapperTest {

    private static ProjectDocumentBook cover() {
        ProjectDocumentBook book = ProjectDocumentBook.createEmpty();
        book.addGroup(GroupId.Cover);
        book.addSubGroup(GroupId.Cover, SubGroupId.USER());
        book.putPlane(GroupId.Cover, PlaneType.LeftPageBleed, new Plane(new RectF(0, 0, 1000, 1000)));
        book.putPlane(GroupId.Cover, PlaneType.LeftPageSafe, new Plane(new RectF(50, 50, 950, 950)));
        book.putPlane(GroupId.Cover, PlaneType.CoverSpineBleed, new Plane(new RectF(1000, 0, 1100, 1000)));
        book.putPlane(GroupId.Cover, PlaneType.RightPageBleed, new Plane(new RectF(1100, 0, 2100, 1000)));
        book.putPlane(GroupId.Cover, PlaneType.RightPageSafe, new Plane(new RectF(1150, 50, 2050, 950)));
        return book;
    }

    private static Area text(ProjectDocumentBook book, float left, float top, float width, float height, boolean refined) {
        Area area = book.addArea(GroupId.Cover, SubGroupId.USER(), AreaType.Html);
        area.set(new RectF(left, top, left + width, top + height));
        area.getAbstraction(AreaRefinement.class).setWillBeRefined(refined);
        return area;
    }

    @Test
    public void refinedTextStaysOnItsCoverSide() {
        ProjectDocumentBook book = cover();
        // right side: refinement from 1200 + 254 (spine) to 2000, the text starts left of it
        Area right = text(book, 1300, 200, 300, 200, true);
        // left side: refinement from 100 to 900 - 254 (spine), the text ends right of it
        Area left = text(book, 700, 200, 200, 200, true);
        RefinementSnapper snapper = RefinementSnapper.createForDocument(book);

        assertTrue(snapper.constrainArea(right));
        assertEquals(1454f, right.getLeft(), 0.01f);
        assertEquals(200f, right.getTop(), 0.01f);

        assertTrue(snapper.constrainArea(left));
        assertEquals(446f, left.getLeft(), 0.01f);
        assertEquals(200f, left.getWidth(), 0.01f);
    }

    @Test
    public void textWithoutRefinementIsLeftAlone() {
        ProjectDocumentBook book = cover();
        Area area = text(book, 1300, 200, 300, 200, false);

        assertFalse(RefinementSnapper.createForDocument(book).constrainArea(area));
        assertEquals(1300f, area.getLeft(), 0.01f);
    }
}
