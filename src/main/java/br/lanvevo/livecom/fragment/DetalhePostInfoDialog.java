/*
 * Shows a post's target groups and tags in a dialog with two lists. onCreateView takes the Post
 * from the fragment arguments. onResume then fills each list with an AdapterListView, or hides
 * that list's label when that part of the post is empty. One adapter class serves both lists by
 * holding either groups or tags.
 */
package br.lanvevo.livecom.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.lanvevo.livecom.domain.Grupo;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.domain.Tag;
import br.lanvevo.livecom.lib.R;

import java.util.List;

public class DetalhePostInfoDialog extends DialogFragment {
    private Post post;

    ListView lvTag;
    private ListView lvPara;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detalhe_post_info_dialog, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Gives the untitled dialog window an opaque white background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        Bundle b = getArguments();
        if (b != null) {
            post = (Post) b.getSerializable(Post.KEY);
        }

        lvPara = (ListView) view.findViewById(R.id.listViewPara);
        lvTag = (ListView) view.findViewById(R.id.listViewTags);

        // Keeps this fragment instance across configuration changes, so the post field set above
        // is kept.
        setRetainInstance(true);
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();

        // With no post in the arguments, both lists stay empty and both labels stay visible.
        if (post != null) {
            if (post.grupos != null && post.grupos.size() > 0) {
                lvPara.setAdapter(new AdapterListView(getActivity(), post.grupos, null));
            } else {
                getView().findViewById(R.id.tParaLabel).setVisibility(View.GONE);
            }
            if (post.tagsList != null && post.tagsList.size() > 0) {
                lvTag.setAdapter(new AdapterListView(getActivity(), null, post.tagsList));
            } else {
                getView().findViewById(R.id.tTagsPost).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter for a list of either groups or tags; callers pass one and leave the other null. When
     * both are set, the groups take precedence in getCount and getItem.
     */
    class AdapterListView extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Grupo> grupos;
        private List<Tag> tags;


        public AdapterListView(Context context, List<Grupo> grupos, List<Tag> tags) {
            this.inflater = LayoutInflater.from(context);
            this.grupos = grupos;
            this.tags = tags;
        }

        @Override
        public int getCount() {
            if (grupos != null) {
                return grupos.size();
            } else if (tags != null) {
                return tags.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (grupos != null) {
                return grupos.get(position);
            } else if (tags != null) {
                return tags.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new adapter_dialog_info row and fills tNome from the item's
            // nome field.
            convertView = inflater.inflate(R.layout.adapter_dialog_info, null);

            TextView txt = (TextView) convertView.findViewById(R.id.tNome);

            Object item = getItem(position);

            // The item's type decides which nome is shown; any other item leaves the text as
            // inflated.
            if (item instanceof Grupo) {
                Grupo value = (Grupo) item;
                txt.setText(value.nome);
            } else if (item instanceof Tag) {
                Tag value = (Tag) item;
                txt.setText(value.nome);
            }

            return convertView;
        }
    }




}
