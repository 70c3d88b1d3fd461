/*
 * RecyclerView adapter over the caller's list of image ids, changed in place, showing each as a
 * puzzle block. Drag goes in order: startDrag removes the dragged item and keeps its value and
 * position, dragTargetPosition records where it may land, then dragDrop inserts the value at the
 * target or endDrag puts it back where it was.
 */
package com.daltedex.module_pixelpaint.puzzle;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.puzzle.view.PuzzleViewHelper;

import java.util.Collections;
import java.util.List;

public class PuzzleBlockAdapter extends RecyclerView.Adapter
{
    /**
     * -1 means no target or no drag in progress; the drop and end methods check for it.
     */
    private int mTargetPosition = -1;
    private int mDraggingPosition = -1;
    private int mDraggingValue;
    private List<Integer> mImagesIds;
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    public PuzzleBlockAdapter(Context context, List<Integer> imagesIds)
    {
        mContext = context;
        mImagesIds = imagesIds;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions out of range give 0; otherwise the id is the image id itself, so equal image
        // ids share an item id.
        if (position < 0 || position >= mImagesIds.size()) return 0;
        return mImagesIds.get(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = mLayoutInflater.inflate(R.layout.item_puzzle_block, parent, false);
        return new NormalVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof NormalVH)
        {
            ((NormalVH) holder).bind(mImagesIds.get(position), position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads)
    {
        // A bind that carries payloads leaves the view as it is; only an empty payload list falls
        // through to the full bind.
        if (payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount()
    {
        return mImagesIds.size();
    }

    public static class NormalVH extends RecyclerView.ViewHolder
    {
        ImageView blockView;
        View mItemView;

        NormalVH(View itemView)
        {
            super(itemView);

            mItemView = itemView;
            blockView = itemView.findViewById(R.id.iv_block);
        }

        public void bind(Integer item, int position)
        {
            PuzzleViewHelper.showImage(blockView, item);
        }

        public ImageView getBlockView()
        {
            return blockView;
        }
    }

    public void removed(int position)
    {
        // position is a primitive int, so List.remove(int) removes by index, not the Integer of
        // that value.
        mImagesIds.remove(position);
        notifyItemRemoved(position);
    }

    public void swap(int first, int second)
    {
        Collections.swap(mImagesIds, first, second);
        notifyItemMoved(first, second);
    }

    public void inserted(int to, int value)
    {
        if (mImagesIds == null)
            return;
        // to may equal size, which appends: with 5 items, to = 5 adds at the end, but 6 is
        // ignored.
        if (to < 0 || to > mImagesIds.size())
            return;

        try{
            mImagesIds.add(to, value);
            notifyItemInserted(to);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface ItemTouchListener
    {
        boolean onTouch(RecyclerView.ViewHolder block, MotionEvent event);
    }

    //如果移除当前拖拽块，则记录图像
    public void startDrag(int draggingPosition)
    {
        // Checked against the count before removal; an invalid position leaves the previous drag
        // state untouched.
        if (checkPositionIllegal(draggingPosition))
            return;

        mDraggingPosition = draggingPosition;
        mDraggingValue = mImagesIds.get(draggingPosition);
        removed(mDraggingPosition);
    }

    //如果未拖拽至新的位置，则把拖拽中的位置还原
    //如果到了新的位置，则不还原，则直接移动
    public void endDrag()
    {
        // Resetting to -1 afterwards makes a second endDrag, or an endDrag after dragDrop, do
        // nothing.
        if (mDraggingPosition == -1) return;

        inserted(mDraggingPosition, mDraggingValue);
        //restore dragging position lastly.
        mDraggingPosition = -1;
    }

    public void dragDrop()
    {
        // Both a target and an active drag are required; otherwise the removed value stays out of
        // the list until endDrag.
        if (mTargetPosition == -1 || mDraggingPosition == -1) return;
        //如果到了新的位置，则不还原，则直接移动
        inserted(mTargetPosition, mDraggingValue);
        mDraggingPosition = -1;
    }

    /**
     * Sets the drag position without removing anything, unlike startDrag.
     */
    public void setDraggingPosition(int draggingPosition)
    {
        mDraggingPosition = draggingPosition;
    }

    public int getDraggingValue()
    {
        return mDraggingValue;
    }

    private boolean checkPositionIllegal(int pos)
    {
        return pos < 0 || pos >= getItemCount();
    }

    /**
     * Checked against the list while the dragged item is out of it: with 6 blocks and one being
     * dragged, only 0 to 4 are accepted.
     */
    public boolean dragTargetPosition(int targetPosition){
        if (checkPositionIllegal(targetPosition))
            return false;

        mTargetPosition = targetPosition;
        return true;
    }
}
