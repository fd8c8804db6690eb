/*
 * Shows feedback image files in a list: each row inflates view_feedback_pic_item and draws its
 * File into the RoundCornerImageView with id pic. removeData deletes one row from the backing list
 * and animates its removal.
 */
package com.mitetro.bhealth.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mitetro.bhealth.R;
import com.mitetro.bhealth.widgets.imagview.RoundCornerImageView;

import java.io.File;

public class FeedbackPicAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
    public FeedbackPicAdapter() {
        super(R.layout.view_feedback_pic_item);
    }

    @Override
    public void convert(@NonNull BaseViewHolder helper, File item) {
        ((RoundCornerImageView) helper.getView(R.id.pic)).displayImage(helper.itemView.getContext(), item);
    }

    public void removeData(int position) {
        // An empty list returns at once, so nothing is removed or notified.
        if (getData().size() <= 0) {
            return;
        }
        getData().remove(position);
        notifyItemRemoved(position);
    }
}
