/*
 * Plays one video URL in a TXVodPlayer bound to the fragment's TXCloudVideoView, as one page of a
 * pager. The URL comes from the arguments in onCreate and the player is built in onViewCreated.
 * lazyLoad starts playback only once isPrepared and isVisible are both true, and onInvisible
 * pauses it. The play/pause button toggles playback; the close button and reaching the end both
 * finish the host activity, and onDestroy stops the player.
 */
package com.mellafen.android.ui.personalcenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.mellafen.android.R;
import com.mellafen.android.util.Util;
import com.mellafen.android.widget.VisibleFragment;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.rong.callkit.newface.utils.LogUtils;

public class VideoPlayItemFragment extends VisibleFragment implements View.OnClickListener {
    private TXCloudVideoView showVideoView;
    private ImageView videoStartBtn;
    private ImageView videoClose;
    private TXVodPlayer mVodPlayer;
    private boolean isPrepared;
    private String mVideoUrl;
    private Animation animation;
    /**
     * True while playback is meant to be running. It starts true because lazyLoad begins playing
     * without a tap, and each toggle flips it along with the button icon.
     */
    private boolean isVideoShow = true;

    public VideoPlayItemFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param videoUrl URL of the video to play.
     * @return A new instance of fragment VideoPlayItemFragment.
     */
    public static VideoPlayItemFragment newInstance(String videoUrl) {
        VideoPlayItemFragment fragment = new VideoPlayItemFragment();
        Bundle args = new Bundle();
        args.putString("url", videoUrl);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key matches the one newInstance writes; with no arguments the URL stays null.
            mVideoUrl = getArguments().getString("url");
        } else {
            mVideoUrl = null;
        }
        LogUtils.i("mVideoUrl:" + mVideoUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_show, container, false);
        LogUtils.i("onCreateView()");
        showVideoView = (TXCloudVideoView) rootView.findViewById(R.id.showVideoView);
        videoStartBtn = (ImageView) rootView.findViewById(R.id.videoStartBtn);
        videoClose = (ImageView) rootView.findViewById(R.id.videoClose);
        videoStartBtn.setOnClickListener(this);
        videoClose.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtils.i("onViewCreated");
        // The player needs showVideoView, which onCreateView has already found. isPrepared is set
        // only after the player exists, so lazyLoad cannot start playback before it.
        initTXCloud();
        isPrepared = true;
        lazyLoad();
    }

    private void initTXCloud() {
        LogUtils.i("initTXCloud");
        mVodPlayer = new TXVodPlayer(getActivity());
        mVodPlayer.setPlayerView(showVideoView);
        mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        mVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        mVodPlayer.setPlayListener(new ITXLivePlayListener() {

            @Override
            public void onPlayEvent(int event, Bundle bundle) {
                if (TXLiveConstants.PLAY_EVT_PLAY_END == event) {
                    isVideoShow = false;
                    videoStartBtn.setImageResource(R.drawable.ic_play);
                    // Finishing the activity on the end event closes the whole screen, not just
                    // this page.
                    getActivity().finish();
                } else if (TXLiveConstants.PLAY_EVT_PLAY_PROGRESS == event) {
                    int duration = bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS);
                    // Percent played, guarded against a zero duration: 15000 ms of 60000 ms gives
                    // 15000 * 100 / 60000 = 25.
                    int progress = duration > 0 ? bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS) * 100 / duration : 0;
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
        LogUtils.i("isVisible："+isVisible());
    }

    @Override
    protected void lazyLoad() {
        // Both conditions are required: isPrepared alone would start pages that are not on screen,
        // and isVisible alone could be true before onViewCreated.
        if (isPrepared && isVisible) {
            LogUtils.i("启动播放:");
            if(mVodPlayer != null){
                LogUtils.i("启动播放2:");
                mVodPlayer.startPlay(mVideoUrl); // Play URL

            }
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        LogUtils.i("停止播放");
        if(mVodPlayer != null){
            LogUtils.i("启动播放2:");
            // Pausing keeps the player alive. When the page becomes visible again it goes through
            // lazyLoad, which calls startPlay with the URL.
            mVodPlayer.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i("onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("onDestroy()");
        if (mVodPlayer != null) {
            // Stopping here matters because FragmentStatePagerAdapter destroys pages that leave
            // its range, and each page owns its own player.
            mVodPlayer.stopPlay(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are acted on only when Util.isClickAllowed returns true.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.videoStartBtn:
                    // The icon shows the action the next tap performs: ic_play after pausing and
                    // ic_pause after resuming.
                    if (isVideoShow) {
                        mVodPlayer.pause();
                        isVideoShow = false;
                        ((ImageView) v).setImageResource(R.drawable.ic_play);
                    } else {
                        mVodPlayer.resume();
                        isVideoShow = true;
                        ((ImageView) v).setImageResource(R.drawable.ic_pause);
                    }
                    break;
                case R.id.videoClose:
                    // Pausing before finish silences playback at once; full teardown waits for
                    // onDestroy.
                    mVodPlayer.pause();
                    isVideoShow = false;
                    getActivity().finish();
                    break;

            }
        }
    }

}
