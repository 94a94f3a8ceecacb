/*
 * Order card message in the chat: a TIMMessage with a text label at index 0, a marker element at
 * index 1 and a payload of fields joined by '||' at index 2. showMessage renders the card only
 * when index 1 equals the order marker and the payload has at least seven fields. Tapping the card
 * calls getData, which posts an appointment lookup to Util.URL. On code 0 it opens a payment or a
 * detail screen, depending on the returned role and status. The string constructor builds that
 * same three-element layout from a caller-supplied payload.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellafen.android.R;
import com.mellafen.android.app.App;
import com.mellafen.android.entity.InviteEntity;
import com.mellafen.android.ui.base.BaseActivity;
import com.mellafen.android.ui.imchat.ChatAdapter;
import com.mellafen.android.ui.personalcenter.OrderDetailedActivity;
import com.mellafen.android.ui.personalcenter.PendingPaymentActivity;
import com.mellafen.android.util.Util;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderMessage extends Message{
    /**
     * Holds the first entry of the most recent successful lookup; it is assigned only inside the
     * asynchronous callback.
     */
    private InviteEntity mInviteEntity;
    /**
     * Wraps a received message without checking its layout; showMessage and getSummary rely on the
     * element order described above.
     */
    public OrderMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * Element order matters: getSummary reads index 0 as text, and showMessage reads index 1 as
     * the marker and index 2 as the payload.
     */
    public OrderMessage(String content){
        message = new TIMMessage();
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText("订单信息");
        message.addElement(textElem);
        TIMCustomElem customElems = new TIMCustomElem();
        customElems.setData("nfcustomeinfo1".getBytes());
        message.addElement(customElems);
        //构造一个自定义的消息元素
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(content.getBytes());
        message.addElement(customElem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        TIMCustomElem elems;
        String elems1;
        // Index 1 may arrive as custom data or as text, so both forms are read into the same
        // string before the marker comparison.
        if (message.getElement(1) instanceof TIMCustomElem) {
            elems = (TIMCustomElem) message.getElement(1);
            elems1 = new String(elems.getData());
        }else {
            TIMTextElem textElem = (TIMTextElem) message.getElement(1);
            elems1 = textElem.getText();
        }
        // Index 2 must be a custom element; its bytes are decoded with the platform default
        // charset.
        TIMCustomElem transfers= (TIMCustomElem) message.getElement(2);
        String transfers1=new String(transfers.getData());
        Log.i("LJL","===>"+transfers1);
        //添加显示
        if("nfcustomeinfo1".equals(elems1)){
            // Payload fields are separated by '||', with both bars escaped for the regex. Example:
            // 'a||Title||b||Addr||2||c||77' gives seven fields, showing title 'Title', address
            // 'Addr' and duration '2小时'. Tapping then looks up appointment '77'. Fields 0, 2 and 5
            // are not displayed.
            String[] split = transfers1.split("\\|\\|");
            // With fewer than seven fields, index 6 would be out of range, so the bubble is left
            // as it is.
            if (split.length < 7) {
                return;
            }
            clearView(viewHolder);
            View view = View.inflate(context, R.layout.order_message_item, null);
            ((TextView) view.findViewById(R.id.chat_order_title)).setText(split[1]);
            ((TextView) view.findViewById(R.id.chat_order_address)).setText(split[3]);
            ((TextView) view.findViewById(R.id.chat_order_time)).setText(split[4]+"小时");
            getBubbleView(viewHolder).addView(view);
            // Background 0 removes the bubble drawable, so the inflated card provides its own
            // appearance.
            getBubbleView(viewHolder).setBackgroundResource(0);
            // split[6] is the appointment id. serviceID is the inherited field, read when the tap
            // happens rather than when the card is rendered.
            getBubbleView(viewHolder).setOnClickListener(view1 -> {
                navToOrder(split[6],context,serviceID);
            });
            showStatus(viewHolder);
        }
    }

    @Override
    public String getSummary() {
        // Assumes index 0 is text; for messages built by the string constructor this returns
        // '[订单信息]'.
        TIMTextElem elem = (TIMTextElem) message.getElement(0);
        return "[" + elem.getText() + "]";
    }

    private void navToOrder(String id, Context context,String serviceID){
        getData(id,context,serviceID);
    }

    private static int getNumLength(int number) {
        return String.valueOf(number).length();
    }

    @Override
    public void save() {

    }
    private void getData(String id, Context context, String serviceID) {

        // LinkedHashMap keeps insertion order, so the data passed to Util.encryptionString for the
        // Authorization header lists operate before appointment_id. The same two values are also
        // sent as form parameters.
        Map<String, String> open_data = new LinkedHashMap<String, String>();

        open_data.put("operate", "getappointment");
        open_data.put("appointment_id", id);


        RequestParams josnparams = new RequestParams(Util.URL);
        // The stored userToken goes into the header, or an empty string when none is saved.
        josnparams.addHeader("Authorization", BaseActivity.getHenderFile(Util.encryptionString(open_data), App.sharedPreferences.getString("userToken", ""), 0));


        josnparams.addParameter("operate", "getappointment");
        josnparams.addParameter("appointment_id", id);

        // The request is asynchronous and navigation happens only in onSuccess. A tap therefore
        // shows nothing until the response arrives, and opens nothing on error, cancel or a
        // non-zero code.
        x.http().post(josnparams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("LJL","获取详情==>"+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    switch (code) {
                        case 0:
                            String body = jsonObject.getString("body");
                            Gson gson = new Gson();
                            List<InviteEntity> omappointEntities = gson.fromJson(body, new TypeToken<List<InviteEntity>>() {
                            }.getType());
                            // Only the first entry of the returned list is used.
                            mInviteEntity = omappointEntities.get(0);
                            // For role 1, statuses '12', '13' and '14' all open
                            // PendingPaymentActivity with appointment_id and server_id extras. Any
                            // other status, or any other role, opens OrderDetailedActivity with
                            // appointmentId and serviceId. The two screens receive the same values
                            // under different extra names.
                            if (mInviteEntity.getMy_role() == 1) {
                                if (mInviteEntity.getStatus().equals("12")) {
                                    Intent intent = new Intent(context, PendingPaymentActivity.class);
                                    intent.putExtra("appointment_id", id);
                                    intent.putExtra("server_id", serviceID);
                                    context.startActivity(intent);
                                } else if (mInviteEntity.getStatus().equals("13")
                                        || mInviteEntity.getStatus().equals("14")) {
                                    Intent intent = new Intent(context, PendingPaymentActivity.class);
                                    intent.putExtra("appointment_id", id);
                                    intent.putExtra("server_id", serviceID);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, OrderDetailedActivity.class);
                                    intent.putExtra("appointmentId",id);
                                    intent.putExtra("serviceId", serviceID);
                                    context.startActivity(intent);
                                }
                            }else {
                                Intent intent1 = new Intent(context, OrderDetailedActivity.class);
                                intent1.putExtra("appointmentId",id);
                                intent1.putExtra("serviceId", serviceID);
                                context.startActivity(intent1);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // HTTP errors are logged with their code, message and response body; other
                // failures produce no output.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.i("Message", "responseCode=" + responseCode + " responseMsg=" + responseMsg + " errorResult=" + errorResult);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
