/*
 * Lists search tag strings from the passed list, one text row each. On a row click it passes that
 * row's tag string to onClick, not the row position.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R

class TagsSuggestionAdapter(private var listTags: ArrayList<String>) : RecyclerView.Adapter<TagsSuggestionAdapter.ViewHolder>() {

    interface OnItemClick {
        fun click(key : String)
    }

    /**
     * This is null by default. While it is unset, row clicks do nothing because of the safe call.
     */
    var onClick : OnItemClick ?= null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tags_suggestion, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listTags.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.text_key_search).text = listTags[position]
        view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The tag is read from the list when the click happens, using the position
                // captured when the row was bound.
                onClick?.click(listTags[position])
            }
        })
    }
}
