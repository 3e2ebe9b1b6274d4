/*
 * Bottom sheet with two fixed rows, "take photo" at position 0 and "choose from gallery" at
 * position 1, shown in a RecyclerView. The caller passes a CameraListener to newInstance, and
 * tapping a row sends that row's adapter position to it and then dismisses the sheet. The listener
 * lives only in a field, not in the arguments, and is cleared on detach. After that, or after the
 * system recreates the fragment, a tap does nothing and the sheet stays open.
 */
package br.lanvevo.livecom.fragment.sheet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.lanvevo.livecom.lib.R;

public class CameraItemListDialogFragment extends BottomSheetDialogFragment {
    /**
     * Set only by newInstance. The no-argument constructor used when the system recreates the
     * fragment leaves it null.
     */
    private CameraListener mListener;

    /**
     * Public empty constructor that the framework needs to recreate the fragment.
     */
    public CameraItemListDialogFragment() {
    }

    public static CameraItemListDialogFragment newInstance(CameraListener listener) {
        CameraItemListDialogFragment fragment = new CameraItemListDialogFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cameraitem_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The layout must hold a RecyclerView with id list, or the cast fails.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new CameraItemAdapter());
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so the sheet drops its reference to the caller, and the
        // null check in the click handler then ignores taps.
        mListener = null;
        super.onDetach();
    }

    public interface CameraListener {
        void onCameraItemClicked(int position);
    }

    private class CameraItemAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            int text = 0, img = 0;
            // Position 0 gets the camera text and icon and any other position gets the gallery
            // ones. Since getItemCount is 2, that other position is only 1.
            if(position == 0) {
                text = R.string.tirar_foto;
                img = R.drawable.icn_camera;
            } else {
                text = R.string.ecolher_da_galeria;
                img = R.drawable.icn_galeria;
            }
            holder.text.setText(text);
            holder.img.setImageResource(img);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        // getAdapterPosition is read at click time, not taken from the position
                        // that was bound.
                        mListener.onCameraItemClicked(holder.getAdapterPosition());
                        // Dismisses only when a listener took the click.
                        dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Fixed at two, matching the two cases chosen in onBindViewHolder.
            return 2;
        }

    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView img;
        final LinearLayout root;

        /**
         * The item layout must contain a TextView text, an ImageView img and a LinearLayout root,
         * or these casts fail.
         */
        ViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_cameraitem_list_dialog_item, parent, false));
            text = (TextView) itemView.findViewById(R.id.text);
            img = (ImageView) itemView.findViewById(R.id.img);
            root = (LinearLayout) itemView.findViewById(R.id.root);
        }
    }
}
