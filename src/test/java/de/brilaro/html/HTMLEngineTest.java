/*
 * Checks the HTML engine's layout by where it paints text, not by its render tree. The painted
 * helper parses a body, lays it out in a 1000 by 1000 area and paints it into a proxy canvas. The
 * proxy keeps one drawText argument, so each test compares the position of one word under two
 * kinds of markup.
 */
package de.brilaro.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilaro.wdg.ICanvas;

import de.brilaro.wdg.android.AndroidGraphics;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HTMLEngineTest {

    /** the baseline the first word of the body is painted on */
    private static float firstBaseline(String body) throws Exception {
        // No word is given, so the first drawText call of the paint is the one measured.
        return painted(body, null, 2);
    }

    /** where the word (the first word, if null) is painted: its x at 1, its baseline at 2 */
    private static float painted(String body, String word, int at) throws Exception {
        HTMLEngine engine = new HTMLEngine(AndroidGraphics.getInstance());
        engine.buildRenderTree(XMLHelper.load("<html><body>" + body + "</body></html>"));
        engine.layoutRenderTree(1000, 1000);
        // A one-element array lets the lambda store its result. NaN means that nothing has matched
        // yet, and it is what gets returned if no matching text is drawn.
        float[] found = {Float.NaN};
        engine.paintRenderTree((ICanvas) Proxy.newProxyInstance(ICanvas.class.getClassLoader(), new Class<?>[]{ICanvas.class},
                (proxy, method, args) -> {
                    // Only the first matching call counts: once found holds a number, the NaN
                    // check skips later calls, so a word that appears twice yields its first
                    // position.
                    if (method.getName().equals("drawText") && Float.isNaN(found[0]) && (word == null || word.equals(args[0]))) {
                        found[0] = (Float) args[at];
                    }
                    return null;
                }));
        return found[0];
    }

    @Test
    public void aDivOfParagraphsAddsNoBlankLine() throws Exception {
        float plain = firstBaseline("<p>Hello</p>");
        // Wrapping the paragraph in a div with newlines must move the first baseline by no more
        // than 0.01.
        assertEquals(plain, firstBaseline("<div>\n<p>Hello</p>\n</div>"), 0.01f);
        assertTrue("an empty paragraph keeps its line", firstBaseline("<p></p><p>Hello</p>") > plain);
    }

    @Test
    public void whitespaceAfterAStyledWordSpacesTheNextWord() throws Exception {
        // The x of "more" when the space ends the bold element must equal its x when the space
        // follows that element.
        assertEquals(painted("<p><b>bold </b>more</p>", "more", 1), painted("<p><b>bold</b> more</p>", "more", 1), 0.01f);
    }
}
