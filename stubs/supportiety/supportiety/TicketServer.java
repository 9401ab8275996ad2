/*
 * Stand-in for the support ticket service that the app's crash reports go to (the real one can't
 * be had here): a small HTTP server on this machine that stores tickets and their blobs in a
 * folder. It speaks the protocol of de.brilaro.cewe.applib.core.utils.Supportiety; the app finds
 * it through the system property supportiety.url. Start: java supportiety.TicketServer FOLDER PORT
 */
package supportiety;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

/**
 * POST /supportiety/tickets stores a ticket (the request's JSON body is kept as it is) and answers
 * {"id","code"}; POST /supportiety/tickets/ID/blobs?name=NAME stores the body as the ticket's blob
 * NAME (each blob in its own numbered folder, blobs/NNN/NAME) and answers {"blobId"}; GET
 * /supportiety/tickets/ID answers the stored ticket with its blobs ("NNN/NAME"). Requests without
 * an X-Api-Secret header are refused.
 */
public final class TicketServer implements Closeable {

    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer mServer;
    private final File mFolder;
    private final SecureRandom mRandom = new SecureRandom();

    private TicketServer(File folder, int port) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/supportiety/tickets", this::handle);
        mServer.start();
    }

    /**
     * Starts a server that keeps its tickets in the folder; port 0 takes a free port.
     */
    public static TicketServer start(File folder, int port) throws IOException {
        return new TicketServer(folder, port);
    }

    /** @return the base URL to give the app as supportiety.url */
    public String getUrl() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/supportiety";
    }

    /** @return the folder of a stored ticket */
    public File getTicketFolder(String id) {
        return new File(new File(mFolder, "tickets"), id);
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestHeaders().getFirst("X-Api-Secret") == null) {
                answer(exchange, 401, "{\"error\":\"no secret\"}");
                return;
            }
            final String[] path = exchange.getRequestURI().getPath().split("/");
            // path: "", "supportiety", "tickets", [id], ["blobs"]
            final String method = exchange.getRequestMethod();
            if (path.length == 3 && method.equals("POST")) {
                createTicket(exchange);
            } else if (path.length == 5 && path[4].equals("blobs") && method.equals("POST")) {
                appendBlob(exchange, path[3]);
            } else if (path.length == 4 && method.equals("GET")) {
                showTicket(exchange, path[3]);
            } else {
                answer(exchange, 404, "{\"error\":\"unknown request\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private void createTicket(HttpExchange exchange) throws IOException {
        final String id = UUID.randomUUID().toString();
        final StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(CODE_LETTERS.charAt(mRandom.nextInt(CODE_LETTERS.length())));
        }
        final File folder = getTicketFolder(id);
        Files.createDirectories(new File(folder, "blobs").toPath());
        final String request = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        final String ticket = "{\"id\":\"" + id + "\",\"code\":\"" + code + "\",\"request\":" + request + "}";
        Files.write(new File(folder, "ticket.json").toPath(), ticket.getBytes(StandardCharsets.UTF_8));
        answer(exchange, 201, "{\"id\":\"" + id + "\",\"code\":\"" + code + "\"}");
    }

    private void appendBlob(HttpExchange exchange, String id) throws IOException {
        final File folder = getTicketFolder(id);
        final String name = blobName(exchange.getRequestURI().getRawQuery());
        if (!isPlainName(id) || !new File(folder, "ticket.json").isFile() || name == null) {
            answer(exchange, 404, "{\"error\":\"no such ticket or no blob name\"}");
            return;
        }
        // each blob its own folder, numbered in arrival order: blobs of the same name stay apart
        final String blobId;
        synchronized (this) {
            blobId = String.format("%03d", new File(folder, "blobs").list().length);
            Files.createDirectories(new File(new File(folder, "blobs"), blobId).toPath());
        }
        Files.write(new File(new File(new File(folder, "blobs"), blobId), name).toPath(), read(exchange.getRequestBody()));
        answer(exchange, 201, "{\"blobId\":\"" + id + "/" + blobId + "\"}");
    }

    private void showTicket(HttpExchange exchange, String id) throws IOException {
        final File ticket = new File(getTicketFolder(id), "ticket.json");
        if (!isPlainName(id) || !ticket.isFile()) {
            answer(exchange, 404, "{\"error\":\"no such ticket\"}");
            return;
        }
        final StringBuilder blobs = new StringBuilder("[");
        final String[] blobIds = new File(getTicketFolder(id), "blobs").list();
        if (blobIds != null) {
            Arrays.sort(blobIds);
            for (String blobId : blobIds) {
                for (String name : new File(new File(getTicketFolder(id), "blobs"), blobId).list()) {
                    blobs.append(blobs.length() > 1 ? "," : "").append('"').append(blobId).append('/').append(name).append('"');
                }
            }
        }
        blobs.append(']');
        final String stored = new String(Files.readAllBytes(ticket.toPath()), StandardCharsets.UTF_8);
        answer(exchange, 200, stored.substring(0, stored.length() - 1) + ",\"blobs\":" + blobs + "}");
    }

    /** @return the blob's name from the query "name=...", or null if it is missing or not plain */
    private static String blobName(String query) {
        if (query == null) {
            return null;
        }
        for (String part : query.split("&")) {
            if (part.startsWith("name=")) {
                final String name = URLDecoder.decode(part.substring(5), StandardCharsets.UTF_8);
                return isPlainName(name) ? name : null;
            }
        }
        return null;
    }

    private static boolean isPlainName(String name) {
        return !name.isEmpty() && name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".");
    }

    private static byte[] read(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        final byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        final TicketServer server = start(new File(args.length > 0 ? args[0] : "supportiety-data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8184);
        System.out.println("ticket service at " + server.getUrl());
    }
}
