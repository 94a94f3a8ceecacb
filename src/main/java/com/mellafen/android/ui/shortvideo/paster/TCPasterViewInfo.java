package com.mellafen.android.ui.shortvideo.paster;

/**
 * One sticker of the video editor, as TCPasterViewInfoManager keeps them.
 */
public class TCPasterViewInfo {
}
