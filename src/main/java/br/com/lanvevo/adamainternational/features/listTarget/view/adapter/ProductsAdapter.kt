/*
 * Binds a list of Product records to rows inflated from adapter_product. Each row takes one of two
 * forms: a detail-text row, or a row showing name and dose with an optional "more" button that
 * opens ProductsWebViewActivity for that product. Every bind sets the visibility of both parts, so
 * a recycled holder never keeps the previous item's form.
 */
package br.com.lanvevo.adamainternational.features.listTarget.view.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvevo.adamainternational.R
import br.com.lanvevo.adamainternational.common.model.domain.database.Product
import br.com.lanvevo.adamainternational.features.listTarget.view.activity.ProductsWebViewActivity

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class ProductsAdapter(val context: Context?, val products: List<Product>) : RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {

    val intent = Intent(context, ProductsWebViewActivity::class.java)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_product, parent, false))

    override fun getItemCount(): Int = products.count()

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = products[position]
        // Empty text selects the name/dose form, where btnRow is shown and txtDetail hidden. Any
        // other text selects the detail form, which shows only txtDetail with that text.
        if (product.text == "") {

            holder.txtDetail.visibility = GONE
            holder.btnRow.visibility = VISIBLE

            holder.nome.text = product.name
            holder.tCarencia.text = product.dose

            if (product.link != "") {
                intent.putExtra("produto", product.link)

                // recycled holders may have the button hidden by a previous item
                holder.btnMore.visibility = VISIBLE
                holder.btnMore.setOnClickListener {
                    // Anko packs the whole Product as the "produto" extra, so Product must be a
                    // type Anko can put into an Intent.
                    context?.startActivity<ProductsWebViewActivity>("produto" to product)
                }
            } else {
                holder.btnMore.visibility = GONE
            }
        } else {

            holder.txtDetail.visibility = VISIBLE
            holder.btnRow.visibility = GONE
            product.text.let { holder.txtDetail.text = it }
        }


    }

    /**
     * The five child views are looked up once when the holder is created, so binding only assigns
     * text and visibility.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nome: TextView = itemView.find(R.id.produtoNome)
        val btnMore: TextView = itemView.find(R.id.btnSaibaMais)
        val txtDetail: TextView = itemView.find(R.id.txtDetail)
        val btnRow: LinearLayout = itemView.find(R.id.btnRow)
        val tCarencia: TextView = itemView.find(R.id.tCarencia)
    }
}
