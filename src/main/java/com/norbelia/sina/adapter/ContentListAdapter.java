/*
 * Binds content items to RecyclerView rows that show a thumbnail, a title, optional share and read
 * counts, and a price. Clicks and long clicks are passed on to listeners, which may be unset. Each
 * row's adapter position is stored as a string tag when it is bound, and that string is handed to
 * the listener as its data, so the caller parses it to find the item. The item list is kept by
 * reference, so changes made by the caller show up on the next bind.
 */
package com.norbelia.sina.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norbelia.sina.R;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.http.ContentListResult;

import java.util.List;

public class ContentListAdapter extends RecyclerView.Adapter<ContentListAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private List<ContentListResult.ContentListBean> items;
    private Context context;

    public ContentListAdapter(List<ContentListResult.ContentListBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_content_list, parent, false);
        // The adapter is the single listener for every row, set once at creation; the tag is what
        // tells the rows apart.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Refreshed on every bind because recycled views move to new positions; for example, the
        // row at position 3 carries "3".
        holder.itemView.setTag(position + "");
        Glide.with(context)
                .load(AppState.resolveUrl(items.get(position).thumb))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.ic_launcher)
                .into(holder.thumbView);

        holder.titleView.setText(items.get(position).title);
        // "0" means show; any other value, including null, hides the count.
        if ("0".equals(items.get(position).isSharesView)) {
            holder.shareNumView.setVisibility(View.VISIBLE);
            holder.shareNumView.setText("分享" + items.get(position).shares);
        } else {
            holder.shareNumView.setVisibility(View.GONE);
        }
        if ("0".equals(items.get(position).isClicksView)) {
            holder.readNumView.setVisibility(View.VISIBLE);
            holder.readNumView.setText("阅读" + items.get(position).clicks);
        } else {
            holder.readNumView.setVisibility(View.GONE);
        }
        // The price line is shown for every row, with no visibility flag.
        holder.priceView.setText("每阅读" + items.get(position).price);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView titleView;
        TextView shareNumView;
        TextView readNumView;
        TextView priceView;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.content_list_img);
            titleView = (TextView) itemView.findViewById(R.id.content_list_title);
            shareNumView = (TextView) itemView.findViewById(R.id.content_share_num);
            readNumView = (TextView) itemView.findViewById(R.id.content_read_num);
            priceView = (TextView) itemView.findViewById(R.id.content_read_jifen);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The cast matches the String tag set in onBindViewHolder.
            clickListener.onItemClick(v, (String) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onItemLongClick(v, (String) v.getTag());
        }
        // Consumes the long press only when a listener exists; otherwise it returns false and
        // leaves the event unconsumed.
        return longClickListener != null;
    }

    /**
     * Null until set; onClick and onLongClick check for null first, so rows can be tapped before a
     * listener is set.
     */
    private OnItemClickListener clickListener = null;
    private OnItemLongClickListener longClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(View view, String data);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, String data);
    }

    /**
     * Passing null turns item clicks off again.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }



}
