/*
 * Request object handed to ApiService.post. It holds an operation id, a name-to-value map and a
 * separate map of files. The value map is seeded with shared fields: request id, app and OS type,
 * API, system, app and package versions, device id, and the current user's token when someone is
 * logged in. toString turns the value map into JSON, and that text is the body both converters
 * send; only MultipartConverterFactory reads the files, so plain sends ignore them. Callers add
 * their own fields with addNVP after construction.
 */
package com.lanvolin.squirrelaccountbook.network;

import android.os.Build;

import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.SharedPrefsUtil;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * API请求实体类
 */
public class ApiRequest implements Serializable {


    private static final long serialVersionUID = 1L;
    /**
     * Operation ids: each is sent as the requestId field and handed back to ResponseCallback, so
     * callers tell replies apart by it and the value must match what the server expects.
     */
    public static final int REGISTER_DEVICE = 1000;      // 注册设备号
    public static final int REGISTER_BY_PHONE = 1001;     // 注册账户
    public static final int REGISTER_SEND_MSG = 1002;     // 发送短信
    public static final int LOGIN = 1003;                 // 登陆
    public static final int BINDING_EMAIL = 1004;         // 绑定邮箱
    public static final int UNBOUND = 1005;               // 解绑
    public static final int CHANGE_PASS = 1006;           // 修改密码
    public static final int RESET_PASS = 1007;            // 重置密码
    public static final int TYPE_TOURIST_BACKUP = 1008;   // 游客备份
    public static final int MODIFY_PHOTO = 1009;          // 修改头像
    public static final int MODIFY_NAME = 1010;          // 修改昵称
    public static final int ADD_CATEGORY = 1011;          // 添加分类
    public static final int DELECT_CATEGORY = 1012;        // 删除分类
    public static final int ADD_INFO = 1013;               // 添加资源
    public static final int DELETE_INFO = 1014;            // 删除资源
    public static final int MODIFY_INFO = 1015;            // 修改资源
    public static final int ADD_ACCOUNTBOOK = 1016;        // 新增账本
    public static final int DELECT_ACCOUNTBOOK = 1017;     // 删除账本
    public static final int CHECK_VERSION = 1018;         // 检测版本
    public static final int NEW_AUTO_ACCOUNT = 1019;      // 新增自动记账
    public static final int MODIFY_AUTO_ACCOUNT = 1020;    // 修改自动记账
    public static final int DELETE_AUTO_ACCOUNT = 1021;    // 删除自动记账
    public static final int SET_BUGSET = 1022;             // 新增预算
    public static final int UPDATE_BUGSET = 1023;          // 修改预算
    public static final int GUESTUREPASS = 1024;           // 手势密码
    public static final int READ_MESSAGE = 1026;           // 阅读状态
    public static final int EXIT = 1027;                //  退出登陆
    public static final int CHECK_MAIN_TEXT = 1029;     // 发送主题
    public static final int UPDATE_MAIN_TEXT = 1030;    // 更新主题
    public static final int MODIFY_AUTO_SEND = 1034;
    public static final int TYPE_USER_BACKUP = 1035;    // 用户备份
    public static final int CLAIM_DATA = 1036;          // 获取数据
    public static final int TYPE_USER_DOWNLOAD_ALL = 1037;  // 全量下载
    public static final int TYPE_USER_DOWNLOAD_UPDATE = 1038;  // 增量下载
    public static final int CHECK_TOKEN = 1039;         // 检测token
    public static final int CHANGE_PHONE = 1040;        // 修改手机号
    public static final int FEED_BACK = 1042;           // 意见反馈
    public static final int TOKEN_XG = 1041;
    public static final int UPDATE_CATEGORY = 1043;     // 更新收支分类状态

    public static final int SANFANG_LOGIN = 6000;
    public static final int BIND_PHONE = 6001;

    public static final int FENGCHE_STATE = 3000;


    public static final int SEND_YANZHENG_EMAIL = 7000;     // 发送验证邮箱
    public static final int YANZHENG_EMAIL_STATE = 7002;    // 发送验证邮箱状态

    public static final int WELCOME_PAGE = 8002;            // 设备欢迎页


    public static final int UPLOAD_CATEGORY = 1111;     // 上传分类
    public static final int UPLOAD_ACCOUNT = 1113;      // 上传账单
    public static final int UPLOAD_ACCOUNT_IMAGE = 1997; //上传图片
    public static final int UPLOAD_BOOK = 1116;         // 上传账本
    public static final int UPLOAD_TOURIST_CATEGORY = 1123; // 游客分类
    public static final int UPLOAD_TOURIST_ACCOUNT = 1124;  // 游客账单
    public static final int UPLOAD_TOURIST_BOOK = 1125;     // 游客账本

    public static final int DOWLOAD_CATEGORY = 1141;     // 获取分类
    public static final int DOWLOAD_ACCOUNT = 1137;      // 获取账单
    public static final int DOWLOAD_BOOK = 1139;         // 获取账本




    public static final int UPLOAD_USERACCOUNT_SING = 4000;
    public static final int UPLOAD_USERACCOUNT = 4003;
    public static final int DOWNLOAD_USERACCOUNT = 4004;
    public static final int UPLOAD_USERACCOUNTDETAIL = 4009;
    public static final int DOWNLOAD_ACCOUNT_DETAIL = 4010;

    public static final int UPLOAD_AUTOACCOUNT = 4016;
    public static final int DOWNLOAD_AUTOACCOUNT = 4017;

    public static final int UPLOAD_BUDGET = 4023;
    public static final int DOWNLOAD_BUDGET = 4024;

    public static final int DOWNLOAD_DATE = 2005;
    public static final int ADD_LABEL = 2002;
    public static final int DEL_LABEL = 2004;
    public static final int ADD_BOOKCATEGORY = 2006;
    public static final int DEL_BOOKCATEGORY = 2007;

    public static final int UPLOAD_TOURIST_LABEL = 2020;
    public static final int UPLOAD_LABEL = 2021;
    public static final int DOWLOAD_LABEL = 2022;

    public static final int UPLOAD_TOURIST_BOOKCATEGORY = 2030;    // 上传游客的账本分类
    public static final int UPLOAD_BOOKCAEGORY = 2031;             // 上传账本分类
    public static final int DOWLOAD_BOOKCATEGORY = 2032;           // 下载账本分类

    public static final int HELLO_IMAGG = 2120;           // hello页面

    public static final int UPLOAD_CATEGORY_ORDER = 2260;           // 上传分类排序
    public static final int DOWNLOAD_CATEGORY_ORDER = 2261;           // 下载分类排序
    public static final int DATE_V1_TO_V2 = 2200;           // V1数据升级到V2
    public static final int UPLOAD_DATE_CHECK_NEW = 1992;           // 上传最新的状态



    /**
     * A HashMap, so key order in the JSON text is unspecified; putting a key again replaces its
     * value, including the seeded fields.
     */
    private Map<String,Object> nvps = new HashMap<String, Object>();
    /**
     * Only the multipart converter reads this map; toString does not include it.
     */
    private Map<String, File> fileMap = new HashMap<>();
    private int requestId;

    public int getRequestId() {
        return requestId;
    }

    /**
     * The token is read once for the null check and again for its value; with no current user the
     * token field is left out.
     */
    public ApiRequest(int requestId) {
        this.requestId = requestId;
        addNVP("requestId",requestId);
        addNVP("appType",1);
        addNVP("osType",0);
        addNVP("apiVersion",1);
        addNVP("systemVersion",String.valueOf(Build.VERSION.SDK_INT));
        addNVP("appVersion", CommonUtils.getPackageInfo2().versionName);
        addNVP("packageVersion",3);
        addNVP("mobileId",CommonUtils.getDeviceId());
        if (UserInfo.getCurUserInfo(MeApplication.getInstance()) != null) {
            addNVP("token", UserInfo.getCurUserInfo(MeApplication.getInstance()).getUserToken());
        }
    }

    public void addNVP(String key, Object value) {
        nvps.put(key, value);
    }

    // 取出nvp的值
    public Object getNVP(String key){
        return nvps.get(key);
    }

    // 修改nvp的值
    public void modifyNvp(String key,Object value){
        nvps.remove(key);
        addNVP(key, value);
    }

    // 清理参数，重置
    public void removeNVP(){
        nvps.clear();
        addNVP("requestId", requestId);
        addNVP("appType", 1);
        addNVP("osType", 0);
        addNVP("apiVersion", 1);
        addNVP("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
        addNVP("appVersion", CommonUtils.getPackageInfo2().versionName);
        addNVP("packageVersion", 3);
        addNVP("mobileId", CommonUtils.getDeviceId());
        if (UserInfo.getCurUserInfo(MeApplication.getInstance()) != null) {
            addNVP("token", UserInfo.getCurUserInfo(MeApplication.getInstance()).getUserToken());
        }
    }

    // 获取参数集合
    public Map<String,Object> getNVPS(){
        return nvps;
    }

    // json 格式
    public JSONObject getParams(){
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : nvps.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        }  catch (Exception e){
            e.printStackTrace();
        }
        return json;
    }

    // 添加文件进集合
    public Map<String,File> addFile(String name, File file){
        fileMap.put(name, file);
        return fileMap;
    }

    // 添加文件集合
    public Map<String, File> addFiles(Map<String, File> files){
        fileMap.putAll(files);
        return fileMap;
    }

    // 取出集合
    public Map<String, File> getFiles(){
        return fileMap;
    }

    /**
     * Same content as getParams().toString(); this string is the POST body in JsonConverterFactory
     * and the "json" part in MultipartConverterFactory.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : nvps.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        }  catch (Exception e){
            e.printStackTrace();
        }
        return json.toString();
    }
}
