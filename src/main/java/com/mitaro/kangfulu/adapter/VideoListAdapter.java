/*
 * Lists VideoBean items in adapter_video_list rows with cover image, name, play count and praise
 * count, reusing views through a ViewHolder tag.
 */
package com.mitaro.kangfulu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.bean.VideoBean;

import java.util.List;

/**
 * Lists videos: cover, name, play and praise counts.
 */
public class VideoListAdapter extends BaseAdapter
{
    private List<VideoBean> list = null;
    private Context context;
    private LayoutInflater inflater;

    public VideoListAdapter(Context context, List<VideoBean> list)
    {
        super();
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Only replaces the reference. The caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setList(List<VideoBean> list)
    {
        this.list = list;
    }

    @Override
    public int getCount()
    {
        // The list must not be null, since size() is called on it directly.
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Inflated with the parent for layout params but not attached, which ListView requires
            // of getView.
            convertView = inflater.inflate(R.layout.adapter_video_list, parent, false);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tv_videoname = (TextView) convertView.findViewById(R.id.tv_videoname);
            holder.tv_readnum = (TextView) convertView.findViewById(R.id.tv_readnum);
            holder.tv_praise_num = (TextView) convertView.findViewById(R.id.tv_praise_num);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        VideoBean bean = list.get(position);
        // No display options are passed, so ImageLoader's configured defaults apply to the cover.
        ImageLoader.getInstance().displayImage(bean.getImageUrl(), holder.iv_image);
        holder.tv_videoname.setText(bean.getVideoName());
        // For a readNumber of 35 this shows 播放35次, and the praise line below works the same way,
        // e.g. 点赞4次. A null count appears as the text null.
        holder.tv_readnum.setText("播放" + bean.getReadNumber() + "次");
        holder.tv_praise_num.setText("点赞" + bean.getPraseNumber() + "次");
        return convertView;
    }

    public static class ViewHolder
    {
        ImageView iv_image;
        TextView tv_videoname;
        TextView tv_readnum;
        TextView tv_praise_num;
    }
}
