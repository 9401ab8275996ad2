/*
 * Integer resource ids for four array resources, one for preloaded fonts and three for font
 * certificate arrays.
 */
package de.brilaro.android.emojicompat;

public final class R$array {

  public static final int preloaded_fonts = 2130903054;
  public static final int com_google_android_gms_fonts_certs_dev = 2130903043;
  public static final int com_google_android_gms_fonts_certs_prod = 2130903044;
  public static final int com_google_android_gms_fonts_certs = 2130903042;
}
