/*
 * Lets the logged-in user view and change their chat status. On resume, two tasks load the current
 * status into the header text and icon, and the list of choosable statuses into the RecyclerView.
 * The fragment itself is the adapter's click callback and the edit dialog's listener. Tapping a
 * status updates the header at once and saves it as current. A long press offers deletion. The
 * edit dialog creates a new status, appends it to the list and then makes it current. listStatus
 * is shared by the load, delete and add tasks, and the delete and add paths use the adapter set by
 * the load task.
 */
package br.lanvevo.livecom.chat.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.adapters.StatusUserAdapter;
import br.lanvevo.livecom.chat.ChatVO;
import br.lanvevo.livecom.domain.StatusVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.fragment.EditStatusDialogFragment;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.DialogUtis;

import java.util.List;

public class MeuChatStatusFragment extends LivecomFragment implements StatusUserAdapter.StatusClickCallback
        ,EditStatusDialogFragment.EditStatusDialogListener{

    private List<StatusVO> listStatus;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mRecyclerView;
    private User userLogado;
    private ImageView imgUserStatus;
    private TextView tUserStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meu_status_chat, container, false);
        // The user is captured once per view creation; the tasks skip their service calls when it
        // is null.
        userLogado = getUserLogado();
        view.findViewById(R.id.btnEditStatusUser).setOnClickListener(onClickEditStatus());
        tUserStatus = (TextView) view.findViewById(R.id.tStatusUser);
        tUserStatus.setOnClickListener(onClickEditStatus());
        imgUserStatus = (ImageView) view.findViewById(R.id.imgUserStatus);

        setRecycler(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The two loads are started independently on every resume, with no order between them.
        startTask(taskGetUserStatusAtual());
        startTask(taskGetUserStatus());
    }

    private Task taskGetUserStatusAtual() {
        return new BaseTask() {

            private StatusVO statusVO;

            @Override
            public void execute() throws Exception {
                if(userLogado != null) {
                    statusVO = LivecomChatService.getUserStatusAtual(userLogado.getId());
                }
            }

            @Override
            public void updateView() {
                if(statusVO != null) {
                    tUserStatus.setText(statusVO.nome);
                    // chatOn selects between the online and offline icons.
                    imgUserStatus.setImageResource(statusVO.chatOn ? R.drawable.chat_online : R.drawable.chat_offline);
                }
            }
        };
    }

    private Task taskGetUserStatus() {
        return new BaseTask() {

            @Override
            public void execute() throws Exception {
               if(userLogado != null) {
                   listStatus = LivecomChatService.getListUserStatus(userLogado.getId());
               }
            }

            @Override
            public void updateView() {
                if(listStatus != null) {
                    // A new adapter is created on every load, so the list fetched on resume
                    // replaces the previous one.
                    StatusUserAdapter statusUserAdapter = new StatusUserAdapter(getContext(), listStatus,MeuChatStatusFragment.this);
                    mRecyclerView.setAdapter(statusUserAdapter);
                }
            }
        };
    }

    private View.OnClickListener onClickEditStatus(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The dialog is prefilled with the status text currently shown, and its result
               // comes back through onDialogChageStatus.
               EditStatusDialogFragment.show(getSupportFragmentManager(),tUserStatus.getText().toString(),MeuChatStatusFragment.this);
            }
        };
    }

    private void setRecycler(View view) {

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerStatusUser);
        mLinearLayoutManager = new LinearLayoutManager(getBaseActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    @Override
    public void onClick(StatusVO statusVO) {
        // The header changes before the server call and keeps the new text even if the call does
        // not return a status.
        setStatus(statusVO.nome);
        startTask(taskSetUserStatus(getContext(),userLogado.getId(),statusVO.id));
    }

    private Task taskSetUserStatus(final Context context, final Long idUser, final int idStatus) {
        return new BaseTask() {

            private StatusVO statusVO;

            @Override
            public void execute() throws Exception {

                // A zero user or status id skips the call, leaving statusVO null, so updateView
                // logs nothing.
                if(idUser != 0 && idStatus != 0) {
                    statusVO = LivecomChatService.setUserStatusAtual(context,idUser,idStatus);
                }

            }

            @Override
            public void updateView() {
                if(statusVO != null) {
                    Log.i("status","Status atualizado");
                }
            }
        };
    }

    private void setStatus(String nome) {
        tUserStatus.setText(nome);
    }

    @Override
    public void onLongClick(final StatusVO statusVO) {
        // Only statuses with a nonzero userId offer deletion; a long press on others does nothing.
        if(statusVO.userId != 0) {
            DialogUtis.alertListDialog(getBaseActivity(),new String[]{"Apagar Status"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // which is the index into the one-item array, so 0 is the "Apagar Status"
                    // entry.
                    switch (which) {
                        case 0:
                            onClickApagarStatus(statusVO);
                            break;
                    }
                }
            });
        }
    }

    private void onClickApagarStatus(StatusVO statusVO) {
        startTask(taskDeleteStatus(statusVO));
    }

    private Task taskDeleteStatus(final StatusVO statusVO) {
        return new BaseTask() {
            @Override
            public void execute() throws Exception {

                if(statusVO != null) {
                    LivecomChatService.deleteStatusUser(getContext(),statusVO);
                }

            }

            @Override
            public void updateView() {
                // The list is changed in place by equals on the long-pressed item, so notifying
                // the existing adapter is enough to refresh the rows.
                listStatus.remove(statusVO);
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onDialogChageStatus(DialogFragment dialog, String newStatus) {

        startTask(taskSaveNewStatus(newStatus));

    }

    private Task taskSaveNewStatus(final String status) {
        return new BaseTask() {

            private StatusVO statusVO;

            @Override
            public void execute() throws Exception {
              if(userLogado != null) {
                  statusVO = LivecomChatService.saveNewStatus(getContext(),status,userLogado.getId());
              }
            }

            @Override
            public void updateView() {
                if(statusVO != null) {
                    listStatus.add(statusVO);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    tUserStatus.setText(statusVO.nome);
                    // The newly created status is then made current; userId is turned into a Long
                    // through its string form, for example 42 becomes "42" and then 42L.
                    startTask(taskSetUserStatus(getContext(),Long.parseLong(String.valueOf(statusVO.userId)),statusVO.id));
                }
            }
        };
    }

    @Override
    public boolean onBroadcastChat(Bundle extras, final ChatVO vo) {
        // Compares the broadcast sender with the application's getUser_2 id, not with userLogado.
        final User user = LivecomApplication.getInstance().getUser_2();
        if (user != null) {
            final String code = vo.code;
            final Long from = vo.from;

            if ("userStatus".equals(code)) {

                boolean isUser = user.id.equals(from);

                if(isUser) {
                    // The icon change is posted to the UI thread through runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgUserStatus.setImageResource(vo.online ? R.drawable.chat_online : R.drawable.chat_offline);
                        }
                    });
                }
            }
        }
        return false;
    }
}
