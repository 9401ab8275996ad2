package de.brilaro.cewe.wdyppm.v1;

import com.brilaro.wdg.ITypeface;

import de.brilaro.html.BlockElement;
import de.brilaro.html.Unit;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Changes the text of a text area as a whole: its words, size, font, alignment and colour. The
 * changes are made on the parsed markup and written back to the area with {@link #invalidate()}.
 * Sizes and fonts are read and written as the style attributes that the text renderer
 * understands (font-size in pt, font-family, text-align, color).
 */
public class HtmlTextEditorPPM {

    /** The size of a text that names none, as the renderer takes it. */
    private static final float DEFAULT_SIZE_PT = 12f;

    private final AreaHtml mArea;
    private final Document mDocument;

    private HtmlTextEditorPPM(AreaHtml area, Document document) {
        mArea = area;
        mDocument = document;
    }

    /**
     * @return an editor on the text of the area; an empty text if the area has none
     * @throws IllegalArgumentException if the markup of the area can't be read
     */
    public static HtmlTextEditorPPM editHTML(AreaHtml area) {
        String markup = area.getMarkup();
        if (markup == null || markup.trim().isEmpty()) {
            markup = "<html><body><p></p></body></html>";
        }
        try {
            return new HtmlTextEditorPPM(area, XMLHelper.load(markup));
        } catch (Exception e) {
            throw new IllegalArgumentException("the text of area " + area.getArea().getId() + " can't be read", e);
        }
    }

    private Element body() {
        NodeList bodies = mDocument.getElementsByTagName("body");
        return bodies.getLength() > 0 ? (Element) bodies.item(0) : mDocument.getDocumentElement();
    }

    /**
     * The elements that carry the style of the text: the blocks of the body and every element
     * inside them that has its own style.
     */
    private List<Element> styled() {
        List<Element> out = new ArrayList<>();
        Element body = body();
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                out.add((Element) n);
            }
        }
        NodeList all = body.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.hasAttribute("style") && !out.contains(e)) {
                out.add(e);
            }
        }
        return out;
    }

    private static Map<String, String> css(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String decl : e.getAttribute("style").split(";")) {
            int colon = decl.indexOf(':');
            if (colon > 0) {
                m.put(decl.substring(0, colon).trim().toLowerCase(Locale.US), decl.substring(colon + 1).trim());
            }
        }
        return m;
    }

    private static void setCss(Element e, String property, String value) {
        Map<String, String> m = css(e);
        m.put(property, value);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> d : m.entrySet()) {
            sb.append(d.getKey()).append(':').append(d.getValue()).append(';');
        }
        e.setAttribute("style", sb.toString());
    }

    /**
     * @return the words of the text, one line per block
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        Element body = body();
        boolean first = true;
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (!first) {
                    sb.append('\n');
                }
                sb.append(n.getTextContent());
                first = false;
            } else if (n.getNodeType() == Node.TEXT_NODE && !n.getNodeValue().trim().isEmpty()) {
                sb.append(n.getNodeValue());
                first = false;
            }
        }
        return sb.toString();
    }

    /**
     * Replaces the words; each line becomes a block with the style of the first block.
     */
    public void setText(String text) {
        Element body = body();
        Element template = null;
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                template = (Element) n;
                break;
            }
        }
        String style = template == null ? "" : template.getAttribute("style");
        String tag = template == null ? "p" : template.getTagName();
        while (body.getFirstChild() != null) {
            body.removeChild(body.getFirstChild());
        }
        for (String line : text.split("\n", -1)) {
            Element block = mDocument.createElement(tag);
            if (!style.isEmpty()) {
                block.setAttribute("style", style);
            }
            block.appendChild(mDocument.createTextNode(line));
            body.appendChild(block);
        }
    }

    /**
     * @return the size of the text's first styled part in the given unit
     */
    public float getTextSize(Unit unit) {
        float pt = DEFAULT_SIZE_PT;
        for (Element e : styled()) {
            String size = css(e).get("font-size");
            if (size != null) {
                pt = parsePt(size, pt);
                break;
            }
        }
        return unit.fromMillimeter(Unit.POINT.toMillimeter(pt));
    }

    private static float parsePt(String v, float fallback) {
        String s = v.trim().toLowerCase(Locale.US);
        try {
            if (s.endsWith("pt")) {
                return Float.parseFloat(s.substring(0, s.length() - 2).trim());
            } else if (s.endsWith("px")) {
                return Float.parseFloat(s.substring(0, s.length() - 2).trim()) * 0.75f;
            } else if (s.endsWith("mm")) {
                return Unit.POINT.fromMillimeter(Float.parseFloat(s.substring(0, s.length() - 2).trim()));
            }
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Gives the whole text the size.
     */
    public void setTextSize(float size, Unit unit) {
        String pt = String.format(Locale.US, "%.1fpt", Unit.POINT.fromMillimeter(unit.toMillimeter(size)));
        for (Element e : styled()) {
            setCss(e, "font-size", pt);
        }
    }

    /**
     * Gives the whole text the font.
     */
    public void setFont(ITypeface typeface) {
        for (Element e : styled()) {
            setCss(e, "font-family", typeface.getFamilyName());
            e.removeAttribute("face");
        }
        NodeList fonts = body().getElementsByTagName("font");
        for (int i = 0; i < fonts.getLength(); i++) {
            ((Element) fonts.item(i)).removeAttribute("face");
        }
    }

    /**
     * @return the alignment of the text's first block that names one; left if none does
     */
    public BlockElement.InlineElementLayouter.Mode getAlignment() {
        for (Element e : styled()) {
            String align = css(e).get("text-align");
            if (align != null) {
                for (BlockElement.InlineElementLayouter.Mode mode : BlockElement.InlineElementLayouter.Mode.values()) {
                    if (mode.name().equalsIgnoreCase(align.trim())) {
                        return mode;
                    }
                }
            }
        }
        return BlockElement.InlineElementLayouter.Mode.LEFT;
    }

    /**
     * Gives the whole text the alignment.
     */
    public void setAlignment(BlockElement.InlineElementLayouter.Mode mode) {
        for (Element e : styled()) {
            setCss(e, "text-align", mode.name().toLowerCase(Locale.US));
        }
    }

    /**
     * @return the fonts the text uses, each once
     */
    public List<String> getFontFamilies() {
        List<String> out = new ArrayList<>();
        NodeList all = body().getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            String family = css(e).get("font-family");
            if (family == null && e.getTagName().equals("font") && e.hasAttribute("face")) {
                family = e.getAttribute("face");
            }
            if (family != null) {
                family = family.replace("'", "").replace("\"", "").trim();
                if (!family.isEmpty() && !out.contains(family)) {
                    out.add(family);
                }
            }
        }
        return out;
    }

    /**
     * Gives the whole text the colour (ARGB; the alpha is not kept).
     */
    public void setColor(int color) {
        String hex = String.format(Locale.US, "#%06x", color & 0xffffff);
        for (Element e : styled()) {
            setCss(e, "color", hex);
        }
        NodeList fonts = body().getElementsByTagName("font");
        for (int i = 0; i < fonts.getLength(); i++) {
            ((Element) fonts.item(i)).removeAttribute("color");
        }
    }

    /**
     * Writes the changed text back into the area.
     */
    public void invalidate() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            XMLHelper.transform(mDocument, out);
        } catch (IOException e) {
            throw new IllegalStateException("the text of area " + mArea.getArea().getId() + " can't be written", e);
        }
        String markup = new String(out.toByteArray(), StandardCharsets.UTF_8).replaceFirst("^<\\?xml[^>]*\\?>", "");
        mArea.setMarkup(markup);
    }
}
