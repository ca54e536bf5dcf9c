/*
 * Stand-in for the image library's controller builder base (obfuscated name b_2).
 */
package com.facebook.drawee.c;

public abstract class b_2 {
    /** Retry a failed load on tap; this stand-in never retries. */
    public boolean d_3 = true;
}
