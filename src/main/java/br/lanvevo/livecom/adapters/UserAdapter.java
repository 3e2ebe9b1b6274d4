/*
 * ListView adapter that lists users from like responses, showing each name and profile thumbnail.
 * When the scroll flag is on and the network is available, getCount adds one extra row past the
 * data, and getView fills that row with a progress layout. getView inflates a new row on every
 * call and does not use convertView.
 */
package br.lanvevo.livecom.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.domain.LikeResponse;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.livecom.utils.ImageUtil;
import br.lanvevo.utils.ListUtils;
import br.lanvevo.utils.NetworkUtils;
import br.lanvevo.utils.StringUtils;

import java.util.List;

public class UserAdapter  extends BaseAdapter {
    private final LivecomActivity context;
    private final List<LikeResponse> listUserLike;
    private String requesterName;
    private LayoutInflater inflater;
    /**
     * When true, and the network is up, one extra progress row is appended after the users.
     */
    private boolean scroll;

    public UserAdapter(LivecomActivity context, List<LikeResponse> usuarios, String requesterName) {
        this.context = context;
        this.listUserLike = usuarios;
        this.requesterName = requesterName;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (ListUtils.isNotEmpty(listUserLike)) {
            if (isScroll() && NetworkUtils.isNetworkAvailable(context)){
                // For example, 10 likes with scroll on and the network up gives 11 rows, and
                // position 10 becomes the progress row. With no network it stays 10.
                return listUserLike.size() + 1;
            }
            return listUserLike.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the LikeResponse.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any position past the data is the trailing progress row.
        if (position >= listUserLike.size()) {

            View view = inflater.inflate(R.layout.adapter_progress, parent, false);
            return view;
        }

        LikeResponse likeResponse = listUserLike.get(position);
        View view = inflater.inflate(R.layout.adapter_quem_curtiu, parent, false);

        ImageView imgFotoUsuario = (ImageView) view.findViewById(R.id.imgFotoUsuario);
        TextView tNome = (TextView) view.findViewById(R.id.tNome);

        // An empty name hides the text but keeps its space, so the thumbnail layout does not
        // shift.
        setTextView(tNome, likeResponse.userNome, View.INVISIBLE);

        Long userId = likeResponse.userId;
        String login = likeResponse.userLogin;
        String urlThumbUser = likeResponse.urlFotoUsuario;

        ImageUtil.loadThumbUserProfile(urlThumbUser, imgFotoUsuario, userId, login);

        return view;
    }

    /**
     * A non-empty string is shown and made visible. Otherwise the view takes the given visibility
     * and keeps its old text.
     */
    void setTextView(TextView tView, String string, int visibility) {
        if (StringUtils.isNotEmpty(string)) {
            tView.setText(string);
            tView.setVisibility(View.VISIBLE);
        } else {
            tView.setVisibility(visibility);

        }
    }

    public boolean isScroll() {
        return scroll;
    }

    /**
     * Changing the flag only alters getCount. The list shows the extra row after it is next
     * refreshed.
     */
    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }
}
