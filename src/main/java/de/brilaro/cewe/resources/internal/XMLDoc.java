package de.brilaro.cewe.resources.internal;

import de.brilaro.core.xml.dom.XMLElement;
import de.brilaro.xml.serializer.reflection.XMLHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

/**
 * The document file of a project (project.ppm, or prints.xml for prints) as a DOM, for migrations
 * that rewrite it in place.
 */
public class XMLDoc {

    private static final Path[] DOCUMENTS = {Path.create("project.ppm"), Path.create("prints.xml")};

    /**
     * The DOM of the file, written back with {@link #write(OutputStream)}.
     */
    public static class Doc {
        private final org.w3c.dom.Document mDocument;

        Doc(org.w3c.dom.Document document) {
            mDocument = document;
        }

        public org.w3c.dom.Document getDOM() {
            return mDocument;
        }

        public void write(OutputStream out) throws IOException {
            XMLHelper.transform(mDocument, out);
        }
    }

    private final Doc mDoc;

    private XMLDoc(org.w3c.dom.Document document) {
        mDoc = new Doc(document);
    }

    /**
     * Reads the first of project.ppm and prints.xml that the project has.
     *
     * @return the document, null if the project has neither or it can't be read (which is logged)
     */
    public static XMLDoc parse(DataSourceTransaction tx) {
        for (Path p : DOCUMENTS) {
            Result<Boolean, DSErr> exists = DS.exists(tx, p);
            if (!exists.isOk() || !exists.get()) {
                continue;
            }
            Result<XMLDoc, DSErr> doc = DS.read(tx, p, in -> {
                try {
                    return Result.ok(new XMLDoc(XMLHelper.load(in)));
                } catch (org.xml.sax.SAXException e) {
                    return Result.err(DSErr.auto(e));
                }
            });
            if (doc.isOk()) {
                return doc.get();
            }
            LoggerFactory.getLogger(XMLDoc.class).error("can't read {}: {}", p, doc.getErr());
            return null;
        }
        return null;
    }

    public Doc getDocument() {
        return mDoc;
    }

    /**
     * @return the elements that the XPath expression selects, in document order
     * @throws IllegalArgumentException for an invalid expression
     */
    public List<XMLElement> match(String xpath) {
        try {
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate(xpath, mDoc.getDOM(), XPathConstants.NODESET);
            List<XMLElement> out = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Node n = nodes.item(i);
                if (n instanceof Element) {
                    out.add(new XMLElement((Element) n));
                }
            }
            return out;
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("invalid XPath: " + xpath, e);
        }
    }
}
