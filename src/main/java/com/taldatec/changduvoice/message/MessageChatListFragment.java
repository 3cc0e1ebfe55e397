/*
 * Shows the conversation list through ChatListAdapter, which also receives the fragment's loading
 * view. The list reloads on every onResume and whenever a ChatDataChangeEvent arrives on the main
 * thread. Bus registration starts in onCreateView and ends in onDestroyView, tying the
 * subscription to the view's lifetime.
 */
package com.taldatec.changduvoice.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.eventbus.ChatDataChangeEvent;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.message.adapter.ChatListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageChatListFragment extends BaseFragment {

	RecyclerView mRecyclerView;
	ChatListAdapter mAdapter;
	private LoadingView mLoadingView;
	@Override
	public void init(View view)
	{
		mRecyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
		// The loading view is looked up from mContentView, not from the view parameter, and passed
		// to the adapter.
		mLoadingView=(LoadingView)mContentView.findViewById(R.id.loading_view);
		CustomLinearLayoutManager manager=new CustomLinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(manager);
		mAdapter=new ChatListAdapter(getActivity(), mLoadingView);
		mRecyclerView.setAdapter(mAdapter);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Registered before the view is built; onDestroyView undoes this, so a recreated view
		// registers again.
		EventBus.getDefault().register(this);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume()
	{

		super.onResume();
		mAdapter.refresh();
	}

	@Override
	protected int getLayoutRes()
	{
		return R.layout.message_chat_list_layout;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onChatDataChange(ChatDataChangeEvent event)
	{
 		// Unlike the chat screen, any event type triggers a reload.
 		mAdapter.refresh();
	}
}
