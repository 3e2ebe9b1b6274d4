/*
 * Shows a chat contact's presence as an icon, plus the status name, on a card. The user comes from
 * the "user" argument. onResume starts a status fetch only while no status is cached. Later
 * "userStatus" broadcasts for the same user swap the icon live. Tapping the card opens
 * ChatUserActivity for that user and finishes the host activity.
 */
package br.lanvevo.livecom.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.lanvevo.livecom.chat.ChatVO;
import br.lanvevo.livecom.chat.activity.ChatUserActivity;
import br.lanvevo.livecom.domain.StatusVO;
import br.lanvevo.livecom.domain.User;
import br.lanvevo.livecom.domain.service.LivecomChatService;
import br.lanvevo.livecom.fragment.LivecomFragment;
import br.lanvevo.livecom.lib.R;
import br.lanvevo.task.BaseTask;
import br.lanvevo.task.Task;
import br.lanvevo.utils.LogUtil;

import java.io.IOException;

public class CardStatusChatFragment extends LivecomFragment {

	private ImageView imgUserStatusOnOff;
	private User user;
	private StatusVO statusVO;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps statusVO across configuration changes, so onResume does not
		// fetch again after a rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.chat_fragment_card_status, container, false);

		imgUserStatusOnOff = (ImageView) view.findViewById(R.id.imgUserStatus);

		Bundle args = getArguments();
		// Without arguments, user stays null. No click listener is set, the task fetches nothing
		// and broadcasts are ignored.
		if (args != null) {
			user = (User) args.getSerializable("user");
		}

		if (user != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putSerializable("user", user);
					show(ChatUserActivity.class, b);
					// Finishing the current activity replaces it with the user screen instead of
					// stacking the user screen on top.
					getActivity().finish();
				}
			});
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A status fetched earlier is reused, so resuming the fragment does not hit the service
		// again.
		if (statusVO == null) {
			startTask(taskGetUserStatus(), false);
		}
	}

	private Task taskGetUserStatus() {
		return new BaseTask() {
			@Override
			public void execute() throws Exception {
				if (user != null) {
					// The result is kept in statusVO so that updateView and later onResume calls
					// can read it.
					statusVO = LivecomChatService.getUserStatusAtual(user.getId());
				}
			}

			@Override
			public void updateView() {
				if (statusVO != null) {
					// Away is checked before online, so a status flagged both ways shows the away
					// icon. Anything else shows offline, and so does a null result.
					if (statusVO.isChatAway()) {
						imgUserStatusOnOff.setImageResource(R.drawable.chat_away);
					} else if (statusVO.isChatOnline()) {
						imgUserStatusOnOff.setImageResource(R.drawable.chat_online);
					} else {
						imgUserStatusOnOff.setImageResource(R.drawable.chat_offline);
					}
					setText(R.id.tStatusUser, statusVO.nome);
				} else {
					imgUserStatusOnOff.setImageResource(R.drawable.chat_offline);
				}
			}

			private void setText2(int viewId, String w) {
				w = w != null ? w : "--";
				setText(viewId, w);
			}

			@Override
			public boolean onError(Throwable e) {
				// Only an IOException resets the icon to offline; every error is still logged.
				if (e instanceof IOException) {
					imgUserStatusOnOff.setImageResource(R.drawable.chat_offline);
				}
				LogUtil.logCrashlytics(e);
				return true;
			}

			@Override
			public boolean onErrorNetworkUnavailable() {
				imgUserStatusOnOff.setImageResource(R.drawable.chat_offline);
				return true;
			}
		};
	}

	@Override
	public boolean onBroadcastChat(Bundle bundle, final ChatVO chat) {
		if (user != null) {
			String code = chat.code;
			Long from = chat.from;
			if ("userStatus".equals(code)) {
				// If from is null, equals returns false and the update is skipped.
				boolean isSameUser = user.id.equals(from);
				if (isSameUser) {
					// The image change is posted to the UI thread. It uses the same
					// away-before-online order as updateView but leaves statusVO and the status
					// text unchanged.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (chat.away) {
								imgUserStatusOnOff.setImageResource(R.drawable.chat_away);
							} else if (chat.online) {
								imgUserStatusOnOff.setImageResource(R.drawable.chat_online);
							} else {
								imgUserStatusOnOff.setImageResource(R.drawable.chat_offline);
							}
						}
					});
				}
			}
		}
		return false;
	}
}
