/*
 * Shows the user's followed list in a one-column RecyclerView with pull-to-refresh and load-more,
 * fetched 20 entries per page. initData sets up the list and asks for the first page. Replies come
 * back through onEventMainThread under the "COLLECT_LIST" tag, and setCollectListResult merges
 * each one into mDatas, the list the adapter was built with. The two refresh-layout callbacks set
 * mPage and isLoadingMore before each request. Those two fields decide whether a reply replaces or
 * extends the list, and how a failed load-more is rolled back. Cancelling a follow goes through a
 * confirm dialog and a direct POST, then reloads page one.
 */
package com.mellafen.android.ui.personalcenter

import android.annotation.SuppressLint
import android.app.Dialog
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mellafen.android.R
import com.mellafen.android.adapter.CollectionAdapter
import com.mellafen.android.entity.CollectionEntity
import com.mellafen.android.entity.EventMsg
import com.mellafen.android.ui.abouthair.TypeDetailsActivity
import com.mellafen.android.ui.base.BaseActivity
import com.mellafen.android.util.CommonNetworkUtils
import com.mellafen.android.util.Util
import com.mellafen.android.widget.BGACustomRefreshViewHolder
import com.mellafen.android.widget.ErrorCodeHandle
import com.umeng.analytics.MobclickAgent

import io.rong.callkit.newface.utils.AppSPUtils
import io.rong.callkit.newface.utils.LogUtils
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_collection.*

import org.json.JSONException
import org.json.JSONObject
import org.xutils.common.Callback
import org.xutils.ex.HttpException
import org.xutils.http.RequestParams
import org.xutils.x

/**
 * 我的关注
 */
@SuppressLint("Registered")
class CollectionActivity : BaseActivity(), BGARefreshLayout.BGARefreshLayoutDelegate {
    private var gManager: GridLayoutManager? = null
    /**
     * Every update changes this list in place with clear or addAll and then calls
     * notifyDataSetChanged on the adapter that was built with it.
     */
    private var mDatas: ArrayList<CollectionEntity> = ArrayList()//收藏模特列表的数据
    private var mAdapter: CollectionAdapter? = null
    //刷新
    private var hasNextPage = true
    /**
     * True only while the pending request came from load-more. It starts false, so the first load
     * in initData is handled like a refresh that replaces the list.
     */
    private var isLoadingMore: Boolean = false
    /**
     * One-based page to request. Load-more raises it before sending, and a failed load-more lowers
     * it again. For example, if page 3 fails the value goes back to 2, so the next load-more asks
     * for 3 again.
     */
    private var mPage = 1

    override fun initView() {
        init("我的关注", true)
    }

    override fun onResume() {
        super.onResume()
        // Analytics page tracking uses the class's simple name and is paired with onPageEnd in
        // onPause.
        MobclickAgent.onPageStart(javaClass.simpleName)
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.simpleName)
        MobclickAgent.onPause(this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    //网络获取我的关注数据
    private fun getCollectList() {
        val map = LinkedHashMap<String, String>()
        // Asks for page mPage at 20 entries per page. The reply is read in onEventMainThread when
        // an EventMsg tagged "COLLECT_LIST" arrives.
        map["operate"] = "collectserverlist"
        map["page"] = mPage.toString()
        map["size"] = "20"
        CommonNetworkUtils.getInstance().getNetworkData("COLLECT_LIST", this, map, 1, 0)
    }

    override fun initData() {
        // The first request goes out with isLoadingMore still false, so its reply clears and fills
        // the list.
        getCollectList()
        gManager = GridLayoutManager(this, 1)
        rv.layoutManager = gManager!!
        mAdapter = CollectionAdapter(this, mDatas)
        rv.adapter = mAdapter
        //刷新
        refreshLayout.setDelegate(this)
        //自定义下拉头
        refreshLayout.setRefreshViewHolder(BGACustomRefreshViewHolder(this, true))

        //item的点击事件
        mAdapter!!.setOnItemClickLitener(object : CollectionAdapter.OnItemClickLitener {
            override fun OnItemClick(view: View, position: Int, type: Int) {
                // The tap is handled only when Util.isClickAllowed() returns true; otherwise it is
                // ignored.
                if (!Util.isClickAllowed()) {
                    return
                }
                // The adapter reports which control was tapped. Type 0 opens the entry's details,
                // 1 asks to cancel the follow, 2 opens a private chat using the entry's IM account
                // and nickname, and 3 opens the type details screen. Any other value does nothing.
                when (type) {
                    0 -> {
                        LogUtils.i("item的点击事件")
                        InformationDetailsActivity.openActivity(this@CollectionActivity, "1", mDatas[position].server_id, -1)
                    }
                    1 -> {
                        LogUtils.i("删除关注")
                        cancelCollectionDialog(position)
                    }
                    2 -> {
                        RongIM.getInstance().startConversation(this@CollectionActivity, Conversation.ConversationType.PRIVATE,
                                mDatas[position].server_im_account, mDatas[position].nickname)
                    }
                    3 -> {
                        // For relation 1 the server id and is_broker are passed with mode 1. Any
                        // other relation opens mode 0 with empty ids.
                        if (mDatas[position].relation == 1) {//已匹配，进入模特详情
                            TypeDetailsActivity.openActivity(this@CollectionActivity, null, 1,
                                    mDatas[position].server_id, mDatas[position].is_broker, -1)
                        } else {
                            //进入模特分析页面
                            TypeDetailsActivity.openActivity(this@CollectionActivity, null, 0,
                                    "", "", -1)
                        }
                    }
                }
            }
        })
    }


    /**
     * 取消关注Dialog
     */
    private fun cancelCollectionDialog(position: Int) {
        // The position is captured when the dialog opens. Only the right button goes on to
        // cancelCollection; the left button just closes the dialog.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_common, null)
        val dialog = Dialog(this, R.style.Translucent_NoTitle)
        dialog.setContentView(dialogView)
        dialog.create()
        dialog.show()
        val dialog_common_title_tv = dialogView.findViewById<TextView>(R.id.tvTitle)
        val dialog_common_content_tv = dialogView.findViewById<TextView>(R.id.tvContent)
        val dialog_common_left_btn_tv = dialogView.findViewById<TextView>(R.id.tvLeftBtn)
        val dialog_common_right_btn_tv = dialogView.findViewById<TextView>(R.id.tvRightBtn)
        dialog_common_title_tv.text = "取消关注"
        dialog_common_content_tv.text = "是否取消关注模特"
        dialog_common_left_btn_tv.text = "再想想"
        dialog_common_right_btn_tv.text = "确认取消"
        dialog_common_left_btn_tv.setOnClickListener {
            dialog.dismiss()
        }
        dialog_common_right_btn_tv.setOnClickListener {
            dialog.dismiss()
            cancelCollection(position)
        }
    }


    /**
     * 处理Event事件
     */
    override fun onEventMainThread(msg: EventMsg) {
        // Only the "COLLECT_LIST" tag is handled, and its payload is cast to String; other tags
        // are ignored.
        when (msg.msg) {
            "COLLECT_LIST" -> {
                //获取我的关注
                val result = msg.obj as String
                setCollectListResult(result)
            }
        }
    }

    //设置我的关注数据
    private fun setCollectListResult(result: String) {
        // getInt and getString throw JSONException when "code" or "body" is missing, so a
        // malformed reply also ends in the catch branch below.
        try {
            val json = JSONObject(result)
            if (json.getInt("code") == 0) {
                val body = json.getString("body")
                // An empty array ends paging; a refresh (isLoadingMore false) also empties the list.
                if (body == "[]") {
                    hasNextPage = false
                    // This toast also appears when a refresh returns nothing at all, not only at
                    // the end of paging.
                    showToastMsgShort("没有更多数据了")
                    if (!isLoadingMore) mDatas.clear()
                    if (mDatas.isEmpty()) {
                        information_hints.visibility = View.VISIBLE
                        show_image.setImageResource(R.drawable.collection_kong_image)
                        show_text.text = "如果看到喜欢的人\n点击\"我的关注\"可稍后下单"
                    }
                    mAdapter?.notifyDataSetChanged()
                    endListLoading()
                } else {
                    if (!isLoadingMore) mDatas.clear()
                    // A null or empty parse result stops paging. Any non-empty page keeps
                    // hasNextPage true, even one shorter than 20, so one more load-more request is
                    // still allowed after it.
                    val result = Gson().fromJson<List<CollectionEntity>>(body, (object : TypeToken<List<CollectionEntity>>() {}).type)
                    if (result != null && result.isNotEmpty()) {
                        mDatas.addAll(result)
                        hasNextPage = true
                    } else {
                        hasNextPage = false
                    }
                    // The empty-state hint is shown whenever the merged list is empty, whether
                    // this reply was a refresh or a load-more.
                    if (mDatas.size > 0) {
                        information_hints.visibility = View.GONE
                    } else {
                        information_hints.visibility = View.VISIBLE
                        show_image.setImageResource(R.drawable.collection_kong_image)
                        show_text.text = "如果看到喜欢的人\n点击\"我的关注\"可稍后下单"
                    }
                    mAdapter?.notifyDataSetChanged()
                    // Stops whichever indicator this request started, the same way endListLoading
                    // does.
                    if (isLoadingMore) {
                        refreshLayout.endLoadingMore()
                    } else {
                        refreshLayout.endRefreshing()
                    }
                    hideProgressBar()
                }
            } else {
                // On a non-zero code the list is left unchanged. The message comes from
                // ErrorCodeHandle, and a failed load-more gives back its page number.
                showToastMsgShort(ErrorCodeHandle.getInstance().init(json.getInt("code")))
                if (isLoadingMore && mPage > 1) mPage -= 1
                endListLoading()
            }

        } catch (e: JSONException) {
            showToastMsgShort("数据异常，请稍后重试")
            if (isLoadingMore && mPage > 1) mPage -= 1
            endListLoading()
        }
    }

    /**
     * Closes the load-more footer or the refresh header, depending on which one started the
     * request, and always hides the progress bar.
     */
    private fun endListLoading() {
        if (isLoadingMore) {
            refreshLayout.endLoadingMore()
        } else {
            refreshLayout.endRefreshing()
        }
        hideProgressBar()
    }

    fun largeLog(content: String) {
        // Logs in chunks of 4000 characters by recursing on the rest. A 9000-character string logs
        // 4000, then 4000, then 1000.
        if (content.length > 4000) {
            val sub = content.substring(0, 4000)
            LogUtils.i(sub)
            largeLog(content.substring(4000))
        } else {
            LogUtils.i(content)
        }
    }

    /**
     * 取消关注
     */
    private fun cancelCollection(position: Int) {
        // This map is used only to build the Authorization header, through Util.encryptionString
        // and getHenderFile with the stored user token. The same two fields are sent again as POST
        // parameters.
        val map = LinkedHashMap<String, String>()
        map["operate"] = "cancelcollectserver"
        map["server_id"] = mDatas[position].server_id
        val params = RequestParams("https://api.example/1.0/index.php")
        params.addHeader("Authorization",
                getHenderFile(Util.encryptionString(map), AppSPUtils.getUserToken(this), 0))
        params.addParameter("operate", "cancelcollectserver")
        params.addParameter("server_id", mDatas[position].server_id)
        showProgressBar("提交中")
        x.http().post(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String) {
                LogUtils.i("取消关注:$result")
                try {
                    val json = JSONObject(result)
                    // On success, mPage goes back to 1 and mDatas is emptied before the page-one
                    // request, so the reply rebuilds the list from the start.
                    if (json.getInt("code") == 0) {
                        showToastMsgLong(getString(R.string.uncollect_success))
                        //再次刷新，获取关注数据
                        mPage = 1
                        mDatas.clear()
                        val map = LinkedHashMap<String, String>()
                        map["operate"] = "collectserverlist"
                        map["page"] = mPage.toString()
                        map["size"] = "20"
                        CommonNetworkUtils.getInstance().getNetworkData("COLLECT_LIST", this@CollectionActivity, map, 1, 0)
                    } else {
                        // A non-zero code shows the server's "msg" text and leaves the list as it
                        // is.
                        showToastMsgLong(json.getString("msg"))
                    }
                } catch (e: JSONException) {
                    showToastMsgLong("数据异常")
                }

            }

            // Every failure, network or otherwise, shows the same retry toast.
            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                if (ex is HttpException) {//网络错误
                }
                showToastMsgLong("取消关注失败，请稍后重试")
            }

            override fun onCancelled(cex: Callback.CancelledException) {
            }

            // Runs after either success or error. It refreshes the adapter, stops the swipe
            // indicator and hides the "提交中" progress bar.
            override fun onFinished() {
                mAdapter?.notifyDataSetChanged()
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                hideProgressBar()
            }

        })
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_collection
    }

    override fun initListener() {

    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Returning false tells the layout not to show loading, which happens when offline or when the
     * last reply ended paging. Otherwise the method marks a load-more, advances the page and
     * returns true.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        if (!Util.isNetworkAvailable(this)) {
            showToastMsgShort(getString(R.string.no_network_tips))
            return false
        }

        if (!hasNextPage) {
            showToastMsgShort(getString(R.string.no_more_data_tips))
            return false
        }

        isLoadingMore = true
        mPage += 1
        getCollectList()
        return true
    }

    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        // When offline the header is closed at once, because no reply will arrive to end it.
        if (!Util.isNetworkAvailable(this)) {
            showToastMsgShort(getString(R.string.no_network_tips))
            refreshLayout?.endRefreshing()
            return
        }
        // A refresh always restarts at page 1 as a non-load-more request, so its reply replaces
        // the list.
        mPage = 1
        isLoadingMore = false
        getCollectList()
    }

}
