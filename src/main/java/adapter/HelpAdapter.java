/*
 * Feeds a list view with help entries. getView inflates item_help for each new row, keeps its
 * title view in a Holder stored as the view's tag, and on recycled rows reuses that Holder before
 * setting the entry's title.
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
 * Lists help entries by title, one row per entry.
 */
public class HelpAdapter extends BaseAdapter {

	private Context c;
	private List<Notic> listbean;

	public HelpAdapter(Context c, List<Notic> listbean) {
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

	/**
	 * The id is the position, not the bean's own id, so ids shift when entries are added or
	 * removed before it.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			view = LayoutInflater.from(c).inflate(R.layout.item_help, null);
			holder.title = (TextView) view.findViewById(R.id.tv_help_title);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		holder.title.setText(listbean.get(position).getTitle());
		return view;
	}

	public static final class Holder {
		TextView title;
	}
}
