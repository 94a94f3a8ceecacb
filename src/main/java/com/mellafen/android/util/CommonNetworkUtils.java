/*
 * Wraps the app's calls to a single HTTP endpoint: every request carries an Authorization header
 * that HttpCommon builds from Util.encryptionString of a parameter map, and the same pairs go into
 * the form body. getNetworkData is the common entry; it checks connectivity, builds the request
 * through getRequestParams, shows the progress dialog and dispatches on an operate key to a
 * private handler. Each handler reads the reply's "code" and "body", turns success into an
 * EventMsg on the Rong IM event bus, and sends failures through errorCode, jsonException or
 * networkError. A few public methods build their own requests, and both upload methods consume
 * their list one item per request by recursing on success.
 */
package com.mellafen.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.entity.AccountRechargeEntity;
import com.mellafen.android.entity.AddressList;
import com.mellafen.android.entity.ApplyServiceBanner;
import com.mellafen.android.entity.BalanceInfoEntity;
import com.mellafen.android.entity.CategorySortEntity;
import com.mellafen.android.entity.EventMsg;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.entity.LoginEntity;
import com.mellafen.android.entity.MainEntity;
import com.mellafen.android.entity.NearbyServiceEntity;
import com.mellafen.android.entity.NoVideoCoverEntity;
import com.mellafen.android.entity.QuestionShowEntity;
import com.mellafen.android.entity.RechargeAuthEntity;
import com.mellafen.android.entity.RongPrivateTalkEntity;
import com.mellafen.android.entity.ServiceInfoEntity;
import com.mellafen.android.entity.UploadMediaFilesEntity;
import com.mellafen.android.entity.VipCustomerEntity;
import com.mellafen.android.http.HttpCommon;
import com.mellafen.android.ui.RechargeDialogActivity;
import com.mellafen.android.widget.ErrorCodeHandle;

import io.rong.callkit.newface.GiftEntity;
import io.rong.callkit.newface.utils.AppSPUtils;
import io.rong.callkit.newface.utils.LogUtils;
import io.rong.imkit.RongContext;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：公共网络请求方法
 */
public class CommonNetworkUtils {

    /**
     * Lazily created sole instance handed out by getInstance. The upload result list below lives
     * on this instance, so every caller in the app shares that one list.
     */
    private static CommonNetworkUtils commonNetworkUtils;
    /**
     * Static toast reused by showToastMsgShort and showToastMsgLong. It is built once with the
     * application context, so its duration is fixed by whichever of the two methods runs first;
     * later calls only swap the text and show it again.
     */
    private static Toast toast;
    /**
     * Collects the parsed reply of each file sent by uploadMediaFiles. Only clearnFileList empties
     * it, so a second batch started without that call posts the entries of the earlier batch
     * together with the new ones.
     */
    private ArrayList<UploadMediaFilesEntity> uploadFilesList = new ArrayList<>();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CommonNetworkUtils getInstance() {
        if (commonNetworkUtils == null) {
            commonNetworkUtils = new CommonNetworkUtils();
        }
        return commonNetworkUtils;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CommonNetworkUtils() {
    }

    /**
     * 请求参数封装
     *
     * @param context    Context指针
     * @param params     请求参数:键值对
     * @param type       [0]不带上token，[1]带上token
     * @param uploadType [0]文本提交，[1]文件上传
     * @return RequestParams 封装好的请求数据
     */
    private RequestParams getRequestParams(Context context, Map<String, String> params, int type
        , int uploadType) {
        // Builds a request for the single endpoint from a key/value map. The same map feeds both
        // the Authorization header and the body, so every key the server should see, "operate"
        // included, has to be in params; the operate argument of getNetworkData is not added here.
        RequestParams entity = null;
        String header = "";
        String token = "";

        entity = new RequestParams("https://api.service.example/1.0/index.php");
        // Only type 1 reads the stored user token; any other value leaves token as the empty
        // string, as for calls made before the user has logged in.
        if (type == 1) {
            token = AppSPUtils.getUserToken(context);
        }

        // The header value depends on Util.encryptionString over the whole map, on the token and
        // on uploadType. The in-class builders use LinkedHashMap, which keeps insertion order, so
        // header input and body fields come out in the same order.
        header = HttpCommon.getInstance().getHenderFile(Util.encryptionString(params), token,
            uploadType);
        entity.addHeader("Authorization", header);
        // Connect and read timeouts are 12 seconds each and retries are set to zero, so a slow or
        // failed request reaches onError once, and every onError in this class goes to
        // networkError, which closes the current screen.
        entity.setConnectTimeout(12 * 1000);
        entity.setReadTimeout(12 * 1000);
        entity.setMaxRetryCount(0);
        // Body fields are added in the map's iteration order, one body parameter per map entry.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            entity.addBodyParameter(entry.getKey(), entry.getValue());
        }
        return entity;
    }

    /**
     * 接口请求
     *
     * @param operate：操作指令
     * @param context:上下文
     * @param params：请求参数
     * @param loginType：是否需要带上token  [0]不带上token，[1]带上token
     * @param uploadType：是文本提交还是文件上传 [0]文本提交，[1]文件上传
     */
    public void getNetworkData(String operate, Context context, Map<String, String> params, int
        loginType, int uploadType) {
        // Dispatches on the operate key. The key only chooses the handler; the value the server
        // acts on is the "operate" entry inside params, so both must be set to match by the
        // caller.
        RequestParams entity = null;
        // When offline the method shows a short toast and stops: no dialog, no request and no
        // event, so listeners waiting for a reply receive nothing.
        if (Util.isNetworkAvailable(context)) {
            entity = getRequestParams(context, params, loginType, uploadType);
            //显示提示对话框
            CommonDialogUtils.getInstance().showProgressBar("加载中...", context);
            // Example: getOnlineVideoInfo passes "RONG_SIGN" with a map holding
            // operate=ronggentalksig, loginType 1 and uploadType 0, so the stored token is
            // attached and getRongSignInfo parses the reply.
            switch (operate) {
                case "ALBUM_LIST_SET"://获取相册集
                    getAlbumList(context, entity);
                    break;
                case "ADD_ALBUM_PICUTRE"://添加相册图片
                    addAlbumPicture(context, entity);
                    break;
                case "DELETE_ALBUM"://删除照片
                    deleteAlbum(context, entity);
                    break;
                case "DELETE_VIDEO"://删除视频
                    deleteVideo(context, entity);
                    break;
                case "VIDEO_LIST_SET"://获取视频集
                    getVideoList(context, entity);
                    break;
                case "COLLECT_SERVER"://用户关注模特
                    collectServer(context, entity);
                    break;
                case "CANCEL_COLLECT_SERVER"://用户取消关注
                    cancelCollectServer(context, entity);
                    break;
                case "COLLECT_LIST"://关注列表
                    getCollectList(context, entity);
                    break;
                case "SERVICE_INFO"://模特信息
                    getServiceInfo(context, entity);
                    break;
                case "CATEGORY_SKILL"://品类列表
                    getCategorySkill(context, entity);
                    break;
                case "CATEGORY_ALL"://品类列表，发约用
                    getCategoryAll(context, entity);
                    break;
                case "APPLY_SERVICE_BANNER"://申请模特banner图
                    applyServiceBanner(context, entity);
                    break;
                case "GIFT_LIST"://获取礼物列表
                    getGiftList(context, entity);
                    break;
                case "START_RONG_PRIVATE_TALK"://开启融云私聊
                    startRongPrivateTalk(context, entity);
                    break;
                // Routes to loginEquipment, which stores the device id that userLogin later sends
                // as device_id.
                case "REGISTER_EQUIPMENT"://注册设备接口
                    loginEquipment(context, entity);
                    break;
                case "RONG_SIGN"://获取融云聊天签名
                    getRongSignInfo(context, entity);
                    break;
                case "BALANCE_INFO"://获取账号余额信息
                    getBalanceInfo(context, entity);
                    break;
                case "GET_USER_BY_ID"://根据用户ID获取用户信息
                    getUserById(context, entity);
                    break;
                case "CHECK_RONG_TALK_RELATION"://检查两人是否成过单
                    checkRongTalkRelation(context, entity);
                    break;
                case "ONLINE_ORDER"://建立线上聊天关联
                    launchOnlineOrder(context, entity);
                    break;
                case "LAUNCH_SINGLE_VIDEO"://获取线上聊天基础信息接口
                    getOnlineVideoInfo(context, entity);
                    break;
                case "ORDER_INFO"://获取履约概要
                    getOrderInfo(context, entity);
                    break;
                case "ANSWER_LIST"://获取问答列表数据
                    showAnswerList(context, entity);
                    break;
                // Goes to changeUserInfo, whose failure path may close the screen because it
                // passes isClose true.
                case "CHANGE_USER_INFO"://完善个人信息
                    changeUserInfo(context, entity);
                    break;
                case "ADD_SERVER_VIDEO"://添加视频集
                    addServerVideo(context, entity);
                    break;
                case "OPEN_CITY_LIST"://获取已开放城市接口
                    getOpenCityData(context, entity);
                    break;
                case "GET_NEARBY_SERVICE_DATA"://获取附近模特
                    getNerabyServiceData(context, entity);
                    break;
                case "VIP_SWITCH"://vip开关
                    vipSwitch(context, entity);
                    break;
                case "VIP_CUSTOMER"://获取vip客服
                    vipCustomer(context, entity);
                    break;
                case "NO_RELATIVE_GIFT_INFO"://无聊天关系礼物列表
                    getNoRelativeGiftInfo(context, entity);
                    break;
                case "PROMPT_WITHDRAW_INFO"://获取提现提示语
                    getPromptWithdraw(context, entity);
                    break;
                case "TRIGGER_INTERFACE"://所有开关
                    triggerInterface(context, entity);
                    break;
                case "PROMPT_NOTIFY"://公共提示语
                    getPromptNotify(context, entity);
                    break;
                case "RECHARGE_PRICE_LEVEL"://充值档位列表
                    getRechargeLevel(context, entity);
                    break;
                case "RECHARGE_AUTH"://获取充值授权信息
                    getRechargeAuth(context, entity);
                    break;
                case "SEARCH_SERVER_BY_UID"://搜索模特编号
                    searchService(context, entity);
                    break;
                // Goes to uploadUserLoc, which posts the reply code whatever its value instead of
                // routing errors through errorCode.
                case "UPLOAD_USER_LOC"://上报经纬度
                    uploadUserLoc(context, entity);
                    break;
            }
        } else {
            // Uses Toast.makeText directly, not the shared toast, so this message does not change
            // the shared toast's duration.
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 封面上传接口
     *
     * @param context:上下文
     */
    public void uploadVideoCover(final Context context, final ArrayList<NoVideoCoverEntity> mediaItemsList) {
        // Sends the cover for the first entry only and recurses on success, so the list is
        // consumed from the head. It must hold at least one entry or get(0) throws before any
        // request is built.
        RequestParams params = null;
        Map<String, String> requestParams = null;
        String headerValue = "";

        // Runs on every recursive call too, so losing the network mid-batch stops the chain with a
        // toast and leaves the remaining entries in the caller's list.
        if (!Util.isNetworkAvailable(context)) {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        // This map exists only to derive the header; the body fields below repeat its three pairs
        // by hand, so a change to one side has to be mirrored on the other or header and body
        // disagree.
        requestParams = new LinkedHashMap<>();

        requestParams.put("operate", "setvideophoto");
        requestParams.put("video_id", mediaItemsList.get(0).getVideo_id());
        requestParams.put("cover_media_id", mediaItemsList.get(0).getCover_media_id());
        params = new RequestParams("https://api.service.example/1.0/index.php");

        // The stored token is always attached here, and uploadType is 0 because only text fields
        // are sent.
        headerValue = HttpCommon.getInstance().getHenderFile(Util.encryptionString
            (requestParams), AppSPUtils.getUserToken(context), 0);
        params.addHeader("Authorization", headerValue);
        params.addBodyParameter("operate", "setvideophoto");
        params.addBodyParameter("video_id", mediaItemsList.get(0).getVideo_id());
        params.addBodyParameter("cover_media_id", mediaItemsList.get(0).getCover_media_id());
        // Shown for every entry; each request's onFinished hides it, and the next recursive call
        // shows it again.
        CommonDialogUtils.getInstance().showProgressBar("上传中...", context);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("补视频封面:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Example with three entries: each code 0 removes the head, leaving 2, then 1,
                    // then 0; at 0 the chain ends with a log line and no event is posted, so
                    // callers learn of completion only through the list they passed.
                    if (code == 0) {
                        // The caller's own list is changed in place, so anyone holding that list
                        // sees it shrink as uploads succeed.
                        mediaItemsList.remove(0);
                        if (mediaItemsList.size() > 0) {
                            uploadVideoCover(context, mediaItemsList);
                        } else {
                            mediaItemsList.clear();
                            LogUtils.i("封面视频提交完毕");
                        }
                    } else {
                        // On a failing code the chain stops and the failed entry stays at the head
                        // of the list; isClose true means codes 109 and 110 also close the screen.
                        errorCode(context, code, true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport error goes to networkError, which finishes the current Activity,
                // so context must be an Activity.
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    //上报经纬度
    private void uploadUserLoc(final Context context, RequestParams params) {
        // The reply code is not checked: whatever value comes back is posted under
        // UPLOAD_USER_LOC, so listeners decide what a non-zero code means.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("上报经纬度:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    RongContext.getInstance().getEventBus().post(new EventMsg(
                        "UPLOAD_USER_LOC", jsonObject.getInt("code")));
                } catch (JSONException e) {
                    // A body without a code or with bad JSON is only printed; there is no toast
                    // and no event.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    //搜索模特编号
    private void searchService(final Context context, RequestParams params) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("搜索模特编号:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 0 with a body that Gson turns into an entity posts it under
                    // SEARCH_SERVER_BY_UID; a body Gson reads as null posts nothing at all.
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        ServiceInfoEntity serviceInfoEntity;
                        serviceInfoEntity = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<ServiceInfoEntity>() {
                            }.getType());
                        if (serviceInfoEntity != null) {
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "SEARCH_SERVER_BY_UID", serviceInfoEntity));
                        }
                    } else {
                        // Non-zero codes post SEARCH_SERVER_BY_UID_EMPTY before errorCode, so
                        // listeners learn of the miss; isClose false keeps the screen open even
                        // for codes 109 and 110, which still clear stored data.
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "SEARCH_SERVER_BY_UID_EMPTY"));
                        errorCode(context, jsonObject.getInt("code"), false);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * Code 0 posts the parsed RechargeAuthEntity even when Gson returns null, unlike handlers in
     * this class that test for null first.
     */
    private void getRechargeAuth(final Context context, RequestParams params) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取充值授权信息:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        RechargeAuthEntity rechargeAuthEntity;
                        rechargeAuthEntity = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<RechargeAuthEntity>() {
                            }.getType());
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "RECHARGE_AUTH", rechargeAuthEntity));
                    } else if (jsonObject.getInt("code") == 230) {
                        // Code 230 is handled as a completed recharge: a short toast, then the
                        // calling Activity is finished and no event is posted, so context must be
                        // an Activity here.
                        showToastMsgShort(context, "充值成功");
                        ((Activity) context).finish();
                    } else {
                        errorCode(context, jsonObject.getInt("code"), false);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * Posts the recharge price levels only when Gson yields a non-null list; an error code shows a
     * toast but keeps the screen open.
     */
    private void getRechargeLevel(final Context context, RequestParams params) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("充值档位列表:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        List<AccountRechargeEntity> accountRechargeList;
                        accountRechargeList = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<List<AccountRechargeEntity>>() {
                            }.getType());
                        if (accountRechargeList != null) {
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "RECHARGE_PRICE_LEVEL", accountRechargeList));
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), false);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * Caches the raw body string under the key PROMPT_NOTIFY in AppSPUtils instead of posting an
     * event, so readers take it from stored preferences later.
     */
    private void getPromptNotify(final Context context, RequestParams params) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("公共提示语:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        // Stored as text without parsing; a later errorCode with code 109 or 110
                        // wipes it together with everything else AppSPUtils holds.
                        AppSPUtils.put(context, "PROMPT_NOTIFY", jsonObject.getString("body"));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), false);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * Same caching pattern as getPromptNotify, under the key TRIGGER_INTERFACE; nothing is posted
     * on success.
     */
    private void triggerInterface(final Context context, RequestParams params) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("所有开关:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        // The body is stored verbatim, so the format readers parse is whatever the
                        // server sent.
                        AppSPUtils.put(context, "TRIGGER_INTERFACE", jsonObject.getString("body"));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), false);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * Reads body as a nested JSON object and posts only its audit_withdraw string; an absent key
     * throws JSONException and ends in jsonException.
     */
    private void getPromptWithdraw(final Context context, RequestParams params) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取提现提示语:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        String prompt = jsonObject1.getString("audit_withdraw");
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "PROMPT_WITHDRAW_INFO", prompt));
                    } else {
                        // isClose is true here, so codes 109 and 110 close the screen after
                        // clearing stored data.
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * Same list parsing as getGiftList, but a null list posts nothing and the event name is
     * NO_RELATIVE_GIFT_INFO; failures may close the screen.
     */
    private void getNoRelativeGiftInfo(final Context context, RequestParams params) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取无聊天关系礼物信息:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        List<GiftEntity> giftList;
                        giftList = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<List<GiftEntity>>() {
                            }.getType());
                        if (giftList != null) {
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "NO_RELATIVE_GIFT_INFO", giftList));
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /*获取vip客服
     */
    public void vipCustomer(final Context context, RequestParams params) {
        // Public, so callers can pass their own RequestParams; when called directly instead of
        // through getNetworkData no dialog is shown, yet onFinished still calls hideProgressBar.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取vip客服数据:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        VipCustomerEntity vipCustomerEntity;
                        vipCustomerEntity = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<VipCustomerEntity>() {
                            }.getType());
                        if (vipCustomerEntity != null) {
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "VIP_CUSTOMER", vipCustomerEntity));
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), false);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /*vip开关
    返回数据：
    vip_switch：布尔值
     */
    private void vipSwitch(final Context context, RequestParams params) {
        // Posts a single boolean under VIP_SWITCH; failures show a toast but keep the screen open.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("vip开关:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        // getBoolean accepts a JSON boolean or the strings "true" and "false"; any
                        // other value throws JSONException and ends in jsonException.
                        boolean vip_switch = jsonObject1.getBoolean("vip_switch");
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "VIP_SWITCH", vip_switch));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), false);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /*获取附近模特
    返回数据:
    附近模特列表信息
     */
    private void getNerabyServiceData(final Context context, RequestParams params) {
        // Posts whatever Gson returns for the nearby list, null included, because there is no null
        // check in this handler.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("附近模特:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        List<NearbyServiceEntity> serviceInfoList;
                        serviceInfoList = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<List<NearbyServiceEntity>>() {
                            }.getType());
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "GET_NEARBY_SERVICE_DATA", serviceInfoList));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), false);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 检查两人是否成过单
     * 返回数据:
     * status：聊天关系
     */
    private void checkRongTalkRelation(final Context context, RequestParams params) {
        // Posts the status int from the nested body; the meaning of each status value is left to
        // listeners of CHECK_RONG_TALK_RELATION.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("检查融云聊天是否成过单:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        // An absent or non-numeric status throws JSONException, so no event is
                        // posted in that case.
                        int status = jsonObject1.getInt("status");
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "CHECK_RONG_TALK_RELATION", status));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }


    /**
     * 获取分类数据
     */
    private void getCategorySkill(final Context context, RequestParams params) {
        // Parses body into a CategorySortEntity list and posts it under CATEGORY_SKILL without a
        // null check; failures close the screen since isClose is true.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("品类Title:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String data = jsonObject.getString("body");
                        Gson gson = new Gson();
                        List<CategorySortEntity> mCategorySortList;
                        mCategorySortList = gson.fromJson(data, new TypeToken<List<CategorySortEntity>>() {
                        }.getType());
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "CATEGORY_SKILL", mCategorySortList));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }


    /**
     * 添加一张相册图片
     */
    private void addAlbumPicture(final Context context, RequestParams params) {
        // On code 0 a long toast is shown and then ADD_ALBUM_PICUTRE is posted with no payload, so
        // the reply body is not passed on to listeners.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("相册添加图片:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        showToastMsgLong(context, "成功添加相册图片");
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "ADD_ALBUM_PICUTRE"));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }


    /**
     * 删除相册
     */
    private void deleteAlbum(final Context context, RequestParams params) {
        // Passes the raw body string, unparsed, under DELETE_ALBUM; failures may close the screen.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("删除相册:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String data = jsonObject.getString("body");
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "DELETE_ALBUM", data));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }


    /**
     * 获取相册列表
     */
    private void getAlbumList(final Context context, RequestParams params) {
        // Forwards the raw body string under ALBUM_LIST_SET; parsing is left to the listeners.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("相册列表:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String data = jsonObject.getString("body");
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "ALBUM_LIST_SET", data));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 获取余额信息
     */
    private void getBalanceInfo(final Context context, RequestParams params) {
        // Posts the parsed BalanceInfoEntity under BALANCE_INFO without a null check; failures may
        // close the screen.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取余额数据:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        BalanceInfoEntity balanceInfo;
                        Gson gson = new Gson();
                        balanceInfo = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<BalanceInfoEntity>() {
                            }.getType());
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "BALANCE_INFO", balanceInfo));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /*网络异常
     * @param ex
     */
    private void networkError(Context context, Throwable ex) {
        // Shared by every onError in this class: it logs details when available, toasts, then
        // finishes the Activity; a non-Activity context makes the cast throw ClassCastException.
        if (ex instanceof HttpException) { // 网络错误
            HttpException httpEx = (HttpException) ex;
            LogUtils.i("responseCode:" + httpEx.getCode() + ",responseMsg:" + httpEx.getMessage() +
                ",errorResult:" + httpEx.getResult());
        }
        // The same short message is shown for every throwable type, whether or not it was an
        // HttpException.
        showToastMsgShort(context, "网络请求超时");
        ((Activity) context).finish();
    }

    /**
     * 获取礼物列表
     */
    private void getGiftList(final Context context, RequestParams params) {
        // Posts the parsed GiftEntity list under GIFT_LIST without a null check; failures may
        // close the screen.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取礼物列表:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        List<GiftEntity> response;
                        response = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<List<GiftEntity>>() {
                            }.getType());
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "GIFT_LIST", response));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    //赠送礼物
    public void sendGift(final Context context, final GiftEntity giftObj, String sendId) {
        // Sends one gift with quantity fixed at "1" and gift_scene fixed at "3", and sendId
        // becomes scene_id. Unlike getNetworkData there is no connectivity check and no dialog is
        // shown, though onFinished still calls hideProgressBar.
        RequestParams params = null;
        String header = "";
        Map<String, String> requestParams = null;
        // The header is derived from this map only, so it and the body fields below must list the
        // same five pairs in step.
        requestParams = new LinkedHashMap<String, String>();
        requestParams.put("operate", "usersendgift");
        requestParams.put("gift_id", giftObj.getGift_id());
        requestParams.put("quantity", "1");
        requestParams.put("gift_scene", "3");
        requestParams.put("scene_id", sendId);
        params = new RequestParams("https://api.service.example/1.0/index.php");
        header = HttpCommon.getInstance().getHenderFile(Util.encryptionString(requestParams),
            AppSPUtils.getUserToken(context), 0);
        params.addHeader("Authorization", header);
        params.addBodyParameter("operate", "usersendgift");
        params.addBodyParameter("gift_id", giftObj.getGift_id());
        params.addBodyParameter("quantity", "1");
        params.addBodyParameter("gift_scene", "3");
        params.addBodyParameter("scene_id", sendId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("赠送礼物:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        // On success the caller's own giftObj is posted back, not data from the
                        // reply, so listeners receive exactly the gift that was sent.
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "GIFT_SEND_SUCCESS", giftObj));
                    } else if (jsonObject.getInt("code") == 80) {
                        // Code 80 opens RechargeDialogActivity with the arguments "2" and 4
                        // instead of showing an error toast; launchOnlineOrder does the same with
                        // 3.
                        RechargeDialogActivity.openActivity(context, "2", 4);
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);   //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 开启融云私聊
     */
    private void startRongPrivateTalk(final Context context, RequestParams params) {
        // Posts the parsed RongPrivateTalkEntity under START_RONG_PRIVATE_TALK only when it is
        // non-null; failures may close the screen.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("talk_id：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        RongPrivateTalkEntity rongPrivateTalkEntity;
                        Gson gson = new Gson();
                        rongPrivateTalkEntity = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<RongPrivateTalkEntity>() {
                            }.getType());
                        if (rongPrivateTalkEntity != null) {
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "START_RONG_PRIVATE_TALK", rongPrivateTalkEntity));
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 清理信息
     *
     * @param context Context指针
     */
    @SuppressLint("CommitPrefEdits")
    private void cleanInformation(Context context) {
        // Wipes everything AppSPUtils holds, including the user token and the cached PROMPT_NOTIFY
        // and TRIGGER_INTERFACE strings.
        AppSPUtils.clear(context);
        // Glide.get returns the app-wide Glide instance, whose in-memory image cache is emptied
        // here.
        Glide.get(context.getApplicationContext()).clearMemory();
    }

    /**
     * 错误码预处理
     *
     * @param context Context指针
     * @param code    错误码
     * @param isClose 是否关闭当前页面 true:关闭，false:暂不关闭
     */
    private void errorCode(Context context, int code, boolean isClose) {
        // Codes 110 and 109 take the same path: a long toast with the text ErrorCodeHandle gives
        // for the code, a wipe of stored data and image cache, then an optional close. Example:
        // code 109 with isClose false shows the toast and clears data but leaves the screen up.
        if (code == 110) {
            showToastMsgLong(context, ErrorCodeHandle.getInstance().init(code));
            cleanInformation(context);
            // Closing casts context to Activity, so callers passing isClose true need an Activity
            // context.
            if (isClose) {
                ((Activity) context).finish();
            }
        } else if (code == 109) {
            showToastMsgLong(context, ErrorCodeHandle.getInstance().init(code));
            cleanInformation(context);
            if (isClose) {
                ((Activity) context).finish();
            }
        } else {
            // Any other code only shows its message; no data is cleared and the screen stays open
            // whatever isClose says.
            showToastMsgLong(context, ErrorCodeHandle.getInstance().init(code));
        }
    }

    /**
     * Sends only operate=userinit with the stored token and posts the reply string under USER_INIT
     * unparsed, so checking its code is left to listeners; no connectivity check is made first.
     */
    public void userInit(final Context context) {
        RequestParams params = null;
        Map<String, String> requestParams = null;
        String headerValue = "";
        requestParams = new LinkedHashMap<String, String>();
        requestParams.put("operate", "userinit");
        params = new RequestParams("https://api.service.example/1.0/index.php");
        headerValue = HttpCommon.getInstance().getHenderFile(Util.encryptionString
            (requestParams), AppSPUtils.getUserToken(context), 0);
        params.addHeader("Authorization", headerValue);
        params.addBodyParameter("operate", "userinit");
        CommonDialogUtils.getInstance().showProgressBar("加载中...", context);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
            @Override
            public void onSuccess(String result) {
                LogUtils.i("初始化用户信息:" + result);
                RongContext.getInstance().getEventBus().post(new EventMsg("USER_INIT",
                    result));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 显示短时间的通知
     *
     * @param context Context指针
     * @param msg     需要显示的字符
     */
    protected void showToastMsgShort(Context context, String msg) {
        // The first call fixes the shared toast's duration. Example: if jsonException ran earlier,
        // this method reuses that long toast and only changes its text, so the message stays up
        // for the long duration.
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * 显示长时间的通知
     *
     * @param context Context指针
     * @param msg     需要显示的字符
     */
    public void showToastMsgLong(Context context, String msg) {
        // Mirror of showToastMsgShort; LENGTH_LONG applies only when the shared toast does not
        // exist yet.
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    //获取模特信息
    private void getServiceInfo(final Context context, RequestParams params) {
        // Same parsing as searchService, posting under SERVICE_INFO when non-null, but error codes
        // are passed with isClose true and may close the screen.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取模特信息：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        ServiceInfoEntity serviceInfoEntity;
                        serviceInfoEntity = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<ServiceInfoEntity>() {
                            }.getType());
                        if (serviceInfoEntity != null) {
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "SERVICE_INFO", serviceInfoEntity));
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation is only logged; onFinished still hides the dialog.
                LogUtils.i("onCancelled()");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex); //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 获取发约品类接口
     */
    private void getCategoryAll(final Context context, RequestParams params) {
        // Fetches the categories used when creating an appointment and posts them as an ArrayList;
        // failures may close the screen.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取发约品类接口:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String data = jsonObject.getString("body");
                        Gson gson = new Gson();
                        ArrayList<CategorySortEntity> categorySortList;
                        // Only a body of exactly "[]" counts as empty and posts nothing, so
                        // listeners get no event; any other text, even "[ ]", goes to Gson.
                        if ("[]".equals(data)) {
                            //暂无数据
                        } else {
                            categorySortList = gson.fromJson(data, new
                                TypeToken<ArrayList<CategorySortEntity>>() {

                                }.getType());
                            if (categorySortList != null) {
                                RongContext.getInstance().getEventBus().post(new EventMsg(
                                    "CATEGORY_ALL", categorySortList));
                            }
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                LogUtils.i("onCancelled");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex); //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    //根据用户ID获取用户信息
    private void getUserById(final Context context, RequestParams params) {
        // Parses body into MainEntity and posts it under GET_USER_BY_ID when non-null; failures
        // may close the screen.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint({"CommitPrefEdits", "SetTextI18n"})
            @Override
            public void onSuccess(String result) {
                LogUtils.i("根据用户ID获取用户信息：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        MainEntity mainEntity;
                        mainEntity = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<MainEntity>() {
                            }.getType());
                        if (mainEntity != null) {
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "GET_USER_BY_ID", mainEntity));
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex); //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 获取履约概要
     */
    private void getOrderInfo(final Context context, RequestParams params) {
        // Parses body into an InviteEntity list and posts it under ORDER_INFO with no null check;
        // failures may close the screen.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("订单详情:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        List<InviteEntity> overviewList;
                        overviewList = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<List<InviteEntity>>() {
                            }.getType());
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "ORDER_INFO", overviewList));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    //问答列表
    private void showAnswerList(final Context context, RequestParams params) {
        // Parses a QuestionShowEntity list and posts it under ANSWER_LIST only when non-null.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("问答列表展示=>" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        List<QuestionShowEntity> mQuestionShowList;
                        mQuestionShowList = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<List<QuestionShowEntity>>() {
                            }.getType());
                        if (mQuestionShowList != null) {
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "ANSWER_LIST", mQuestionShowList));
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 用户注册/登录
     * 参数：
     * operate:userlogin
     * phone：手机号码
     * login_code：验证码或密码
     * login_type：登录类型
     * device_id：设备编号
     */
    public void userLogin(final Context context, String loginType, String phoneNum, String
        verifyCode, String password, String ticket, String openId) {
        // Builds its own request instead of using getRequestParams, because the header here takes
        // an empty token and the credential fields vary with the login type.
        RequestParams params = null;
        Map<String, String> requestParams = null;
        String headerValue = "";
        String codeNum = "";
        // Offline means a toast and a return, before any dialog or request.
        if (!Util.isNetworkAvailable(context)) {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        requestParams = new LinkedHashMap<String, String>();
        // login_type picks the credential: "1" adds tran_id and uses the verification code, "2"
        // uses the password, any other value adds open_id and tran_id and uses the verification
        // code. The chosen credential always goes out as login_code.
        if ("1".equals(loginType)) {
            requestParams.put("tran_id", ticket);
            codeNum = verifyCode;
        } else if ("2".equals(loginType)) {
            codeNum = password;
        } else {
            requestParams.put("open_id", openId);
            requestParams.put("tran_id", ticket);
            codeNum = verifyCode;
        }
        // Insertion order shapes the header input: for type "1" the map runs tran_id, operate,
        // phone, login_code, login_type, device_id.
        requestParams.put("operate", "userlogin");
        requestParams.put("phone", phoneNum);
        requestParams.put("login_code", codeNum);
        requestParams.put("login_type", loginType);
        // Util.DEVICE_ID is assigned by loginEquipment; whatever value it holds at this moment is
        // what the server receives.
        requestParams.put("device_id", Util.DEVICE_ID);
        params = new RequestParams("https://api.service.example/1.0/index.php");
        LogUtils.i(Util.encryptionString(requestParams));
        // The token argument is the empty string here rather than the stored token.
        headerValue = HttpCommon.getInstance().getHenderFile(Util.encryptionString
            (requestParams), "", 0);
        params.addHeader("Authorization", headerValue);
        // Body extras are keyed on "1" and "3", each adding the same extra fields its branch put
        // in the header map.
        if ("1".equals(loginType)) {
            params.addParameter("tran_id", ticket);
        } else if ("3".equals(loginType)) {
            params.addParameter("open_id", openId);
            params.addParameter("tran_id", ticket);
        }
        params.addParameter("operate", "userlogin");
        params.addParameter("phone", phoneNum);
        params.addParameter("login_code", codeNum);
        params.addParameter("login_type", loginType);
        params.addParameter("device_id", Util.DEVICE_ID);
        CommonDialogUtils.getInstance().showProgressBar("登录中...", context);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("用户注册/登录接口:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Code 0 posts the parsed LoginEntity under USER_LOGIN; nothing from it is
                    // stored in this method.
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        LoginEntity loginEntity;
                        loginEntity = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<LoginEntity>() {
                            }.getType());
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "USER_LOGIN", loginEntity));
                    } else {
                        // Code 102 calls Util.registerEquipment before the toast; other codes only
                        // toast. errorCode is not used, so codes 109 and 110 here clear no stored
                        // data and close nothing.
                        if (jsonObject.getInt("code") == 102) {
                            Util.registerEquipment(context);
                        }
                        Toast.makeText(context, ErrorCodeHandle.getInstance().init(jsonObject.getInt
                            ("code")), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse failures use their own short toast rather than jsonException and the
                    // shared toast.
                    Toast.makeText(context, "数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex); //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 线上订单创建
     * 返回数据:
     * appointment_id：订单id
     */
    private void launchOnlineOrder(final Context context, RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("视频发单:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        // getString throws when appointment_id is absent, which ends in
                        // jsonException; a present value is posted under ONLINE_ORDER.
                        String appointmentId = jsonObject1.getString("appointment_id");
                        if (appointmentId != null) {
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "ONLINE_ORDER", appointmentId));
                        }
                    } else if (jsonObject.getInt("code") == 80) {
                        // Code 80 opens RechargeDialogActivity with "2" and 3 instead of an error
                        // toast.
                        RechargeDialogActivity.openActivity(context, "2", 3);
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex); //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 获取线上聊天基础信息接口
     * 返回数据:
     * target_tim：目标账号
     * 融云未连接时重新获取聊天签名
     */
    private void getOnlineVideoInfo(final Context context, RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取线上聊天基础信息接口:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        // An absent target_tim throws JSONException, so no event is posted and the
                        // follow-up below does not run.
                        String target_tim = jsonObject1.getString("target_tim");
                        if (target_tim != null) {
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "LAUNCH_SINGLE_VIDEO", target_tim));
                            // An empty Util.RONG_ID triggers a follow-up RONG_SIGN request; its
                            // reply is parsed by getRongSignInfo and posted as RONG_SIGN. A
                            // non-empty id sends nothing more.
                            if (TextUtils.isEmpty(Util.RONG_ID)) {
                                Map<String, String> requestParams;
                                requestParams = new LinkedHashMap<>();
                                requestParams.put("operate", "ronggentalksig");
                                // This nested call passes through getNetworkData again, so it
                                // repeats the connectivity check, attaches the stored token and
                                // shows the dialog again.
                                getNetworkData("RONG_SIGN", context, requestParams, 1,
                                    0);
                                LogUtils.i("融云服务器重新连接");
                            }
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex); //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 用户获取融云聊天签名信息
     * 返回数据:
     * talk_sig：融云签名
     */
    private void getRongSignInfo(final Context context, RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取用户聊天签名信息=====>" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        // Only talk_sig is taken from the nested body; isClose false keeps the
                        // screen open when the code is an error.
                        String talkSig = jsonObject1.getString("talk_sig");
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "RONG_SIGN", talkSig));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), false);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex); //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /*
    * 注册设备，需要时通知重新登录
     */
    private void loginEquipment(final Context context, RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("注册设备===>" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("body"));
                        // Overwrites the shared Util.DEVICE_ID, which userLogin sends as
                        // device_id.
                        Util.DEVICE_ID = jsonObject1.getString("device_id");
                        // RE_LOGIN is reset before the event is posted, so once one reply has
                        // reset it, later replies skip RELOGIN until the flag is set again.
                        if (Util.RE_LOGIN) {
                            Util.RE_LOGIN = false;
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "RELOGIN"));
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex); //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 获取收藏列表
     */
    private void getCollectList(final Context context, RequestParams params) {
        // Posts the raw reply under COLLECT_LIST without reading its code, so error replies reach
        // listeners as well and errorCode never runs.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("关注列表：" + result);
                RongContext.getInstance().getEventBus().post(new EventMsg("COLLECT_LIST",
                    result));
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 用户关注服务模特
     */
    private void collectServer(final Context context, RequestParams params) {
        // Success posts COLLECT_SERVER with no payload; errors toast but keep the screen, as
        // cancelCollectServer does.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("用户关注模特:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "COLLECT_SERVER"));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), false);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }


    /**
     * 取消关注
     */
    private void cancelCollectServer(final Context context, RequestParams params) {
        // Success posts CANCEL_COLLECT_SERVER with no payload; isClose false keeps the screen open
        // on error codes.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("用户取消关注模特:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "CANCEL_COLLECT_SERVER"));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), false);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 删除视频集
     */
    private void deleteVideo(final Context context, RequestParams params) {
        // A long toast, then a payload-less DELETE_VIDEO event; failures may close the screen.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("删除视频：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        showToastMsgLong(context, "视频删除成功");
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "DELETE_VIDEO"));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 数据解析异常
     *
     * @param context
     */
    private void jsonException(Context context) {
        // Same long message for every parse failure, shown through the shared toast, so it also
        // fixes that toast's duration if it is the first call.
        showToastMsgLong(context, "数据解析异常");
    }

    /**
     * 获取视频集
     */
    private void getVideoList(final Context context, RequestParams params) {
        // Forwards the raw body string under VIDEO_LIST_SET; failures may close the screen.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("获取视频集：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String data = jsonObject.getString("body");
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "VIDEO_LIST_SET", data));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);  //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    //文件列表重置
    public void clearnFileList() {
        // Call before each new batch of uploadMediaFiles; the shared list otherwise keeps entries
        // from earlier batches.
        uploadFilesList.clear();
    }

    /**
     * 多媒体文件上传发送接口，逐个上传列表中的文件
     * 参数:
     * operate：userupload
     */
    public void uploadMediaFiles(final Context context, final ArrayList<File> mediaFilesList, final
    String CallMsg) {
        // Uploads mediaFilesList one file at a time, head first, recursing on each success; the
        // list must be non-empty or get(0) throws.
        RequestParams params = null;
        Map<String, String> requestParams = null;

        if (!Util.isNetworkAvailable(context)) {
            Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        requestParams = new LinkedHashMap<>();
        requestParams.put("operate", "userupload");
        params = new RequestParams("https://api.service.example/1.0/index.php");
        // uploadType 1 marks the header for a file upload; the header input map holds only
        // operate, not the file.
        params.addHeader("Authorization", HttpCommon.getInstance().getHenderFile(Util
            .encryptionString(requestParams), AppSPUtils.getUserToken(context), 1));
        params.addBodyParameter("operate", "userupload");
        // Multipart lets upfile go out as a file part alongside operate.
        params.setMultipart(true);
        params.addBodyParameter("upfile", mediaFilesList.get(0));
        // Shown for every file; this request's onFinished is empty, so the dialog stays up between
        // files and is hidden only at batch end, on a failing code, on a parse error, on cancel or
        // on error.
        CommonDialogUtils.getInstance().showProgressBar("加载中...", context);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("多媒体文件上传==>" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        UploadMediaFilesEntity mediaFilesEntity;
                        mediaFilesEntity = gson.fromJson(jsonObject.getString("body"), new
                            TypeToken<UploadMediaFilesEntity>() {
                            }.getType());
                        // Appended before the head is removed, so uploadFilesList keeps the files
                        // in upload order.
                        uploadFilesList.add(mediaFilesEntity);
                        //循环提交文件
                        mediaFilesList.remove(0);
                        // Example with two files: the first success leaves one and recurses; the
                        // second leaves zero and posts uploadFilesList with two entries.
                        if (mediaFilesList.size() > 0) {
                            uploadMediaFiles(context, mediaFilesList, CallMsg);
                        } else {
                            mediaFilesList.clear();
                            if (uploadFilesList.size() > 0) {
                                // An empty CallMsg posts MEDIA_FILES_UPLOAD; otherwise CallMsg
                                // itself is the event name, so each caller chooses the tag it
                                // listens for.
                                if (TextUtils.isEmpty(CallMsg)) {
                                    RongContext.getInstance().getEventBus().post(new EventMsg(
                                        "MEDIA_FILES_UPLOAD", uploadFilesList));
                                } else {
                                    RongContext.getInstance().getEventBus().post(new EventMsg
                                        (CallMsg, uploadFilesList));
                                }
                            }
                            CommonDialogUtils.getInstance().hideProgressBar();
                        }
                    } else {
                        // A failing code stops the batch: unsent files remain in mediaFilesList
                        // and the already uploaded entries stay in uploadFilesList.
                        CommonDialogUtils.getInstance().hideProgressBar();
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    CommonDialogUtils.getInstance().hideProgressBar();
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                CommonDialogUtils.getInstance().hideProgressBar();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // networkError finishes the Activity before the dialog is hidden here.
                networkError(context, ex);
                CommonDialogUtils.getInstance().hideProgressBar();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 申请模特banner图
     */
    private void applyServiceBanner(final Context context, RequestParams params) {
        // Posts ApplyServiceBanner under APPLY_SERVICE_BANNER when non-null; failures may close
        // the screen.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("申请模特banner数据：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String data = jsonObject.getString("body");
                        Gson gson = new Gson();
                        ApplyServiceBanner applyBanner;
                        applyBanner = gson.fromJson(data, new TypeToken<ApplyServiceBanner>() {
                        }.getType());
                        if (applyBanner != null) {
                            RongContext.getInstance().getEventBus().post(new EventMsg(
                                "APPLY_SERVICE_BANNER", applyBanner));
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex); //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 完善个人信息
     */
    private void changeUserInfo(final Context context, RequestParams params) {
        // Success posts CHANGE_USER_INFO with no payload; failures may close the screen since
        // isClose is true.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("完善个人信息:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "CHANGE_USER_INFO"));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex); //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 添加视频集
     */
    private void addServerVideo(final Context context, RequestParams params) {
        // Success posts ADD_SERVER_VIDEO with no payload; the reply body is not passed on.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("添加视频集：" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        RongContext.getInstance().getEventBus().post(new EventMsg(
                            "ADD_SERVER_VIDEO"));
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);  //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }

    /**
     * 获取已开放的城市接口
     */
    private void getOpenCityData(final Context context, RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @SuppressLint("CommitPrefEdits")
            @Override
            public void onSuccess(String result) {
                LogUtils.i("已开放城市:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        String data = jsonObject.getString("body");
                        Gson gson = new Gson();
                        List<AddressList> addressList;
                        // An exact "[]" shows a short toast and posts nothing; unlike
                        // getCategoryAll, the user is told the list is empty.
                        if (data.equals("[]")) {
                            showToastMsgShort(context, "没有更多数据");
                        } else {
                            addressList = gson.fromJson(data, new TypeToken<List<AddressList>>() {
                            }.getType());
                            if (addressList != null) {
                                RongContext.getInstance().getEventBus().post(new EventMsg(
                                    "OPEN_CITY_LIST", addressList));
                            }
                        }
                    } else {
                        errorCode(context, jsonObject.getInt("code"), true);
                    }
                } catch (JSONException e) {
                    jsonException(context);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                networkError(context, ex);  //网络异常
            }

            @Override
            public void onFinished() {
                CommonDialogUtils.getInstance().hideProgressBar();
            }
        });
    }
}
