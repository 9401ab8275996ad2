/*
 * Turns a prints project into its order in two forms: convert builds the cart position as JSON,
 * and produce writes the order file and the photo files. Both first pass the prints through
 * orderedPrints, which rejects a project without prints, or with a print that lacks a photo or a
 * parseable format, so later parseInt and resource calls can rely on both. The shared item helper
 * gives every print entry the same format, scaled pieces and fitting. paper adds the photo paper
 * to either form only when the index holds a readable one.
 */
package de.brilaro.cewe.prints;

import de.brilaro.cewe.cart.ProducerContext;
import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.Streams;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

/**
 * The order of a prints project. Its position names the format of the first print as its article
 * and all pieces as its quantity, and lists each print (format, pieces, fitting, photo); the files
 * are an order file, {@value #ORDER_FILE}, with the same list and the name of each print's photo
 * file, and the photos themselves, copied as they are.
 */
public class PrintsOrder implements XTCIConverter, XTCIProducer {

    /** The order file of a prints order. */
    public static final String ORDER_FILE = "prints.json";

    @Override
    public JSONObject convert(CWProject<?> project, int quantity) throws Exception {
        // A project of another kind fails here with a ClassCastException.
        final CWProjectAbstractPrints prints = (CWProjectAbstractPrints) project;
        final JSONArray items = new JSONArray();
        int pieces = 0;
        int firstArticle = 0;
        for (Print print : orderedPrints(prints)) {
            final JSONObject item = item(print, quantity);
            item.put("photo", print.resource().get().toJson());
            items.put(item);
            // The position's quantity sums every item's scaled pieces: prints of 2 and 3 pieces
            // ordered twice give items of 4 and 6 and a total of 10.
            pieces += item.getInt("quantity");
            // The first print with a nonzero article id names the position's article; prints in
            // formats 1001 and then 1002 give 1001.
            if (firstArticle == 0) {
                firstArticle = item.getInt("articleId");
            }
        }
        final JSONObject position = new JSONObject();
        position.put("articleId", firstArticle);
        position.put("quantity", pieces);
        position.put("prints", items);
        // Without a readable paper the key is left out rather than written empty.
        final DTPhotoPaperType.PhotoPaperType paper = paper(prints);
        if (paper != null) {
            position.put("paper", paper.name());
        }
        return position;
    }

    @Override
    public List<File> produce(ProducerContext context, int quantity) throws Exception {
        final CWProjectAbstractPrints prints = (CWProjectAbstractPrints) context.getProject();
        final List<File> photos = new ArrayList<>();
        final JSONArray items = new JSONArray();
        for (Print print : orderedPrints(prints)) {
            final Id photo = print.resource().get();
            final File file = context.newFile(extension(photo));
            // Each photo is streamed unchanged into its own new file; a read error stops the whole
            // production by being thrown as an exception.
            final Result<None, DSErr> copied = DS.read(context.getVFSPool(), photo, in -> {
                try (OutputStream out = new FileOutputStream(file)) {
                    Streams.transfer(in, out);
                }
                return Result.none();
            });
            if (copied.hasErr()) {
                throw copied.getErr().asException();
            }
            final JSONObject item = item(print, quantity);
            // The order file names each photo only by its file name, tying the entry to the file
            // produced for that print.
            item.put("file", file.getName());
            items.put(item);
            photos.add(file);
        }
        final JSONObject order = new JSONObject();
        order.put("prints", items);
        final DTPhotoPaperType.PhotoPaperType paper = paper(prints);
        if (paper != null) {
            order.put("paper", paper.name());
        }
        // The order file is written only after every photo was copied, and it comes first in the
        // returned list, followed by the photos in print order.
        final File orderFile = new File(context.getDirectory(), ORDER_FILE);
        try (OutputStream out = new FileOutputStream(orderFile)) {
            out.write(order.toString().getBytes(StandardCharsets.UTF_8));
        }
        final List<File> files = new ArrayList<>();
        files.add(orderFile);
        files.addAll(photos);
        return files;
    }

    /**
     * @throws IllegalStateException if the project has no prints, or a print has no photo or no
     *                               format
     */
    private static List<Print> orderedPrints(CWProjectAbstractPrints project) {
        final List<Print> prints = project.getPrints();
        if (prints.isEmpty()) {
            throw new IllegalStateException("project " + project.getId() + " has no prints");
        }
        for (Print print : prints) {
            if (print.resource().get() == null) {
                throw new IllegalStateException("a print of " + project.getId() + " has no photo");
            }
            // parseInt throws NumberFormatException for both an empty article id (the print's
            // default) and null, so either is reported as a missing format.
            try {
                Integer.parseInt(print.articleId().get());
            } catch (NumberFormatException e) {
                throw new IllegalStateException("a print of " + project.getId() + " has no format", e);
            }
        }
        return prints;
    }

    private static JSONObject item(Print print, int quantity) {
        final JSONObject item = new JSONObject();
        item.put("articleId", Integer.parseInt(print.articleId().get()));
        // A print of 3 pieces in an order of quantity 2 gives 6.
        item.put("quantity", print.quantity().get() * quantity);
        item.put("aspectRatio", print.aspectRatio().get().name());
        return item;
    }

    /**
     * @return the paper of the project, null if none was chosen
     */
    private static DTPhotoPaperType.PhotoPaperType paper(CWProjectAbstractPrints project) {
        final Result<DTPhotoPaperType.PhotoPaperType, DSErr> paper = project.getData().execute(DataSource.IsolationLevel.None,
                CWProjectIndex::readPhotoPaperType);
        // Any read error, a missing or an unparseable paper entry alike, becomes null.
        return paper.isOk() ? paper.get() : null;
    }

    private static String extension(Id photo) {
        final String name = photo.getLastSegment();
        // Keeps the photo's own extension including the dot, and falls back to .jpg when the name
        // is null, has no dot or ends with one: IMG_1.PNG gives .PNG, while photo. and photo give
        // .jpg.
        final int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot) : ".jpg";
    }
}
