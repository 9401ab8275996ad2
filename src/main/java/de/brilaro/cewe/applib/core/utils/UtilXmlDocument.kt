/*
 * Provides DOM helpers used by the artwork code: a deep copy of a document, Kotlin iteration over
 * a NodeList, and serialization of a document to a stream.
 */
package de.brilaro.cewe.applib.core.utils

import java.io.OutputStream
import java.util.NoSuchElementException
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList

@Throws(ParserConfigurationException::class)
fun org.w3c.dom.Document.clone(): Document {
    val docBuilderFactory = DocumentBuilderFactory.newInstance()
    val dbfBuilder = docBuilderFactory.newDocumentBuilder()
    val clonedDoc = dbfBuilder.newDocument()
    // Only the root element is imported deeply, so nodes outside it, such as a doctype, are not
    // copied.
    val clonedNode = clonedDoc.importNode(this.documentElement, true)
    clonedDoc.appendChild(clonedNode)
    return clonedDoc
}

fun NodeList.iterator(): kotlin.collections.Iterator<Node> {
    val list = this
    return object : kotlin.collections.Iterator<Node> {
        private var index = 0

        override fun hasNext(): Boolean {
            // The length is read on every call, so the iterator follows the list's current size.
            return index < list.length
        }

        override fun next(): Node {
            if (!hasNext()) throw NoSuchElementException()
            return list.item(index++)

        }
    }
}

fun Document.writeToOutputStream(outputStream: OutputStream) {
    val transformerFactory = TransformerFactory.newInstance()
    // A transformer made without a stylesheet copies the DOM to the stream unchanged.
    val transFormer = transformerFactory.newTransformer()
    val source = DOMSource(this)
    val result = StreamResult(outputStream)
    transFormer.transform(source, result)
}
