/*
 * Languages for geocoded names; shortCode picks the name_<code> columns used in queries.
 */
package de.obberix.maic.geocoder

enum class ReverseGeocoderLanguage constructor(
    val shortCode: String,
) {
  EN("en"),
  DE("de"),
  FR("fr"),
  DA("da"),
  NO("no"),
  SV("sv")
}
