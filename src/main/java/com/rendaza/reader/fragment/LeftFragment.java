/*
 * Fills the sliding menu's channel list from a list of channels kept in preferences as
 * Base64-encoded Java serialization, and turns a tap on a row into a channel switch. Rows follow
 * the order of the stored list, so the index passed to the host is the channel's index in that
 * list. The host activity must implement both MyListener and SlidingActivityBase, because the
 * click handler casts to each of them.
 */
package com.rendaza.reader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rendaza.reader.R;
import com.rendaza.reader.domain.LeftChannel;
import com.rendaza.reader.slidingmenu.SlidingActivityBase;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单中的频道列表
 * 
 */
public class LeftFragment extends Fragment {

	/**
	 * Implemented by the host activity; index is the tapped row's position.
	 */
	public interface MyListener {
		void showChannel(int index);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_left_fragment, container, false);
		ListView channelList = (ListView) view.findViewById(R.id.lv_channel_list);
		channelList.setAdapter(new ArrayAdapter<String>(getActivity(),
				R.layout.channel_list_item, R.id.channel_name, getChannelNames()));
		channelList.setOnItemClickListener(new OnItemClickListener() {
			// Switches the channel first, then slides the content back over the menu; a host
			// lacking either interface throws ClassCastException here.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((MyListener) getActivity()).showChannel(position);
				((SlidingActivityBase) getActivity()).showContent();
			}
		});
		return view;
	}

	/**
	 * 启动画面存入"cache"的频道列表（序列化后的Base64）
	 */
	@SuppressWarnings("unchecked")
	private List<String> getChannelNames() {
		List<String> names = new ArrayList<String>();
		String base64 = getActivity().getSharedPreferences("cache", Context.MODE_PRIVATE)
				.getString("channel", null);
		// With no stored channels the list is empty, so the menu shows no rows.
		if (base64 == null) {
			return names;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(base64, Base64.DEFAULT)));
			List<LeftChannel> channels = (List<LeftChannel>) ois.readObject();
			ois.close();
			if (channels != null) {
				for (LeftChannel channel : channels) {
					names.add(channel.getChannel_name());
				}
			}
		} catch (Exception e) {
			// A decode or read failure is only logged; any names added before it are kept and
			// returned.
			e.printStackTrace();
		}
		return names;
	}
}
