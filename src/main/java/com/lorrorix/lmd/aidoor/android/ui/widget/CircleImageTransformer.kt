/*
 * Crops the source to its centred square and paints that square as a circle, through a clamped
 * BitmapShader, onto a new ARGB bitmap. The intermediate bitmaps are recycled, and only the result
 * is returned.
 */
package com.lorrorix.lmd.aidoor.android.ui.widget

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Picasso transformation: the largest centred circle of the image, outside transparent. */
class CircleImageTransformer : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = Math.min(source.width, source.height)
        // For example, a 300x200 source gives size 200, x 50 and y 0.
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2
        val squared = Bitmap.createBitmap(source, x, y, size, size)
        // createBitmap can return the source itself when no crop is needed; recycling it then
        // would free the bitmap that is about to be drawn.
        if (squared != source) {
            source.recycle()
        }
        val result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val r = size / 2f
        Canvas(result).drawCircle(r, r, r, paint)
        squared.recycle()
        return result
    }

    /**
     * A constant key makes Picasso's cache treat every use of this transformation on the same
     * image as one entry.
     */
    override fun key(): String = "circle"
}
