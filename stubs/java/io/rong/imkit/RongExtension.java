// Stand-in for Rong IMKit 2.x's RongExtension (io.rong.imkit), written from the app's calls.
package io.rong.imkit;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The input bar of the conversation screen: a text field, a send button that sends a TextMessage,
 * and a "+" button that opens the panel of the extension modules' plugins. The ConversationFragment
 * of the same screen binds it to its conversation.
 */
public class RongExtension extends LinearLayout {
    private final EditText input;
    private final Button pluginToggle;
    private final LinearLayout pluginPanel;
    private final List<IExtensionModule> attachedModules = new ArrayList<>();
    private Fragment fragment;
    private Conversation.ConversationType conversationType;
    private String targetId;

    public RongExtension(Context context) {
        this(context, null);
    }

    /**
     * The stub builds only a text field, a send button and a plugin panel, while the real input
     * bar also offers voice input and the emoticon board.
     */
    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        pluginToggle = new Button(context);
        pluginToggle.setText("+");
        pluginToggle.setVisibility(GONE);
        bar.addView(pluginToggle);
        Button send = new Button(context);
        send.setText("发送");
        bar.addView(send);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pluginPanel = new LinearLayout(context);
        pluginPanel.setVisibility(GONE);
        addView(pluginPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pluginToggle.setOnClickListener(v -> pluginPanel.setVisibility(pluginPanel.getVisibility() == VISIBLE ? GONE : VISIBLE));
        send.setOnClickListener(v -> sendText());
    }

    /** The fragment handed to plugins' onClick. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Binds the bar to a conversation and builds the plugin buttons for its type. */
    public void setConversation(Conversation.ConversationType type, String targetId) {
        this.conversationType = type;
        this.targetId = targetId;
        detachModules();
        pluginPanel.removeAllViews();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            attachedModules.add(module);
            module.onAttachedToExtension(this);
            List<IPluginModule> plugins = module.getPluginModules(type);
            for (final IPluginModule plugin : plugins == null ? new ArrayList<IPluginModule>() : plugins) {
                Button button = new Button(getContext());
                button.setText(plugin.obtainTitle(getContext()));
                button.setCompoundDrawablesWithIntrinsicBounds(null, plugin.obtainDrawable(getContext()), null, null);
                button.setOnClickListener(v -> plugin.onClick(fragment, RongExtension.this));
                pluginPanel.addView(button);
            }
        }
        pluginToggle.setVisibility(pluginPanel.getChildCount() > 0 ? VISIBLE : GONE);
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** Closes the plugin panel. */
    public void collapseExtension() {
        pluginPanel.setVisibility(GONE);
    }

    private void sendText() {
        String text = input.getText().toString();
        if (targetId == null || text.trim().isEmpty()) {
            return;
        }
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, TextMessage.obtain(text)),
                null, null, null);
        input.setText("");
    }

    private void detachModules() {
        for (IExtensionModule module : attachedModules) {
            module.onDetachedFromExtension();
        }
        attachedModules.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        detachModules();
        super.onDetachedFromWindow();
    }
}
