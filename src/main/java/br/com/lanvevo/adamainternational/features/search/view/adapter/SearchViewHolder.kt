/*
 * Wraps a search result row view for the adapter, and a null view throws on construction.
 */
package br.com.lanvevo.adamainternational.features.search.view.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class SearchViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)
