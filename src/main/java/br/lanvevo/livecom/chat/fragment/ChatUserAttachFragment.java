/*
 * Shows the chat attachment options as a three-column grid and lets the user dismiss the panel.
 * When the view is created, the item list is loaded by a task started with startTaskOffline. The
 * adapter is attached only after a non-null list arrives. Tapping the hide area posts a
 * ChatAttachHide event on the application bus for whoever owns the panel.
 */
package br.lanvevo.livecom.chat.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.chat.adapters.ChatAttachAdapter;
import br.lanvevo.livecom.chat.domain.ItemAttach;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;

import java.util.List;

public class ChatUserAttachFragment extends LivecomFragment {

    public final static String TAG = ChatUserAttachFragment.class.getSimpleName();

    private LinearLayoutManager layoutManagerAttach;
    private RecyclerView recyclerViewAttach;
    private List<ItemAttach> listItens;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_chat_user_attach, container, false);

        recyclerViewAttach = (RecyclerView) view.findViewById(R.id.recyclerShare);
        // GridLayoutManager extends LinearLayoutManager, so the field's wider type still holds the
        // three-column grid.
        layoutManagerAttach = new GridLayoutManager(getContext(), 3);
        recyclerViewAttach.setLayoutManager(layoutManagerAttach);

        view.findViewById(R.id.layoutHide).setOnClickListener(onClickHideAttach());

        // The task starts here rather than in onCreate, so the list is loaded again each time the
        // view is recreated.
        startTaskOffline(taskGetItemsAttach());

        return view;
    }

    private View.OnClickListener onClickHideAttach() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LivecomApplication.getInstance().getBus().post(new ChatEvent.ChatAttachHide());
            }
        };
    }

    private Task taskGetItemsAttach() {
        return new BaseTask() {
            @Override
            public void execute() throws Exception {
                // The result is kept in listItens so that updateView can read it after execute
                // finishes.
                listItens = LivecomChatService.getItensAttach(getContext());
            }

            @Override
            public void updateView() {
                // A null list leaves the RecyclerView without an adapter, so the grid stays empty.
                if (listItens != null) {
                    ChatAttachAdapter adapter = new ChatAttachAdapter(getContext(), listItens);
                    recyclerViewAttach.setAdapter(adapter);
                }
            }
        };
    }
}
