/*
 * Shows payment options as rows. Each row has a name, an optional image loaded through Universal
 * Image Loader, and a radio icon that reflects the bean's checked flag. The backing list can be
 * read or replaced through getList and setList, and getCount and getView always read whichever
 * list is current.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.PayListBean;

import com.zennetix.ps.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class PayListAdapter extends BaseAdapter {

	private Context c;
	private List<PayListBean> listbean;

	public PayListAdapter(Context c, List<PayListBean> listbean) {
		super();
		this.c = c;
		this.listbean = listbean;
	}

	public List<PayListBean> getList() {
		return listbean;
	}

	/**
	 * Only swaps the reference. A list view showing this adapter redraws after
	 * notifyDataSetChanged is called on it.
	 */
	public void setList(List<PayListBean> listbean) {
		this.listbean = listbean;
	}

	public int getCount() {
		return listbean.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(c).inflate(R.layout.item_pay, null);
			holder.tv1 = (TextView) view.findViewById(R.id.tv_paytype);
			holder.paycheck = (ImageView) view.findViewById(R.id.img_paycheck);
			holder.payimg = (ImageView) view.findViewById(R.id.img_payimg);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// The loader configuration is built on every bind and passed to the shared ImageLoader
		// singleton before any image is requested.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				c).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		holder.tv1.setText(listbean.get(position).getName());
		String imgurl = listbean.get(position).getImgurl();
		// A null or empty URL skips the load, leaving whatever image the row already holds.
		if (imgurl != null && !imgurl.equals("")) {
			ImageLoader.getInstance().displayImage(imgurl, holder.payimg);
		}
		// The string "0" shows the empty radio and any other value shows the checked one. A null
		// flag throws.
		if (listbean.get(position).getChecked().equals("0")) {
			holder.paycheck.setImageResource(R.drawable.icon_radio);
		} else {
			holder.paycheck.setImageResource(R.drawable.icon_radio_checked);
		}
		return view;
	}

	/**
	 * Caches the row's name text and its two images, looked up once per inflated row.
	 */
	public static final class Holder {
		TextView tv1;
		ImageView paycheck, payimg;
	}
}
