/*
 * Shows a two-tab page: the header labels show counts of local records grouped by status, and the
 * body switches between the child fragments Foot4 and Foot5. onCreateView builds the views and
 * tabs and runs checkStatus once. It then installs the static handler h, through which other code
 * sets arg1 either to redraw the labels or to ask for a re-check. checkStatus reads the app's
 * can-use and work flags, and only when both allow it does initData query the listdata table and
 * cache the counts. Tab clicks restyle the header, switch the visible child and post a message to
 * that child's handler if it exists.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.zennetix.ps.LoginActivity;
import com.zennetix.ps.R;

import dbutil.DBUtil;

import java.util.ArrayList;
import java.util.List;

import myapp.MyApp;

public class Fg2  extends BaseFragment implements View.OnClickListener{

	public Context mcontext;

	MyApp app=null;
	private String starttime="";
	private String endtime="";
	private List<Fragment> mFragments;
	private TextView sentText, canceledText;
	private int hour;
	private View sentLine, canceledLine;

	private FragmentManager manager;
	private Foot4 sentFragment;
	private Foot5 canceledFragment;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Label numbers kept as text so that cases 3, 6 and 7 can redraw one count while keeping the
	 * other.
	 */
	private String num4="0",num5="0";

	private int currentIndex = 0;
	public static Handler h = null;

	private View view;

	private int order1;
	private int order2;
	private int order3;
	/**
	 * order4 and order5 hold the last done and canceled counts from initData, and handler cases 2,
	 * 6 and 7 copy them into num4 and num5.
	 */
	private int order4;
	private int order5;
	private String time;
	private int currentFrag=0;
	String type="0";
	private LinearLayout sentLayout;
	private LinearLayout canceledLayout;
	/**
	 * A copy of app.work taken by checkStatus; onClick re-runs checkStatus only while it is true.
	 */
	private boolean checkwork;
	private String historywork="";
	private String canuse="";
	private LinearLayout lltop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fg2, container, false);
		app=(MyApp) getActivity().getApplicationContext();
		mcontext=getActivity();
		// initLayout must run before checkStatus, because checkStatus writes to lltop and the
		// labels that initLayout looks up.
		initLayout();
		
		checkStatus();
		
		Log.e("Foot2-----", "onCreateView");
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mFragments.get(arg0);
			}
		};

		// Static and replaced on every onCreateView, so senders reach the newest instance;
		// messages that arrive after the fragment has lost its activity are ignored.
		h = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (getActivity() != null) {
				switch (msg.arg1) {
				case 1:
					// When obj is "nologin" the login screen opens; any other text is shown as a
					// toast, subject to the filter below.
					if (msg.obj.toString().equals("nologin")) {
						System.out.println("未登陆处");
						Intent intent=new Intent();
						intent.setClass(mcontext, LoginActivity.class);
						startActivity(intent);
					}else{
						if (!msg.obj.toString().contains("停用")) {
							// 消息不含“停用”时才提示
							Toast.makeText(mcontext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						}
							

					}
					
					
					
					
					break;
				case 2: {
					// Case 2 copies both cached counts into num4 and num5 and shows them, so a
					// later case 3 redraws the same numbers.
					num4=order4+"";
					num5=order5+"";
					sentText.setText("已送达(" + order4 + ")");
					canceledText.setText("已取消(" + order5 + ")");
					
					break;
				}
				case 3: {
					sentText.setText("已送达(" + num4 + ")");
					canceledText.setText("已取消(" + num5 + ")");
					break;
				}
				case 4: {
					checkStatus();
					break;
				}
				case 5: {
					checkStatus();
					break;
				}
				case 6: {
					// Case 6 refreshes only the sent count from order4 and keeps the canceled
					// count from num5; case 7 is its mirror.
					num4=order4+"";
					sentText.setText("已送达(" + order4 + ")");
					canceledText.setText("已取消(" + num5 + ")");
					break;
				}
				case 7: {
					num5=order5+"";

					sentText.setText("已送达(" + num4 + ")");
					canceledText.setText("已取消(" + order5 + ")");
					break;
				}
				case 18: {
					checkStatus();

					break;
				}

				case 10: {// 已取消数量取自消息，已完成数量从数据库统计
					// The cast needs obj to be a String; any other type throws ClassCastException,
					// and the same holds in case 9.
					String canclesize=(String) msg.obj;
					canceledText.setText("已取消(" + canclesize + ")");
					String donestr="select * from listdata where status=7 or status=8";
					List<BillBean> donebean=DBUtil.querlylist(mcontext, donestr);
					Log.e("已完成统计", donebean.size()+"     hhhh1");
					sentText.setText("已完成(" + donebean.size() + ")");
					break;
				}
				case 9: {// 已送达数量取自消息，已取消数量从数据库统计
					String size=(String) msg.obj;
					sentText.setText("已送达(" + size + ")");
					String cancelstr="select * from listdata where status=9 or status=10 or status=11";
					List<BillBean> cancelbean=DBUtil.querlylist(mcontext, cancelstr);
					Log.e("已取消统计", cancelbean.size()+"     hhhh1");

					canceledText.setText("已取消(" + cancelbean.size() + ")");
					break;
				}

				}
				}
			}
		};

		return view;
	}

	

	/**
	 * Builds a fixed two-entry list, with index 0 for Foot4 and index 1 for Foot5; every tab
	 * method uses these indexes as positions.
	 */
	public void initLayout() {
		lltop=(LinearLayout) view.findViewById(R.id.ll_top);
		sentText = (TextView) view.findViewById(R.id.tv1);
		canceledText = (TextView) view.findViewById(R.id.tv2);
		sentLine = view.findViewById(R.id.line1);
		canceledLine = view.findViewById(R.id.line2);

		sentText.setOnClickListener(this);
		canceledText.setOnClickListener(this);

		mFragments = new ArrayList<Fragment>();

		sentFragment = new Foot4();

		canceledFragment = new Foot5();
		mFragments.add(0, sentFragment);
		mFragments.add(1, canceledFragment);

		manager = getChildFragmentManager();

		showFragment(0);
		setChooseFragment(0);

	}

	/**
	 * 用来处理点击或者滑动后,所需要做的一系列变量的改变
	 */
	private void setChooseFragment(int posi) {
		Fragment fragment = mFragments.get(posi);

		FragmentTransaction ft = manager.beginTransaction();
		// Calls the current child's onPause directly; this neither hides nor removes it, which is
		// left to showFragment.
		mFragments.get(currentFrag).onPause(); 

		// A child is added to fl_main_content the first time it is chosen and only shown
		// afterwards, so each child is added once.
		if (fragment.isAdded()) {

			ft.show(fragment);
		} else {

			ft.add(R.id.fl_main_content, fragment);
		}

		ft.commit();
	}

	/**
	 * 根据传入的index参数来设置选中的fragment页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。
	 */
	private void showFragment(int index) {
		// 显示选中的Fragment，隐藏其余的
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);

			// One transaction is committed per child: with index 1, child 0 is hidden and child 1
			// is shown.
			FragmentTransaction ft = manager.beginTransaction();

			if (index == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		// Recorded so that the next setChooseFragment pauses this child.
		currentFrag = index;
	}

	public void resetColor() {

		// Greys both labels and underlines with rgb(56, 56, 56) and hides both underlines, so
		// onClick can then highlight just one.
		sentText.setTextColor(Color.rgb(56, 56, 56));
		canceledText.setTextColor(Color.rgb(56, 56, 56));
		sentLine.setBackgroundColor(Color.rgb(56, 56, 56));
		canceledLine.setBackgroundColor(Color.rgb(56, 56, 56));

		canceledLine.setVisibility(View.GONE);
		sentLine.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv1:
			resetColor();
			sentLine.setVisibility(View.VISIBLE);

			// 0xff01cd88 is an ARGB value with alpha ff, so fully opaque.
			sentText.setTextColor(0xff01cd88);
			sentLine.setBackgroundColor(0xff01cd88);

			setChooseFragment(0);
			showFragment(0);
			starttime=time;
			endtime=time;
			if (checkwork) {
				checkStatus();
			}
			// Foot4 is notified with arg1 6 only if its static handler exists; the other tab sends
			// 16 to Foot5.
			if (Foot4.h != null) {
				Message msg1=new Message();
				msg1.arg1=6;
				Foot4.h.sendMessage(msg1);
			}
			break;
		case R.id.tv2:
			resetColor();
			canceledText.setTextColor(0xff01cd88);
			canceledLine.setVisibility(View.VISIBLE);
			canceledLine.setBackgroundColor(0xff01cd88);
			setChooseFragment(1);
			showFragment(1);
			starttime=time;
			endtime=time;
			if (checkwork) {
				checkStatus();
			}
			if (Foot5.h != null) {
				Message msg1=new Message();
				msg1.arg1=16;
				Foot5.h.sendMessage(msg1);
			}
			break;

		default:
			break;
		}
	}

	private void checkStatus(){
		Log.e("Fg2-----", "checkStatus");
		// Saves the previous work flag as text before it is overwritten below.
		historywork=checkwork+"";
		// 查询是否可使用及是否接单
		canuse=app.getCanUse();
		checkwork=app.work;
		// Counts are loaded only when can-use is "1" and work is true; in every other case the top
		// layout is shown and both labels read 0.
		if (canuse.equals("1")) {
			if (checkwork) {
				initData();
			}else {
				// 关闭接单时数量显示为0
				lltop.setVisibility(View.VISIBLE);

				sentText.setText("已送达(" + 0 + ")");
				canceledText.setText("已取消(" + 0 + ")");
			}
		}else {
			lltop.setVisibility(View.VISIBLE);
			sentText.setText("已送达(" + 0 + ")");
			canceledText.setText("已取消(" + 0 + ")");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.e("Fg2-----", "onResume");
		// Re-checking here lets the counts pick up database changes made while the fragment was
		// paused.
		checkStatus();
		
	}


	/**
	 * Counts rows by loading each full matching list and taking its size: statuses 9 to 11 count
	 * as canceled and 7 to 8 as done, so rows with statuses 7, 8 and 10 give 2 done and 1
	 * canceled.
	 */
	private void initData() {
		
		String cancelstr="select * from listdata where status=9 or status=10 or status=11";
		List<BillBean> cancelbean=DBUtil.querlylist(mcontext, cancelstr);
		Log.e("已取消统计", cancelbean.size()+"     hhhh1");

		canceledText.setText("已取消(" + cancelbean.size() + ")");
		order5 = cancelbean.size();
		String donestr="select * from listdata where status=7 or status=8";
		List<BillBean> donebean=DBUtil.querlylist(mcontext, donestr);
		Log.e("已完成统计", donebean.size()+"     hhhh1");
		sentText.setText("已完成(" + donebean.size() + ")");
		order4 = donebean.size();
	}


}
