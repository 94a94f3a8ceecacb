/*
 * Base for fragments that bind fields with xUtils view injection, share one toast, and track
 * whether they are resumed. Injection happens once: in onCreateView when a subclass keeps the
 * inherited one, otherwise in onViewCreated against the view the subclass returned. Subclasses
 * supply init.
 */
package com.mellafen.android.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import io.rong.callkit.newface.utils.LogUtils;
import io.rong.callkit.newface.widget.LoadingDialog;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {

    /**
     * Static, so toasts from every fragment reuse one Toast whose text is replaced rather than
     * queuing new toasts.
     */
    private static Toast toast;
    protected View view;
    private LoadingDialog loadingDialog;
    private boolean injected = false;
    /**
     * True only between onResume and onPause.
     */
    public boolean isActive = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before injecting so onViewCreated does not inject a second time.
        injected = true;
        LogUtils.i("onCreateView");
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.i("onViewCreated");
        if (!injected) {
            // getView returns the view the subclass's onCreateView produced, so fields are bound
            // to that layout.
            x.view().inject(this, this.getView());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    protected abstract void init();


    protected void showToastMsgShort(String msg) {
        if (toast == null) {
            // Built from the application context because the static toast outlives any single
            // activity.
            toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
