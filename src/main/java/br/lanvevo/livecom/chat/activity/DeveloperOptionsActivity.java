/*
 * Developer screen that shows chat and post debugging buttons according to the logged user's
 * parameters. It opens log screens with extras that choose what they list, and offers a
 * local-server toggle, a memory report and a forced chat shutdown. Between onCreate and onDestroy
 * the activity is registered on the application's Otto bus and toasts every ChatSocketEvent it
 * receives.
 */
package br.lanvevo.livecom.chat.activity;

import android.app.ActivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.lanvevo.livecom.LivecomApplication;
import br.lanvevo.livecom.activity.LivecomActivity;
import br.lanvevo.livecom.activity.LogPostsToSendActivity;
import br.lanvevo.livecom.chat.LivecomChat;
import br.lanvevo.livecom.chat.event.ChatEvent;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomService;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.utils.MoneyUtils;
import br.lanvevo.utils.Pref;

import com.squareup.otto.Subscribe;

public class DeveloperOptionsActivity extends LivecomActivity {

	Button postButton;
	LinearLayout chatButtons;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_options);
        setupToolbar();
        getSupportActionBar().setTitle(R.string.chat_developer_options);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Registration is paired with the unregister in onDestroy; without it the bus would keep
        // delivering events to a destroyed activity.
        LivecomApplication.getInstance().getBus().register(this);

        chatButtons = (LinearLayout) findViewById(R.id.chatButtons);
        postButton = (Button) findViewById(R.id.postButton);
    }

    @Override
    protected void onResume() {
        super.onResume();

        showViews();
    }

    /**
     * A missing user counts as both parameters off, so both button groups are hidden; running from
     * onResume re-evaluates the user's parameters each time the screen returns.
     */
    private void showViews() {
        User user = getUserLogado();
        boolean isMuralOn = user != null && user.isParamentroOn("app.mural.on");
        boolean isChatOn = user != null && user.isParamentroOn("app.chat.on");

        chatButtons.setVisibility(isChatOn ? View.VISIBLE : View.GONE);
        postButton.setVisibility(isMuralOn ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActionBarHomePressed() {
        finish();
    }

    public void onClickLogDatabase(View view) {
        show(LogMessageDBActivity.class);
    }

    public void onClickLogMessages(View view) {
        Bundle bundle = new Bundle();
        // LogMessageDBActivity reads this flag to list messages from ChatDatabaseService instead
        // of the MessageToSend table.
        bundle.putBoolean("LogMessagesServer", true);
        show(LogMessageDBActivity.class, bundle);
    }

    public void onClickChatLog(View v) {
        Bundle extras = new Bundle();
        // The tag selects which log ChatLogActivity shows; the notifications and push buttons both
        // pass push.
        extras.putString("tag", "chat");

        show(ChatLogActivity.class, extras);
    }
    
    public void onClickChatLogNotifications(View v) {
        Bundle extras = new Bundle();
        extras.putString("tag", "push");

        show(ChatLogActivity.class, extras);
    }

    public void onClickChatJSONLog(View v) {
        Bundle extras = new Bundle();
        extras.putString("tag", "chat_json");

        show(ChatLogActivity.class, extras);
    }

    public void onClickPush(View v) {
        Bundle extras = new Bundle();
        extras.putString("tag", "push");

        show(ChatLogActivity.class, extras);
    }

    @Subscribe
    public void onBusChatNotificationsEvent(ChatEvent.ChatSocketEvent event) {
        toast("onChatNotificationsEvent: " + event.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LivecomApplication.getInstance().getBus().unregister(this);
    }

    public void onClickLocalhost(View v) {
        // The flag flips first, so the init call, the toast and the saved preference all use the
        // new value.
        LivecomService.localhost = !LivecomService.localhost;

        LivecomService.init();

        toast("localhost: " + LivecomService.localhost);

        Pref.setBoolean("localhost", LivecomService.localhost);
    }
    public void onClickMemoria(View v) {
    	 ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	 ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	 am.getMemoryInfo (mi);
    	 // values in MB
    	 double total    = mi.totalMem / 0x100000L ;
    	 double free = mi.availMem / 0x100000L ;
    	 // With those numbers the ratio is 953 / 2861 * 100, about 33.31, which is passed to
    	 // MoneyUtils.getDouble with 2.
    	 double free_percent   = MoneyUtils.getDouble(((free/total) *100), 2) ;
    	 String str_free_percent = String.valueOf (free_percent);
    	 String str_total        = String.valueOf (total);
    	 String str_free         = String.valueOf (free);
    	 //afficher l'information obtenue
    	 String msg = "total: " + str_total 
    	                + " mb, available: " + str_free 
    	                + " mb, free: " + str_free_percent + "%";
    	 toast(msg);
    	 // lowMemory is set by the system when available memory is at or below its threshold; here
    	 // it triggers a garbage-collection request and a second toast.
    	 if ( mi.lowMemory) {
    	       System.gc();
    	       toast("Low Memory!");
    	 }
    }

    public void onClickPostToSend(View v) {
    	show(LogPostsToSendActivity.class);
    }

    public void onClickLogStatus(View v) {
		Bundle extras = new Bundle();
		extras.putBoolean("logChatStatus", true);

		show(ChatLogActivity.class, extras);
	}

    public void onClickForceCloseChat(View view) {
        // The connection is closed before logout runs, and the toast follows both calls.
        LivecomChat.getInstance().close(true);
        LivecomChat.getInstance().logout();
        toast("Chat Closed");
    }
}
