/*
 * Stand-in for org.tensorflow:tensorflow-lite's Tensor (the served library needs Android-only
 * native code): the shape of one of the model's outputs.
 */
package org.tensorflow.lite;

public final class Tensor {

    private final int[] mShape;

    Tensor(int[] shape) {
        mShape = shape.clone();
    }

    /** @return the number of values the tensor holds, the product of its dimensions */
    public int numElements() {
        int count = 1;
        for (int dimension : mShape) {
            count *= dimension;
        }
        return count;
    }
}
