/*
 * Groups a Bitmap, a short video flag and a Uri, all null or zero until assigned.
 */
package br.com.jalnerio.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class TipoImagem {
    public Bitmap bitmapFotoVideo = null;
    public short iFlVideo = 0;
    public Uri uriVideo = null;
}
