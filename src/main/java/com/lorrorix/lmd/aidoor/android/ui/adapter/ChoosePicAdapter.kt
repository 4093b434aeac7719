/*
 * Builds each GridView cell in code and reuses recycled cells through the Holder stored in their
 * tag. Image paths are loaded through Picasso, fitted to the cell and centre-cropped. An entry
 * equal to ADD hides the image and shows the "+" label instead.
 */
package com.lorrorix.lmd.aidoor.android.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import java.io.File

/**
 * Photo cells of a GridView: each entry is an image file path, except [ADD] which shows an
 * "add photo" tile. Cells are built in code.
 */
class ChoosePicAdapter(context: Context) : AdapterBase<String>(context) {

    companion object {
        /**
         * Any entry equal to this string is drawn as the add tile and is never loaded as a file.
         */
        const val ADD = "addd"
    }

    private class Holder(val image: ImageView, val add: TextView)

    fun setData(list: ArrayList<String>) {
        setList(list)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Uses the parent's context when there is one, otherwise the adapter's; context!! throws
        // if both are missing.
        val ctx = parent?.context ?: context!!
        val cell = convertView ?: createCell(ctx)
        // Recycled cells were returned by this getView, and those come from createCell, so their
        // tag is a Holder.
        val holder = cell.tag as Holder
        val path = getItem(position)
        if (path == ADD) {
            // A recycled cell may still have a load pending for an older path. Cancelling it keeps
            // that photo from appearing over the add tile.
            Picasso.with(ctx).cancelRequest(holder.image)
            holder.image.setImageDrawable(null)
            holder.add.visibility = View.VISIBLE
        } else {
            holder.add.visibility = View.GONE
            // fit() waits until the cell is measured and then decodes the image at the cell's
            // size, not the file's full size.
            Picasso.with(ctx).load(File(path.orEmpty())).fit().centerCrop().into(holder.image)
        }
        return cell
    }

    private fun createCell(ctx: Context): View {
        // Converts 80dp to pixels; for example, density 2.5 gives 200.
        val size = (80 * ctx.resources.displayMetrics.density).toInt()
        val cell = FrameLayout(ctx)
        // A GridView child needs AbsListView.LayoutParams; the width fills the column and the
        // height is fixed at the 80dp size.
        cell.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
        cell.setBackgroundColor(Color.parseColor("#F1F1F1"))
        val image = ImageView(ctx)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        cell.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val add = TextView(ctx)
        add.text = "+"
        add.textSize = 36f
        add.setTextColor(Color.parseColor("#999999"))
        add.gravity = Gravity.CENTER
        cell.addView(add, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        cell.tag = Holder(image, add)
        return cell
    }
}
