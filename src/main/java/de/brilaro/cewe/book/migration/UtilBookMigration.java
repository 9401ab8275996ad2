package de.brilaro.cewe.book.migration;

import de.brilaro.cewe.book.ProjectDocumentBook;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.core.json.JSONObject;
import de.brilaro.xml.serializer.reflection.Root;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.function.Predicate;

import org.w3c.dom.Document;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

/**
 * What the migrations of photo books share: reading the book's project.ppm, changing it and
 * writing it back in the migration's transaction.
 */
final class UtilBookMigration {

    static final Path PPM = Path.create("project.ppm");

    private UtilBookMigration() {
    }

    /**
     * Reads the book, lets the change work on it and writes it back if the change says it changed
     * something. A project without project.ppm is left alone.
     */
    static Result<None, DSErr> change(DataSourceTransaction tx, Predicate<ProjectDocumentBook> change) {
        Result<Boolean, DSErr> exists = DS.exists(tx, PPM);
        if (exists.hasErr()) {
            return exists.castErr();
        }
        if (!exists.get()) {
            return Result.none();
        }
        Result<ProjectDocumentBook, DSErr> read = DS.read(tx, PPM, in -> {
            try {
                Document xml = XMLHelper.load(in);
                return Result.ok(new XMLUnmarshaller().unmarshal(xml.getDocumentElement(), ProjectDocumentBook.class));
            } catch (Exception e) {
                return Result.err(DSErr.auto(e));
            }
        });
        if (read.hasErr()) {
            return read.castErr();
        }
        ProjectDocumentBook book = read.get();
        if (!change.test(book)) {
            return Result.none();
        }
        final Document xml;
        try {
            xml = XMLHelper.createDocument(ProjectDocumentBook.class.getAnnotation(Root.class).name());
            new XMLMarshaller().marshal(xml.getDocumentElement(), book);
        } catch (RuntimeException e) {
            return Result.err(DSErr.auto(e));
        }
        return DS.write(tx, PPM, out -> {
            XMLHelper.transform(xml, out);
            return Result.none();
        });
    }

    /**
     * @return the last double page of the book, null if it has none
     */
    static Group lastDoublePage(ProjectDocumentBook book) {
        Group last = null;
        for (Group g : book.getGroups()) {
            if (g.getId().name().startsWith("DoublePage")) {
                last = g;
            }
        }
        return last;
    }

    /**
     * @return true if the area's centre lies left of the group's left page cut
     */
    static boolean isOnLeftPage(Group group, Area area) {
        return area.getLeft() + area.getWidth() / 2f < group.getPlane(de.brilaro.cewe.wdyppm.v1.PlaneType.LeftPageCut).getInset().right;
    }

    static JSONObject describe(Class<?> migration, String what) {
        return new JSONObject().put("migration", migration.getSimpleName()).put("does", what);
    }

    static boolean isCover(Group g) {
        return g.getId() == GroupId.Cover;
    }
}
