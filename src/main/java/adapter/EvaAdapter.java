/*
 * Shows a list of Evabean reviews as item_evaluate rows, each with an avatar, a name, a time, the
 * message text, a score and a star rating. getView inflates a row only when no recycled view is
 * passed in. It keeps the row's child views in a ViewHolder stored as the view tag and refills
 * them from the bean at that position on every call. The constructor configures and initializes
 * the ImageLoader singleton, which getView then uses with getDefaultOptions to load each avatar in
 * the background. The adapter reads directly from the list it was given.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import bean.Evabean;

import com.zennetix.ps.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

import view.CircleImageView;

public class EvaAdapter extends BaseAdapter{

    /**
     * Backing list; getCount and getView index into it by row position.
     */
    List<Evabean> mData;
    private Context context;
    public ImageLoader imageLoader;
    /**
     * Starts with an empty list, so the list view shows no rows.
     */
    public EvaAdapter(Context context) {
        this(context, new ArrayList<Evabean>());
    }
    public EvaAdapter(Context context, List<Evabean> list) {
        this.context=context;
        mInflater = LayoutInflater.from(context);
        mData = list;
        // Image loading runs at priority 3 (NORM_PRIORITY 5 minus 2), keeps one size per image in
        // memory, and names disk cache files by the MD5 of the URI. LIFO order loads the most
        // recently requested images first, so rows that just scrolled into view are served before
        // rows that scrolled away.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
        imageLoader=ImageLoader.getInstance();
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
        // A null convertView means there is no recycled row, so the row is inflated and its
        // children are looked up once; the holder tag saves those lookups on later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.item_evaluate, null);
            holder.im_evaluater_icon=(CircleImageView)convertView.findViewById(R.id.im_evaluater_icon);
            holder.rb_evaluate_star=(RatingBar) convertView.findViewById(R.id.rb_evaluate_star);
            holder.tv_evaluater_name=(TextView)convertView.findViewById(R.id.tv_evaluater_name);
            holder.scor = (TextView)convertView.findViewById(R.id.scor);
            holder.tv_evaluating_time=(TextView)convertView.findViewById(R.id.tv_evaluating_time);
            holder.item = (TextView) convertView.findViewById(R.id.tv_evaluating_gname);
            holder.tv_message=(TextView)convertView.findViewById(R.id.tv_message);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // resetViewBeforeLoading in the options clears a recycled avatar view first, so the
        // previous row's picture does not flash before the new one arrives.
        imageLoader.displayImage(mData.get(position).getImg(),holder.im_evaluater_icon,getDefaultOptions());
        holder.tv_evaluater_name.setText(mData.get(position).getTitle());
        holder.tv_evaluating_time.setText(mData.get(position).getTime());
        holder.tv_message.setText(mData.get(position).getContent());
        holder.scor.setText(mData.get(position).getRat());
        // getRat must parse as a float or Float.valueOf throws NumberFormatException; for example
        // "4.5" shows as that text and as a 4.5 rating.
        holder.rb_evaluate_star.setRating(Float.valueOf(mData.get(position).getRat()));
        // The three fields are joined with single spaces into one line.
        holder.item.setText(mData.get(position).getPseva()+" "+mData.get(position).getFwueva()+" "+mData.get(position).getGoodeva());
        return convertView;
    }

    private LayoutInflater mInflater;
    String id;
    /**
     * Builds a new options object on each call. An empty or failing URI shows the default head,
     * and the loading drawable is shown while an image loads. Images are cached both on disk and
     * in memory. RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha.
     */
    public static DisplayImageOptions getDefaultOptions(){
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.defauthead);//设置图片uri为空或是错误的时候显示的图片
        builder.showImageOnFail(R.drawable.defauthead);//设置图片加载/解码过程中错误时候显示的图片
        builder.showImageOnLoading(R.drawable.loading);//设置图片加载/解码过程中显示图片
        builder.resetViewBeforeLoading(true);//设置图片在下载前是否重置，复位
        builder.cacheOnDisc(true);//设置下载的图片是否缓存在SD卡中
        builder.cacheInMemory(true);//设置下载的图片是否缓存在内存中
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);//设置图片以如何的编码方式显示
        builder.bitmapConfig(Bitmap.Config.RGB_565);//设置图片的解码类型

        return builder.build();
    }
    /**
     * Holds the child views of one inflated row so getView can reuse them without calling
     * findViewById again.
     */
    public static class ViewHolder{
        CircleImageView im_evaluater_icon;//评论者头像
        RatingBar rb_evaluate_star;//评价星星
        TextView scor;
        TextView tv_evaluater_name,item;//评论者
        TextView tv_evaluating_time;//评论时间
        TextView tv_message;//评论内容
    }
}
