/*
 * Binds QuestionEntity rows with the question text, an answer button, an optional check circle and
 * the answer text. convert reads status and is_answer. Status 1 hides the circle, and status 2
 * shows it checked or unchecked according to getCheck, but lets it be tapped only when the
 * question is answered. Answered rows show the answer as a one-line marquee and a selected "修改"
 * button; unanswered rows hide the answer and show "回答". Taps on the button and on the circle both
 * reach the single Listener with the view, the item and the adapter position.
 */
package com.mellafen.android.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mellafen.android.R;
import com.mellafen.android.entity.QuestionEntity;

import java.util.List;

/**
 * 问题adapter
 */

public class QuestionAdapter extends BaseQuickAdapter<QuestionEntity,BaseViewHolder> {

    /**
     * Must be set before the button or the circle is tapped, because both click handlers call it
     * directly.
     */
    private Listener listener;
    public interface Listener {
        void myViewClick(View view, QuestionEntity questionEntity, int position);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public QuestionAdapter(int layoutResId, @Nullable List<QuestionEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final QuestionEntity item) {
        item.getAnswer();
        final int is_answer = item.getIs_answer();
        helper.setText(R.id.question, item.getContent());
        final TextView tvBtn = helper.getView(R.id.tvBtn);
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is read at tap time, so it reflects any moves that happened
                // after the bind.
                listener.myViewClick(tvBtn,item,helper.getAdapterPosition());
            }
        });

        int status = item.getStatus();
        final TextView circleCheck = helper.getView(R.id.circleCheck);
        RelativeLayout rootLayout = helper.getView(R.id.rl);
        // Only statuses 1 and 2 change the circle; any other value leaves it as it was last bound.
        if (status == 1){
            circleCheck.setVisibility(View.GONE);
        }else if (status == 2){
            circleCheck.setVisibility(View.VISIBLE);
            // A check value of 1 shows the selected drawable, and any other value shows the
            // unselected one.
            circleCheck.setBackgroundResource(item.getCheck() == 1 ? R.drawable.question_selected_bg:R.drawable.question_select_bg);
            if(is_answer == 1){
                rootLayout.setClickable(true);
                rootLayout.setFocusable(true);
                circleCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.myViewClick(circleCheck,item,helper.getAdapterPosition());
                    }
                });
            }else{
                rootLayout.setClickable(false);
                rootLayout.setFocusable(false);
                // Clears any listener left from an earlier bind of this recycled view.
                circleCheck.setOnClickListener(null);
            }
        }

        // Only 0 counts as unanswered; any other value is treated as answered.
        if (is_answer == 0){
            helper.getView(R.id.answer).setVisibility(View.GONE);
            tvBtn.setText("回答");
            tvBtn.setSelected(false);
            tvBtn.setTextColor(Color.parseColor("#4E96EB"));
        }else{
            setTextViewScroll((TextView) helper.getView(R.id.answer));
            helper.getView(R.id.answer).setVisibility(View.VISIBLE);
            helper.setText(R.id.answer, item.getAnswer());
            tvBtn.setText("修改");
            tvBtn.setSelected(true);
            tvBtn.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }
    /**
     * Called on every bind of an answered row, before its text is set.
     */
    private void setTextViewScroll(TextView textView){
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);//走马灯滚动，左右循环滚动
        textView.setSingleLine(true); //不换行
        textView.setSelected(true);//移动属性不能用在无焦点的控件上，所以用setSelected()的方法设置其为有焦点
    }
}
