package de.brilaro.cewe.cart;

/**
 * How text areas are produced for the lab: as vector text in a PDF, or rendered to a PNG that is
 * embedded in an SVG or a PDF.
 */
public enum HtmlProductionType {
    TEXT_DIRECTLY_TO_PDF,
    TEXT_TO_PNG_IN_SVG,
    TEXT_TO_PNG_IN_PDF
}
