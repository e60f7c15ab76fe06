/*
 * Builds its single row's TextView in code instead of inflating a layout. Every bind sets the same
 * string resource, so the row's content never changes.
 */
package paging

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A single row showing the title of the section that follows it in a concatenated list.
 */
class SectionTitleAdapter(
    private val titleRes: Int,
) : RecyclerView.Adapter<SectionTitleAdapter.TitleHolder>() {

    class TitleHolder(val title: TextView) : RecyclerView.ViewHolder(title)

    /**
     * Always exactly one row, whatever the title.
     */
    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleHolder {
        val title = TextView(parent.context)
        title.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        // 16 dp converted to pixels. For example, density 2.0 gives 32 px on the left, top and
        // right, and half that, 16 px, below.
        val padding = (16 * parent.resources.displayMetrics.density).toInt()
        title.setPadding(padding, padding, padding, padding / 2)
        TextViewCompat.setTextAppearance(title, android.R.style.TextAppearance_Material_Subhead)
        return TitleHolder(title)
    }

    override fun onBindViewHolder(holder: TitleHolder, position: Int) {
        holder.title.setText(titleRes)
    }
}
