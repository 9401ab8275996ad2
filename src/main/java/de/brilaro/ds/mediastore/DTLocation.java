/*
 * Holds a photo's latitude and longitude as an immutable data-transfer field, and teaches the DTO
 * factory to store it in JSON. The static block registers the serializer when the class is
 * initialized, so the field can only be read from or written to JSON once this class has been
 * loaded. Values travel as ILocation; the constructors and setValue wrap them in a new DTLocation,
 * so a changed location is always a new object.
 */
package de.brilaro.ds.mediastore;

import de.brilaro.core.json.JSONObject;

import std.Function;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * Where a photo or video was taken, in degrees (WGS84), as the media store records it; cached as
 * JSON under "location": {"lat", "lon"}.
 */
public class DTLocation extends ImmutableDataTransfer<DTLocation.ILocation> {

    /**
     * Other implementations can be wrapped too; equality below only holds between Location
     * objects.
     */
    public interface ILocation {
        double getLatitude();

        double getLongitude();
    }

    /**
     * An immutable location.
     */
    public static final class Location implements ILocation {
        private final double mLatitude;
        private final double mLongitude;

        public Location(double latitude, double longitude) {
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        public double getLatitude() {
            return mLatitude;
        }

        @Override
        public double getLongitude() {
            return mLongitude;
        }

        @Override
        public boolean equals(Object o) {
            // Another ILocation with the same numbers is still not equal, as only Location passes
            // this test.
            if (!(o instanceof Location)) {
                return false;
            }
            Location l = (Location) o;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
            // Double.hashCode below.
            return Double.compare(mLatitude, l.mLatitude) == 0 && Double.compare(mLongitude, l.mLongitude) == 0;
        }

        @Override
        public int hashCode() {
            return Double.hashCode(mLatitude) * 31 + Double.hashCode(mLongitude);
        }

        @Override
        public String toString() {
            // E.g. a location of 52.5 and 13.4 prints as "52.5,13.4".
            return mLatitude + "," + mLongitude;
        }
    }

    static {
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTLocation>() {
            @Override
            public Function<DTLocation, ILocation> getFactory() {
                return DTLocation::new;
            }

            @Override
            public Class<DTLocation> getType() {
                return DTLocation.class;
            }

            @Override
            public DTLocation read(JSONObject json) {
                JSONObject o = json.optJSONObject(getFieldName());
                // A missing object or a missing key yields null rather than an error.
                if (o == null || !o.has("lat") || !o.has("lon")) {
                    return null;
                }
                // The numbers are stored as strings; text that is not a number makes
                // Double.parseDouble throw a NumberFormatException.
                return new DTLocation(new Location(Double.parseDouble(o.getString("lat")),
                        Double.parseDouble(o.getString("lon"))));
            }

            @Override
            public void write(DTLocation field, JSONObject json) {
                JSONObject o = new JSONObject();
                // Double.toString gives the shortest text that parses back to the same double,
                // e.g. 52.5 is written as "52.5" and reads back exactly.
                o.put("lat", Double.toString(field.getValue().getLatitude()));
                o.put("lon", Double.toString(field.getValue().getLongitude()));
                json.put(getFieldName(), o);
            }

            @Override
            public String getFieldName() {
                return "location";
            }
        });
    }

    public DTLocation(ILocation value) {
        super(value);
    }

    public DTLocation(double latitude, double longitude) {
        this(new Location(latitude, longitude));
    }

    @Override
    public DTLocation setValue(ILocation newValue) {
        // The current field is left unchanged; the caller gets the new one.
        return new DTLocation(newValue);
    }
}
