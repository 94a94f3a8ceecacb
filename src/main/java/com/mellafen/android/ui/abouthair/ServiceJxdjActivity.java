/*
 * Forwards at once to ServiceOrderListActivity, copying the incoming "type" extra (1 when
 * missing), and shows no screen of its own.
 */
package com.mellafen.android.ui.abouthair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellafen.android.ui.order.ServiceOrderListActivity;

/** Order-taking entry started from ServiceMainActivity: hands its "type" on to ServiceOrderListActivity. */
public class ServiceJxdjActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ServiceOrderListActivity.class);
        intent.putExtra("type", getIntent().getIntExtra("type", 1));
        startActivity(intent);
        // Finishing here keeps this empty step out of the back stack.
        finish();
    }
}
