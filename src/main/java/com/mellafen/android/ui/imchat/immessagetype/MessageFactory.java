/*
 * Turns a TIM message into the matching Message subclass, chosen by the type of its first element.
 * A text message whose second element carries a marker string becomes an order, gift or
 * system-notification message; any other text message becomes a TextMessage. Image, sound,
 * location, video and face elements map to their own types. A custom first element or an unmatched
 * type yields null, so callers must handle null.
 */
package com.mellafen.android.ui.imchat.immessagetype;

import android.util.Log;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

public class MessageFactory {
    private MessageFactory(){}

    public static Message getMessage(TIMMessage timMessage){
        Message message = null;
        // Assumes at least one element; element 0 alone picks the branch.
        switch (timMessage.getElement(0).getType()){
            case Text:
                // Markers are checked in order, with the second element as plain text or
                // custom-element bytes. Text "nfcustomeinfo1" gives OrderMessage and text
                // "nfcustomeinfo2" gives GiftMessage. Custom data "nfcustomeinfo1" or "2" gives
                // the same types, and custom "nfcustomeinfo3", "4" or "5" gives
                // SystemNotificationMessage. For example, [Text "hi", Custom "nfcustomeinfo3"]
                // becomes a SystemNotificationMessage; a single text element falls through to
                // TextMessage.
                if (timMessage.getElementCount()>1
                        && timMessage.getElement(0).getType() == TIMElemType.Text
                        && timMessage.getElement(1).getType() == TIMElemType.Text
                        && "nfcustomeinfo1".equals(((TIMTextElem)timMessage.getElement(1)).getText()))
                    message = new OrderMessage(timMessage);
                else if (timMessage.getElementCount()>1
                        && timMessage.getElement(0).getType() == TIMElemType.Text
                        && timMessage.getElement(1).getType() == TIMElemType.Text
                        && "nfcustomeinfo2".equals(((TIMTextElem)timMessage.getElement(1)).getText()))
                    message = new GiftMessage(timMessage);
                else if (timMessage.getElementCount()>1
                        && timMessage.getElement(0).getType() == TIMElemType.Text
                        && timMessage.getElement(1).getType() == TIMElemType.Custom
                        && "nfcustomeinfo1".equals(new String(((TIMCustomElem)timMessage.getElement(1)).getData()))) {
                    // Custom bytes are decoded with the platform default charset before
                    // comparison.
                    message = new OrderMessage(timMessage);
                }else if (timMessage.getElementCount()>1
                        && timMessage.getElement(0).getType() == TIMElemType.Text
                        && timMessage.getElement(1).getType() == TIMElemType.Custom
                        && "nfcustomeinfo2".equals(new String(((TIMCustomElem)timMessage.getElement(1)).getData())))
                    message = new GiftMessage(timMessage);
                else if (timMessage.getElementCount()>1
                        && timMessage.getElement(0).getType() == TIMElemType.Text
                        && timMessage.getElement(1).getType() == TIMElemType.Custom
                        && "nfcustomeinfo3".equals(new String(((TIMCustomElem)timMessage.getElement(1)).getData())))
                    message = new SystemNotificationMessage(timMessage);
                else if (timMessage.getElementCount()>1
                        && timMessage.getElement(0).getType() == TIMElemType.Text
                        && timMessage.getElement(1).getType() == TIMElemType.Custom
                        && "nfcustomeinfo4".equals(new String(((TIMCustomElem)timMessage.getElement(1)).getData())))
                    message = new SystemNotificationMessage(timMessage);
                else if (timMessage.getElementCount()>1
                        && timMessage.getElement(0).getType() == TIMElemType.Text
                        && timMessage.getElement(1).getType() == TIMElemType.Custom
                        && "nfcustomeinfo5".equals(new String(((TIMCustomElem)timMessage.getElement(1)).getData())))
                    message = new SystemNotificationMessage(timMessage);
                else
                    message = new TextMessage(timMessage);
                break;
            case Image:
                message = new ImageMessage(timMessage);
                break;
            case Sound:
                message = new VoiceMessage(timMessage);
                break;
            case Custom:
                // A custom first element is only logged; message stays null.
                Log.i("LJL","消息：123456:"+new String(((TIMCustomElem)timMessage.getElement(0)).getData()));
                break;
            case Face:
                // Face elements are shown through TextMessage.
                message = new TextMessage(timMessage);
                break;
            case Location:
                message = new LocationMessage(timMessage);
                break;
            case Video:
                message = new VideoMessage(timMessage);
                break;
            default:
                // Unlisted element types leave message null.
                Log.i("LJL","无消息类型");
        }
        return message;
    }
}
