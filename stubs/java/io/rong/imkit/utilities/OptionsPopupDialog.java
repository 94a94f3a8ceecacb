// Stand-in for Rong IMKit 2.x's OptionsPopupDialog (io.rong.imkit.utilities), written from the app's calls.
package io.rong.imkit.utilities;

import android.app.AlertDialog;
import android.content.Context;

/** A list of options in a dialog; a tap reports the option's index and closes the dialog. */
public class OptionsPopupDialog {
    /** Told which option was tapped. */
    public interface OnOptionsItemClickedListener {
        void onOptionsItemClicked(int which);
    }

    private final Context context;
    private final String[] options;
    private OnOptionsItemClickedListener listener;

    private OptionsPopupDialog(Context context, String[] options) {
        this.context = context;
        this.options = options;
    }

    public static OptionsPopupDialog newInstance(Context context, String[] options) {
        return new OptionsPopupDialog(context, options);
    }

    public OptionsPopupDialog setOptionsPopupDialogListener(OnOptionsItemClickedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setItems(options, (dialog, which) -> {
                    if (listener != null) {
                        listener.onOptionsItemClicked(which);
                    }
                })
                .show();
    }
}
