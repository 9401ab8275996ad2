package de.brilaro.cewe.wdyppm.v1;

/**
 * The kinds of areas. The kind decides which abstractions an area offers (see
 * {@link Area#hasAbstraction(Class)}).
 */
public enum AreaType {
    /** A photo in a frame ({@link AreaImage}, {@link AreaBorder}). */
    Image,
    /** A text ({@link AreaHtml}). */
    Html,
    /** The address side of a postcard: a text that the production fills with the addresses ({@link AreaHtml}). */
    HtmlWithAddress,
    /** A clip-art or other vector graphic ({@link AreaSVG}, {@link AreaBorder}). */
    SVG,
    /** A vector graphic of the product design, drawn over the content, that may mask it ({@link AreaSVGArtwork}). */
    SVGArtwork,
    /** A picture of the product design, drawn under the content ({@link AreaImageArtwork}). */
    ImageArtwork,
    /** A calendarium: the grid of days of a calendar page ({@link AreaSVG}, {@link AreaSVGCalendarium}). */
    SVGCalendarium,
    /** A background that the production prints from its own stock ({@link AreaProductionBackground}). */
    ProductionBackground,
    /** A decoration such as a passe-partout or a shadow ({@link AreaDecoration}). */
    Decoration,
    /** A free-hand drawing ({@link AreaDrawing}). */
    Drawing
}
