package com.mellafen.android.ui.abouthair;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mellafen.android.ui.order.ServiceOrderListActivity;

/** The other version's order-taking entry: hands its "type" on to the main order list. */
public class ServiceJxdjActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ServiceOrderListActivity.class);
        intent.putExtra("type", getIntent().getIntExtra("type", 1));
        startActivity(intent);
        finish();
    }
}
