package de.brilaro.cewe.applib.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the support ticket service: a ticket names the app and its version, and the crash
 * files are appended to it as blobs. The ticket's code is what the user quotes to the hotline.
 * <p>
 * Protocol: POST {base}/tickets with a JSON body {package, version, versionCode} answers
 * {id, code}; POST {base}/tickets/{id}/blobs?name=... with the blob's bytes answers {blobId}. The
 * app's id and secret go in the headers X-App-Id and X-Api-Secret. The base comes from the system
 * property {@value #PROPERTY_URL}, else {@value #DEFAULT_URL}.
 */
public class Supportiety {

    public static final String PROPERTY_URL = "supportiety.url";
    public static final String DEFAULT_URL = "http://localhost:8184/supportiety";

    /** The service refused a request or answered something it should not. */
    public static class ProtocolException extends Exception {
        public ProtocolException(String message) {
            super(message);
        }

        public ProtocolException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** The app a ticket is about. */
    public static class ApplicationDetails {
        final String mPackageName;
        final String mVersionName;
        final int mVersionCode;

        public ApplicationDetails(String packageName, String versionName, int versionCode) {
            mPackageName = packageName;
            mVersionName = versionName;
            mVersionCode = versionCode;
        }
    }

    /** A ticket of the service. */
    public static class Ticket {
        private final String mId;
        private final String mCode;

        public Ticket(String id, String code) {
            mId = id;
            mCode = code;
        }

        public String getId() {
            return mId;
        }

        /** @return the short code the user quotes to the hotline */
        public String getCode() {
            return mCode;
        }

        @Override
        public String toString() {
            return "Ticket(" + mId + ", " + mCode + ")";
        }
    }

    private final String mBaseUrl;
    private final String mAppId;
    private final String mApiSecret;

    public Supportiety(String baseUrl, String appId, String apiSecret) {
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        mAppId = appId;
        mApiSecret = apiSecret;
    }

    /**
     * @return a client of the configured service
     */
    public static Supportiety createDefault(String appId, String apiSecret) {
        return new Supportiety(System.getProperty(PROPERTY_URL, DEFAULT_URL), appId, apiSecret);
    }

    public Ticket createTicket(ApplicationDetails details) throws IOException, ProtocolException {
        try {
            final JSONObject body = new JSONObject()
                    .put("package", details.mPackageName)
                    .put("version", details.mVersionName)
                    .put("versionCode", details.mVersionCode);
            final JSONObject answer = post(mBaseUrl + "/tickets", "application/json",
                    body.toString().getBytes(StandardCharsets.UTF_8));
            return new Ticket(answer.getString("id"), answer.getString("code"));
        } catch (JSONException e) {
            throw new ProtocolException("unexpected answer to a new ticket", e);
        }
    }

    /**
     * Appends the stream's bytes to the ticket under the name.
     *
     * @return the id of the stored blob
     */
    public String appendBlob(Ticket ticket, String name, InputStream content) throws IOException, ProtocolException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = content.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        final String url = mBaseUrl + "/tickets/" + URLEncoder.encode(ticket.getId(), "UTF-8")
                + "/blobs?name=" + URLEncoder.encode(name, "UTF-8");
        try {
            return post(url, "application/octet-stream", bytes.toByteArray()).getString("blobId");
        } catch (JSONException e) {
            throw new ProtocolException("unexpected answer to a blob", e);
        }
    }

    private JSONObject post(String url, String contentType, byte[] body) throws IOException, ProtocolException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("X-App-Id", mAppId);
            connection.setRequestProperty("X-Api-Secret", mApiSecret);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            final int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new ProtocolException("the ticket service answered " + status + " to " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream answer = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    answer.write(buffer, 0, n);
                }
                return new JSONObject(answer.toString("UTF-8"));
            } catch (JSONException e) {
                throw new ProtocolException("the ticket service answered no JSON", e);
            }
        } finally {
            connection.disconnect();
        }
    }
}
