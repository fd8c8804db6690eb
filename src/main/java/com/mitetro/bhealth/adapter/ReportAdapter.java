/*
 * Builds an expandable report list of ring measurement records, grouped by month. addData files
 * each RingSportEntity as an Item under a Header keyed by the start of the month the record ended
 * in, and reuses an existing Header when equals matches that month. Item.getItemType maps the
 * record's dataType to one of six row layouts, and convert fills each row by its view type,
 * showing "- -" when the key value is zero. removeData deletes an Item row and decrements its
 * month Header, dropping the Header once its count reaches zero.
 */
package com.mitetro.bhealth.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mitetro.bhealth.R;
import com.mitetro.bhealth.bean.server.RingSportEntity;
import com.mitetro.bhealth.utils.DateUtils;
import com.mitetro.bhealth.utils.StrategyUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    public ReportAdapter() {
        super(new ArrayList());
        // View type 0 is the month header; types 1 to 6 are the values Item.getItemType returns,
        // so each record kind gets its own row layout.
        addItemType(0, R.layout.view_report_item);
        addItemType(1, R.layout.view_report_list_subitem_daytime);
        addItemType(2, R.layout.view_report_list_subitem_sleep);
        addItemType(3, R.layout.view_report_list_subitem_sport);
        addItemType(4, R.layout.view_report_list_subitem_temperature);
        addItemType(5, R.layout.view_report_list_subitem_bp);
        addItemType(6, R.layout.view_report_list_subitem_hrv);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, MultiItemEntity item) {
        // Dispatch is on the view type, which comes from Header.getItemType (0) or
        // Item.getItemType (1 to 6).
        switch (holder.getItemViewType()) {
            case 0:
                if (item instanceof Header) {
                    // Expanded headers turn the arrow to -90 degrees and hide the count with
                    // visibility 4 (INVISIBLE), which keeps its space; collapsed headers turn it
                    // to 90 and show the count with 0 (VISIBLE).
                    if (((Header) item).isExpanded()) {
                        holder.getView(R.id.iv_arrow).setRotation(-90.0f);
                        holder.getView(com.circul.ring.R.id.tv_count).setVisibility(4);
                    } else {
                        holder.getView(R.id.iv_arrow).setRotation(90.0f);
                        holder.getView(com.circul.ring.R.id.tv_count).setVisibility(0);
                    }
                }
                // The cast is unchecked, so every item with view type 0 must be a Header. date is
                // in seconds, so for example 1700000000 becomes 1700000000000 ms for the Date. The
                // ll view is registered for the adapter's child click callback.
                Header header = (Header) item;
                holder.setText(R.id.tv_month, DateUtils.getEnglishYM(new Date(header.date * 1000))).setText(com.circul.ring.R.id.tv_count, String.format(Locale.ENGLISH, holder.itemView.getContext().getString(R.string.report_count), Integer.valueOf(header.count))).addOnClickListener(com.circul.ring.R.id.ll);
                return;
            case 1:
                Item item1 = (Item) item;
                // Timestamps are stored in seconds and scaled by 1000L to milliseconds; the row
                // shows the month and day plus a start-end span joined by a hyphen.
                holder.setText(com.circul.ring.R.id.tv_date, DateUtils.getMD(new Date(item1.entity.startAt * 1000L))).setText(R.id.tv_start_end, String.format("%s-%s", DateUtils.formatTimestampToEnHm(item1.entity.startAt * 1000L), DateUtils.formatTimestampToEnHm(item1.entity.endAt * 1000L)));
                // An average SpO2 of exactly 0 counts as no reading, so both min and avg show the
                // placeholder instead of 0.0.
                if (item1.entity.avgO2 == 0.0f) {
                    holder.setText(R.id.tv_min_spo2, "- -").setText(R.id.tv_avg_spo2, "- -");
                    return;
                } else {
                    holder.setText(R.id.tv_min_spo2, String.format(Locale.ENGLISH, "%.1f", Float.valueOf(item1.entity.minO2))).setText(R.id.tv_avg_spo2, String.format(Locale.ENGLISH, "%.1f", Float.valueOf(item1.entity.avgO2)));
                    return;
                }
            case 2:
                Item item2 = (Item) item;
                // Sleep rows, which are also the fallback for any unmapped dataType, always show
                // the down index to one decimal and the average pulse as an integer, whether or
                // not oxygen values exist.
                holder.setText(com.circul.ring.R.id.tv_date, DateUtils.getMD(new Date(item2.entity.startAt * 1000L))).setText(R.id.tv_start_end, String.format("%s-%s", DateUtils.formatTimestampToEnHm(item2.entity.startAt * 1000L), DateUtils.formatTimestampToEnHm(item2.entity.endAt * 1000L))).setText(com.circul.ring.R.id.tv_down_index, String.format(Locale.ENGLISH, "%.1f", Float.valueOf(item2.entity.downIndex))).setText(R.id.tv_avg_pr, String.format(Locale.ENGLISH, "%d", Integer.valueOf(item2.entity.avgPr)));
                if (item2.entity.avgO2 == 0.0f) {
                    holder.setText(R.id.tv_min_spo2, "- -").setText(R.id.tv_avg_spo2, "- -");
                    return;
                } else {
                    holder.setText(R.id.tv_min_spo2, String.format(Locale.ENGLISH, "%.1f", Float.valueOf(item2.entity.minO2))).setText(R.id.tv_avg_spo2, String.format(Locale.ENGLISH, "%.1f", Float.valueOf(item2.entity.avgO2)));
                    return;
                }
            case 3:
                Item item3 = (Item) item;
                holder.setText(com.circul.ring.R.id.tv_date, DateUtils.getMD(new Date(item3.entity.startAt * 1000L))).setText(R.id.tv_start_end, String.format("%s-%s", DateUtils.formatTimestampToEnHm(item3.entity.startAt * 1000L), DateUtils.formatTimestampToEnHm(item3.entity.endAt * 1000L)));
                // Pulse rows treat avgPr == 0 as no data and blank min, max and avg together.
                if (item3.entity.avgPr == 0) {
                    holder.setText(R.id.tv_min_pr, "- -").setText(R.id.tv_max_pr, "- -").setText(R.id.tv_avg_pr, "- -");
                    return;
                } else {
                    holder.setText(R.id.tv_min_pr, String.format(Locale.ENGLISH, "%d", Integer.valueOf(item3.entity.minPr))).setText(R.id.tv_max_pr, String.format(Locale.ENGLISH, "%d", Integer.valueOf(item3.entity.maxPr))).setText(R.id.tv_avg_pr, String.format(Locale.ENGLISH, "%d", Integer.valueOf(item3.entity.avgPr)));
                    return;
                }
            case 4:
                Item item4 = (Item) item;
                // temp holds tenths of a degree Celsius: 365 becomes 36.5℃, and that same 36.5 is
                // passed to centigradeToFahrenheit for the ℉ text. Only the end time is shown
                // here, not a span.
                holder.setText(com.circul.ring.R.id.tv_date, DateUtils.getMD(new Date(item4.entity.startAt * 1000L))).setText(R.id.tv_start_end, DateUtils.formatTimestampToEnHm(item4.entity.endAt * 1000L)).setText(R.id.tv_temp_centigrade, String.format(Locale.ENGLISH, "%.1f℃", Float.valueOf((item4.entity.temp * 1.0f) / 10.0f))).setText(R.id.tv_temp_fahrenheit, String.format(Locale.ENGLISH, "%.1f℉", Float.valueOf(StrategyUtil.centigradeToFahrenheit((item4.entity.temp * 1.0f) / 10.0f))));
                return;
            case 5:
                Item item5 = (Item) item;
                // Blood pressure rows show only the end time, SBP and DBP to one decimal, and
                // pulse as an integer, with no zero placeholder.
                holder.setText(com.circul.ring.R.id.tv_date, DateUtils.getMD(new Date(item5.entity.startAt * 1000L))).setText(R.id.tv_start_end, DateUtils.formatTimestampToEnHm(item5.entity.endAt * 1000L)).setText(R.id.tv_bp_sbp, String.format(Locale.ENGLISH, "%.1f", Float.valueOf(item5.entity.SBP))).setText(R.id.tv_bp_dbp, String.format(Locale.ENGLISH, "%.1f", Float.valueOf(item5.entity.DBP))).setText(R.id.tv_bp_pr, String.format(Locale.ENGLISH, "%d", Integer.valueOf(item5.entity.avgPr)));
                return;
            case 6:
                Item item6 = (Item) item;
                holder.setText(com.circul.ring.R.id.tv_date, DateUtils.getMD(new Date(item6.entity.startAt * 1000L))).setText(R.id.tv_start_end, String.format("%s-%s", DateUtils.formatTimestampToEnHm(item6.entity.startAt * 1000L), DateUtils.formatTimestampToEnHm(item6.entity.endAt * 1000L)));
                // An SDNN of 0 shows the placeholder; any other value prints with two decimals, so
                // 42.5 becomes 42.50.
                if (item6.entity.SDNN == 0.0f) {
                    holder.setText(R.id.tv_sdnn, "- -");
                    return;
                } else {
                    holder.setText(R.id.tv_sdnn, String.format(Locale.ENGLISH, "%.2f", Float.valueOf(item6.entity.SDNN)));
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Appends records grouped by month, with no grouping by data type. A fresh Header carrying the
     * record's month start serves as the search key through equals. An empty list is a no-op.
     */
    public void addData(List<RingSportEntity> list) {
        if (list.size() <= 0) {
            return;
        }
        for (RingSportEntity entity : list) {
            // Group entries under a header for the month they ended in
            long[] result = DateUtils.getMonthStartEnd(entity.endAt * 1000L);
            // The new Header is both the lookup key and, when no Header for that month exists yet,
            // the row that gets appended.
            Header header = new Header();
            header.date = result[0];
            // When the list is empty there is nothing to search, so the Header is appended
            // directly with its first sub item and a count of 1.
            if (getData().size() == 0) {
                header.count++;
                header.addSubItem(new Item(entity));
                // This resolves to the base adapter's single-item addData, not this List method,
                // so it appends one Header row.
                addData(header);
            } else {
                // indexOf relies on Header.equals comparing dates. For example, two records ending
                // on different days of the same month give one Header with count 2. A match only
                // grows that Header's count and sub items, and no new row is inserted.
                int headerIndex = getData().indexOf(header);
                if (headerIndex != -1) {
                    ((Header) getData().get(headerIndex)).count++;
                    ((Header) getData().get(headerIndex)).addSubItem(new Item(entity));
                } else {
                    header.count++;
                    header.addSubItem(new Item(entity));
                    addData(header);
                }
            }
        }
    }

    /**
     * Only Item rows are removed: an empty list or a Header position returns with no change.
     */
    public void removeData(int position) {
        if (getData().size() == 0 || (getData().get(position) instanceof Header)) {
            return;
        }
        // The month key is read before remove, because the Item is no longer at that position
        // afterwards.
        long[] result = DateUtils.getMonthStartEnd(((Item) getData().get(position)).entity.endAt * 1000L);
        remove(position);
        Header header = new Header();
        header.date = result[0];
        // The month's Header is found by date equality. notifyItemChanged refreshes its count
        // text, and when the count falls to 0 the Header row is removed too, so deleting a month's
        // only record leaves no empty month.
        int headerIndex = getData().indexOf(header);
        if (headerIndex != -1) {
            ((Header) getData().get(headerIndex)).count--;
            notifyItemChanged(headerIndex);
            if (((Header) getData().get(headerIndex)).count == 0) {
                remove(headerIndex);
            }
        }
    }

    /**
     * Month group row. count tracks how many records were added under it, and date holds the month
     * start in seconds, used both for the month label and for equality.
     */
    public class Header extends AbstractExpandableItem<Item> implements MultiItemEntity {
        public int count;
        public long date;

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public int getLevel() {
            return 0;
        }

        // Headers are equal when they stand for the same month
        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof Header) {
                return this.date == ((Header) obj).date;
            }
            // Objects that are not Headers fall back to the base equals.
            return super.equals(obj);
        }
    }

    /**
     * Wraps one record as a child row at level 1 under its month Header.
     */
    public class Item extends AbstractExpandableItem<String> implements MultiItemEntity {
        public RingSportEntity entity;

        public Item(RingSportEntity ringSportEntity) {
            this.entity = ringSportEntity;
        }

        @Override
        public int getItemType() {
            // Maps dataType to view type: 2 goes to 3 (sport), 6 to 1 (daytime), 7 to 4
            // (temperature), 5 to 5 (blood pressure) and 10 to 6 (HRV); any other value falls back
            // to 2, the sleep layout.
            if (this.entity.dataType == 2) {
                return 3;
            }
            if (this.entity.dataType == 6) {
                return 1;
            }
            if (this.entity.dataType == 7) {
                return 4;
            }
            if (this.entity.dataType == 5) {
                return 5;
            }
            if (this.entity.dataType == 10) {
                return 6;
            }
            return 2;
        }

        @Override
        public int getLevel() {
            return 1;
        }
    }
}
