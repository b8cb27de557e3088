package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennetix.ps.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer.
 * <p>
 * The header is the list's only header view, so data rows start at position 1. Pulling it down
 * past its full height and letting go calls {@link IXListViewListener#onRefresh()}; it stays open
 * until {@link #stopRefresh()}. The footer is added at the first {@link #setAdapter(ListAdapter)},
 * before any footer the caller adds. While loading more is enabled, tapping it, or pulling the
 * list up past its end and letting go, calls {@link IXListViewListener#onLoadMore()}; it shows
 * the loading state until {@link #stopLoadMore()}. Neither the header nor the footer is an item:
 * they never reach the item click listener.
 */
public class XListView extends ListView {

	/**
	 * Told when the user asks for a refresh or for more rows; called on the UI thread.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** Finger travel per pixel of header or footer growth. */
	private static final float OFFSET_RADIO = 1.8f;
	/** How far (px) the footer must be pulled up before letting go loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	private float mLastY = -1;

	private View mHeaderView;
	private LinearLayout mHeaderContainer;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ProgressBar mHeaderProgressBar;
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = (LinearLayout) mHeaderView.findViewById(R.id.xlistview_header_container);
		mHeaderHintView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The own footer goes in once, ahead of every footer the caller adds later.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * Shows and arms the load-more footer, or hides and disarms it.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mEnablePullLoad && !mPullLoading) {
						startLoadMore();
					}
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Ends a refresh: the header closes. Does nothing when no refresh is running.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * Ends a load: the footer shows its normal hint again. Does nothing when no load is running.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * Sets the last-refresh time the header shows.
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getFooterBottomMargin() > 0) {
				if (mEnablePullLoad && !mPullLoading
						&& getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterBottomMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			if (getHeaderVisibleHeight() > mHeaderViewHeight) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		setSelection(0);
	}

	/**
	 * Closes the header, or leaves it fully open while a refresh runs.
	 */
	private void resetHeaderHeight() {
		setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		switch (state) {
		case STATE_READY:
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			break;
		}
		mHeaderState = state;
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		setFooterBottomMargin(margin);
		setFooterState(margin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		switch (state) {
		case STATE_READY:
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(R.string.xlistview_footer_hint_ready);
			break;
		case STATE_LOADING:
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintView.setVisibility(View.INVISIBLE);
			break;
		default:
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}
}
