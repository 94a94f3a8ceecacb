/*
 * Builds a centred rating dialog. In it the user picks one of three ratings and toggles up to
 * three tag labels, and both choices then go to a confirm callback. The static Builder collects
 * button texts, listeners and an AppointmentEntity. create() inflates the layout and wires every
 * view through click listeners that share the builder's type and selectedTags fields. Choosing a
 * rating swaps the three icons, reloads the tag texts from the matching list and clears all tag
 * selections. Pressing confirm joins the selected tag texts and passes them with the rating to the
 * listener, while cancel goes to a DialogInterface listener.
 */
package com.mellafen.android.util;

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

/**
 * A plain Dialog subclass: its constructors only forward to Dialog, and all layout and behaviour
 * are set up from outside by Builder.create().
 */
public class AppraiseDialog extends Dialog {


    public AppraiseDialog(Context context) {
        super(context);
    }

    /**
     * This theme form is the one create() uses, with the Dialog style from resources.
     */
    public AppraiseDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String positiveButtonText;
        private String negativeButtonText;
        private String message;
        private String title;
        /**
         * Receives the dialog, the rating and the joined tag string when confirm is pressed; it is
         * the only way the choice leaves the dialog, and the dialog is not dismissed for it.
         */
        private OnDialogClickListener positiveButtonClickListener;
        /**
         * Resolves to DialogInterface.OnClickListener through the Dialog superclass; it is called
         * with BUTTON_NEGATIVE when the cancel button is pressed.
         */
        private OnClickListener negativeButtonClickListener;
        /**
         * Rating currently chosen: 1, 2 or 3 for the first, second and third icon. It starts at 1
         * and create() does not reset it, so a second dialog from the same builder begins with the
         * last rating picked in the first.
         */
        private int type = 1;
        /**
         * Tag texts chosen at the last confirm press, joined with "||"; it is rebuilt from empty
         * on every press.
         */
        private String selectedTags = "";
        /**
         * Source of the tag labels: getLv_1, getLv_2 and getLv_3 each supply the three labels
         * shown for ratings 1, 2 and 3.
         */
        private AppointmentEntity list;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the dialog message
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        /**
         * Must be called before create(), which reads the entity at once; each of the three lists
         * it returns must hold at least three entries, since indexes 0 to 2 are read.
         */
        public Builder setListData(AppointmentEntity list) {
            this.list = list;
            return this;
        }

        /**
         * Set the dialog message from a string resource
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {

            return this;
        }

        /**
         * Set the positive button text and its listener
         *
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         OnDialogClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and its listener
         *
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Builds a new dialog on each call. All of that dialog's listeners write to this builder's
         * type and selectedTags, so dialogs made by one builder share that state.
         */
        public AppraiseDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final AppraiseDialog dialog = new AppraiseDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.appointment_dialog_layout, null);
            dialog.addContentView(layout, new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            // set up the rating icons and tags
            final ImageView evaluate_good = (ImageView) layout.findViewById(R.id.evaluate_good);
            final ImageView evaluate_sort = (ImageView) layout.findViewById(R.id.evaluate_sort);
            final ImageView evaluate_poor = (ImageView) layout.findViewById(R.id.evaluate_poor);

            final TextView evaluate_tag1 = (TextView) layout.findViewById(R.id.evaluate_tag1);
            final TextView evaluate_tag2 = (TextView) layout.findViewById(R.id.evaluate_tag2);
            final TextView evaluate_tag3 = (TextView) layout.findViewById(R.id.evaluate_tag3);
            // Before any rating is tapped, the tags show the first list's labels, matching the
            // default type of 1.
            evaluate_tag1.setText(list.getLv_1().get(0));
            evaluate_tag2.setText(list.getLv_1().get(1));
            evaluate_tag3.setText(list.getLv_1().get(2));
            // Rating 1 checks the first icon and unchecks the others, and loads the first list's
            // labels. It also sets every tag back to "1" in the unselected style, so tags picked
            // under another rating do not carry over.
            evaluate_good.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    type =1;
                    evaluate_good.setImageResource(R.drawable.order_detailed_satisfied_checked);
                    evaluate_sort.setImageResource(R.drawable.order_detailed_sort_check);
                    evaluate_poor.setImageResource(R.drawable.order_detailed_discontent_check);
                    evaluate_tag1.setText(list.getLv_1().get(0));
                    evaluate_tag2.setText(list.getLv_1().get(1));
                    evaluate_tag3.setText(list.getLv_1().get(2));

                    evaluate_tag1.setTag("1");
                    evaluate_tag1.setTextColor(Color.parseColor("#1d4060"));
                    evaluate_tag1.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                    evaluate_tag2.setTag("1");
                    evaluate_tag2.setTextColor(Color.parseColor("#1d4060"));
                    evaluate_tag2.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                    evaluate_tag3.setTag("1");
                    evaluate_tag3.setTextColor(Color.parseColor("#1d4060"));
                    evaluate_tag3.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                }
            });
            // Rating 2 takes the same steps as rating 1, with the middle icon checked and labels
            // from getLv_2.
            evaluate_sort.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    type =2;
                    evaluate_good.setImageResource(R.drawable.order_detailed_satisfied_check);
                    evaluate_sort.setImageResource(R.drawable.order_detailed_sort_checked);
                    evaluate_poor.setImageResource(R.drawable.order_detailed_discontent_check);
                    evaluate_tag1.setText(list.getLv_2().get(0));
                    evaluate_tag2.setText(list.getLv_2().get(1));
                    evaluate_tag3.setText(list.getLv_2().get(2));

                    evaluate_tag1.setTag("1");
                    evaluate_tag1.setTextColor(Color.parseColor("#1d4060"));
                    evaluate_tag1.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                    evaluate_tag2.setTag("1");
                    evaluate_tag2.setTextColor(Color.parseColor("#1d4060"));
                    evaluate_tag2.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                    evaluate_tag3.setTag("1");
                    evaluate_tag3.setTextColor(Color.parseColor("#1d4060"));
                    evaluate_tag3.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                }
            });
            // Rating 3 takes the same steps, with the last icon checked and labels from getLv_3.
            evaluate_poor.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    type =3;
                    evaluate_good.setImageResource(R.drawable.order_detailed_satisfied_check);
                    evaluate_sort.setImageResource(R.drawable.order_detailed_sort_check);
                    evaluate_poor.setImageResource(R.drawable.order_detailed_discontent_checked);
                    evaluate_tag1.setText(list.getLv_3().get(0));
                    evaluate_tag2.setText(list.getLv_3().get(1));
                    evaluate_tag3.setText(list.getLv_3().get(2));

                    evaluate_tag1.setTag("1");
                    evaluate_tag1.setTextColor(Color.parseColor("#1d4060"));
                    evaluate_tag1.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                    evaluate_tag2.setTag("1");
                    evaluate_tag2.setTextColor(Color.parseColor("#1d4060"));
                    evaluate_tag2.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                    evaluate_tag3.setTag("1");
                    evaluate_tag3.setTextColor(Color.parseColor("#1d4060"));
                    evaluate_tag3.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                }
            });

            // Each tag's View tag holds its state: "1" means unselected, with dark text on the
            // plain background, and "2" means selected, with white text on the checked background.
            // A tap flips between the two, and any value other than "1" is treated as selected and
            // flips to "1".
            evaluate_tag1.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (evaluate_tag1.getTag().equals("1")){
                        evaluate_tag1.setTag("2");
                        evaluate_tag1.setTextColor(Color.parseColor("#FFFFFF"));
                        evaluate_tag1.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
                    }else {
                        evaluate_tag1.setTag("1");
                        evaluate_tag1.setTextColor(Color.parseColor("#1d4060"));
                        evaluate_tag1.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                    }
                }
            });

            // Same two-state toggle for the second tag.
            evaluate_tag2.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (evaluate_tag2.getTag().equals("1")){
                        evaluate_tag2.setTag("2");
                        evaluate_tag2.setTextColor(Color.parseColor("#FFFFFF"));
                        evaluate_tag2.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
                    }else {
                        evaluate_tag2.setTag("1");
                        evaluate_tag2.setTextColor(Color.parseColor("#1d4060"));
                        evaluate_tag2.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                    }
                }
            });

            // Same two-state toggle for the third tag.
            evaluate_tag3.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (evaluate_tag3.getTag().equals("1")){
                        evaluate_tag3.setTag("2");
                        evaluate_tag3.setTextColor(Color.parseColor("#FFFFFF"));
                        evaluate_tag3.setBackgroundResource(R.drawable.select_ask_tag_bg_checked);
                    }else {
                        evaluate_tag3.setTag("1");
                        evaluate_tag3.setTextColor(Color.parseColor("#1d4060"));
                        evaluate_tag3.setBackgroundResource(R.drawable.select_ask_tag_bg_check);
                    }
                }
            });


            // set the confirm button
            if (positiveButtonText != null) {

                ((Button) layout.findViewById(R.id.immediately_update))
                        .setText(positiveButtonText);
                // A text with no listener leaves the confirm button visible but with no click
                // handler; with no text at all, the button is hidden in the else branch.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.immediately_update))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Reset so each press builds the string afresh from the tags'
                                    // current states.
                                    selectedTags = "";
                                    // Tags are checked in the order 1, 2, 3, and only those in
                                    // state "2" count; the first one found starts the string and
                                    // later ones are appended after "||". Example: tag 1 "A" and
                                    // tag 3 "C" selected and tag 2 not gives "A||C"; no tag
                                    // selected gives an empty string.
                                    if (evaluate_tag1.getTag().equals("2")){
                                        // Because of this emptiness test, a selected tag whose
                                        // trimmed text is empty and has nothing before it adds
                                        // nothing, and the next selected tag then starts the
                                        // string without a separator.
                                        if(TextUtils.isEmpty(selectedTags)){
                                            selectedTags = evaluate_tag1.getText().toString().trim();
                                        }else{
                                            selectedTags = selectedTags+"||"+evaluate_tag1.getText().toString().trim();
                                        }
                                    }
                                    if (evaluate_tag2.getTag().equals("2")){
                                        if(TextUtils.isEmpty(selectedTags)){
                                            selectedTags = evaluate_tag2.getText().toString().trim();
                                        }else{
                                            selectedTags = selectedTags+"||"+evaluate_tag2.getText().toString().trim();
                                        }
                                    }

                                    if (evaluate_tag3.getTag().equals("2")){
                                        if(TextUtils.isEmpty(selectedTags)){
                                            selectedTags = evaluate_tag3.getText().toString().trim();
                                        }else{
                                            selectedTags = selectedTags+"||"+evaluate_tag3.getText().toString().trim();
                                        }
                                    }
                                    // Reports the rating in effect at press time; the dialog stays
                                    // open unless the listener dismisses it.
                                    positiveButtonClickListener.onDialogClickListener(dialog,type,selectedTags);
                                }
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
                // As with confirm, a text without a listener leaves the cancel button shown but
                // with no handler.
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.not_login_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Passes the dialog itself and BUTTON_NEGATIVE; the dialog is
                                    // not dismissed here.
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.not_login_btn).setVisibility(
                        View.GONE);
            }
            // Makes the inflated layout, with every listener above already attached, the dialog's
            // content view.
            dialog.setContentView(layout);
            Window window=dialog.getWindow();
            // Centres the window and applies the DialogAnim style to its show and hide animations.
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.DialogAnim);
            return dialog;
        }
    }

}
