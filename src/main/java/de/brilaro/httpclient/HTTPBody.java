/*
 * Request bodies that write their bytes to a stream; every body built here knows its content type
 * and exact length beforehand. The JSON and form bodies hold ready bytes. The multipart builder
 * collects text parts as bytes and file parts as producers, in order. finish sums their sizes into
 * a fixed length and returns a body that writes them in that order, checking each producer's byte
 * count. toString describes a body rather than dumping it.
 */
package de.brilaro.httpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The body of a request: its content type, its length in bytes (-1 when not known before it is
 * written) and the bytes, written to the connection's stream.
 */
public abstract class HTTPBody {

    public abstract String getContentType();

    public abstract long getContentLength();

    /**
     * None of the bodies here close or flush the stream; the caller owns it.
     */
    public abstract void writeTo(OutputStream out) throws IOException;

    /**
     * Writes the data of a multipart part to the stream, e.g. a file or a chunk of it.
     */
    public interface MultipartStreamProducer<T> {
        /**
         * Must write exactly the size given with it to addFileStreamProducer; FilePart counts the
         * bytes and fails otherwise.
         */
        void writeTo(OutputStream out) throws IOException;
    }

    /**
     * A JSON text, sent as UTF-8.
     */
    public static HTTPBody createFromJSON(String json) {
        return new BytesBody("application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), json);
    }

    /**
     * Form fields, URL-encoded as application/x-www-form-urlencoded.
     */
    public static HTTPBody createForm(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        try {
            // Fields are joined by & in the map's iteration order, URL-encoded as UTF-8 with
            // spaces as +: {q: "a b", x: null} gives q=a+b&x=.
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        String text = sb.toString();
        return new BytesBody("application/x-www-form-urlencoded", text.getBytes(StandardCharsets.UTF_8), text);
    }

    public static HTTPMultipartBuilder createFormMultiPart() {
        return new HTTPMultipartBuilder();
    }

    private static final class BytesBody extends HTTPBody {
        private final String mType;
        private final byte[] mBytes;
        private final String mDescription;

        BytesBody(String type, byte[] bytes, String description) {
            mType = type;
            mBytes = bytes;
            mDescription = description;
        }

        @Override
        public String getContentType() {
            return mType;
        }

        @Override
        public long getContentLength() {
            return mBytes.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            out.write(mBytes);
        }

        @Override
        public String toString() {
            return mDescription;
        }
    }

    /**
     * Builds a multipart/form-data body from text fields and streamed file parts, in the order
     * they are added. The length is known, since each file part declares its size.
     */
    public static final class HTTPMultipartBuilder {
        /**
         * "----" followed by 32 random hex digits, so a clash with part data is unlikely.
         */
        private final String mBoundary = "----" + UUID.randomUUID().toString().replace("-", "");
        /**
         * Each entry is either a ready byte[] (headers, text parts, CRLF) or a FilePart written
         * later; finish and writeTo handle only these two kinds.
         */
        private final List<Object> mParts = new ArrayList<>();
        private final StringBuilder mDescription = new StringBuilder();

        HTTPMultipartBuilder() {
        }

        /**
         * Writes the boundary line and part headers up to the blank line before the data; a double
         * quote in the file name becomes %22 so it cannot end the quoted value.
         */
        private byte[] header(String name, String fileName, String contentType) {
            StringBuilder sb = new StringBuilder();
            sb.append("--").append(mBoundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"").append(name).append('"');
            if (fileName != null) {
                sb.append("; filename=\"").append(fileName.replace("\"", "%22")).append('"');
            }
            sb.append("\r\n");
            if (contentType != null) {
                sb.append("Content-Type: ").append(contentType).append("\r\n");
            }
            sb.append("\r\n");
            return sb.toString().getBytes(StandardCharsets.UTF_8);
        }

        /**
         * A text part is complete at once: header, UTF-8 value (null as empty) and the CRLF that
         * ends the part.
         */
        public HTTPMultipartBuilder addText(String name, String value) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] h = header(name, null, null);
            b.write(h, 0, h.length);
            byte[] v = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
            b.write(v, 0, v.length);
            b.write('\r');
            b.write('\n');
            mParts.add(b.toByteArray());
            mDescription.append(name).append('=').append(value).append("; ");
            return this;
        }

        /**
         * A file part of exactly size bytes, which the producer writes when the body is sent.
         */
        public <T> HTTPMultipartBuilder addFileStreamProducer(String name, MultipartStreamProducer<T> producer,
                                                              long size, String fileName, String contentType) {
            // Three entries: the header bytes, the producer with its declared size, and the
            // closing CRLF.
            mParts.add(header(name, fileName, contentType));
            mParts.add(new FilePart(producer, size));
            mParts.add(new byte[]{'\r', '\n'});
            mDescription.append(name).append("=<").append(size).append(" bytes ").append(fileName).append(">; ");
            return this;
        }

        public HTTPBody finish() {
            // Copied, so parts added to the builder later do not change this body.
            final List<Object> parts = new ArrayList<>(mParts);
            final byte[] end = ("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            // Length = closing boundary + byte parts + declared file sizes: a 60-byte text part
            // plus a 1000-byte file with a 120-byte header gives 60 + 120 + 1000 + 2 + end.length.
            long length = end.length;
            for (Object p : parts) {
                length += p instanceof byte[] ? ((byte[]) p).length : ((FilePart) p).mSize;
            }
            final long total = length;
            final String type = "multipart/form-data; boundary=" + mBoundary;
            final String description = mDescription.toString();
            return new HTTPBody() {
                @Override
                public String getContentType() {
                    return type;
                }

                @Override
                public long getContentLength() {
                    return total;
                }

                @Override
                public void writeTo(OutputStream out) throws IOException {
                    for (Object p : parts) {
                        if (p instanceof byte[]) {
                            out.write((byte[]) p);
                        } else {
                            ((FilePart) p).write(out);
                        }
                    }
                    out.write(end);
                }

                @Override
                public String toString() {
                    return "multipart: " + description;
                }
            };
        }
    }

    private static final class FilePart {
        final MultipartStreamProducer<?> mProducer;
        final long mSize;

        FilePart(MultipartStreamProducer<?> producer, long size) {
            mProducer = producer;
            mSize = size;
        }

        /**
         * Writes the producer's data; a producer that writes another amount than declared would
         * break the body, so that is an IOException.
         */
        void write(OutputStream out) throws IOException {
            final long[] count = new long[1];
            // Every byte passes through to out and is counted; write(byte[]) without offsets goes
            // through the three-argument write of OutputStream, so it is counted too.
            mProducer.writeTo(new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    count[0]++;
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    count[0] += len;
                }
            });
            // Checked only once the producer is done, so the wrong amount has already reached the
            // stream when this throws.
            if (count[0] != mSize) {
                throw new IOException("multipart producer wrote " + count[0] + " bytes, declared " + mSize);
            }
        }
    }
}
