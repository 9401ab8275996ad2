/*
 * Holds a 3x3 matrix as nine floats plus a width and height, and converts them to and from a
 * semicolon-separated string of eleven numbers. The static initializer registers a serializer with
 * Properties, so a value of this type can be stored as a property string through
 * serializeIntrinsics and read back through parseSerializedIntrinsics. The matrix array is copied
 * on the way in and out, so no caller can change a stored instance. EMPTY has zero size, and
 * isEmpty reports any instance with a zero width or height.
 */
package com.brilaro.wdg;

import de.brilaro.core.text.UtilText;
import de.brilaro.property.Factory;
import de.brilaro.property.Properties;

import java.util.Arrays;

/**
 * Immutable representation of all intrinsics of a {@link SubBitmap}.
 */
public final class SubBitmapIntrinsics {

    /**
     * A singleton of an empty and therefore invalid {@link SubBitmapIntrinsics} instance.
     */
    public static final SubBitmapIntrinsics EMPTY = new SubBitmapIntrinsics();


    static {
        // Runs once, when the class is initialized, so the serializer is registered as soon as
        // anything touches EMPTY or creates an instance.
        Properties.registerSerializer(new IntrinsicSerializer());
    }

    /**
     * Always exactly nine entries, because both constructors allocate or copy to length nine.
     */
    private final float[] mMatrix;
    private final float mWidth;
    private final float mHeight;

    private SubBitmapIntrinsics() {
        // Privately used by SubBitmapIntrinsics.EMPTY, make instances obviously invalid
        mMatrix = new float[9];
        mWidth = 0;
        mHeight = 0;
    }

    public boolean isEmpty() {
        // One zero dimension is enough, so a 0 x 5 instance is empty; negative or NaN sizes are
        // not treated as empty.
        return mWidth == 0 || mHeight == 0;
    }

    public SubBitmapIntrinsics(float[] m, float width, float height) {
        // Arrays.copyOf pads a shorter array with 0f and cuts a longer one to nine entries; a null
        // m throws NullPointerException.
        mMatrix = Arrays.copyOf( m, 9 );
        mWidth = width;
        mHeight = height;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /**
     * Creates a new matrix from g on each call, so the caller may scale or translate it without
     * affecting this instance.
     */
    public IMatrix getMatrix(IGraphics g) {
        IMatrix copy = g.createMatrix();
        copy.setValues( mMatrix );
        return copy;
    }

    public float[] getMatrix() {
        return Arrays.copyOf( mMatrix, 9 );
    }

    public void getMatrix(IMatrix out) {
        out.setValues( mMatrix );
    }

    /**
     * out must have at least nine entries, otherwise arraycopy throws IndexOutOfBoundsException.
     */
    public void getMatrix(float[] out) {
        System.arraycopy( mMatrix, 0, out, 0, 9 );
    }

    /**
     * Reads the nine matrix values first, then width and height, and ignores anything after the
     * eleventh field. Fewer fields throw ArrayIndexOutOfBoundsException, and a non-numeric field
     * throws NumberFormatException.
     */
    public static SubBitmapIntrinsics parseSerializedIntrinsics(String serialized) {
        String[] comp = UtilText.split( serialized, ';' );
        float[] mat = new float[9];
        for(int i = 0; i < 9; i++) {
            mat[i] = Float.parseFloat( comp[i] );
        }
        float w = Float.parseFloat( comp[9] );
        float h = Float.parseFloat( comp[10] );
        return new SubBitmapIntrinsics( mat, w, h );
    }


    @Override
    public String toString() {
        return serializeIntrinsics();
    }

    public String serializeIntrinsics() {
        return serializeIntrinsics(mMatrix, mWidth, mHeight);
    }

    public static String serializeIntrinsics(IMatrix mat, float w, float h) {
        float[] tmp = new float[9];
        mat.getValues( tmp );
        return serializeIntrinsics( tmp, w, h );
    }

    /**
     * Example: entries 1,0,0,0,1,0,0,0,1 with w 2 and h 3 give
     * "1.0;0.0;0.0;0.0;1.0;0.0;0.0;0.0;1.0;2.0;3.0;". Float.toString keeps enough digits for
     * Float.parseFloat to restore the same value.
     */
    public static String serializeIntrinsics(float[] mat, float w, float h) {
        StringBuilder sb = new StringBuilder();
        for(float f : mat) {
            sb.append( f ).append( ';' );
        }
        sb.append( Float.toString( w ) );
        sb.append( ';' );
        sb.append( Float.toString( h ) );
        sb.append( ';' );
        return sb.toString();
    }

    @Override
    public boolean equals(Object otherObj) {
        if(this == otherObj) {
            return true;
        }
        if(otherObj == null || getClass() != otherObj.getClass()) {
            return false;
        }

        SubBitmapIntrinsics that = (SubBitmapIntrinsics) otherObj;

        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0. Arrays.equals
        // for float arrays uses the same rule, so all three checks agree.
        if(Float.compare( that.mHeight, mHeight ) != 0) {
            return false;
        }
        if(Float.compare( that.mWidth, mWidth ) != 0) {
            return false;
        }
        if(!Arrays.equals( mMatrix, that.mMatrix )) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode( mMatrix );
        // -0.0f == +0.0f, so both zeros hash to 0. Equal instances still get equal hashes.
        result = 31 * result + (mWidth != +0.0f ? Float.floatToIntBits( mWidth ) : 0);
        result = 31 * result + (mHeight != +0.0f ? Float.floatToIntBits( mHeight ) : 0);
        return result;
    }

    private static class IntrinsicSerializer implements Properties.PropertyStringSerializer {

        @Override
        public String serialize(Object property) {
            return ((SubBitmapIntrinsics) property).serializeIntrinsics();
        }

        @Override
        public SubBitmapIntrinsics deserialize(Class<?> loadAs, String serializedProperty) {
            return SubBitmapIntrinsics.parseSerializedIntrinsics( serializedProperty );
        }

        @Override
        public Class<?> getType() {
            return SubBitmapIntrinsics.class;
        }

        /**
         * Arbitrary id to avoid conflicts
         */
        @Override
        public String getId() {
            return "subBitmap";
        }

    }

    /**
     * Returns the shared EMPTY instance instead of a new object.
     */
    public static final class EmtpyFactory implements Factory {

        @Override
        public SubBitmapIntrinsics createObject() {
            return SubBitmapIntrinsics.EMPTY;
        }
    }
}
