package com.mellafen.android.ui.applicantforservice.editor.word;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellafen.android.uitl.TCUtils;
import com.tencent.ugc.TXVideoEditer;

/**
 * The subtitle editor over the video editor: a text field for the cut range with Cancel and Done.
 * The video editor stand-in draws no subtitles, so the text is not applied to the video.
 */
public class TCWordEditorFragment extends Fragment {

    /** Reports how the editor was closed. */
    public interface OnWordEditorListener {
        void onWordEditCancel();

        void onWordEditFinish();
    }

    private OnWordEditorListener listener;
    private long from;
    private long to;
    private float speedLevel = 1f;
    private TextView range;

    /** editer: the video editor the subtitles are for; from and to: the cut range in ms. */
    public static TCWordEditorFragment newInstance(TXVideoEditer editer, long from, long to) {
        TCWordEditorFragment fragment = new TCWordEditorFragment();
        fragment.from = from;
        fragment.to = to;
        return fragment;
    }

    public void setOnWordEditorListener(OnWordEditorListener listener) {
        this.listener = listener;
    }

    public void setSpeedLevel(float speedLevel) {
        this.speedLevel = speedLevel;
        showRange();
    }

    public void setVideoRangeTime(long from, long to) {
        this.from = from;
        this.to = to;
        showRange();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        range = new TextView(getContext());
        root.addView(range);
        EditText text = new EditText(getContext());
        text.setHint("输入字幕");
        root.addView(text);
        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText("取消");
        cancel.setOnClickListener(v -> listener.onWordEditCancel());
        Button done = new Button(getContext());
        done.setText("完成");
        done.setOnClickListener(v -> listener.onWordEditFinish());
        buttons.addView(cancel);
        buttons.addView(done);
        root.addView(buttons);
        showRange();
        return root;
    }

    /** Shows the range as played at the chosen speed. */
    private void showRange() {
        if (range != null) {
            range.setText(TCUtils.duration((long) (from / speedLevel)) + " - " + TCUtils.duration((long) (to / speedLevel)));
        }
    }
}
