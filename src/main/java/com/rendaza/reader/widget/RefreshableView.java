/*
 * Adds a pull-to-refresh header above the single ListView declared inside this view. The header is
 * hidden by a negative top margin equal to its height; onTouch, installed on the list, lowers that
 * margin as the finger pulls while the list is at its top, and on release either hides the header
 * again or pins it fully shown and calls onRefresh on a new thread. The listener's code must call
 * finishRefreshing when done, which records the time under a key made from the id and hides the
 * header; the age of the last update shown in the header is read back from that key.
 */
package com.rendaza.reader.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendaza.reader.R;

/**
 * 下拉刷新：列表上方藏着一个头部，列表在顶部时下拉，头部跟着手指出现，拉过头部的高度后松开即刷新。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;
	private static final long ONE_MINUTE = 60 * 1000;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;
	private static final String UPDATED_AT = "updated_at";

	private final View header;
	private final ImageView arrow;
	private final ProgressBar progressBar;
	private final TextView description;
	private final TextView updateAt;
	private final LayoutParams headerLayoutParams;
	/** 头部完全隐藏时的上边距，即头部高度的负数 */
	private final int hideHeaderHeight;
	private final int touchSlop;
	private final SharedPreferences preferences;
	private PullToRefreshListener mListener;
	private int mId;
	private ListView listView;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private float yDown;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Inflated against this view without attaching, so its layout params are LinearLayout
		// ones, which the cast below relies on.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayoutParams = (LayoutParams) header.getLayoutParams();
		hideHeaderHeight = -headerLayoutParams.height;
		headerLayoutParams.topMargin = hideHeaderHeight;
		setOrientation(VERTICAL);
		addView(header, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The header already holds index 0, so the list must be the first child declared in XML.
		listView = (ListView) getChildAt(1);
		listView.setOnTouchListener(this);
	}

	/**
	 * @param id 各个下拉刷新的上次更新时间分开保存
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/** 刷新完成：记下时间，收起头部 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		// The key is the prefix plus the id, so views given different ids keep separate times.
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		setHeaderTopMargin(hideHeaderHeight);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!isAbleToPull()) {
			// 列表回到顶部时，从那里开始计算下拉距离
			yDown = event.getRawY();
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (event.getRawY() - yDown);
			if (currentStatus == STATUS_REFRESHING || distance <= 0
					&& headerLayoutParams.topMargin <= hideHeaderHeight || distance < touchSlop) {
				return false;
			}
			// Example with a 60 px header: a pull of 50 gives margin -10, still pull-to-refresh; a
			// pull of 80 gives 20, which is release-to-refresh.
			setHeaderTopMargin(distance + hideHeaderHeight);
			currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH
					: STATUS_PULL_TO_REFRESH;
			break;
		default:
			// 松开：拉过头部高度就刷新，否则收起；下拉过的这次触摸不再交给列表
			boolean pulled = currentStatus == STATUS_PULL_TO_REFRESH
					|| currentStatus == STATUS_RELEASE_TO_REFRESH;
			// In any other status, such as refreshing or finished, the release changes nothing and
			// is passed on to the list.
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				setHeaderTopMargin(0);
				updateHeaderView();
				// onRefresh runs on this new thread, not on the main thread.
				new Thread(new Runnable() {
					public void run() {
						if (mListener != null) {
							mListener.onRefresh();
						}
					}
				}).start();
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderTopMargin(hideHeaderHeight);
			}
			return pulled;
		}
		if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
			updateHeaderView();
			// Clears the row highlight the down event started, since this gesture is a pull and
			// not a tap.
			listView.setPressed(false);
			return true;
		}
		return false;
	}

	private boolean isAbleToPull() {
		View firstChild = listView.getChildAt(0);
		// An empty list counts as being at its top, so it can always be pulled.
		return firstChild == null
				|| listView.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0;
	}

	private void setHeaderTopMargin(int topMargin) {
		headerLayoutParams.topMargin = topMargin;
		header.setLayoutParams(headerLayoutParams);
	}

	private void updateHeaderView() {
		boolean refreshing = currentStatus == STATUS_REFRESHING;
		description.setText(refreshing ? R.string.refreshing
				: currentStatus == STATUS_RELEASE_TO_REFRESH ? R.string.release_to_refresh
						: R.string.pull_to_refresh);
		arrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		// The arrow turns over once the pull is far enough to refresh.
		arrow.setRotation(currentStatus == STATUS_RELEASE_TO_REFRESH ? 180 : 0);
		progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		updateAt.setText(getUpdatedAtText());
	}

	private String getUpdatedAtText() {
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		// -1 means no refresh has been recorded for this id.
		if (lastUpdateTime == -1) {
			return getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			// A negative gap means the stored time lies in the future.
			return getResources().getString(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			return getResources().getString(R.string.updated_just_now);
		}
		// Whole units, rounded down: 150000 ms gives 2 minutes and 5400000 ms gives 1 hour.
		String ago = timePassed < ONE_HOUR ? timePassed / ONE_MINUTE + "分钟"
				: timePassed < ONE_DAY ? timePassed / ONE_HOUR + "小时" : timePassed / ONE_DAY + "天";
		return getResources().getString(R.string.updated_at, ago);
	}
}
