package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import std.datasource.abstractions.dao.Id;

/**
 * A video that the product links to through a QR code. The area set meta names the set of areas
 * (the video's photo and its QR code) that belong to the video.
 */
@Root(name = "video")
public class PropertiesVideo {

    @Attribute
    private String videoURI;

    @Attribute
    private String previewURI;

    @Attribute
    private String areaSetMeta;

    @Attribute
    private int targetBitrate;

    @Attribute
    private boolean transcode;

    @Attribute
    private int maxQuadraticSize;

    public PropertiesVideo() {
    }

    public Id getVideoURI() {
        return AreaAbstraction.parseId(videoURI);
    }

    public void setVideoURI(Id id) {
        videoURI = AreaAbstraction.toJson(id);
    }

    /**
     * @return a picture of the video, or null
     */
    public Id getPreviewURI() {
        return AreaAbstraction.parseId(previewURI);
    }

    public void setPreviewURI(Id id) {
        previewURI = AreaAbstraction.toJson(id);
    }

    public String getAreaSetMeta() {
        return areaSetMeta;
    }

    public void setAreaSetMeta(String areaSetMeta) {
        this.areaSetMeta = areaSetMeta;
    }

    /**
     * @return the bitrate the video is transcoded to, in bits per second
     */
    public int getTargetBitrate() {
        return targetBitrate;
    }

    public void setTargetBitrate(int targetBitrate) {
        this.targetBitrate = targetBitrate;
    }

    /**
     * @return true if the video is transcoded before it is uploaded
     */
    public boolean getTranscode() {
        return transcode;
    }

    public void setTranscode(boolean transcode) {
        this.transcode = transcode;
    }

    /**
     * @return the largest width and height, in pixels, of a transcoded video
     */
    public int getMaxQuadraticSize() {
        return maxQuadraticSize;
    }

    public void setMaxQuadraticSize(int maxQuadraticSize) {
        this.maxQuadraticSize = maxQuadraticSize;
    }

    PropertiesVideo copy() {
        PropertiesVideo p = new PropertiesVideo();
        p.videoURI = videoURI;
        p.previewURI = previewURI;
        p.areaSetMeta = areaSetMeta;
        p.targetBitrate = targetBitrate;
        p.transcode = transcode;
        p.maxQuadraticSize = maxQuadraticSize;
        return p;
    }

    String describe() {
        return "video:" + videoURI + ":" + previewURI + ":" + areaSetMeta + ":" + targetBitrate + ":" + transcode + ":" + maxQuadraticSize;
    }
}
