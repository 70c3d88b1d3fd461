/*
 * Builds each city item of the gallery in code: an icon, the city name and a status label, stacked
 * vertically. Each bind fills the item from its CityModel, bolds and tags the item at
 * mCurrentPosition, and routes taps on the item and on its status label to mOnItemClickListener.
 * setCurrentPosition moves the highlight by rebinding the item that had it and the one that gets
 * it.
 */
package com.daltedex.module_pixelpaint.track;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.datacenter.model.CityModel;
import com.daltedex.module_pixelpaint.framework.imageloader.ImageLoader;
import com.daltedex.module_pixelpaint.track.listener.OnItemClickListener;
import com.daltedex.module_pixelpaint.util.DimentionUtil;

import java.util.List;

/**
 * One gallery item per city: its track icon, its name (bold for the current city) and a status
 * button (unlocked / unlock). The current item carries the tag of the city track intro.
 */
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
    private final Context mContext;
    private final List<CityModel> mCityList;
    /**
     * Starts at 0, the int default, so the first item is bold and tagged until setCurrentPosition
     * is called.
     */
    private int mCurrentPosition;
    private OnItemClickListener mOnItemClickListener;

    public CityAdapter(Context context, List<CityModel> cityList) {
        mContext = context;
        mCityList = cityList;
    }

    public void setCurrentPosition(int currentPosition) {
        int oldPosition = mCurrentPosition;
        mCurrentPosition = currentPosition;
        // Both items are rebound, so the old one loses its bold text and tag while the new one
        // gains them; with no other rebind the old item would stay highlighted.
        notifyItemChanged(oldPosition);
        notifyItemChanged(currentPosition);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout itemView = new LinearLayout(mContext);
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The width is fixed at 80 dp and does not follow the text, so every item has the same
        // size and the gallery's centring and edge padding hold for all of them.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(DimentionUtil.dp2px(80), ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(mContext);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        itemView.addView(icon, new LinearLayout.LayoutParams(DimentionUtil.dp2px(56), DimentionUtil.dp2px(56)));
        TextView name = new TextView(mContext);
        name.setTextColor(0xFFFFFFFF);
        name.setGravity(Gravity.CENTER);
        itemView.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView status = new TextView(mContext);
        status.setTextColor(0xFFFFFFFF);
        status.setGravity(Gravity.CENTER);
        status.setPadding(DimentionUtil.dp2px(6), DimentionUtil.dp2px(2), DimentionUtil.dp2px(6), DimentionUtil.dp2px(2));
        itemView.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CityViewHolder(itemView, icon, name, status);
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        CityModel city = mCityList.get(position);
        ImageLoader.get().url(city.cityTrackIcon).show(holder.icon);
        holder.name.setText(city.cityName);
        // The typeface is set on every bind, because a recycled holder keeps whatever style its
        // last position had.
        holder.name.setTypeface(null, position == mCurrentPosition ? Typeface.BOLD : Typeface.NORMAL);
        boolean unlocked = city.isCityUnlock();
        holder.status.setText(unlocked ? "已解锁" : "解锁");
        holder.status.setBackgroundColor(unlocked ? 0xFF3DB36B : 0xFFFF8A37);
        // Other items get null, so a recycled view does not keep the tag from the position it
        // showed before.
        holder.itemView.setTag(position == mCurrentPosition ? mContext.getString(R.string.intro_tag_city_track_item) : null);
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The position is read when the tap happens, not when the item is bound, so it is
                // still right after items move; RecyclerView gives NO_POSITION (-1) while the item
                // is being removed.
                mOnItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.status.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onCityStatusClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no item is bound and mCityList.get is never reached.
        return mCityList == null ? 0 : mCityList.size();
    }

    /**
     * Keeps the child views created in onCreateViewHolder, so a bind reaches them without looking
     * them up.
     */
    static class CityViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView status;

        CityViewHolder(View itemView, ImageView icon, TextView name, TextView status) {
            super(itemView);
            this.icon = icon;
            this.name = name;
            this.status = status;
        }
    }
}
