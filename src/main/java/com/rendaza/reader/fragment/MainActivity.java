/*
 * Shows a home screen with a sliding left menu, an auto-advancing ad carousel in the list header,
 * and a paged article list fed from the network. Two AsyncTasks fetch JSON for ads and articles
 * and fall back to copies cached in the "cache" preferences when a fetch returns nothing. The full
 * article list sits in mListItems while only the revealed pages are copied into partListItems,
 * which backs the list adapter. Scrolling to the footer reveals the next page, and a
 * pull-to-refresh or a channel pick from the left menu clears both lists and fetches again. A
 * scheduled task advances the carousel every five seconds between onResume and onPause.
 */
package com.rendaza.reader.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rendaza.reader.R;
import com.rendaza.reader.adapter.HomeViewPagerAdapter;
import com.rendaza.reader.domain.Ad;
import com.rendaza.reader.domain.MainListItem;
import com.rendaza.reader.fragment.LeftFragment.MyListener;
import com.rendaza.reader.slidingmenu.BaseSlidingFragmentActivity;
import com.rendaza.reader.slidingmenu.SlidingMenu;
import com.rendaza.reader.utils.DensityUtil;
import com.rendaza.reader.utils.Global;
import com.rendaza.reader.utils.IpUtil;
import com.rendaza.reader.utils.NetgetUtil;
import com.rendaza.reader.widget.MViewPager;
import com.rendaza.reader.widget.MyListView;
import com.rendaza.reader.widget.RefreshableView;
import com.rendaza.reader.widget.RefreshableView.PullToRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseSlidingFragmentActivity implements
		OnClickListener,MyListener {
	/**
	 * Static so that code outside this instance can reach the menu; assigned in initSlidingMenu,
	 * which must run before initView calls addIgnoredView on it.
	 */
	protected static SlidingMenu mSlidingMenu;
	private MyListView mListView;
	private MViewPager mViewPager;
	private TextView mTitleName;
	private LeftFragment mLeftFragment;
	private ProgressDialog pd;
	private RefreshableView mPullToRefreshView;
	/**
	 * Channel whose articles are shown; a pull-to-refresh reloads this channel, and showChannel
	 * changes it.
	 */
	private int channelIndex = 0;
	/**
	 * Full article list parsed from the last response; partListItems holds only the pages revealed
	 * so far.
	 */
	private ArrayList<MainListItem> mListItems;
	private ArrayList<Ad> pagerList;
	/**
	 * Carousel page to show next; ScrollTask advances it and onPageSelected sets it when the user
	 * swipes.
	 */
	private int currentItem = 0;
	private MyListAdapter myListViewAdapter;
	private ArrayList<MainListItem> partListItems = new ArrayList<MainListItem>();
	private List<ImageView> imageViews;
	private List<View> dots;
	/**
	 * Index in mListItems where the next page starts; reset to 0 whenever the lists are cleared.
	 */
	private int startIndex = 0;
	public static final int AD_MAX_SIZE=5;
	/**
	 * Page size: each call to putPartListItems reveals up to this many articles.
	 */
	private int maxIndex = 6;
	/**
	 * Set while a footer load is pending so a second idle scroll state cannot queue another page
	 * before the first lands.
	 */
	private boolean isFooter = false;
	private View footer;
	private static ImageLoader imageLoader;
	private DisplayImageOptions listImageOptions;
	private DisplayImageOptions adImageOptions;	
	private FrameLayout frameLayout;
	private SharedPreferences sp;
	private Editor edit;
	private TextView tv_title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before the "ispush" check because it assigns sp and edit, and before
		// the ad pager's listener is set because it assigns mViewPager and mPullToRefreshView.
		super.onCreate(savedInstanceState);
		Global.mainActivity = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_center_layout);
		initSlidingMenu();
		// The AsyncTasks started inside initView deliver results on the main thread only after
		// onCreate returns, so imageLoader and both option sets built below are ready when the
		// adapters use them.
		initView(savedInstanceState);
		initImageLoader();
		
		listImageOptions = new DisplayImageOptions.Builder()
		  .displayer(new FadeInBitmapDisplayer(300))
		  .displayer(new RoundedBitmapDisplayer(10))
		  .showStubImage(R.drawable.smalldefalte)
		  .showImageForEmptyUri(R.drawable.smalldefalte)
		  .showImageOnFail(R.drawable.smalldefalte)
		  .cacheInMemory(true)
		  .cacheOnDisc(true)
		  .bitmapConfig(Bitmap.Config.RGB_565)
		  .build();	
		
		adImageOptions = new DisplayImageOptions.Builder()
		  .showStubImage(R.drawable.bigdefalte)
		  .showImageForEmptyUri(R.drawable.bigdefalte)
		  .showImageOnFail(R.drawable.bigdefalte)
		  .cacheInMemory(true)
		  .cacheOnDisc(true)
		  .bitmapConfig(Bitmap.Config.RGB_565)
		  .build();	
		
		imageLoader=ImageLoader.getInstance();
		setListener();
		
		// The flag defaults to true, so on first launch the service is started and the value is
		// written back explicitly.
		if(sp.getBoolean("ispush", true)){
			Intent intent = new Intent();
			  intent.setAction("com.rendaza.reader.widget.action.MY_SERVICE");   
			  intent.setPackage(getPackageName());
			  startService(intent);   
			  edit.putBoolean("ispush", true);
			  edit.commit();
		}
		
	}
	/**
	 * Sets up the shared image loader once: MD5-named files in the app cache dir, a 4 MB
	 * frequency-limited memory cache, and LIFO order so the most recently requested images load
	 * first.
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.discCache(new UnlimitedDiscCache(getCacheDir()))
		.memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024))
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();
		ImageLoader.getInstance().init(configuration);
	}
	/**
	 * Stops the carousel timer while the screen is hidden; onResume builds a fresh executor, since
	 * a shut-down one cannot be rescheduled.
	 */
	public void onPause() {
		if (scheduledExecutorService!=null) {
			scheduledExecutorService.shutdown();
		}
		super.onPause();
	}
	
	public void onResume() {
		super.onResume();
		scheduledExecutorService=Executors.newSingleThreadScheduledExecutor();
		// First tick after one second, then one every five seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
	}
	/**
	 * Copies the next page of mListItems into partListItems. With 10 articles and page size 6: the
	 * first call sees 0+6<10 and copies 0..5, then startIndex becomes 6; the second sees 12<10
	 * false, copies 6..9, shows the no-more toast and hides the footer, and startIndex becomes 12.
	 * When the list is an exact multiple, such as 12, the last full page takes the else branch
	 * too, so the toast appears on the call that adds it.
	 */
	private void putPartListItems() {
		if (mListItems != null && startIndex + maxIndex < mListItems.size()) {
			isFooter = false;
			for (int i = startIndex; i < startIndex + maxIndex; i++) {
				partListItems.add(mListItems.get(i));
			}
		}else {
			if (mListItems!=null) {
				for (int y = startIndex; y < mListItems.size(); y++) {
					partListItems.add(mListItems.get(y));
				}
			}
			Toast.makeText(this, getResources().getString(R.string.no_more_date), Toast.LENGTH_SHORT).show();
			footer.setVisibility(View.GONE);
			// Both branches clear isFooter so that a later scroll to the footer may try again.
			isFooter = false;
		}
		startIndex += maxIndex;
		myListViewAdapter.notifyDataSetChanged();
	}

	private void setListener() {	
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the carousel header added in initView, so list row n maps to
				// partListItems index n-1.
				String pathHtml = partListItems.get(position-1).getArticle_html();
				Intent intent= new Intent(MainActivity.this,WebActivity.class);
				intent.putExtra("path", pathHtml);
				startActivity(intent);
				overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);

			}
		});
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshListener() {
			public void onRefresh() {
				// The refresh callback may arrive off the main thread, while CheckNetworkState can
				// show a dialog and the reload touches the adapter, so both run on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(CheckNetworkState()){
							process4PullToHeadRefresh();
						}
					}
				});
			}
		}, 1);

		mListView.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the list has been scrolled to the footer
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& (lastVisibleIndex - 1) == myListViewAdapter
								.getCount()) {
					if (isFooter) {

					} else {
						isFooter = true;
						footer.setVisibility(View.VISIBLE);
						// The half-second delay keeps the footer's loading view on screen before
						// the page is appended.
						mListView.postDelayed(new Runnable() {
							public void run() {
								putPartListItems();

							}
						}, 500);
					}

				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row, counting header and footer; read when scrolling
				// stops.
				lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});

	}

	/**
	 * Empties both lists in place and rewinds paging before fetching the current channel again;
	 * the refill arrives later through getListItemFromNetwork.
	 */
	private void process4PullToHeadRefresh() {
		startIndex = 0;
		if (mListItems!=null && partListItems!=null) {
			mListItems.removeAll(mListItems);
			partListItems.removeAll(partListItems);
			myListViewAdapter.notifyDataSetChanged();
		}
		requestArticleList(channelIndex+"");

	}

	private void initView(Bundle savedInstanceState) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		mFragmentTransaction.commit();
		
		// sp and edit are shared by onCreate and both network callbacks for the push flag and the
		// cached JSON.
		sp = getSharedPreferences("cache", MODE_PRIVATE);
	    edit = sp.edit();
		
		ImageButton ivTitleBtnLeft = (ImageButton) this.findViewById(R.id.ivTitleBtnLeft);
		ImageButton ivTitleBtnRigh = (ImageButton) this.findViewById(R.id.ivTitleBtnRigh);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRigh.setOnClickListener(this);
		
		footer = View.inflate(this, R.layout.loadmore, null);
		mListView = (MyListView) this.findViewById(R.id.lv_choice_news);
		// Header and footer are added before setAdapter, since ListView on older platforms does
		// not accept them afterwards; passing false makes the footer unselectable.
		mListView.addFooterView(footer, null, false);
		frameLayout = (FrameLayout) View.inflate(this, R.layout.home_viewpager, null);
		tv_title = (TextView) frameLayout.findViewById(R.id.tv_title);
		mViewPager = (MViewPager) frameLayout.findViewById(R.id.vp_ad);
		  DisplayMetrics dm = new DisplayMetrics();  
		   getWindowManager().getDefaultDisplay().getMetrics(dm);  
		   int width = dm.widthPixels;
		   int height = dm.heightPixels;
		  Log.i("device", "height:" +height+ "\twidth:" + width);
		 // The carousel height depends on the screen's pixel height: 200dp from 1280px up,
		 // otherwise 160dp. A 1920px screen gets 200dp and an 800px one gets 160dp.
		 if (height>800&&height<1280) {
			frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(MainActivity.this, 160)));
		} else if(height>=1280){
			frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(MainActivity.this, 200)));
		}else {
			frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(MainActivity.this, 160)));
		}
		
		mListView.addHeaderView(frameLayout);
		// Channel 0 is requested first; only this channel's response is cached for offline use.
		requestArticleList("0");
		myListViewAdapter = new MyListAdapter();
		mListView.setAdapter(myListViewAdapter);
		mPullToRefreshView=(RefreshableView) this.findViewById(R.id.main_pull_refresh_view);
		
        String pathUrl = IpUtil.path+"ad";
		getViewPagerFromNetWork(pathUrl, "");
		
		// Horizontal swipes on the carousel go to the pager instead of opening the menu.
		mSlidingMenu.addIgnoredView(mViewPager);
	}
	/**
	 * Wraps the channel into the "channelId=" query that getListItemFromNetwork compares against
	 * "channelId=0" when deciding whether to cache.
	 */
	private void requestArticleList(String channelId) {
		String pathUrl =  IpUtil.path+"articlelist";
		getListItemFromNetWork(pathUrl,"channelId="+channelId);
	}
	/**
	 * Derives menu geometry from the screen width; on a 1080px screen the shadow is 27px wide and
	 * the content stays 360px in view when the menu is open.
	 */
	private void initSlidingMenu() {
		DisplayMetrics dm = new DisplayMetrics();  
	   getWindowManager().getDefaultDisplay().getMetrics(dm);  
	   int mScreenWidth = dm.widthPixels;
		setBehindContentView(R.layout.main_left_layout);	
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		Fragment mFrag = new LeftFragment();
		mFragmentTransaction.replace(R.id.main_left_fragment, mFrag);
		mFragmentTransaction.commit();		
        mSlidingMenu=getSlidingMenu();    
        mSlidingMenu.setMode(0);   
        mSlidingMenu.setShadowWidth(mScreenWidth/40);   
        mSlidingMenu.setBehindOffset(mScreenWidth / 3);
        mSlidingMenu.setFadeDegree(0.35f);   
        mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
        mSlidingMenu.setSecondaryShadowDrawable(R.drawable.right_shadow);
        mSlidingMenu.setFadeEnabled(true); 
        mSlidingMenu.setBehindScrollScale(0.333f);
        mSlidingMenu.setTouchModeAbove(1);
	}
	/**
	 * Builds one center-cropped ImageView per ad and binds it to the pager. A null list produces
	 * an empty adapter and leaves dots unset.
	 */
	private void initViewPagerFromNetWork(ArrayList<Ad> pagerList){
		imageViews = new ArrayList<ImageView>();
		if (pagerList!=null) {
			for (int i = 0; i < pagerList.size(); i++) {

				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				String picUrl = pagerList.get(i).getArticle_bimg();
				imageLoader.displayImage(picUrl, imageView, adImageOptions);
				imageView.setScaleType(ScaleType.CENTER_CROP);	
				imageViews.add(imageView);
			}
			dots=new ArrayList<View>();
			dots.add(frameLayout.findViewById(R.id.v_dot0));
			dots.add(frameLayout.findViewById(R.id.v_dot1));
			dots.add(frameLayout.findViewById(R.id.v_dot2));
			dots.add(frameLayout.findViewById(R.id.v_dot3));
			dots.add(frameLayout.findViewById(R.id.v_dot4));
			// hide the dots beyond the number of ads
			int x=AD_MAX_SIZE;
			while(x>pagerList.size()){
				dots.get(x-1).setVisibility(View.GONE);
				dots.remove(x-1);
				x--;
			}
		}
		HomeViewPagerAdapter mVpAdapter = new HomeViewPagerAdapter(imageViews);
		mViewPager.setAdapter(mVpAdapter);
	}

	/**
	 * Backed by partListItems, so only revealed pages are counted and drawn; getItem and getItemId
	 * both return the position.
	 */
	class MyListAdapter extends BaseAdapter {

		public int getCount() {
			return partListItems.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			MainListItem mainListItem = partListItems.get(position);
			ViewHolder viewHolder;
			// Recycled rows reuse the holder stored in their tag, which saves the findViewById
			// lookups.
			if (convertView == null) {
				convertView = View.inflate(MainActivity.this, R.layout.main_list_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.article_simg = (ImageView) convertView.findViewById(R.id.main_list_item_image);
				viewHolder.article_title = (TextView) convertView.findViewById(R.id.main_list_item_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.article_title.setText(mainListItem.getArticle_title());
			imageLoader.displayImage(mainListItem.getArticle_simg(), viewHolder.article_simg,listImageOptions);
			return convertView;
		}
	}
	static class ViewHolder {
		ImageView article_simg;
		TextView article_title;
	}
	private int lastVisibleIndex;

	private class MyPageChangeListener implements OnPageChangeListener{
		private int oldPosition = 0;
		/**
		 * Indices are reduced modulo the number of images, so the title, the focused dot and the
		 * click target all map any pager position onto an ad. The previous dot is reset through
		 * oldPosition before the new one is focused.
		 */
		public void onPageSelected(int position) {
			currentItem = position;
			tv_title.setText(pagerList.get(position%imageViews.size()).getArticle_title());
			dots.get(oldPosition%imageViews.size()).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position%imageViews.size()).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;

			// The listener is attached when a page is selected and opens that ad's HTML page with
			// the same transition as list items.
			imageViews.get(position%imageViews.size()).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String path = pagerList.get(position%imageViews.size()).getArticle_html();
					Intent intent = new Intent(MainActivity.this,WebActivity.class);
					intent.putExtra("path", path);
					
					startActivity(intent);
					overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);


				}
			});
				
		}

		public void onPageScrollStateChanged(int state) {
			
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

	}
	private ScheduledExecutorService scheduledExecutorService;
	
	/**
	 * Runs on the executor thread, so it only updates currentItem and posts message 0, and
	 * homeHandler moves the pager on the main thread.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run(){
			synchronized (mViewPager) {
				// When imageResId holds exactly two entries, currentItem alternates between 0 and
				// 1; otherwise it grows by one on each tick.
				if (imageResId!=null&&imageResId.length==2) {
					currentItem = (currentItem + 1) % imageResId.length;
				}else {
					currentItem+=1;
				}
				Message msg=new Message();
				msg.what=0;
				homeHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Message 0 moves the carousel to currentItem; message 1 re-binds the list adapter after a new
	 * article list is in.
	 */
	private Handler homeHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mViewPager.setCurrentItem(currentItem);
				break;
			case 1:
				mListView.setAdapter(myListViewAdapter);
				break;
			default:
				break;
			}
		};
	};
	
	
	private int[] imageResId;
	/**
	 * Left title button opens the sliding menu; right one opens settings.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			mSlidingMenu.showMenu(true);
			break;
		case R.id.ivTitleBtnRigh:
			Intent intent = new Intent(this,SettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
			break;
		default:
			break;
		}
	}
	/**
	 * Fetches the ad JSON in the background and on the main thread reads its "ad" array, saving it
	 * as "ad_all". When the fetch yields null, the saved copy is used instead.
	 */
	private void getViewPagerFromNetWork(final String pathUrl,
			final String requestString) {
		new AsyncTask<String, Void, JSONObject>() {

			protected JSONObject doInBackground(String... params) {
				JSONObject json = null;
				try {
					json = NetgetUtil.httpcnGet(pathUrl, requestString);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return json;
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				String pagerImages = null;
				try {
					if (json!=null) {						
						pagerImages = json.getString("ad");
						edit.putString("ad_all", pagerImages);
						edit.commit();
					}else {
						pagerImages = sp.getString("ad_all", null);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The parsed list is kept in pagerList because onPageSelected reads titles and
				// links from it later.
				pagerList = (ArrayList<Ad>) JSON.parseArray(pagerImages,
						Ad.class);
				initViewPagerFromNetWork(pagerList);
				
			}

		}.execute(requestString, pathUrl);

	}

	/**
	 * Same pattern for articles under "articlelist", except only the channel 0 response is saved
	 * as "channel_all"; when another channel's fetch fails, listItems stays null and the first
	 * page comes out empty.
	 */
	private void getListItemFromNetWork(final String pathUrl,
			final String requestString) {
		new AsyncTask<String, Void, JSONObject>() {

			protected JSONObject doInBackground(String... params) {
				JSONObject json = null;
				try {
					json = NetgetUtil.httpcnGet(pathUrl, requestString);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return json;
			}

			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected void onPostExecute(JSONObject json) {
				super.onPostExecute(json);
				String listItems = null;
				try {
					if (json!=null) {
					listItems = json.getString("articlelist");	
					if (requestString.equals("channelId=0")) {
						edit.putString("channel_all", listItems);
						edit.commit();
					}
					}else {
						if (requestString.equals("channelId=0")) {						
							listItems = sp.getString("channel_all", null);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mListItems = (ArrayList<MainListItem>) JSON.parseArray(listItems,
						MainListItem.class);
				// The first page is revealed right away, the pull header is closed, and message 1
				// re-binds the adapter.
				putPartListItems();
				mPullToRefreshView.finishRefreshing();
				Message msg=new Message();
				msg.what=1;
				homeHandler.sendMessage(msg);


			}

		}.execute(requestString, pathUrl);
	}

	/**
	 * Called when a channel is picked from the left menu; clears and pages the same way as a
	 * pull-to-refresh, then fetches the chosen channel.
	 */
	public void showChannel(int index) {
		channelIndex = index;
		startIndex = 0;
		if (mListItems!=null && partListItems!=null) {
			mListItems.removeAll(mListItems);
			partListItems.removeAll(partListItems);
			myListViewAdapter.notifyDataSetChanged();
		}
		requestArticleList(index+"");
	}
	/**
	 * Returns true when either the mobile or the Wi-Fi network is connected or connecting;
	 * otherwise it shows the settings dialog and returns false.
	 */
	public boolean CheckNetworkState() {
		boolean flag = false;

		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// a device with no mobile radio, such as a Wi-Fi-only tablet, has no mobile network info
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State stateGprs = mobile == null ? State.DISCONNECTED : mobile.getState();
		State stateWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();

		if (!(stateGprs == State.CONNECTED || stateGprs == State.CONNECTING)
				&& !(stateWifi == State.CONNECTED || stateWifi == State.CONNECTING)) {
			showTips();
			if (stateGprs == State.CONNECTED || stateGprs == State.CONNECTING
					|| stateWifi == State.CONNECTED
					|| stateWifi == State.CONNECTING) {
				flag = true;
			}
		} else {
			flag = true;
		}

		return flag;
	}
	/**
	 * Both buttons call finishRefreshing so that the pull header does not stay in its refreshing
	 * state after a refused refresh.
	 */
	@SuppressLint("NewApi")
	private void showTips() {
		Builder builder = new Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(getResources().getString(
				R.string.splashActivity_unnetwork_dialog_settitle));
		builder.setMessage(getResources().getString(
				R.string.splashActivity_unnetwork_dialog_setmessage));
		builder.setPositiveButton(
				getResources().getString(
						R.string.splashActivity_unnetwork_dialog_setyes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						startActivityForResult(new Intent(
								android.provider.Settings.ACTION_SETTINGS), 0);

						mPullToRefreshView.finishRefreshing();
					}
				});
		builder.setNegativeButton(
				getResources().getString(
						R.string.splashActivity_unnetwork_dialog_setno),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {


						mPullToRefreshView.finishRefreshing();

						dialog.cancel();
					}
				});
		builder.create();
		builder.show();

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. With the menu closed it asks for confirmation; with the menu
		// open this code does nothing further.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!mSlidingMenu.isMenuShowing()) {
				new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
						.setMessage(
								getResources().getString(R.string.exit_app))
						.setTitle(
								getResources().getString(R.string.title_hint))
						.setPositiveButton(
								getResources().getString(R.string.enter),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
										// Brings the home screen to the front and then ends the
										// process.
										Intent exit = new Intent(
												Intent.ACTION_MAIN);
										exit.addCategory(Intent.CATEGORY_HOME);
										exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(exit);
										System.exit(0);
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.splashActivity_unnetwork_dialog_setno),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Dismisses after one second; showProgressDialog must have been called first, since pd is only
	 * assigned there.
	 */
	public void closeProgressDialog() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pd.dismiss();
			}
		}, 1000);
	}

	public void showProgressDialog() {
		// Each call makes a new non-cancelable dialog and replaces pd, so closeProgressDialog
		// dismisses only the most recent one.
		pd = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
		pd.setTitle(getResources().getString(R.string.title_hint));
		pd.setCancelable(false);
		pd.setMessage(getResources().getString(R.string.system_hint_content));
		pd.show();
	}
}
