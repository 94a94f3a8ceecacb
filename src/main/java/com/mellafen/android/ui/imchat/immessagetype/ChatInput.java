/*
 * Builds its views in code as two rows: the text field, Send and hold-to-talk, then five action
 * buttons. Each button and the text watcher forward to the ChatView given by setChatView, which
 * must be set before the user can tap, since the click handlers call it directly. The ChatView
 * reads and resets the typed text through getText and setText, and setInputMode shows or drops
 * focus on the field.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The chat screen's input panel: a text field with a send button, a hold-to-talk button and the
 * buttons for picture, photo, gift, location and video. Each action goes to the ChatView.
 */
public class ChatInput extends LinearLayout {

    /** Which input is open; NONE closes the keyboard. */
    public enum InputMode {
        /**
         * NONE hides the keyboard and clears focus; any other mode only requests focus on the
         * field.
         */
        NONE,
        TEXT
    }

    private final EditText editText;
    private ChatView chatView;

    public ChatInput(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public ChatInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout textRow = new LinearLayout(context);
        editText = new EditText(context);
        // Zero width with weight 1 makes the field fill whatever space the two buttons leave.
        textRow.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        textRow.addView(button("发送", v -> {
            // An empty field sends nothing; the text is not passed along, the ChatView reads it
            // through getText, and whitespace-only text still counts as non-empty.
            if (editText.getText().length() > 0) {
                chatView.sendText();
            }
        }));
        Button voice = button("按住说话", null);
        voice.setOnTouchListener((v, event) -> {
            // Finger down starts recording, finger up ends it with send true, and a cancelled
            // gesture ends it with send false; other actions such as moves do nothing here.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                chatView.startSendVoice();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                chatView.endSendVoice(true);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                chatView.endSendVoice(false);
            }
            // The event is left unconsumed, so the Button's own touch handling still runs.
            return false;
        });
        textRow.addView(voice);
        addView(textRow);

        LinearLayout moreRow = new LinearLayout(context);
        moreRow.addView(button("图片", v -> chatView.sendImage()));
        moreRow.addView(button("拍照", v -> chatView.sendPhoto()));
        moreRow.addView(button("礼物", v -> chatView.sendGift()));
        moreRow.addView(button("位置", v -> chatView.sendLocation()));
        moreRow.addView(button("视频", v -> chatView.sendVideo()));
        addView(moreRow);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is positive only when characters are inserted, so deletions send no typing
                // signal; the null check covers text changes before setChatView.
                if (chatView != null && count > 0) {
                    chatView.sending();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * listener may be null, as for the voice button, which uses a touch listener instead.
     */
    private Button button(String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public void setChatView(ChatView chatView) {
        this.chatView = chatView;
    }

    public void setInputMode(InputMode mode) {
        if (mode == InputMode.NONE) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token is taken from the field, so this works only while the field is
            // attached.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            editText.clearFocus();
        } else {
            editText.requestFocus();
        }
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
