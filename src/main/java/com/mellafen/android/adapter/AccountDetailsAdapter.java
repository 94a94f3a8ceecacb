/*
 * Binds a month-sectioned ledger list. The base section adapter calls convertHead for each header
 * item and convert for each record. convert formats each record's label, signed amount, colour and
 * icon according to the list-wide mode held in type: mode 1 fills only records whose expend is
 * "0", mode 2 only those whose expend is "1", mode 3 labels every record by recharge_type, and
 * mode 4 labels every record by status. The mode is read on every bind, so setType must run before
 * binding or be followed by a refresh.
 */
package com.mellafen.android.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.AccountSectionEntity;
import com.mellafen.android.entity.DetailedEntity;

import java.util.ArrayList;

public class AccountDetailsAdapter extends BaseSectionQuickAdapter<AccountSectionEntity, BaseViewHolder> {

    /**
     * Defaults to mode 1. A value outside 1 to 4 matches no case, so such a row gets only its time
     * and an empty icon.
     */
    private int type=1;//1收入 2支出 3充值 4提现

    public AccountDetailsAdapter(int layoutResId, int sectionHeadResId, ArrayList<AccountSectionEntity> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    /**
     * Stores the mode without notifying the adapter, so rows already on screen keep their old
     * formatting until they are bound again.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, final AccountSectionEntity item) {
            // The header must contain a hyphen, so "A-B" becomes "A年B月". Without one, indexOf
            // returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
            String head=item.header;
            String lastMonth=head.substring(0,head.indexOf("-"));
            // Takes everything after the first hyphen only, so "A-B-C" yields "B-C" before 月.
            String nextMoth=head.substring(head.indexOf("-")+1);
            helper.setText(R.id.tv_header,lastMonth+"年"+nextMoth+"月");
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AccountSectionEntity item) {
        final DetailedEntity entity = item.t;
        helper.setText(R.id.tvTime,entity.getCreate_time());
        // Only recharge rows always set their icon; the others start without one.
        helper.setImageDrawable(R.id.ivSign,null);
        switch (type){
            case 1:
               // Blanks both texts first so that a recycled row whose record does not match this
               // mode shows nothing rather than the previous row's values.
               helper.setText(R.id.tvType,"");
               helper.setText(R.id.tvNum,"");
               // Income rows need expend "0". A null expend throws NullPointerException here, and
               // an expense record stays blank.
               if(entity.getExpend().equals("0")){
                   // Codes "1", "2" and "3" give order, gift and video income, each with a + sign,
                   // the pink colour and the money icon. Any other code leaves the row blank.
                   switch (entity.getTrans_type()){
                       case "1":
                           helper.setText(R.id.tvType,"订单收入");
                           helper.setText(R.id.tvNum,"+"+entity.getMoney());
                           helper.setTextColor(R.id.tvNum, Color.parseColor("#FC38AB"));
                           helper.setImageResource(R.id.ivSign,R.drawable.money_img_no_bg);
                           break;
                       case "2":
                           helper.setText(R.id.tvType,"礼物收入");
                           helper.setText(R.id.tvNum,"+"+entity.getMoney());
                           helper.setTextColor(R.id.tvNum, Color.parseColor("#FC38AB"));
                           helper.setImageResource(R.id.ivSign,R.drawable.money_img_no_bg);
                           break;
                       case "3":
                           helper.setText(R.id.tvType,"视频收入");
                           helper.setText(R.id.tvNum,"+"+entity.getMoney());
                           helper.setTextColor(R.id.tvNum, Color.parseColor("#FC38AB"));
                           helper.setImageResource(R.id.ivSign,R.drawable.money_img_no_bg);
                   }
               }
                break;
            case 2:
                helper.setText(R.id.tvType,"");
                helper.setText(R.id.tvNum,"");
                // Expense rows need expend "1". Only codes "1", "2", "3", "4" and "6" are handled;
                // any other code leaves the row blank.
                if(entity.getExpend().equals("1")){
                    switch (entity.getTrans_type()){
                        case "1":
                            helper.setText(R.id.tvType,"订单支出");
                            helper.setText(R.id.tvNum,"-"+entity.getMoney());
                            helper.setTextColor(R.id.tvNum, Color.parseColor("#3890FC"));
                            helper.setImageResource(R.id.ivSign,R.drawable.money_img_no_bg);
                            break;
                        case "2":
                            helper.setText(R.id.tvType,"礼物支出");
                            // Gift and video spending is parsed as a double and cast to int, which
                            // truncates toward zero, so "12.9" shows as "-12". A non-numeric money
                            // value throws NumberFormatException.
                            helper.setText(R.id.tvNum,"-"+(int)Double.parseDouble(entity.getMoney()));
                            helper.setTextColor(R.id.tvNum, Color.parseColor("#3890FC"));
                            helper.setImageResource(R.id.ivSign,R.drawable.diamonds_img_no_bg);
                            break;
                        case "3":
                            helper.setText(R.id.tvType,"视频支出");
                            helper.setText(R.id.tvNum,"-"+(int)Double.parseDouble(entity.getMoney()));
                            helper.setTextColor(R.id.tvNum, Color.parseColor("#3890FC"));
                            helper.setImageResource(R.id.ivSign,R.drawable.diamonds_img_no_bg);
                            break;
                        case "4":
                            helper.setText(R.id.tvType,"VIP消费");
                            helper.setText(R.id.tvNum,"-"+entity.getMoney());
                            helper.setTextColor(R.id.tvNum, Color.parseColor("#3890FC"));
                            helper.setImageResource(R.id.ivSign,R.drawable.money_img_no_bg);
                            break;
                        case "6":
                            helper.setText(R.id.tvType,"经纪人充值");
                            helper.setText(R.id.tvNum,"-"+entity.getMoney());
                            helper.setTextColor(R.id.tvNum, Color.parseColor("#3890FC"));
                            helper.setImageResource(R.id.ivSign,R.drawable.money_img_no_bg);
                            break;
                    }
                }
                break;
            // Recharge rows are filled for every record without checking expend, always with a +
            // sign in dark text.
            case 3:
                helper.setTextColor(R.id.tvNum, Color.parseColor("#1E1E1E"));
                helper.setText(R.id.tvNum,"+"+entity.getMoney());
               // A recharge_type of "2" selects the diamond icon and label. Any other value falls
               // through to the RMB label.
               if(entity.getRecharge_type().equals("2")){
                   helper.setImageResource(R.id.ivSign,R.drawable.diamonds_img_no_bg);
                   helper.setText(R.id.tvType,"钻石充值");
               }else{
                   helper.setImageResource(R.id.ivSign,R.drawable.money_img_no_bg);
                   helper.setText(R.id.tvType,"人民币充值");
               }
                break;
            case 4:
                helper.setTextColor(R.id.tvNum, Color.parseColor("#1E1E1E"));
               // Status "0", "1" and "2" pick the in-progress, completed and failed labels. Any
               // other status sets no label, so tvType keeps whatever the view last held.
               if(entity.getStatus().equals("0")){
                   helper.setText(R.id.tvType,"提现中");
               }else if(entity.getStatus().equals("1")){
                   helper.setText(R.id.tvType,"提现");
               }else if(entity.getStatus().equals("2")){
                   helper.setText(R.id.tvType,"提现失败");
               }
                // The withdrawal amount comes from real_withdraw rather than money, always with a
                // - sign.
                helper.setText(R.id.tvNum,"-"+entity.getReal_withdraw());
                break;
        }
    }
}
