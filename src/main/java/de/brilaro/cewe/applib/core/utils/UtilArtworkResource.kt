/*
 * Stores artwork data as new entries in a data source's "artwork" area, each named by a random
 * UUID plus a suffix. One public function copies a stream through unchanged. The other parses an
 * SVG, strips unwanted paths and stores two variants. Both go through the private writer, which
 * builds the id, writes the data and returns null when the write result is not ok.
 */
package de.brilaro.cewe.applib.core.utils

import de.brilaro.core.concurrent.Interrupt
import io.Streams
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException
import std.Result
import std.datasource.DS
import std.datasource.DSErr
import std.datasource.DataSource
import std.datasource.abstractions.dao.Id

/**
 * Copies the stream unchanged into a new artwork entry and returns null if the write failed.
 */
fun DataSource.addArtworkResource(inputStream: InputStream, suffix: String): Id? {
    return addArtworkResource(this, suffix) { Streams.transfer(inputStream, it) }

}

/**
 * Returns (filtered SVG id, white outline id), and each id is null on its own if its write failed.
 */
@Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
fun DataSource.addArtworkResourceExtractSVGPath(inputStream: InputStream): Pair<Id?, Id?> {
    val docBuilderFactory = DocumentBuilderFactory.newInstance()
    // keep the parser from resolving external entities and DTDs
    runCatching { docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
    runCatching { docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
    runCatching { docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) }
    docBuilderFactory.isExpandEntityReferences = false
    val docBuilder = docBuilderFactory.newDocumentBuilder()

    //select node path
    //delete all path without _flat, _back or _front in id attribute
    val doc = docBuilder.parse(inputStream)
    doc.getElementsByTagName("path").iterator().forEach {
        val fillIdValue = it.attributes.getNamedItem("id")?.nodeValue ?: ""
        // Example: a path with id "leaf_front" is kept, while id "leaf" or no id at all (read as
        // an empty string) is removed.
        if (!fillIdValue.contains("_flat") && !fillIdValue.contains("_back") && !fillIdValue.contains(
                "_front"
            )
        ) {
            it.parentNode.removeChild(it)
        }
    }

    // The filtered document is written before cloning, and the outline changes below touch only
    // the copy.
    val id = addArtworkResource(this, "svg") { doc.writeToOutputStream(it) }

    //clone doc and turn its paths into white outlines
    val docStrokePart = doc.clone()
    docStrokePart.getElementsByTagName("path").iterator().forEach {
        if (it.attributes.getNamedItem("fill") != null) {
            it.attributes.removeNamedItem("fill")
        }
        if (it.attributes.getNamedItem("style") != null) {
            it.attributes.removeNamedItem("style")
        }
        it.attributes.setNamedItem(docStrokePart.createAttribute("stroke").also { it.value = "#ffffff" })
        it.attributes.setNamedItem(docStrokePart.createAttribute("fill-opacity").also { it.value = "0.0" })

    }

    val idStrokePart = addArtworkResource(this, "svg") { docStrokePart.writeToOutputStream(it) }

    return Pair(id, idStrokePart)


}


private fun addArtworkResource(
    source: DataSource,
    suffix: String,
    exceptionalWriter: (OutputStream) -> Unit
): Id? {

    // Example name: "<random uuid>.svg" when the suffix is "svg".
    val id = Id.create(source.id, "artwork", "${UUID.randomUUID()}.$suffix")
    val result = DS.write(source, id) { os: OutputStream ->
        try {
            exceptionalWriter(os)
            Result.none()
        } catch (e: Throwable) {
            // Interrupt.rethrow sees each throwable first; any that it lets through become an
            // error result instead of escaping DS.write.
            Interrupt.rethrow(e)
            Result.err(DSErr.auto(e))
        }
    }.logErr()
    return if (!result.isOk()) null else id
}
