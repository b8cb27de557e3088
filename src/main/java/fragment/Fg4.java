/*
 * Builds the personal-centre tab: the rider's name, avatar URL and chosen business district are
 * read from SharedPreferences, the stop-work entry is shown only while MyApp.work is true, and
 * taps open the matching screens. onCreateView initialises the shared ImageLoader, binds the
 * views, wires every entry to onClick and then calls showInfo. onResume calls showInfo again once
 * the view exists, so changes made in other screens appear when the tab comes back. Stop-work is
 * handed to the host activity, which must implement FragmentHostListener.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zennetix.ps.CityActivity;
import com.zennetix.ps.EvaluateActivity;
import com.zennetix.ps.HelpActivity;
import com.zennetix.ps.MyAccountActivity;
import com.zennetix.ps.FragmentHostListener;
import com.zennetix.ps.NoticActivity;
import com.zennetix.ps.R;
import com.zennetix.ps.SetActivity;

import myapp.MyApp;
import view.CircleImageView;

/**
 * 个人中心: the rider's name and avatar, and the entries to the personal screens.
 */
public class Fg4 extends BaseFragment implements View.OnClickListener {

	private View view;
	private Context mcontext;
	/**
	 * Shared application state; only its work flag is read here.
	 */
	private MyApp app = null;
	private CircleImageView iv_head;
	private TextView tv_name;
	private TextView tv_city;
	private LinearLayout ll_stopwork;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fg4, container, false);
		mcontext = getActivity();
		app = (MyApp) getActivity().getApplicationContext();
		// The disc cache names files by the MD5 of the URL, LIFO loads the most recently requested
		// image first, and only one decoded size per image is kept in memory; the global
		// ImageLoader is initialised each time this view is created.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mcontext)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);

		iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		ll_stopwork = (LinearLayout) view.findViewById(R.id.ll_stopwork);
		view.findViewById(R.id.ll_account).setOnClickListener(this);
		view.findViewById(R.id.ll_evaluate).setOnClickListener(this);
		view.findViewById(R.id.ll_notice).setOnClickListener(this);
		view.findViewById(R.id.ll_help).setOnClickListener(this);
		view.findViewById(R.id.ll_set).setOnClickListener(this);
		view.findViewById(R.id.ll_city).setOnClickListener(this);
		ll_stopwork.setOnClickListener(this);
		// showInfo writes into the bound views, so it must run after every findViewById above.
		showInfo();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// MainActivity calls onResume directly when the tab is chosen again
		if (view != null) {
			showInfo();
		}
	}

	private void showInfo() {
		SharedPreferences sp = mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		tv_name.setText(sp.getString("username", ""));
		String clerklogo = sp.getString("clerklogo", "");
		// With no stored avatar URL the default head is set directly, without going through the
		// image loader.
		if (clerklogo.equals("")) {
			iv_head.setImageResource(R.drawable.defauthead);
		} else {
			// The default head also covers an empty URI and a failed download, and the loaded
			// image is kept in the memory cache for later refreshes.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.defauthead)
					.showImageOnFail(R.drawable.defauthead)
					.cacheInMemory(true)
					.build();
			ImageLoader.getInstance().displayImage(clerklogo, iv_head, options);
		}
		// the business district chosen in BizDistrictActivity
		tv_city.setText(mcontext.getSharedPreferences("defultaddress", Context.MODE_PRIVATE).getString("bizdistrictname", ""));
		// The stop-work entry is visible only while the rider is at work; otherwise it takes no
		// space.
		ll_stopwork.setVisibility(app.work ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// cls stays null for stop-work and for any unlisted id, so no activity is started for
		// them.
		Class<?> cls = null;
		switch (v.getId()) {
		case R.id.ll_account:
			cls = MyAccountActivity.class;
			break;
		case R.id.ll_evaluate:
			cls = EvaluateActivity.class;
			break;
		case R.id.ll_notice:
			cls = NoticActivity.class;
			break;
		case R.id.ll_help:
			cls = HelpActivity.class;
			break;
		case R.id.ll_set:
			cls = SetActivity.class;
			break;
		case R.id.ll_city:
			cls = CityActivity.class;
			break;
		case R.id.ll_stopwork:
			// 收工
			((FragmentHostListener) getActivity()).NoticeStopWork();
			ll_stopwork.setVisibility(View.GONE);
			break;
		}
		if (cls != null) {
			startActivity(new Intent(mcontext, cls));
		}
	}
}
