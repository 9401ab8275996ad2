package de.brilaro.cewe.cmp2.projects.files;

import javax.annotation.Nonnull;

/**
 * CMPNewFile contains the information needed to create a new file on a remote CMP instance
 */
public class CMPNewFile {

    @Nonnull private String title;
    @Nonnull private String format;
    @Nonnull private String version;
    private String orderId;
    /**
     * Sent as the length of the streamed "file" part when ProjectFilesEndpoint.post builds the
     * upload.
     */
    private long size;
    private String contentType;

    /**
     * All non-null parameters are required
     * @param orderId optional
     * @param size size of file to upload
     */
    public CMPNewFile(@Nonnull String title, @Nonnull String format, @Nonnull String version, String orderId, long size) {
        this.title = title;
        this.format = format;
        this.version = version;
        this.orderId = orderId;
        this.size = size;
    }

    /**
     * All non-null parameters are required
     * @param orderId optional
     * @param size size of file to upload
     * @param contentType optional
     */
    public CMPNewFile(@Nonnull String title, @Nonnull String format, @Nonnull String version, String orderId, long size, String contentType) {
        this.title = title;
        this.format = format;
        this.version = version;
        this.orderId = orderId;
        this.size = size;
        this.contentType = contentType;
    }

    @Nonnull
    public String getTitle() {
        return title;
    }

    @Nonnull
    public String getFormat() {
        return format;
    }

    @Nonnull
    public String getVersion() {
        return version;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getSize() {
        return size;
    }

    public String getContentType() {
        return contentType;
    }
}
