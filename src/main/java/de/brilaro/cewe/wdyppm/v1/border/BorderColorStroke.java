/*
 * A border of one colored line kept as text: encode joins the kind, the three color components,
 * the width and the position name with commas, leaving a field empty where the value is null, and
 * decode reads that text back. E.g. red 1, green and blue null, width 0.5 and OUTSIDE give
 * "colorstroke,1.0,,,0.5,OUTSIDE".
 */
package de.brilaro.cewe.wdyppm.v1.border;

import java.util.Optional;

/**
 * A border drawn as a line of one color around the area.
 */
public final class BorderColorStroke {

    /**
     * BorderSettings.decode picks this class's decoder when the text starts with this prefix and a
     * comma; stored texts with another prefix decode to null.
     */
    static final String KIND = "colorstroke";

    private BorderColorStroke() {
    }

    /**
     * Where the line lies relative to the area's edge.
     */
    public enum Position {
        INSIDE,
        CENTER,
        OUTSIDE
    }

    /**
     * The settings of a color line: its color (components in 0..1), its width in millimetres and
     * its position.
     */
    public static final class BorderSettingsColorStroke implements BorderSettings {

        private final Float mRed;
        private final Float mGreen;
        private final Float mBlue;
        private final Float mWidth;
        private final Position mPosition;

        public BorderSettingsColorStroke(Float red, Float green, Float blue, Float width, Position position) {
            mRed = red;
            mGreen = green;
            mBlue = blue;
            mWidth = width;
            mPosition = position;
        }

        public Optional<Float> colorRed() {
            return Optional.ofNullable(mRed);
        }

        public Optional<Float> colorGreen() {
            return Optional.ofNullable(mGreen);
        }

        public Optional<Float> colorBlue() {
            return Optional.ofNullable(mBlue);
        }

        public Optional<Float> width() {
            return Optional.ofNullable(mWidth);
        }

        public Optional<Position> position() {
            return Optional.ofNullable(mPosition);
        }

        @Override
        public String encode() {
            return KIND + "," + str(mRed) + "," + str(mGreen) + "," + str(mBlue) + "," + str(mWidth) + ","
                    + (mPosition == null ? "" : mPosition.name());
        }

        private static String str(Float f) {
            return f == null ? "" : f.toString();
        }

        private static Float flt(String s) {
            // Turns an empty field into null, undoing str.
            return s.isEmpty() ? null : Float.valueOf(s);
        }

        static BorderSettingsColorStroke decode(String encoded) {
            // The limit -1 keeps trailing empty fields: "colorstroke,1.0,,,0.5," still splits into
            // six parts, where a plain split would give five and be rejected.
            String[] p = encoded.split(",", -1);
            if (p.length != 6) {
                throw new IllegalArgumentException("not a color stroke border: " + encoded);
            }
            // The kind in p[0] isn't checked here, as the caller matched it. An unknown position
            // name or an unreadable number throws IllegalArgumentException, or its subclass
            // NumberFormatException.
            return new BorderSettingsColorStroke(flt(p[1]), flt(p[2]), flt(p[3]), flt(p[4]),
                    p[5].isEmpty() ? null : Position.valueOf(p[5]));
        }
    }
}
