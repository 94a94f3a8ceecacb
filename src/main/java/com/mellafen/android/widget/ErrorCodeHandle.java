/*
 * Translates integer error codes into Chinese messages that can be shown to the user. A single
 * shared instance is reached through getInstance, and init does the lookup with one switch
 * statement. The class keeps no state apart from that instance, so init returns the same text for
 * the same code and calls may come in any order. Known codes fall into ranges: 1–5, 10–21, 51–56,
 * 80, every value from 100 to 252, and 256. Every other int falls through to a generic
 * unknown-error text.
 */
package com.mellafen.android.widget;

/**
 * Lookup holder with no per-call state; the only field is the static reference to the shared
 * instance.
 */
public class ErrorCodeHandle {

    /**
     * Private so that code outside the class cannot create instances; getInstance is the only way
     * to get one.
     */
    private ErrorCodeHandle() {
    }

    /**
     * Null until the first getInstance call creates the instance; after that it always refers to
     * that same object.
     */
    private volatile static ErrorCodeHandle errorCodeHandle;

    /**
     * Synchronized on the class lock, so two threads making the first call at the same time cannot
     * both see null and build two instances. Each later call returns the object created on the
     * first call.
     */
    public static synchronized ErrorCodeHandle getInstance() {
        // Lazy creation: nothing is built until a caller first asks for the instance.
        if (errorCodeHandle == null) {
            errorCodeHandle = new ErrorCodeHandle();
        }
        return errorCodeHandle;
    }

    /**
     * 返回对应的错误信息
     */
    public String init(int errorCode) {

        // Assigned exactly once on every path, default included, so Java's definite-assignment
        // rule accepts the return at the end without an initial value.
        String errorMessage;

        // A plain int switch with one break per case, so no case falls into the next. The numbers
        // have gaps, and each missing value goes to default.
        switch(errorCode) {

            // Codes 1–5 cover server-side conditions: unknown server error, missing RSA private
            // key, server busy, maintenance, and cache service unreachable.
            case 1:
                errorMessage = "未知的服务器错误";
                break;
            case 2:
                errorMessage = "RSA私钥丢失";
                break;
            case 3:
                errorMessage = "服务器繁忙";
                break;
            case 4:
                errorMessage = "服务器正在维护";
                break;
            case 5:
                errorMessage = "缓存服务无法连接";
                break;
            // Codes 10–21 cover rejected requests: missing header check string, invalid or damaged
            // request, bad package name or API, incomplete input, unknown OS, no changes, bad
            // upload count or location, and cache lookups.
            case 10:
                errorMessage = "请求头验证串丢失";
                break;
            case 11:
                errorMessage = "无效的请求";
                break;
            case 12:
                errorMessage = "请求包体损坏";
                break;
            case 13:
                errorMessage = "无效的APP包名";
                break;
            case 14:
                errorMessage = "无效的API";
                break;
            case 15:
                errorMessage = "请填写完整信息后重试";
                break;
            case 16:
                errorMessage = "未知的APP运行环境系统";
                break;
            case 17:
                errorMessage = "未发现修改";
                break;
            case 18:
                errorMessage = "无效的上传文件数量";
                break;
            case 19:
                errorMessage = "无效的定位信息";
                break;
            case 20:
                errorMessage = "缓存项未找到";
                break;
            case 21:
                errorMessage = "缓存数据格式错误";
                break;
            // Codes 51–56 report file upload failures: file or form too large, corrupted in
            // transit, not found, not stored, and upload component missing.
            case 51:
                errorMessage = "上传的文件过大";
                break;
            case 52:
                errorMessage = " 提交的表单数据总量过大";
                break;
            case 53:
                errorMessage = "文件上传过程中被损坏";
                break;
            case 54:
                errorMessage = "未找到上传文件";
                break;
            case 55:
                errorMessage = "上传文件未能存储";
                break;
            case 56:
                errorMessage = "文件上传组件丢失";
                break;
            // Code 80 stands alone between the upload range and the 100-range and reports
            // insufficient balance.
            case 80:
                errorMessage = "余额不足";
                break;
            // From 100 up to 252 every value has its own case. The group opens with settings,
            // device registration, verification code, password and account creation.
            case 100:
                errorMessage = "未知的设置项";
                break;
            case 101:
                errorMessage = "注册设备失败";
                break;
            case 102:
                errorMessage = "无效的设备";
                break;
            // Codes 107–113 describe login and account state: not registered, must log in, session
            // expired, logged in elsewhere, frozen, banned, and invalid status.
            case 103:
                errorMessage = "无效的验证码";
                break;
            case 104:
                errorMessage = "密码错误";
                break;
            case 105:
                errorMessage = "创建账号失败";
                break;
            case 106:
                errorMessage = "创建用户token失败";
                break;
            case 107:
                // Codes 121–124 cover order creation: unknown category, invalid unit price, too
                // many cancellations, and creation failure.
                errorMessage = "账号未注册";
                break;
            case 108:
                errorMessage = "请登录";
                break;
            case 109:
                // Codes 127–134 cover becoming a model and the model's status, from incomplete
                // profile to a permanent ban.
                errorMessage = "登陆已过期，请重新登陆";
                break;
            case 110:
                errorMessage = "在其它设备上登录";
                break;
            case 111:
                errorMessage = "账号已冻结";
                break;
            case 112:
                errorMessage = " 账号已封停";
                break;
            // Codes 138–165 relate to orders, sign-ups, progress, reviews, follows and reports,
            // such as order timed out, models full, already reviewed, and cannot follow yourself.
            case 113:
                errorMessage = "无效的账号状态";
                break;
            case 114:
                errorMessage = " 基本信息待完善";
                break;
            case 115:
                errorMessage = "设置密码失败";
                break;
            case 116:
                errorMessage = "保存用户信息失败";
                break;
            case 117:
                errorMessage = "保存用户头像失败";
                break;
            case 118:
                errorMessage = "用户交易信息未找到";
                break;
            case 119:
                errorMessage = "发送SMS短信失败";
                break;
            case 120:
                errorMessage = "MS服务器返回错误";
                break;
            case 121:
                errorMessage = "未知的订单品类";
                break;
            case 122:
                errorMessage = "无效的订单单价";
                break;
            case 123:
                // Codes 169–173 concern live-stream schedules and logs; 174–177 concern gifts and
                // the transaction records they create.
                errorMessage = "取消次数超过限制";
                break;
            case 124:
                errorMessage = "创建订单失败";
                break;
            case 125:
                errorMessage = "修改用户信息被拒绝";
                break;
            case 126:
                errorMessage = "修改用户信息失败";
                break;
            case 127:
                errorMessage = "模特信息待完善";
                break;
            case 128:
                // Codes 184–185 cover payment channel and top-up creation; 186–190 cover model
                // videos and media files.
                errorMessage = "创建模特申请失败";
                break;
            case 129:
                errorMessage = "支付账号已存在";
                break;
            case 130:
                errorMessage = "创建支付账号失败";
                break;
            // Codes 192–194 are about real-name verification; 195–203 are about fund accounts and
            // withdrawals, which require that verification first (198).
            case 131:
                errorMessage = "需要先成为模特";
                break;
            case 132:
                errorMessage = "模特身份已被封停";
                break;
            case 133:
                errorMessage = "模特身份永封";
                break;
            case 134:
                errorMessage = "无效的模特状态";
                break;
            case 135:
                errorMessage = "上传文件为空";
                break;
            case 136:
                errorMessage = "文件转存到COS失败";
                // Codes 209–212 govern tag binding; the message for 210 states the limit of three
                // bound tags.
                break;
            case 137:
                errorMessage = "多媒体文件信息保存失败";
                break;
            case 138:
                errorMessage = "订单已超时";
                // Codes 215–218 concern the "看一眼" (take a look) feature and cancelling an online
                // order once it has started.
                break;
            case 139:
                errorMessage = "模特已选满";
                break;
            case 140:
                // Codes 220–225 cover invitations: not found, timed out, accepted, rejected,
                // invalid status, and inviting yourself.
                errorMessage = "无效操作";
                break;
            case 141:
                errorMessage = "无效的模特ID";
                break;
            case 142:
                errorMessage = "选择模特失败";
                break;
            case 143:
                errorMessage = "模特报名订单失败";
                // Code 230's text reports a successful RMB-to-diamond conversion; it is still
                // returned through the same path as every other code.
                break;
            case 144:
                errorMessage = "订单未找到";
                break;
            // The text for this code tells the user that withdrawals are only allowed on Tuesdays
            // or Thursdays.
            case 145:
                errorMessage = "设置订单状态失败";
                break;
            case 146:
                errorMessage = "当前状态不能完成订单";
                break;
            case 147:
                errorMessage = "订单进度未找到";
                // Codes 242–248 cover WeChat login, gentleman-medal counts and orders, and answer
                // and question records, where empty id lists are rejected.
                break;
            case 148:
                errorMessage = "设置进度状态失败";
                break;
            case 149:
                errorMessage = "当前进度状态不允许评价";
                break;
            case 150:
                // Codes 250–252 cover uploaded images: duplicates, ownership, and status changes.
                errorMessage = "已经评价过该进度";
                break;
            case 151:
                errorMessage = "保存评价信息失败";
                break;
            case 152:
                errorMessage = "无效的订单状态";
                break;
            case 153:
                errorMessage = "不能报名自己发布的订单";
                break;
            case 154:
                errorMessage = "当前状态不能取消订单";
                break;
            case 155:
                errorMessage = "评价的标签组未找到";
                break;
            case 156:
                errorMessage = "已关注模特";
                break;
            case 157:
                errorMessage = "关注模特失败";
                break;
            case 158:
                errorMessage = "未关注该模特";
                break;
            case 159:
                errorMessage = "不能关注自己";
                break;
            case 160:
                errorMessage = "创建进度日志失败";
                break;
            case 161:
                errorMessage = "进度日志已存在";
                break;
            case 162:
                errorMessage = "当前状态不能设置进度状态";
                break;
            case 163:
                errorMessage = "档期冲突，请检查档期";
                break;
            case 164:
                errorMessage = "已经报名过该订单";
                break;
            case 165:
                errorMessage = "已举报过该订单";
                break;
            case 166:
                errorMessage = "汇报定位信息失败";
                break;
            case 167:
                errorMessage = "用户未设置定位信息";
                break;
            case 168:
                errorMessage = "需要先成为客服";
                break;
            case 169:
                errorMessage = " 无效的直播排班";
                break;
            case 170:
                errorMessage = "排班信息未找到";
                break;
            case 171:
                errorMessage = "直播已经开启";
                break;
            case 172:
                errorMessage = "直播日志未找到";
                break;
            case 173:
                errorMessage = "目标需要是模特";
                break;
            case 174:
                errorMessage = "礼物未找到";
                break;
            case 175:
                errorMessage = "礼物情境与订单记录不匹配";
                break;
            case 176:
                errorMessage = "创建交易记录失败";
                break;
            case 177:
                errorMessage = "创建礼物赠送日志失败";
                break;
            case 178:
                errorMessage = "无效的线上订单状态";
                break;
            case 179:
                errorMessage = "延长线上单时间失败";
                break;
            case 180:
                errorMessage = "未找到该模特的订单报名信息";
                break;
            case 181:
                errorMessage = "模特已被其他人选走";
                break;
            case 182:
                errorMessage = "创建私聊记录失败";
                break;
            case 183:
                errorMessage = "已经选择了该模特";
                break;
            case 184:
                errorMessage = "无效的支付渠道";
                break;
            case 185:
                errorMessage = "创建充值信息失败";
                break;
            case 186:
                errorMessage = "视频审核中,暂时不能设置成默认视频";
                break;
            case 187:
                errorMessage = "只能操作自己的视频";
                break;
            case 188:
                errorMessage = "修改视频失败";
                break;
            case 189:
                errorMessage = "模特视频已存在";
                break;
            case 190:
                errorMessage = "多媒体文件不存在";
                break;
            case 191:
                errorMessage = "调取回调方法失败";
                break;
            case 192:
                errorMessage = "初始化实名认证失败";
                break;
            case 193:
                errorMessage = "实名认证凭据未找到";
                break;
            case 194:
                errorMessage = "无效的实名认证请求";
                break;
            case 195:
                errorMessage = "资金账号未找到";
                break;
            case 196:
                errorMessage = "只能操作自己的资金账号";
                break;
            case 197:
                errorMessage = "停用资金账号失败";
                break;
            case 198:
                errorMessage = "需要先实名认证";
                break;
            case 199:
                errorMessage = "提现余额不足";
                break;
            case 200:
                errorMessage = "无效的提现凭据";
                break;
            case 201:
                errorMessage = "不是自己创建的提现凭据";
                break;
            case 202:
                errorMessage = "创建提现申请失败";
                break;
            case 203:
                errorMessage = "无效的资金账号状态";
                break;
            case 204:
                errorMessage = "删除前请先把其它视频设置为封面";
                break;
            case 205:
                errorMessage = "品类异常";
                break;
            case 206:
                errorMessage = "该模特已在您订单的时间段里接单其他活动，请您修改新的时间段重新下单";
                break;
            case 207:
                errorMessage = "提交投诉失败";
                break;
            case 208:
                errorMessage = "账号所有者姓名与实名认证信息不匹配";
                break;
            case 209:
                errorMessage = "无效的标签状态";
                break;
            case 210:
                errorMessage = " 已绑定太多标签, 需要先解绑部分标签才可以继续绑定(最多三个)";
                break;
            case 211:
                errorMessage = "已绑定该标签,不能重复绑定";
                break;
            case 212:
                errorMessage = " 绑定标签失败";
                break;
            case 213:
                errorMessage = "无效的进度状态";
                break;
            case 214:
                errorMessage = " 需要先评价";
                break;
            case 215:
                errorMessage = " 线上单没有\"看一眼\"功能";
                break;
            case 216:
                errorMessage = "该条报名已经使用过\"看一眼\"的权利了,不能重复使用";
                break;
            case 217:
                errorMessage = "创建\"看一眼\"记录失败";
                break;
            case 218:
                errorMessage = "线上单开始后不允许取消";
                break;
            case 219:
                errorMessage = "未能成功退还线下单冻结金额";
                break;
            case 220:
                errorMessage = "未找到指定的邀请";
                break;
            case 221:
                errorMessage = "邀请已超时";
                break;
            case 222:
                errorMessage = "邀请已同意";
                break;
            case 223:
                errorMessage = "邀请已拒绝";
                break;
            case 224:
                errorMessage = "无效的邀请状态";
                break;
            case 225:
                errorMessage = "不允许邀请自己";
                break;
            case 226:
                errorMessage = "无效的用户ID";
                break;
            case 227:
                errorMessage = "创建投诉信息失败";
                break;
            case 228:
                errorMessage = "已经申请过见面付";
                break;
            case 229:
                errorMessage = "设置企业信息失败";
                break;
            case 230:
                errorMessage = "RMB转换钻石成功";
                break;
            case 231:
                errorMessage = "该时间段不能进行约单";
                break;
            case 232:
                errorMessage = "不能删除唯一的视频";
                break;
            case 233:
                errorMessage = "该订单当前状态不能被删除";
                break;
            case 234:
                errorMessage = "每周二或每周四才能提现，请知晓";
                break;
            case 235:
                errorMessage = "已经将该用户拉入黑名单";
                break;
            case 236:
                errorMessage = "用户不符合获得赠送钻石的要求";
                break;
            case 237:
                errorMessage = "用户昵称已存在";
                break;
            case 238:
                errorMessage = "用户不是经纪人";
                break;
            case 239:
                errorMessage = "没有可以接收的礼物";
                break;
            case 240:
                errorMessage = "该用户已经是经纪人";
                break;
            case 241:
                errorMessage = "上传错误信息失败";
                break;
            case 242:
                errorMessage = "微信登录失败";
                break;
            case 243:
                errorMessage = "绅士勋章次数不足";
                break;
            case 244:
                errorMessage = "创建绅士勋章订单失败";
                break;
            case 245:
                errorMessage = "答案ids不能为空";
                break;
            case 246:
                errorMessage = "创建答题记录失败";
                break;
            case 247:
                errorMessage = "问题ids不能为空";
                break;
            case 248:
                errorMessage = "答案删除失败";
                break;
            case 249:
                errorMessage = "该手机号已绑定其他账号";
                break;
            case 250:
                errorMessage = "该图片已经存在";
                break;
            case 251:
                errorMessage = "该图片不是您的文件";
                break;
            case 252:
                errorMessage = "修改图片状态失败";
                break;
            // 256 is the only code above 252; 253, 254 and 255 have no case and reach default.
            case 256:
                errorMessage = "模特编号不存在";
                break;
            // Catches 0, negatives, 6–9, 22–50, 57–79, 81–99, 253–255 and anything above 256, and
            // returns the generic "unknown error" text.
            default:
                errorMessage = "未知错误";
                break;

        }

        // Always non-null, because every branch above assigns a string literal.
        return errorMessage;

    }

}
