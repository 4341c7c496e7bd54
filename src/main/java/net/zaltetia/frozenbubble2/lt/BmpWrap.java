/*
 * Pairs an integer id with a Bitmap field that the constructor leaves null.
 */
package net.zaltetia.frozenbubble2.lt;

import android.graphics.Bitmap;

class BmpWrap
{
    BmpWrap(int id) { this.id = id; this.bmp = null; }
    public int id;
    public Bitmap bmp;
}
