/*
 * Base of the closed family of tensor output types.
 */
package de.obberix.maic.inference

sealed class TensorResult
