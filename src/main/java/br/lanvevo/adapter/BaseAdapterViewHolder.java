package br.lanvevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Classe com ViewHolder.
 *
 * @param <T>
 */
public abstract class BaseAdapterViewHolder<T> extends BaseAdapter {

    private final LayoutInflater inflater;

    public BaseAdapterViewHolder(Context context){super();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        T holder;

        // A view is inflated and its holder created only when no recycled view is offered. The
        // holder is kept as the view's tag, so reuse skips both steps.
        if (convertView == null) {
            final int viewType = getItemViewType(position);
            convertView = inflateView(parent, position, inflater, viewType);

            holder = onCreateViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // This unchecked cast relies on every recycled view having come from the branch above,
            // with this adapter's holder as its tag.
            holder = (T) convertView.getTag();
        }

        // Runs for both new and recycled views, so binding must overwrite everything an earlier
        // position set.
        onBindViewHolder(holder, position);
        return convertView;
    }

    /** Método para inflar a view/layout (igual parent view adapter) */
    protected abstract View inflateView(ViewGroup parent, int position, LayoutInflater inflater, int viewType);

    /** Método para criar e inicializar um ViewHolder para o data view do adapter. */
    protected abstract T onCreateViewHolder(View v);

    /** Método para popular um data view com os dados de um ViewHolder do data view do adapter ou um ViewHolder type. */
    protected abstract void onBindViewHolder(T holder, int position);

    /** Método responsável por inflar a view pra poder mockar */
    public abstract View inflate(ViewGroup parent, int position);
}
