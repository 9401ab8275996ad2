package de.brilaro.cewe.project;

import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;

import org.w3c.dom.Document;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

/**
 * A project whose model is a project document kept as XML in the file project.ppm of the
 * project data.
 *
 * @param <T> the document type
 */
public abstract class CWProjectPPM<T extends ProjectDocument> extends CWProject<T> {

    /**
     * The file of the document in the project data.
     */
    public static final Path PPM_PATH = Path.create("project.ppm");

    /**
     * Writes the document to project.ppm, its root element named as the document type's
     * {@link Root} says, or deletes the file if there is no document.
     */
    @Override
    protected Result<None, DSErr> saveModel(Optional<T> model, DataSourceTransaction tx) {
        if (!model.isPresent()) {
            Result<Boolean, DSErr> exists = DS.exists(tx, PPM_PATH);
            return !exists.isOk() || exists.get() ? DS.delete(tx, PPM_PATH) : Result.none();
        }
        final Document xml;
        try {
            xml = XMLHelper.createDocument(rootName(getProjectModelType()));
            new XMLMarshaller().marshal(xml.getDocumentElement(), model.get());
        } catch (RuntimeException e) {
            return Result.err(DSErr.auto(e));
        }
        return DS.write(tx, PPM_PATH, out -> {
            XMLHelper.transform(xml, out);
            return Result.none();
        });
    }

    static String rootName(Class<?> type) {
        Root root = type.getAnnotation(Root.class);
        return root == null || root.name().isEmpty() ? type.getSimpleName() : root.name();
    }
}
