/*
 * Builds a rating dialog in which the user picks one of three levels and any of three tags, then
 * confirms. Builder.create inflates the layout, fills the tag views from the AppointmentEntity's
 * Lv_1 list and wires the handlers. Each level icon sets type to 1, 2 or 3, highlights itself,
 * loads that level's three tag texts and marks every tag unselected. Each tag view stores its
 * state as its view tag, "1" unselected and "2" selected, and the confirm press joins the selected
 * texts and passes them with type to the OnDialogClickListener. setListData must precede create.
 */
package com.mellafen.android.uitl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellafen.android.R;
import com.mellafen.android.entity.AppointmentEntity;

public class AppraiseDialog extends Dialog {
    public AppraiseDialog(Context context) {
        super(context);
    }

    /**
     * create passes R.style.Dialog as the theme through this constructor.
     */
    public AppraiseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * Receives the dialog, the level (type) and the joined tag string when confirm is pressed.
         */
        private OnDialogClickListener positiveButtonClickListener;
        /**
         * Called with the dialog and DialogInterface.BUTTON_NEGATIVE when the cancel button is
         * pressed.
         */
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Selected tag texts joined by "||". It lives on the Builder and is cleared at the start
         * of every confirm press.
         */
        private String selectedTags = "";
        /**
         * Source of the three tag-text lists, one per level. create reads it without a null check,
         * and each list needs at least three entries because indices 0 to 2 are read.
         */
        private AppointmentEntity list;

        /**
         * Current level: 1, 2 or 3, set by the level icons and passed on confirm. It starts at 1
         * to match the Lv_1 texts that create first puts in the tags.
         */
        private int type = 1;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setListData(AppointmentEntity list) {
            this.list = list;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // The cast holds only for plain string resources. getText returns a CharSequence,
            // which for text with markup is not a String.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            // Same plain-text requirement as setMessage(int).
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button text and its listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         OnDialogClickListener listener) {
            // With no text the confirm button is hidden. With text but a null listener it shows
            // but has no click handler.
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and its listener
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            // With no text the cancel button is hidden. With text but a null listener it shows but
            // does nothing.
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public AppraiseDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final AppraiseDialog dialog = new AppraiseDialog(context, R.style.Dialog);
            // Inflated with a null parent; the WRAP_CONTENT params below size it when it is added
            // to the dialog.
            View layout = inflater.inflate(R.layout.appointment_dialog_layout, null);
            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

            ImageView good = layout.findViewById(R.id.evaluate_good);
            ImageView sort = layout.findViewById(R.id.evaluate_sort);
            ImageView poor = layout.findViewById(R.id.evaluate_poor);
            TextView tag1 = layout.findViewById(R.id.evaluate_tag1);
            TextView tag2 = layout.findViewById(R.id.evaluate_tag2);
            TextView tag3 = layout.findViewById(R.id.evaluate_tag3);

            // Initial texts come from level 1, matching the default type of 1.
            tag1.setText(list.getLv_1().get(0));
            tag2.setText(list.getLv_1().get(1));
            tag3.setText(list.getLv_1().get(2));

            good.setOnClickListener(view -> {
                // Pressing a level icon always resets all three tags to unselected "1", so picks
                // never carry over from one level to another. The other two level handlers follow
                // the same steps with their own icon and list.
                type = 1;
                good.setImageResource(R.drawable.order_detailed_satisfied_checked);
                sort.setImageResource(R.drawable.order_detailed_sort_check);
                poor.setImageResource(R.drawable.order_detailed_discontent_check);

                tag1.setText(list.getLv_1().get(0));
                tag2.setText(list.getLv_1().get(1));
                tag3.setText(list.getLv_1().get(2));

                tag1.setTag("1");
                tag1.setTextColor(Color.parseColor("#1d4060"));
                tag1.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                tag2.setTag("1");
                tag2.setTextColor(Color.parseColor("#1d4060"));
                tag2.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                tag3.setTag("1");
                tag3.setTextColor(Color.parseColor("#1d4060"));
                tag3.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
            });

            sort.setOnClickListener(view -> {
                type = 2;
                good.setImageResource(R.drawable.order_detailed_satisfied_check);
                sort.setImageResource(R.drawable.order_detailed_sort_checked);
                poor.setImageResource(R.drawable.order_detailed_discontent_check);

                tag1.setText(list.getLv_2().get(0));
                tag2.setText(list.getLv_2().get(1));
                tag3.setText(list.getLv_2().get(2));

                tag1.setTag("1");
                tag1.setTextColor(Color.parseColor("#1d4060"));
                tag1.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                tag2.setTag("1");
                tag2.setTextColor(Color.parseColor("#1d4060"));
                tag2.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                tag3.setTag("1");
                tag3.setTextColor(Color.parseColor("#1d4060"));
                tag3.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
            });

            poor.setOnClickListener(view -> {
                type = 3;
                good.setImageResource(R.drawable.order_detailed_satisfied_check);
                sort.setImageResource(R.drawable.order_detailed_sort_check);
                poor.setImageResource(R.drawable.order_detailed_discontent_checked);

                tag1.setText(list.getLv_3().get(0));
                tag2.setText(list.getLv_3().get(1));
                tag3.setText(list.getLv_3().get(2));

                tag1.setTag("1");
                tag1.setTextColor(Color.parseColor("#1d4060"));
                tag1.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                tag2.setTag("1");
                tag2.setTextColor(Color.parseColor("#1d4060"));
                tag2.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                tag3.setTag("1");
                tag3.setTextColor(Color.parseColor("#1d4060"));
                tag3.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
            });

            // Toggles between selected "2" (white text, checked background) and unselected "1";
            // tag2 and tag3 follow the same scheme. Any value other than "1" flips back to "1".
            tag1.setOnClickListener(view -> {
                if(tag1.getTag().equals("1")) {
                    tag1.setTag("2");
                    tag1.setTextColor(Color.parseColor("#FFFFFF"));
                    tag1.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
                }
                else {
                    tag1.setTag("1");
                    tag1.setTextColor(Color.parseColor("#1d4060"));
                    tag1.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                }
            });

            tag2.setOnClickListener(view -> {
                if(tag2.getTag().equals("1")) {
                    tag2.setTag("2");
                    tag2.setTextColor(Color.parseColor("#FFFFFF"));
                    tag2.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
                }
                else {
                    tag2.setTag("1");
                    tag2.setTextColor(Color.parseColor("#1d4060"));
                    tag2.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                }
            });

            tag3.setOnClickListener(view -> {
                if(tag3.getTag().equals("1")) {
                    tag3.setTag("2");
                    tag3.setTextColor(Color.parseColor("#FFFFFF"));
                    tag3.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
                }
                else {
                    tag3.setTag("1");
                    tag3.setTextColor(Color.parseColor("#1d4060"));
                    tag3.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                }
            });

            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.immediately_update))
                        .setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.immediately_update)
                            .setOnClickListener(v -> {
                                // Appends in the fixed order tag1, tag2, tag3. Example: with tag1
                                // "a" and tag3 "c" selected, selectedTags becomes "a||c".
                                selectedTags = "";
                                // Only the exact view tag "2" counts as selected, and the text is
                                // trimmed before it is joined.
                                if (tag1.getTag().equals("2")) {
                                    // The isEmpty check decides whether to prefix the separator,
                                    // so the string never starts with "||".
                                    if(TextUtils.isEmpty(selectedTags)) {
                                        selectedTags = tag1.getText().toString().trim();
                                    } else {
                                        selectedTags += "||" + tag1.getText().toString().trim();
                                    }
                                }
                                if (tag2.getTag().equals("2")) {
                                    if(TextUtils.isEmpty(selectedTags)) {
                                        selectedTags = tag2.getText().toString().trim();
                                    } else {
                                        selectedTags += "||" + tag2.getText().toString().trim();
                                    }
                                }
                                if (tag3.getTag().equals("2")) {
                                    if(TextUtils.isEmpty(selectedTags)) {
                                        selectedTags = tag3.getText().toString().trim();
                                    } else {
                                        selectedTags += "||" + tag3.getText().toString().trim();
                                    }
                                }
                                // With nothing selected the listener receives an empty string.
                                // Nothing here dismisses the dialog; that is left to the listener.
                                positiveButtonClickListener.onDialogClickListener(dialog, type, selectedTags);
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.immediately_update).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.not_login_btn))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    // As with confirm, dismissing the dialog is left to the listener.
                    layout.findViewById(R.id.not_login_btn)
                            .setOnClickListener(
                                    v -> negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.not_login_btn).setVisibility(
                        View.GONE);
            }

            dialog.setContentView(layout);
            // The window is centred and given the DialogAnim animations. The dialog is returned
            // without being shown, so the caller still calls show().
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setWindowAnimations(R.style.DialogAnim);
            return dialog;
        }
    }
}
