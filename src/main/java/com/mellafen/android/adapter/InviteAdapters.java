/*
 * Binds a list of invite records into swipeable card rows for a RecyclerView. Each bind reads the
 * record at the holder's layout position and fills in the schedule, category, time and address. It
 * then picks whose profile to show: the sender's when my_role is 2, otherwise the first
 * chosen_server entry. Taps on a row, its cancel button, its more-list button or its swipe menu
 * all go to the one OnItemClickLitener, with a type code and a string flag. Rows with status 7 or
 * 8 are restyled grey, and every other row gets the default styling back, because holders are
 * reused across records.
 */
package com.mellafen.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.mellafen.android.R;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.util.Util;

import java.util.List;

public class InviteAdapters extends RecyclerView.Adapter<InviteAdapters.ViewHolder> {
    /**
     * Kept by reference from the constructor. getItemCount and every bind read it directly, and
     * binding writes item_status back into its entries, so callers must notify the adapter after
     * changing the list.
     */
    private List<InviteEntity> mDataset;
    /**
     * Used only as the Glide request context when loading head images.
     */
    private Context mContext;

    /**
     * The single listener that receives every click from every row. The click lambdas call it
     * directly, so it must be set through setOnItemClickLitener before any row is tapped.
     */
    private InviteAdapters.OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(InviteAdapters.OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    public InviteAdapters(Context context, List<InviteEntity> myDataset) {
        this.mDataset = myDataset;
        this.mContext = context;
    }

    @Override
    public InviteAdapters.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while still
        // applying the parent's layout params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.invite_items, viewGroup, false);
        return new InviteAdapters.ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(InviteAdapters.ViewHolder viewHolder, int i) {
        // Uses the holder's layout position rather than the i argument. This captured final value
        // is the position every click listener below reports back.
        final int position = viewHolder.getLayoutPosition();
        // getSchedule turns the status code into a label and adds a prefix when my_role is 1.
        viewHolder.scheduleText.setText(getSchedule(mDataset.get(position).getMy_role(), mDataset.get(position).getStatus()));
        viewHolder.categoryText.setText(mDataset.get(position).getCate_name());

        // When is_online equals "0", the address row is shown and a start-to-end range is built.
        // Any other value hides the address and shows the creation time instead.
        if (mDataset.get(position).getIs_online().equals("0")) {
            viewHolder.addressView.setVisibility(View.VISIBLE);

            // The current time, the parsed start, and the end derived from start_time plus
            // continue_time go to Util.itemStatus. The result is stored on the entity, so binding
            // changes the dataset.
            long start = Util.getStringToDate(mDataset.get(position).getStart_time());
            int item_status = Util.itemStatus(Long.parseLong(Util.getTime()),
                    start,
                    Long.parseLong(Util.getEndTime(mDataset.get(position).getStart_time(),
                            mDataset.get(position).getContinue_time())));
            mDataset.get(position).setItem_status(item_status);

            String time = Util.getResolutionTime(mDataset.get(position).getStart_time());
            // The resolved start string is split on commas. Parts 1 and 2 must parse as integers
            // and are shown as split[1]:split[2] after part 0, so a string with fewer than three
            // parts throws here.
            String[] split = time.split(",");
            // continue_time may be fractional. For "1.5", the whole part 1 and the flag true (1.5
            // − 1 ≠ 0) go to Util.getHour. For "2", the flag is false.
            double continueTime = Double.parseDouble(mDataset.get(position).getContinue_time());
            String hour = Util.getHour(Integer.parseInt(split[1]),
                    Integer.parseInt(split[2]),
                    (int) continueTime,
                    continueTime - (int) continueTime != 0);
            // The duration is shown as its raw string, so "1.5" appears unchanged before the hour
            // suffix, followed by the start and the end returned by Util.getHour.
            String resolution = mDataset.get(position).getContinue_time()
                    + "小时 " + split[0] + " " + split[1]
                    + ":" + split[2] + "-"
                    + hour;
            viewHolder.timeText.setText(resolution);
            viewHolder.addressText.setText(mDataset.get(position).getAddress());
        } else {
            viewHolder.addressView.setVisibility(View.GONE);
            // Rows with any other is_online value show create_time with a fixed suffix rather than
            // a computed range.
            viewHolder.timeText.setText(mDataset.get(position).getCreate_time() + ",3分钟");
        }

        // my_role 2 takes the profile from the sender fields on the record itself. Any other role
        // takes it from the first chosen_server entry.
        if (mDataset.get(position).getMy_role() == 2) {
            // In the sender branch, the male default head serves as both placeholder and error
            // image, whatever the gender.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.default_man_head_image)
                    .error(R.drawable.default_man_head_image);
            Glide.with(mContext)
                    .load(mDataset.get(position).getSender_headportrait())
                    .apply(options)
                    .into(viewHolder.headImage);
            viewHolder.nicknameText.setText(mDataset.get(position).getSender_nickname());
            if (mDataset.get(position).getSender_gender() == 1) {
                viewHolder.sexBackground.setBackgroundResource(R.drawable.incite_age_bg_man);
                viewHolder.sexImage.setImageResource(R.drawable.man_bg);
                // An empty headportrait starts a second load of a gender-specific default into the
                // same view. Glide replaces the earlier request on that target, so female senders
                // end up with the woman default.
                if (TextUtils.isEmpty(mDataset.get(position).getSender_headportrait())) {
                    Glide.with(mContext)
                            .load(R.drawable.default_man_head_image)
                            .apply(options)
                            .into(viewHolder.headImage);
                }
            } else {
                viewHolder.sexBackground.setBackgroundResource(R.drawable.incite_age_bg_woman);
                viewHolder.sexImage.setImageResource(R.drawable.woman_bg);
                if (TextUtils.isEmpty(mDataset.get(position).getSender_headportrait())) {
                    Glide.with(mContext)
                            .load(R.drawable.default_woman_head_image)
                            .apply(options)
                            .into(viewHolder.headImage);
                }
            }
            // The VIP badge shows for any non-empty value other than "0". Both outcomes set
            // visibility explicitly because the holder may carry the previous record's state.
            if (!TextUtils.isEmpty(mDataset.get(position).getSender_is_vip()) && !mDataset.get(position).getSender_is_vip().equals("0")) {
                viewHolder.vipImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vipImage.setVisibility(View.GONE);
            }
            // A non-empty age gets a leading space, and an empty age clears the text.
            viewHolder.ageText.setText(TextUtils.isEmpty(mDataset.get(position).getSender_age()) ? "" : " " + mDataset.get(position).getSender_age());

            // Sender rows report cancel as type 2 and card taps as type 0, both with an empty
            // urlType. The other role branch passes "0" instead.
            viewHolder.cancelButton.setOnClickListener(view -> mOnItemClickLitener.OnItemClick(view, position,2,""));
            viewHolder.cardView.setOnClickListener(view -> mOnItemClickLitener.OnItemClick(view, position,0,""));

            // With no chosen_server entry the price texts are emptied.
            if (mDataset.get(position).getChosen_server().size() > 0) {
                // Html.fromHtml turns the &yen entity into the yen sign. gift_cost from the first
                // chosen_server entry is shown as its raw string.
                viewHolder.giftPriceText.setText(Html.fromHtml("&yen") + " " + mDataset.get(position).getChosen_server().get(0).getGift_cost());
                if (mDataset.get(position).getStatus().equals("6")) {
                    viewHolder.contractPriceText.setText(Html.fromHtml("&yen") + " " + mDataset.get(position).getChosen_server().get(0).getProgress_price());
                } else {
                    // For statuses other than "6", the contract price is 80% of unit_price cut to
                    // an int. For example, "99" gives 99 × 0.8 = 79.2, shown as 79.
                    viewHolder.contractPriceText.setText(Html.fromHtml("&yen") +" "+ (int) (Double.parseDouble(mDataset.get(position).getUnit_price()) * 0.8));
                }
            } else {
                viewHolder.giftPriceText.setText("");
                viewHolder.contractPriceText.setText("");
            }
            // In the sender branch the more-list button is always hidden.
            viewHolder.moreListButton.setVisibility(View.GONE);
        } else {
            // With an empty chosen_server list, the profile fields are not rebound for this role,
            // the price texts are emptied and the listeners are cleared.
            if (mDataset.get(position).getChosen_server().size() > 0) {
                // Cancel again reports type 2, here with urlType "0".
                viewHolder.cancelButton.setOnClickListener(view -> mOnItemClickLitener.OnItemClick(view, position,2,"0"));
                // This branch uses the neutral default head as placeholder and error image, and
                // swaps in a gendered default only when headportrait is empty.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.default_head_image)
                        .error(R.drawable.default_head_image);
                Glide.with(mContext)
                        .load(mDataset.get(position).getChosen_server().get(0).getHeadportrait())
                        .apply(options)
                        .into(viewHolder.headImage);
                viewHolder.nicknameText.setText(mDataset.get(position).getChosen_server().get(0).getNickname());
                // Gender 1 selects the man background and icon, and every other value selects the
                // woman ones, as in the sender branch.
                if (mDataset.get(position).getChosen_server().get(0).getGender() == 1) {
                    viewHolder.sexBackground.setBackgroundResource(R.drawable.incite_age_bg_man);
                    viewHolder.sexImage.setImageResource(R.drawable.man_bg);
                    if (TextUtils.isEmpty(mDataset.get(position).getChosen_server().get(0).getHeadportrait())) {
                        Glide.with(mContext)
                                .load(R.drawable.default_man_head_image)
                                .apply(options)
                                .into(viewHolder.headImage);
                    }
                } else {
                    viewHolder.sexBackground.setBackgroundResource(R.drawable.incite_age_bg_woman);
                    viewHolder.sexImage.setImageResource(R.drawable.woman_bg);
                    if (TextUtils.isEmpty(mDataset.get(position).getChosen_server().get(0).getHeadportrait())) {
                        Glide.with(mContext)
                                .load(R.drawable.default_woman_head_image)
                                .apply(options)
                                .into(viewHolder.headImage);
                    }
                }

                if (!TextUtils.isEmpty(mDataset.get(position).getChosen_server().get(0).getIs_vip()) && !mDataset.get(position).getChosen_server().get(0).getIs_vip().equals("0")) {
                    viewHolder.vipImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.vipImage.setVisibility(View.GONE);
                }
                // Statuses "12", "13" and "14" make a card tap report type 4. Every other status
                // reports type 0.
                if (mDataset.get(position).getStatus().equals("12") || mDataset.get(position).getStatus().equals("13") || mDataset.get(position).getStatus().equals("14")) {
                    viewHolder.cardView.setOnClickListener(view -> mOnItemClickLitener.OnItemClick(view, position,4,""));
                } else {
                    viewHolder.cardView.setOnClickListener(view -> mOnItemClickLitener.OnItemClick(view, position,0,"0"));
                }

                viewHolder.ageText.setText(TextUtils.isEmpty(mDataset.get(position).getChosen_server().get(0).getAge()) ? "" : " " + mDataset.get(position).getChosen_server().get(0).getAge());

                // With is_online "0", the gift cost is truncated to an int and unit_price is shown
                // raw after the yen sign. For example, gift_cost "12.9" is shown as 12.
                if (mDataset.get(position).getIs_online().equals("0")) {
                    viewHolder.giftPriceText.setText(Html.fromHtml("&yen") + " " + (int) Double.parseDouble(mDataset.get(position).getChosen_server().get(0).getGift_cost()));
                    viewHolder.contractPriceText.setText(Html.fromHtml("&yen") + " " + mDataset.get(position).getUnit_price() + "");
                } else {
                    // Other rows label both prices with a different unit prefix, and the contract
                    // price comes from start_price, truncated, rather than unit_price.
                    viewHolder.giftPriceText.setText("钻石 " + (int) Double.parseDouble(mDataset.get(position).getChosen_server().get(0).getGift_cost()));
                    viewHolder.contractPriceText.setText("钻石 " + (int) Double.parseDouble(mDataset.get(position).getStart_price()));
                }
                // Only status "6" shows the more-list button, which reports type 1.
                if (mDataset.get(position).getStatus().equals("6")) {
                    viewHolder.moreListButton.setVisibility(View.VISIBLE);
                    viewHolder.moreListButton.setOnClickListener(view -> mOnItemClickLitener.OnItemClick(view, position,1,"0"));
                } else {
                    viewHolder.moreListButton.setVisibility(View.GONE);
                }
            } else {
                viewHolder.cancelButton.setOnClickListener(null);
                viewHolder.cardView.setOnClickListener(null);
                viewHolder.giftPriceText.setText("");
                viewHolder.contractPriceText.setText("");
                viewHolder.moreListButton.setVisibility(View.GONE);
            }
        }
        // Closes any swipe menu left open on this reused holder. The right-menu click reports type
        // 6 and then closes the menu again.
        viewHolder.swipeMenuLayout.resetStatus();
        viewHolder.rightMenu.setOnClickListener(view -> {
            mOnItemClickLitener.OnItemClick(view, position,6,"0");
            viewHolder.swipeMenuLayout.resetStatus();
        });

        // Statuses "7" and "8" share one label in getSchedule. They get grey text and icons,
        // hidden action buttons and labels dimmed to 0.45 alpha.
        if (mDataset.get(position).getStatus().equals("7") || mDataset.get(position).getStatus().equals("8")) {
            viewHolder.categoryText.setTextColor(Color.parseColor("#CCCCCC"));
            viewHolder.categoryText.setAlpha(1.0f);
            viewHolder.timeText.setTextColor(Color.parseColor("#CCCCCC"));
            viewHolder.timeText.setAlpha(1.0f);
            viewHolder.addressText.setTextColor(Color.parseColor("#CCCCCC"));
            viewHolder.addressText.setAlpha(1.0f);
            viewHolder.contractPriceText.setTextColor(Color.parseColor("#CCCCCC"));
            viewHolder.contractPriceText.setAlpha(1.0f);
            viewHolder.giftPriceText.setTextColor(Color.parseColor("#CCCCCC"));
            viewHolder.giftPriceText.setAlpha(1.0f);
            viewHolder.buttonView.setVisibility(View.GONE);
            // INVISIBLE keeps the divider's space in the layout, while GONE on the button row
            // removes it.
            viewHolder.dividerView.setVisibility(View.INVISIBLE);
            viewHolder.priceIcon.setImageResource(R.drawable.gift_icon_image_gray);
            viewHolder.giftIcon.setImageResource(R.drawable.gift_image_gray);
            viewHolder.remarksLabel.setAlpha(0.45f);
            viewHolder.addressLabel.setAlpha(0.45f);
            viewHolder.timeLabel.setAlpha(0.45f);
        } else {
            // Every colour, alpha, visibility and icon changed by the grey branch is restored
            // here, since a reused holder may still carry grey styling.
            viewHolder.categoryText.setTextColor(Color.parseColor("#000000"));
            viewHolder.categoryText.setAlpha(1.0f);
            viewHolder.timeText.setTextColor(Color.parseColor("#000000"));
            viewHolder.timeText.setAlpha(0.6f);
            viewHolder.addressText.setTextColor(Color.parseColor("#000000"));
            viewHolder.addressText.setAlpha(0.6f);
            viewHolder.contractPriceText.setTextColor(Color.parseColor("#fd597c"));
            viewHolder.giftPriceText.setTextColor(Color.parseColor("#fd597c"));
            viewHolder.buttonView.setVisibility(View.VISIBLE);
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            viewHolder.priceIcon.setImageResource(R.drawable.gift_icon_image);
            viewHolder.giftIcon.setImageResource(R.drawable.gift_image);
            viewHolder.remarksLabel.setAlpha(1.0f);
            viewHolder.addressLabel.setAlpha(1.0f);
            viewHolder.timeLabel.setAlpha(1.0f);
        }

    }

    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so a record's id changes whenever items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, with no copy.
        return mDataset.size();
    }

    /**
     * Caches each row's child views once per inflated layout so that binds avoid repeated
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        EasySwipeMenuLayout swipeMenuLayout;
        LinearLayout rightMenu;
        ImageView headImage;
        TextView nicknameText;
        LinearLayout sexBackground;
        ImageView sexImage;
        TextView ageText;
        TextView scheduleText;
        TextView categoryText;
        TextView timeText;
        TextView addressText;
        TextView contractPriceText;
        TextView giftPriceText;
        Button cancelButton;
        Button moreListButton;
        ImageView vipImage;
        LinearLayout addressView;
        LinearLayout buttonView;
        View dividerView;
        ImageView priceIcon;
        ImageView giftIcon;
        Button evaluateButton;
        TextView remarksLabel;
        TextView addressLabel;
        TextView timeLabel;

        ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.content);
            swipeMenuLayout = v.findViewById(R.id.es);
            rightMenu = v.findViewById(R.id.right);
            headImage = v.findViewById(R.id.invite_head);
            nicknameText = v.findViewById(R.id.invite_nickname);
            sexBackground = v.findViewById(R.id.service_sex_bg);
            sexImage = v.findViewById(R.id.service_sex_image);
            ageText = v.findViewById(R.id.service_sex);
            scheduleText = v.findViewById(R.id.invite_schedule);
            categoryText = v.findViewById(R.id.invite_category);
            timeText = v.findViewById(R.id.invite_time);
            addressText = v.findViewById(R.id.invite_address);
            contractPriceText = v.findViewById(R.id.invite_layout_contract_price);
            giftPriceText = v.findViewById(R.id.invite_layout_gift_price);
            cancelButton = v.findViewById(R.id.invite_layout_cancellation_btn);
            addressView = v.findViewById(R.id.address_view);
            moreListButton = v.findViewById(R.id.invite_more_list_btn);
            vipImage = v.findViewById(R.id.vip_identification);
            buttonView = v.findViewById(R.id.button_view);
            dividerView = v.findViewById(R.id.line2);
            priceIcon = v.findViewById(R.id.price_layout);
            giftIcon = v.findViewById(R.id.gift_layout);
            evaluateButton = v.findViewById(R.id.invite_layout_evaluate_btn);
            remarksLabel = v.findViewById(R.id.remarks_image);
            addressLabel = v.findViewById(R.id.address_image);
            timeLabel = v.findViewById(R.id.time_image);
        }
    }

    /**
     * Maps the status code to a label with a string switch. Codes 7 and 8, and 13 and 14, share
     * labels, and any unlisted code falls to the default label. status must not be null, since a
     * string switch throws NullPointerException on null.
     */
    private String getSchedule(int my_role, String status) {
        String schedule;
        switch (status) {
            case "3":
                schedule = "正在选人";
                break;
            case "4":
                schedule = "进行中";
                break;
            case "5":
                schedule = "待完成";
                break;
            case "6":
                schedule = "已完成";
                break;
            case "7":
            case "8":
                schedule = "已取消";
                break;
            case "9":
                schedule = "待取消";
                break;
            case "12":
                schedule = "待付款";
                break;
            case "13":
            case "14":
                schedule = "见面付";
                break;
            case "15":
                schedule = "异常超时";
                break;
            default:
                schedule = "状态异常";
        }
        // Only my_role 1 gets the prefix. For example, role 1 with "12" returns the prefix
        // followed by the "12" label, while role 2 returns the label alone.
        return my_role == 1 ? "我·" + schedule : schedule;
    }

    /**
     * type is the action code passed by the adapter: 0 for a card tap, 1 for more list, 2 for
     * cancel, 4 for a card tap at statuses 12–14, and 6 for the swipe menu. urlType is "" or "0"
     * depending on the branch.
     */
    public interface OnItemClickLitener {
        void OnItemClick(View view, int position, int type, String urlType);
    }
}
