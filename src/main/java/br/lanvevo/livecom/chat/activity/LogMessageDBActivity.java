/*
 * Lists chat messages in one of two modes chosen by the LogMessagesServer extra: messages from
 * ChatDatabaseService, or every row of the MessageToSend table. Each resume, the refresh item and
 * the delete item start the same load task. Its execute fills the list for the current mode, and
 * its updateView swaps in a new adapter and toggles the empty-message text.
 */
package br.lanvevo.livecom.chat.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.chat.adapters.LogMessageAdapter;
import br.lanvevo.livecom.chat.adapters.LogMessageDBAdapter;
import br.lanvevo.livecom.chat.domain.ChatDatabaseService;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.chat.domain.MessageToSend;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListUtils;

import java.util.List;

public class LogMessageDBActivity extends LivecomActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private boolean logMessagesServer;
    /**
     * Kept on the activity rather than in the task because reloadAdapter reads it.
     */
    List<MessageToSend> messagesBD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_log_message_db);

        setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing extras or a missing key leave the default false, which selects the
            // MessageToSend mode.
            logMessagesServer = b.getBoolean("LogMessagesServer", false);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_log_database);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this); // The layout design manager, that allows scrolling
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current after returning from other screens.
        startTaskOffline(taskLoadMessages(), false);
    }

    private Task taskLoadMessages() {
        return new BaseTask() {

            List<Mensagem> mensagems ;

            @Override
            public void execute() throws Exception {

                if (logMessagesServer) {
                    // Passing a null start with offset 0 and limit 50 requests at most the first
                    // 50 messages.
                    Long start = null;
                    int offSet = 0;
                    int limit = 50;
                    mensagems = ChatDatabaseService.getMensagens(start, offSet, limit);
                } else {
                    // select * from messagetosend
                    messagesBD = SqlUtils.findAll(MessageToSend.class);
                }
            }

            @Override
            public void updateView() {

                if (logMessagesServer) {
                    // The empty text is hidden up front and shown again only when the list is null
                    // or empty.
                    goneView(R.id.tNaoHaMsg);
                    if (ListUtils.isNotEmpty(mensagems)) {
                        mAdapter = new LogMessageAdapter(getContext(), mensagems);
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        showView(R.id.tNaoHaMsg);
                    }
                } else {
                    // The adapter is rebuilt even for an empty list; the empty text appears only
                    // for a non-null list of size 0, so a null result leaves it hidden.
                    reloadAdapter();
                    if (messagesBD != null && messagesBD.size() == 0) {
                        showView(R.id.tNaoHaMsg);
                    } else {
                        goneView(R.id.tNaoHaMsg);
                    }
                }
            }

        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_log_db, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // Refresh does not return here, so it also falls through to the superclass handler.
            startTaskOffline(taskLoadMessages(), false);
        } else if (item.getItemId() == R.id.delete) {
            ChatDatabaseService.deleteAllMessageBD();
            toast(R.string.mensagens_excluidas);
            // Reloads from the database so the list reflects the deletion in either mode.
            startTaskOffline(taskLoadMessages(), false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void reloadAdapter() {
        // Reads the activity field messagesBD, so it must run after execute has assigned it.
        mAdapter = new LogMessageDBAdapter(getContext(), messagesBD);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onActionBarHomePressed() {
        super.onActionBarHomePressed();

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
