package de.brilaro.xml.serializer.reflection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reading, creating and writing DOM documents.
 */
public final class XMLHelper {

    private XMLHelper() {
    }

    private static DocumentBuilder builder(boolean namespaceAware) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(namespaceAware);
            try {
                f.setFeature("http://xml.org/sax/features/external-general-entities", false);
                f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ignore) {
                // Android's parser knows no such features; it reads no external entities or DTDs either.
            }
            return f.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Parses the stream, namespace aware; the stream is not closed.
     */
    public static Document load(InputStream in) throws IOException, SAXException {
        return load(in, true);
    }

    public static Document load(InputStream in, boolean namespaceAware) throws IOException, SAXException {
        return builder(namespaceAware).parse(in);
    }

    /**
     * Parses the XML text.
     */
    public static Document load(String xml) throws IOException, SAXException {
        return builder(true).parse(new InputSource(new StringReader(xml)));
    }

    /**
     * A new document with an empty root element of the name.
     */
    public static Document createDocument(String rootName) {
        Document doc = builder(true).newDocument();
        doc.appendChild(doc.createElement(rootName));
        return doc;
    }

    /**
     * Writes the document as UTF-8 XML; the stream is not closed.
     */
    public static void transform(Document doc, OutputStream out) throws IOException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // XML also for a document whose root is html, which would be written as HTML (&szlig;...)
            t.setOutputProperty(OutputKeys.METHOD, "xml");
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "no");
            t.transform(new DOMSource(doc), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }
}
