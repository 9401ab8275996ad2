/*
 * Stand-in for org.tensorflow:tensorflow-lite's Interpreter (served, but it needs Android-only
 * native code that can't load here). A plain stand-in for the inference engine: it runs a model in
 * its own plain text form, not a TensorFlow Lite flat buffer. Such a model names its input shape
 * and, for each output tensor, its size, its activation (softmax or sigmoid) and one row of weights
 * per value over the image's mean red, green and blue and a bias:
 *
 *   input 1 224 224 3
 *   output 2 softmax
 *   0.5 0.5 0.5 0.0
 *   -0.5 -0.5 -0.5 0.0
 *
 * Lines starting with '#' are comments.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Interpreter {

    /** Options of the interpreter. */
    public static class Options {
        private int mNumThreads = -1;

        /** Sets the number of threads; the stand-in computes on the calling thread. */
        public Options setNumThreads(int numThreads) {
            mNumThreads = numThreads;
            return this;
        }
    }

    /** One output: its activation and its weights, one row of four per value. */
    private static final class Output {
        final boolean mSoftmax;
        final float[][] mWeights;

        Output(boolean softmax, float[][] weights) {
            mSoftmax = softmax;
            mWeights = weights;
        }
    }

    private int[] mInputShape;
    private final List<Output> mOutputs = new ArrayList<>();

    /**
     * Reads the model from the buffer.
     *
     * @throws IllegalArgumentException when the buffer holds no valid model
     */
    public Interpreter(ByteBuffer model, Options options) {
        final ByteBuffer source = model.duplicate();
        source.rewind();
        final byte[] bytes = new byte[source.remaining()];
        source.get(bytes);
        final String[] lines = new String(bytes, StandardCharsets.UTF_8).split("\n");
        int i = 0;
        try {
            while (i < lines.length) {
                final String line = lines[i++].trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                final String[] parts = line.split("\\s+");
                if (parts[0].equals("input")) {
                    mInputShape = new int[parts.length - 1];
                    for (int d = 0; d < mInputShape.length; d++) {
                        mInputShape[d] = Integer.parseInt(parts[d + 1]);
                    }
                } else if (parts[0].equals("output")) {
                    final float[][] weights = new float[Integer.parseInt(parts[1])][];
                    for (int row = 0; row < weights.length; row++) {
                        final String[] values = lines[i++].trim().split("\\s+");
                        weights[row] = new float[4];
                        for (int w = 0; w < 4; w++) {
                            weights[row][w] = Float.parseFloat(values[w]);
                        }
                    }
                    mOutputs.add(new Output(parts[2].equals("softmax"), weights));
                } else {
                    throw new IllegalArgumentException("Unknown model line: " + line);
                }
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Not a valid model", e);
        }
        if (mInputShape == null || mInputShape.length != 4 || mOutputs.isEmpty()) {
            throw new IllegalArgumentException("Not a valid model: needs an input of 4 dimensions and outputs");
        }
    }

    public int getOutputTensorCount() {
        return mOutputs.size();
    }

    /** @return the output tensor for one image: its shape is [1, size] */
    public Tensor getOutputTensor(int outputIndex) {
        return new Tensor(new int[]{1, mOutputs.get(outputIndex).mWeights.length});
    }

    /** Gives the input a new shape [batch, height, width, channels]. */
    public void resizeInput(int inputIndex, int[] dims) {
        if (inputIndex != 0 || dims.length != 4) {
            throw new IllegalArgumentException("The model has one input of 4 dimensions");
        }
        mInputShape = dims.clone();
    }

    /**
     * Runs the model on inputs[0], a buffer of floats of the input shape, and writes each output
     * i into outputs.get(i), a float[batch][size].
     */
    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        final ByteBuffer input = ((ByteBuffer) inputs[0]).duplicate();
        input.order(ByteOrder.nativeOrder());
        input.rewind();
        final FloatBuffer floats = input.asFloatBuffer();
        final int batch = mInputShape[0];
        final int channels = mInputShape[3];
        final int pixels = mInputShape[1] * mInputShape[2];
        if (channels != 3 || floats.remaining() < batch * pixels * channels) {
            throw new IllegalArgumentException("Input does not fit the shape of the model's input");
        }
        for (int b = 0; b < batch; b++) {
            final float[] features = new float[4];
            for (int p = 0; p < pixels; p++) {
                for (int c = 0; c < 3; c++) {
                    features[c] += floats.get();
                }
            }
            for (int c = 0; c < 3; c++) {
                features[c] /= pixels;
            }
            features[3] = 1f;
            for (Map.Entry<Integer, Object> entry : outputs.entrySet()) {
                final Output output = mOutputs.get(entry.getKey());
                evaluate(output, features, ((float[][]) entry.getValue())[b]);
            }
        }
    }

    private static void evaluate(Output output, float[] features, float[] result) {
        float max = Float.NEGATIVE_INFINITY;
        for (int k = 0; k < output.mWeights.length; k++) {
            float sum = 0f;
            for (int w = 0; w < 4; w++) {
                sum += output.mWeights[k][w] * features[w];
            }
            result[k] = sum;
            max = Math.max(max, sum);
        }
        if (output.mSoftmax) {
            float total = 0f;
            for (int k = 0; k < result.length; k++) {
                result[k] = (float) Math.exp(result[k] - max);
                total += result[k];
            }
            for (int k = 0; k < result.length; k++) {
                result[k] /= total;
            }
        } else {
            for (int k = 0; k < result.length; k++) {
                result[k] = (float) (1.0 / (1.0 + Math.exp(-result[k])));
            }
        }
    }
}
