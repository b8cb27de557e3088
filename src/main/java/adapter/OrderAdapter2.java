/*
 * Binds a list of BillBean orders to list rows. Each row layout is inflated once, and its child
 * views are cached in a ViewHolder stored as the view's tag, so recycled rows skip the lookups.
 * getView reads the bean's string fields to show or hide tag views and set texts. It picks the
 * commission field by a role id read from the "userInfo" shared preferences, and rebuilds a
 * container of label rows from a comma-separated field. Every bean field read with equals,
 * startsWith, contains or parseDouble must be non-null, and tipcost must parse as a number.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.BillBean;

import com.zennetix.ps.R;

import java.text.SimpleDateFormat;
import java.util.List;

import myapp.MyApp;

public class OrderAdapter2 extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up in getCount
	 * and getView.
	 */
	List<BillBean> mData;
	/**
	 * Application context cast to MyApp. It is used as the context for inflating the per-label
	 * rows.
	 */
	MyApp m = null;
	private SimpleDateFormat df = new SimpleDateFormat("HH:mm");

	public OrderAdapter2(Context context, Handler fmh,
			List<BillBean> data) {
		super();
		this.context = context;
		this.mData = data;
		// Throws ClassCastException if the application object is not a MyApp.
		m = (MyApp) context.getApplicationContext();
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Each toggle below sets both VISIBLE and GONE explicitly, because a recycled row still
	 * carries the visibility its previous item left behind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available. The layout is inflated and every
		// child is looked up once; otherwise the holder comes back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.orderitem2, null);

			holder.labelone = (TextView) convertView
					.findViewById(R.id.tv_labelone);
			holder.labeltwo = (TextView) convertView
					.findViewById(R.id.tv_labeltwo);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.llshouru = (LinearLayout) convertView
					.findViewById(R.id.ll_shouru);
			holder.sdtime = (TextView) convertView.findViewById(R.id.tv_ordertype);
			holder.yongjin = (TextView) convertView.findViewById(R.id.tv_yongjin);
			holder.targeyu = (TextView) convertView.findViewById(R.id.tagre);
			holder.targepai = (TextView) convertView.findViewById(R.id.tagre2);
			holder.targeping = (TextView) convertView.findViewById(R.id.tagre3);
			holder.targeshang = (TextView) convertView.findViewById(R.id.tagre4);
			holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
			holder.shopaddr = (TextView) convertView.findViewById(R.id.shopaddress);
			holder.buyername = (TextView) convertView.findViewById(R.id.buyername);
			holder.cusaddr= (TextView) convertView.findViewById(R.id.buyeraddress);
			holder.shopdis = (TextView) convertView.findViewById(R.id.cusdis);
			holder.cusdis= (TextView) convertView.findViewById(R.id.discus);
			holder.tagretip= (TextView) convertView.findViewById(R.id.tagretip);
			holder.buyinfo= (TextView) convertView.findViewById(R.id.tv_buyinfo);
			holder.tagredaofu= (TextView) convertView.findViewById(R.id.tagredaofu);
			holder.llqvinfo= (LinearLayout) convertView.findViewById(R.id.ll_qvinfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BillBean bb = mData.get(position);
		// The extra-info line is shown only when other is non-empty.
		if(!bb.getOther().equals("")){
			holder.buyinfo.setVisibility(View.VISIBLE);
			holder.buyinfo.setText(bb.getOther());
		}else{
			holder.buyinfo.setVisibility(View.GONE);
		}
		String tipcost = bb.getTipcost();
		
		// For example, "0" or "0.00" gives 0 and hides the tip tag, while "2.5" shows it. A
		// non-numeric string throws NumberFormatException.
		if(Double.parseDouble(tipcost)>0){
			holder.tagretip.setVisibility(View.VISIBLE);
		}else{
			holder.tagretip.setVisibility(View.GONE);
		}
		// Only the exact string "2" shows this tag; any other value, including "", hides it.
		if(bb.getTargeyu().equals("2")){
			holder.targeyu.setVisibility(View.VISIBLE);
		}else{
			holder.targeyu.setVisibility(View.GONE);
		}
		if(!bb.getTargepai().equals("")){
			holder.targepai.setVisibility(View.VISIBLE);
		}else{
			holder.targepai.setVisibility(View.GONE);
		}
		if(bb.getReceivername().equals("")){
			holder.buyername.setVisibility(View.GONE);
		}else{
			holder.buyername.setVisibility(View.VISIBLE);
		}
		holder.targeping.setText(bb.getTargeping());
		// For example, id "105" is displayed as "#105".
		holder.code.setText("#"+bb.getId() );
		
		
		// Statuses 7 and 8 get the completed text, and 9 to 11 get the refunded text. Anything
		// else is set to empty so a recycled row drops its old status text.
		if("7".equals(bb.getStatus())||"8".equals(bb.getStatus())){
			holder.sdtime.setText("已送达，订单完成");
		}else if("9".equals(bb.getStatus())||"10".equals(bb.getStatus())||"11".equals(bb.getStatus())){
			holder.sdtime.setText("已退款");
		}else{
			holder.sdtime.setText("");
		}
		holder.shopname.setText(bb.getShopname());
		holder.shopaddr.setText(bb.getShopaddr());
		holder.buyername.setText(bb.getReceivername());
		holder.cusaddr.setText(bb.getComaddr());
		holder.shopdis.setText(bb.getShopdis()+"km");
		holder.cusdis.setText(bb.getComdis()+"km");
		// The role id defaults to "1" when no value is stored. Role "1" shows costyong and role
		// "2" shows jiancostyong, each with the yuan suffix. Any other role leaves the text as it
		// was.
		String flagid=context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("roleid", "1");
		if (flagid.equals("1")){
			holder.yongjin.setText(bb.getCostyong() +"元");
		}else if (flagid.equals("2")) {
			holder.yongjin.setText(bb.getJiancostyong() +"元");
		}
		// The income block uses the same 7/8 test as the completed status above.
		if(bb.getStatus().equals("7")||bb.getStatus().equals("8")){
			holder.llshouru.setVisibility(View.VISIBLE);
		}else{
			holder.llshouru.setVisibility(View.GONE);
		}
		// A fukuan of "1" hides the pay-on-delivery tag; every other value shows it.
		if(bb.getFukuan().equals("1")){
			holder.tagredaofu.setVisibility(View.GONE);
		}else{
			holder.tagredaofu.setVisibility(View.VISIBLE);
		}
		
		// When the shop address starts with the nearby-purchase prefix, the shop distance is
		// hidden.
		if(bb.getShopaddr().startsWith("就近购买")){
			holder.shopdis.setVisibility(View.GONE);
		}else{
			holder.shopdis.setVisibility(View.VISIBLE);
		}
		
		// The label is set to the buy character when the shop name contains the buy-for-me phrase,
		// and to the fetch character otherwise.
		if(bb.getShopname().contains("帮我买")){
			holder.labelone.setText("买");
		}else{
			holder.labelone.setText("取");
		}
		
		// Clearing first is required. A recycled row's container still holds the previous item's
		// label views, and without this they would pile up.
		holder.llqvinfo.removeAllViews();
		// Labels are built only for non-empty orderdet when the shop name equals the send-for-me
		// phrase exactly.
		if(!bb.getOrderdet().equals("") && bb.getShopname().equals("帮我送")){
			// Splitting "a,,b" gives ["a","","b"]. The empty middle entry still adds a row, but
			// its label is hidden. Trailing empty entries are dropped by split, so "a,b," gives
			// two rows.
			String [] keys = bb.getOrderdet().split(",");
			for(int i=0;i<keys.length;i++){
				View view = View.inflate(m, R.layout.item_qvinfo, null);
				TextView lable = (TextView) view.findViewById(R.id.tv_key);
				if(keys[i].equals("")){
					lable.setVisibility(View.GONE);
				}else{
					lable.setVisibility(View.VISIBLE);
					lable.setText(keys[i]);
				}
				holder.llqvinfo.addView(view);
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's child views after the single findViewById pass, so rebinding a recycled row
	 * only sets values.
	 */
	public final class ViewHolder {
		public TextView zhifu;
		public TextView zhifu2;
		public TextView labeltwo;
		public TextView labelone;
		public TextView code;
		public TextView sdtime;
		LinearLayout llshouru;
		public TextView yongjin;
		public TextView targeyu;
		public TextView targepai;
		public TextView targeping;
		public TextView targeshang;
		public TextView shopname;
		public TextView shopaddr;
		public TextView buyername;
		public TextView cusaddr;
		public TextView shopdis;
		public TextView cusdis;
		public TextView tagretip;
		public TextView buyinfo;
		public TextView tagredaofu;
		LinearLayout llqvinfo;
	}

}
