/*
 * Lists posts stored in the local database that are still marked for upload (to_upload = 1). The
 * query runs through taskLoadPosts on every resume and again when the refresh menu item is chosen,
 * each time through startTaskOffline, so no network check gates it. The result replaces the
 * adapter, or the list is cleared and the tNaoHaMsg message shown when nothing is queued.
 */
package br.lanvevo.livecom.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import br.lanvevo.db.SqlUtils;
import br.lanvevo.livecom.adapters.LogPostAdapter;
import br.lanvevo.livecom.domain.Post;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.ListUtils;

import java.util.List;

public class LogPostsToSendActivity extends LivecomActivity {
    // CABECALHO - RECYCLER
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    List<Post> messagesBD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_log_message_db);

        setupToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // CABECALHO - RECYCLER
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_log_database);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume makes the list match the database each time the screen comes
        // back.
        startTaskOffline(taskLoadPosts(), false);
    }

    /**
     * Each call makes a new task with its own posts list; execute fills it from the query and
     * updateView then binds it.
     */
    private Task taskLoadPosts() {
        return new BaseTask() {
            List<Post> posts;
            @Override
            public void execute() throws Exception {
                posts = SqlUtils.query(Post.class,
                        "select * from post where to_upload = 1");
            }
            @Override
            public void updateView() {
                // The empty message is hidden first so that an earlier empty state does not linger
                // once posts exist; setting a null adapter on empty removes rows left by a
                // previous load.
                goneView(R.id.tNaoHaMsg);
                if(ListUtils.isNotEmpty(posts)){
                    mAdapter = new LogPostAdapter(posts, getContext());
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mRecyclerView.setAdapter(null);
                    showView(R.id.tNaoHaMsg);
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_log_db, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Refresh reruns the query, and the item is still passed to the base class afterwards.
        if (item.getItemId() == R.id.refresh) {
            startTaskOffline(taskLoadPosts(), false);
        }

        return super.onOptionsItemSelected(item);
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
