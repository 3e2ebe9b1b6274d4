/*
 * Shows the stored log entries for one message, passed as the serializable mensagem extra, in a
 * vertical RecyclerView. onCreate sets up the list and starts a task whose execute loads the rows
 * and whose updateView then builds the adapter from them.
 */
package br.lanvevo.livecom.chat.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.chat.adapters.LogMessageAdapter;
import br.lanvevo.livecom.chat.domain.ChatDatabaseService;
import br.lanvevo.livecom.chat.domain.Mensagem;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;

import java.util.List;

public class LogMessageActivity extends LivecomActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    Mensagem mensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_message);

        setupToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Callers must pass the mensagem extra, since the load task reads its id.
            mensagem = (Mensagem) b.getSerializable("mensagem");
        }

        // RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_log_database);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Load
        startTask(taskLoadMsgFromDb(), false);
    }

    private Task taskLoadMsgFromDb() {
        return new BaseTask() {

            List<Mensagem> mensagemList;

            @Override
            public void execute() throws Exception {
                // Only the first page is loaded: offset 0 with limit 10 returns at most ten rows
                // for this message's id, and no later page is requested.
                int offSet = 0;
                int limit = 10;
                mensagemList = ChatDatabaseService.getMensagen(mensagem.getId(), offSet, limit);
            }

            @Override
            public void updateView() {
               // A fresh adapter is built each time the task completes rather than updating an
               // existing one.
               mAdapter = new LogMessageAdapter(getContext(), mensagemList);
               mRecyclerView.setAdapter(mAdapter);
            }

        };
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
}
