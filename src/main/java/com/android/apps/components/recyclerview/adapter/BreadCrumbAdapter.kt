/*
 * Lists folder names as a breadcrumb trail backed by the passed list, which it edits in place.
 * Each row click reports its position through onClick, and the add and delete methods tell the
 * RecyclerView about every change.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R

class BreadCrumbAdapter(private var listFolder : ArrayList<String>) : RecyclerView.Adapter<BreadCrumbAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    var onClick : OnClickBreadCrumb? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_breadcrumb, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listFolder.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.title_folder).text = listFolder[position]
        view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onClick?.click(position)
            }
        })
    }

    fun addData(name : String) {
        listFolder.add(name)
        notifyItemInserted(listFolder.size - 1)
    }

    /**
     * Keeps items 0..pos and removes the rest from the end backward, so each index stays valid as
     * the list shrinks. With 5 items and pos 1 it removes 4, then 3, then 2.
     */
    fun deleteDataRange(pos : Int) {
        for (i in itemCount - 1 downTo pos + 1) {
            listFolder.removeAt(i)
            notifyItemRemoved(i)
        }
    }

    fun deleteData() {
        // The first entry is never removed, so the trail keeps at least its root.
        if (itemCount > 1) {
            listFolder.removeAt(itemCount - 1)
            // itemCount is already the new size here, which equals the removed item's old index.
            // With 3 items, index 2 is removed and notifyItemRemoved(2) is called.
            notifyItemRemoved(itemCount)
        }
    }


    interface OnClickBreadCrumb {
        fun click(position: Int)
    }
}
