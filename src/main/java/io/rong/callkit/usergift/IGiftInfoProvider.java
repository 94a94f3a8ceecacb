/*
 * Supplies user info lists asynchronously through IContactCardInfoCallback. One lookup takes a
 * user id, target id and app id; the other returns all contacts.
 */
package io.rong.callkit.usergift;

import io.rong.imlib.model.UserInfo;

import java.util.List;

public interface IGiftInfoProvider {
    void getContactAppointedInfoProvider(String userId, String targetId, String appId, IContactCardInfoCallback callback);

    void getContactAllInfoProvider(IContactCardInfoCallback callback);

    public interface IContactCardInfoCallback {
        void getContactCardInfoCallback(List<? extends UserInfo> userInfoList);
    }
}
