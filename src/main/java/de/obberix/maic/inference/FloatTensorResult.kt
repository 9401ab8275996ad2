/*
 * Holds one output tensor's values as a list of floats.
 */
package de.obberix.maic.inference

data class FloatTensorResult(val values: List<Float>) : TensorResult()
