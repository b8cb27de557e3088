/*
 * Feeds a list view with notices, one row per bean. getView inflates item_balance only when there
 * is no row to recycle, keeps its two text views in a Holder stored as the view's tag, and fills
 * them from the bean at that position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Notic;

import com.zennetix.ps.R;

import java.util.List;

/**
 * Lists notices, each with its title and the time it was added (held in the bean's content).
 */
public class BalanceAdapter extends BaseAdapter {

	private Context c;
	private List<Notic> listbean;

	public BalanceAdapter(Context c, List<Notic> listbean) {
		super();
		this.c = c;
		this.listbean = listbean;
	}

	public int getCount() {
		return listbean.size();
	}

	public Object getItem(int position) {
		return listbean.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A null view means a new row. Otherwise the Holder already in its tag saves both findViewById
	 * lookups. The second line shows the bean's content, not a separate time field.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(c).inflate(R.layout.item_balance, null);
			holder.title = (TextView) view.findViewById(R.id.tv_balance_title);
			holder.time = (TextView) view.findViewById(R.id.tv_balance_time);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.title.setText(listbean.get(position).getTitle());
		holder.time.setText(listbean.get(position).getContent());
		return view;
	}

	public static final class Holder {
		TextView title, time;
	}
}
