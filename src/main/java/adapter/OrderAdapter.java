/*
 * Renders BillBean orders into orderitem rows. The order's status string and shop name decide
 * which tags, labels, action bar and button text appear. Row buttons either dial the shop or
 * customer phone or post messages to the static handlers of FootableFragment, Foot2 and Foot3.
 * Dialing goes through the shared phonenum field: a phone click stores the number and then either
 * calls CallPhone right away when CALL_PHONE is granted, or requests the permission. The host must
 * pass the result to onRequestPermissionsResult so the stored number is dialed. The permission
 * paths cast the context to Activity.
 */
package adapter;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BillBean;

import com.zennetix.ps.R;

import fragment.Foot2;
import fragment.Foot3;
import fragment.FootableFragment;

import java.text.SimpleDateFormat;
import java.util.List;

import myapp.MyApp;

public class OrderAdapter extends BaseAdapter {
   
    List<BillBean> mData;
    private Context context;
    private SimpleDateFormat df;
    /**
     * Number from the most recent phone click; CallPhone reads it now or after the permission
     * result comes back.
     */
    private String phonenum;
    MyApp myApp=null;
    /**
     * Request code that links requestPermissions to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE=1;
    public OrderAdapter(Context context, Handler fmh,List<BillBean> list) {
        df = new SimpleDateFormat("HH:mm");
        this.context=context;
        mData = list;
        myApp= (MyApp) context.getApplicationContext();

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // General ListView optimization code.
        ViewHolder holder;
        // Final so the click listeners capture this row's order; the listeners are replaced on
        // every bind, so a recycled row acts on its current order.
        final BillBean bb = mData.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.orderitem, null);
            holder.labelone= (TextView) convertView.findViewById(R.id.tv_labelone);
            holder.labeltwo= (TextView) convertView.findViewById(R.id.tv_labeltwo);
            holder.code= (TextView) convertView.findViewById(R.id.code);
            holder.sdtime=(TextView)convertView.findViewById(R.id.posttime);
            holder.targeyu=(TextView)convertView.findViewById(R.id.tagre);
            holder.targepai=(TextView)convertView.findViewById(R.id.tagre2);
            holder.targeping=(TextView)convertView.findViewById(R.id.tagre3);
            holder.targeshang=(TextView)convertView.findViewById(R.id.tagre4);
            holder.shopname=(TextView)convertView.findViewById(R.id.shopname);
            holder.buyername=(TextView)convertView.findViewById(R.id.buyername);
            holder.shopaddr=(TextView)convertView.findViewById(R.id.shopaddress);
            holder.cusaddr=(TextView)convertView.findViewById(R.id.buyeraddress);
            holder.shopdis=(TextView)convertView.findViewById(R.id.cusdis);
            holder.cusdis=(TextView)convertView.findViewById(R.id.discus);
            holder.costyong=(TextView)convertView.findViewById(R.id.money2);
            holder.sure=(TextView)convertView.findViewById(R.id.getorder);
            holder.line=(TextView)convertView.findViewById(R.id.line);
            holder.shopphone=(LinearLayout) convertView.findViewById(R.id.shopphone);
            holder.cusphone=(LinearLayout) convertView.findViewById(R.id.buyerphone);
            holder.up=(LinearLayout) convertView.findViewById(R.id.comit);
            holder.ll12=(LinearLayout)convertView.findViewById(R.id.ll12);
            holder.goshop=(TextView)convertView.findViewById(R.id.goshop);
            holder.buyinfo=(TextView)convertView.findViewById(R.id.tv_buyinfo);
            holder.tagretip=(TextView)convertView.findViewById(R.id.tagretip);
            holder.tagredaofu=(TextView)convertView.findViewById(R.id.tagredaofu);
            holder.tv_buyyername=(TextView)convertView.findViewById(R.id.tv_buyyername);
            holder.tv_shopname=(TextView)convertView.findViewById(R.id.tv_shopname);
            holder.llqvinfo=(LinearLayout) convertView.findViewById(R.id.ll_qvinfo);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Statuses 1–3 show the action bar with the sure button on a plain bar and hide the second
        // line. Statuses 4–6 show the second line and hide the sure button. Any other status hides
        // all four.
        if(bb.getStatus().equals("1")||bb.getStatus().equals("2")||bb.getStatus().equals("3")) {
            holder.up.setVisibility(View.VISIBLE);
            holder.sure.setVisibility(View.VISIBLE);
            // Statuses 1–3 clear the green background and goshop text that statuses 4–6 set,
            // because the row may be recycled from such an order.
            holder.up.setBackgroundColor(Color.TRANSPARENT);
            holder.goshop.setText("");
            holder.line.setVisibility(View.GONE);
            holder.ll12.setVisibility(View.GONE);
        }else if(bb.getStatus().equals("4")||bb.getStatus().equals("5")||bb.getStatus().equals("6")){
            holder.up.setVisibility(View.VISIBLE);
            holder.ll12.setVisibility(View.VISIBLE);
            holder.sure.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }else {
            holder.up.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
            holder.ll12.setVisibility(View.GONE);
            holder.sure.setVisibility(View.GONE);
        }
        // Only the value "2" shows the targeyu tag.
        if(bb.getTargeyu().equals("2")){
            holder.targeyu.setVisibility(View.VISIBLE);
        }else {
            holder.targeyu.setVisibility(View.GONE);
        }
        if(!bb.getTargepai().equals("")){
            holder.targepai.setVisibility(View.VISIBLE);
        }else {
            holder.targepai.setVisibility(View.GONE);
        }
        if(bb.getReceivername().equals("")){
            holder.buyername.setVisibility(View.GONE);
        }else {
            holder.buyername.setVisibility(View.VISIBLE);
        }
        holder.targeping.setText(bb.getTargeping());
        holder.sdtime.setText(bb.getSdTime());
        // Statuses 1–3 show the shop name alone. Otherwise the id is appended unless the name
        // contains "帮我买" or "帮我送"; for example name "A" with id "12" shows "A  #12".
        if(("1".equals(bb.getStatus())||"2".equals(bb.getStatus())||    "3".equals(bb.getStatus()))){
            holder.shopname.setText(bb.getShopname());
        }else {
            if (bb.getShopname().contains("帮我买")||bb.getShopname().contains("帮我送")){
                holder.shopname.setText(bb.getShopname());
            }else {
                holder.shopname.setText(bb.getShopname()+"  #"+bb.getId());
            }
        }
       holder.shopaddr.setText(bb.getShopaddr());
        holder.buyername.setText(bb.getReceivername());
       holder.cusaddr.setText(bb.getComaddr());
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        // roleid defaults to "1" when unset. "1" shows getCostyong and "2" shows getJiancostyong;
        // any other value leaves the text as it was.
        String flagid = sharedPreferences.getString("roleid", "1");
        if(flagid.equals("1")){
            holder.costyong.setText(bb.getCostyong());
        }else if(flagid.equals("2")){
            holder.costyong.setText(bb.getJiancostyong());
        }
        holder.shopdis.setText(bb.getShopdis()+"km");
        holder.cusdis.setText(bb.getComdis()+"km");
        if(!bb.getOther().equals("")){
            holder.buyinfo.setVisibility(View.VISIBLE);
            holder.buyinfo.setText(bb.getOther());
        }else {
            holder.buyinfo.setVisibility(View.GONE);
        }
        // An address starting with "就近购买" hides both distance fields.
        if(bb.getShopaddr().startsWith("就近购买")){
            holder.shopdis.setVisibility(View.GONE);
            holder.cusdis.setVisibility(View.GONE);
        }else {
            holder.cusdis.setVisibility(View.VISIBLE);
            holder.shopdis.setVisibility(View.VISIBLE);
        }
        // Buy orders, whose shop name contains "帮我买", are labelled "买"; every other order is
        // labelled "取".
        if(bb.getShopname().contains("帮我买")){
            holder.labelone.setText("买");
        }else {
            holder.labelone.setText("取");
        }
        String tipcost=bb.getTipcost();
        // tipcost must parse as a double or this throws NumberFormatException; "0" or "0.00" hides
        // the tip tag, and "1.5" shows it.
        if(Double.parseDouble(tipcost)>0){
            holder.tagretip.setVisibility(View.VISIBLE);
        }else {
            holder.tagretip.setVisibility(View.GONE);
        }
        // Cleared first so a recycled row does not keep the previous order's entries.
        holder.llqvinfo.removeAllViews();
        // Runs only when the shop name is exactly "帮我送" and orderdet is non-empty. Each
        // comma-separated piece gets its own row, with empty pieces hidden: "a,,b" gives three
        // rows with the middle one hidden. String.split drops trailing empties, so "a,b," gives
        // two rows.
        if(!bb.getOrderdet().equals("")&&bb.getShopname().equals("帮我送")) {
            String[] split = bb.getOrderdet().split(",");
            for (int i = 0; i < split.length; i++) {
                View view = View.inflate(myApp, R.layout.item_qvinfo, null);
                TextView lable = (TextView) view.findViewById(R.id.tv_key);
                if (split[i].equals("")){
                    lable.setVisibility(View.GONE);
                }else {
                    lable.setVisibility(View.VISIBLE);
                    lable.setText(split[i]);
                }
                holder.llqvinfo.addView(view);
            }
        }
        // Statuses 4 and 5 set identical texts; status 6 differs only in showing "我已送达". Buy
        // orders hide the shop phone, and "帮我送" orders relabel the two parties. Status 1 and
        // statuses 2–3 only change the sure button's text.
        if("1".equals(bb.getStatus())) {
            holder.sure.setText("立即抢单");
        }else if(bb.getStatus().equals("4")) {
            if(bb.getShopname().contains("帮我买")){
                holder.shopphone.setVisibility(View.GONE);
                // 0xff01cd88 is an opaque ARGB green behind white goshop text.
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已购买");
                holder.tv_buyyername.setText("用户");
            }else if(bb.getShopname().contains("帮我送")){
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已取货");
                holder.tv_shopname.setText("取货人");
                holder.tv_buyyername.setText("收货人");
            }else {
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已取货");
                holder.tv_shopname.setText("商家");
                holder.tv_buyyername.setText("用户");
            }
        }else  if(bb.getStatus().equals("5")) {
            if(bb.getShopname().contains("帮我买")){
                holder.shopphone.setVisibility(View.GONE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已购买");
                holder.tv_buyyername.setText("用户");
            }else if(bb.getShopname().contains("帮我送")){
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已取货");
                holder.tv_shopname.setText("取货人");
                holder.tv_buyyername.setText("收货人");
            }else {
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已取货");
                holder.tv_shopname.setText("商家");
                holder.tv_buyyername.setText("用户");
            }
        }else  if("6".equals(bb.getStatus())) {
            if(bb.getShopname().contains("帮我买")){
                holder.shopphone.setVisibility(View.GONE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已送达");
                holder.tv_buyyername.setText("用户");
            }else if(bb.getShopname().contains("帮我送")){
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已送达");
                holder.tv_shopname.setText("取货人");
                holder.tv_buyyername.setText("收货人");
            }else {
                holder.shopphone.setVisibility(View.VISIBLE);
                holder.up.setBackgroundColor(0xff01cd88);
                holder.goshop.setTextColor(Color.WHITE);
                holder.goshop.setText("我已送达");
                holder.tv_shopname.setText("商家");
                holder.tv_buyyername.setText("用户");
            }
        }  else if(("2".equals(bb.getStatus())||"3".equals(bb.getStatus()))){
            holder.sure.setText("接受派单");
        }
        // A fukuan value of "1" hides tagredaofu; any other value shows it.
        if (bb.getFukuan().equals("1")){
            holder.tagredaofu.setVisibility(View.GONE);
        }else {
            holder.tagredaofu.setVisibility(View.VISIBLE);
        }
        //联系商家
        holder. shopphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is stored before the permission check so CallPhone can use it either
                // now or when the permission result arrives.
                phonenum=bb.getShopphone();
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // A true rationale means the user declined before. In that case a toast is
                    // shown and the app's system settings page is opened instead of asking again;
                    // otherwise the permission is requested.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                            Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                        // 跳转到系统设置权限页面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } else {
                        // 申请权限.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                    }
                } else {
                    CallPhone();
                }
            }
        });
        //联系用户
        holder.cusphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the shop phone, but with the customer's number.
                phonenum=bb.getComphone();
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                            Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                        // 跳转到系统设置权限页面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } else {
                        // 申请权限.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                    }
                } else {
                    CallPhone();
                }
            }
        });
        // Statuses 4 and 5 send arg1 13 to Foot2's handler, and status 6 sends arg1 3 to Foot3's
        // handler. Each message carries a Bundle with orderid and shopname. Any other status does
        // nothing on click.
        holder.up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bb.getStatus().equals("4")) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("orderid", bb.getOrderid());
                    b.putString("shopname",bb.getShopname());
                    msg.obj = b;
                    msg.arg1 = 13;
                    Foot2.h.sendMessage(msg);
                }else if(bb.getStatus().equals("5")) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("orderid", bb.getOrderid());
                    b.putString("shopname",bb.getShopname());
                    msg.obj = b;
                    msg.arg1 = 13;
                    Foot2.h.sendMessage(msg);
                }else if(bb.getStatus().equals("6")) {
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("orderid", bb.getOrderid());
                    b.putString("shopname",bb.getShopname());
                    msg.obj = b;
                    msg.arg1 = 3;
                    Foot3.h.sendMessage(msg);
                }
            }
        });
        //立即抢单
        if("1".equals(bb.getStatus())) {
            // Status 1 sends the order id with arg1 3, and statuses 2 or 3 send it with arg1 5,
            // both to FootableFragment's handler. Other statuses keep any older listener, but
            // their sure button is hidden.
            holder.sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg=new Message();
                    msg.obj=bb.getOrderid();
                    msg.arg1=3;
                    FootableFragment.h.sendMessage(msg);
                }
            });
            //接受派单
        }  else if(("2".equals(bb.getStatus())||"3".equals(bb.getStatus()))){
            holder.sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg=new Message();
                    msg.obj=bb.getOrderid();
                    msg.arg1=5;
                    FootableFragment.h.sendMessage(msg);
                }
            });
        }

        return convertView;
    }
    /**
     * Caches one orderitem row's child views so getView skips findViewById on recycled rows.
     */
    public final class ViewHolder{
        public   TextView labelone,labeltwo,code,sdtime,shopname,buyername,sure,cusdis,shopdis,shopaddr,cusaddr,costyong,goshop,
                buyinfo,tagretip,tv_shopname,tv_buyyername,tagredaofu,targeshang,targepai,targeyu,targeping;
        public TextView line;
        LinearLayout cusphone,shopphone,up,ll12,llqvinfo;
    }
    /**
     * Puts the text on the clipboard as plain text with a null label and confirms it in a toast.
     */
    private void copyText(String copiedText) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, copiedText);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(context, "Copy Text: " + copiedText, Toast.LENGTH_LONG).show();
    }
    /**
     * An empty or null phonenum only shows a toast. Otherwise ACTION_CALL with a "tel:" URI dials
     * the number directly, which needs the CALL_PHONE permission.
     */
    private void CallPhone() {
        if(TextUtils.isEmpty(phonenum)){
            Toast.makeText(context,"号码为空！",Toast.LENGTH_SHORT).show();
        }else {
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phonenum);
            intent.setData(data);
            context.startActivity(intent);
        }
    }

    /**
     * Runs only when the host passes its permission result here. For request code 1, a granted
     * first result dials phonenum, and an empty or denied result shows a failure toast. Other
     * codes fall through and nothing happens.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限已被授予
                    CallPhone();
                } else {
                    // 权限被拒绝
                    Toast.makeText(context, "授权失败！", Toast.LENGTH_LONG).show();
                }
                return;
            }

        }
    }
}
