/*
 * Lets the user look at a picked picture and choose whether to send the original. The layout is
 * built in code: the picture fills the space above a checkbox and a Send button. Pressing Send
 * hands the path back unchanged with the checkbox state. Leaving without Send sets no result.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows the picture at the "path" extra before it is sent. Send returns RESULT_OK with "path" and
 * "isOri" (whether to send the original).
 */
public class ImagePreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String path = getIntent().getStringExtra("path");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        // A height of 0 with weight 1 gives the picture all the height the checkbox and button
        // leave free.
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final CheckBox original = new CheckBox(this);
        original.setText("原图");
        root.addView(original);
        Button send = new Button(this);
        send.setText("发送");
        root.addView(send);
        setContentView(root);

        Glide.with(this).load(new File(path)).into(image);
        // Send reads the checkbox state at the moment of the tap.
        send.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("path", path);
            result.putExtra("isOri", original.isChecked());
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
