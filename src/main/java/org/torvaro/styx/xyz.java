/*
 * Declares one static native method, scale, whose body lives in native code.
 */
package org.torvaro.styx;

public final class xyz {

  public native static void scale(short[] data, int[] palette, int w, int h, int scale, int[] pixels, int[] buffer);
}
