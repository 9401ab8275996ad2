/*
 * One helper builds a small book document: a cover group with a user subgroup and a single-page
 * plane of 2100 by 2970. It holds one image area filling that plane with a photo crop-scaled to
 * it, an add-on marker on the area and a gold foil refinement. The first test writes it to XML and
 * reads it back, and the result must be equal and keep its fields, parent links and image matrix.
 * Other tests edit an HTML text area and read it again, compare event box documents by design, and
 * expect an area on a subgroup without its layer to be refused.
 */
package de.brilaro.cewe.wdyppm.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.RectF;

import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.event_box.ProjectDocumentEventBox;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Document;

import std.datasource.abstractions.dao.Id;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProjectDocumentTest {

    /**
     * Each call builds a new document, so a test can change its own without affecting the others.
     */
    private static ProjectDocumentBook book() {
        ProjectDocumentBook book = ProjectDocumentBook.createEmpty();
        book.setArticleId("8581");
        book.setDesignStyle("125105");
        book.addGroup(GroupId.Cover);
        book.addSubGroup(GroupId.Cover, SubGroupId.USER());
        book.putPlane(GroupId.Cover, PlaneType.SinglePageCut, new Plane(new RectF(0, 0, 2100, 2970)));
        Area area = book.addArea(GroupId.Cover, SubGroupId.USER(), AreaType.Image);
        // The area takes the plane's bounds, so the crop below is computed for 2100 x 2970.
        area.set(book.getPlaneBounds(GroupId.Cover, PlaneType.SinglePageCut));
        AreaImage image = area.getAbstraction(AreaImage.class);
        image.setImage(Id.create("cw", "raw", "qrcode.png"));
        // Scales the 3000 x 2000 image to cover the area and centres it; the resulting matrix is
        // checked after the round trip.
        UtilWDYPPM.scale_cropCenter(new Dimension(3000, 2000), image);
        area.getMarkers().get(Markers.Namespace.ADDONS).put("1050");
        book.addProperties(new PropertiesRefinement(RefinementType.GOLD_FOIL, 1010));
        return book;
    }

    @Test
    public void bookSurvivesTheProjectFile() throws Exception {
        ProjectDocumentBook book = book();

        Document xml = XMLHelper.createDocument("book");
        new XMLMarshaller().marshal(xml.getDocumentElement(), book);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLHelper.transform(xml, out);
        // The bytes go through a full XML write and parse, so the equality check covers everything
        // the marshaller writes.
        ProjectDocumentBook read = new XMLUnmarshaller().unmarshal(
                XMLHelper.load(new ByteArrayInputStream(out.toByteArray())).getDocumentElement(), ProjectDocumentBook.class);

        assertEquals(book, read);
        assertEquals("125105", read.getDesignStyle());
        assertEquals(RefinementType.GOLD_FOIL, read.getRefinementType());
        assertEquals(1010, read.getRefinementAddon());
        Area area = read.getGroup(GroupId.Cover).getSortedAreas().get(0);
        // Reading must point each area's parent at the read document, not the one that was
        // written.
        assertSame(read, area.getParentDocument());
        assertTrue(area.getMarkers().get(Markers.Namespace.ADDONS).has("1050"));
        // the 3000 x 2000 photo covers the 2100 x 2970 area: scaled to its height, centred
        float[] m = new float[9];
        area.getAbstraction(AreaImage.class).getImageMatrix(m);
        // Scale is 2970 / 2000 = 1.485, the larger of that and 2100 / 3000 = 0.7, so the height
        // fits exactly.
        assertEquals(2970f / 2000f, m[0], 1e-4f);
        // Offset x is (2100 − 3000 × 1.485) / 2 = (2100 − 4455) / 2 = −1177.5, half the width
        // overhang on each side.
        assertEquals((2100f - 3000f * 2970f / 2000f) / 2f, m[2], 1e-2f);
    }

    @Test
    public void textEditorChangesSizeAndWordsOfTheWholeText() {
        ProjectDocumentBook book = book();
        Area area = book.addArea(GroupId.Cover, SubGroupId.USER(), AreaType.Html);
        AreaHtml html = area.getAbstraction(AreaHtml.class);
        html.setMarkup("<html><body><p style=\"font-size:10pt;font-family:Arial\">Hello <span style=\"font-family:'Times'\">you</span></p></body></html>");

        HtmlTextEditorPPM editor = HtmlTextEditorPPM.editHTML(html);
        // The size comes from the paragraph's style, 10pt.
        assertEquals(10f, editor.getTextSize(de.brilaro.html.Unit.POINT), 1e-3f);
        // Both families are found: Arial on the paragraph and Times on the inner span.
        assertEquals(java.util.Arrays.asList("Arial", "Times"), editor.getFontFamilies());
        editor.setTextSize(20f, de.brilaro.html.Unit.POINT);
        // The new text replaces the span as well, so after reading back only the paragraph's Arial
        // remains.
        editor.setText("First\nLange Straße");
        // The fresh editor below sees these changes only through the area, after this call.
        editor.invalidate();

        HtmlTextEditorPPM again = HtmlTextEditorPPM.editHTML(area.getAbstraction(AreaHtml.class));
        assertEquals("First\nLange Straße", again.getText());
        assertEquals(20f, again.getTextSize(de.brilaro.html.Unit.POINT), 1e-3f);
        assertEquals(java.util.Collections.singletonList("Arial"), again.getFontFamilies());
    }

    @Test
    public void anEventBoxEqualsOnlyAnEventBoxOfItsDesign() {
        ProjectDocumentEventBox box = new ProjectDocumentEventBox();
        box.setDesign("4811");
        // equals must accept null and return false rather than throw.
        assertFalse(box.equals(null));
        ProjectDocumentEventBox copy = ProjectDocumentEventBox.createCopy(box);
        assertEquals(box, copy);
        // Changing only the copy's design makes the two unequal, so the design takes part in
        // equality.
        copy.setDesign("4812");
        assertNotEquals(box, copy);
    }

    @Test(expected = ProjectDocument.ValidationException.class)
    public void anAreaNeedsItsLayer() {
        // book() adds only the USER subgroup to the cover, so an area on NOUSER_8 must throw
        // ValidationException.
        book().addArea(GroupId.Cover, SubGroupId.NOUSER_8, AreaType.SVGArtwork);
    }
}
