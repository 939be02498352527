/*
 * Holds app-wide constants: the result codes the backend returns for general, login, registration
 * and password actions. It also holds mutable cloud settings that other classes read when they
 * build requests.
 */
package com.example.administrator.feituapp.urls;

/**
 * 存放公共的数据值
 */
public class Contanst {
    public static final String MSG_NORMAL_SUCCESS = "N0000";//普通全局成功后台返回的数据
    public static final String MSG_ERROR_CODE = "E0000";//错误的返回数据
    public static final String MSG_LOGIN_NORMAL_SUCCESS = "N0001";//登录的个人成功
    public static final String MSG_LOGIN_PWD_ERROR = "E0001";//登录的密码错误
    public static final String MSG_LOGIN_MOBILE_ERROR = "E0002";//登录的用户名不存在


    public static final String MSG_REGISTER_NORMAL_SUCCESS = "N0002";//注册的个人成功
    public static final String MSG_REGISTER_EXIST_ERROR = "E0003";//注册的用户名已经存在
    public static final String MSG_REGISTER_FAIL_ERROR = "E0004";//注册的用户名失败
    public static final String MSG_REGISTER_CODE_ERROR = "E0005";//验证码不正确

    public static final String fastLoginPwdSussCode = "N0002";//快速登录设置新密码的成功

    public static  String cloudType="";//默认为公共云

    /**
     * Evaluated once when the class loads, so a later change to cloudType does not alter it;
     * androidCheckImage in AndroidToHtml assigns basMsesUrl and cloudFlag directly instead. With
     * cloudType empty the path is the host followed by "api/".
     */
    public static String basMsesUrl ="https://app.viewer.example/"+cloudType+"api/";//接口的基础地址


    public static final String PWD_CHANGE_FAIL_CODE_ERROR = "E0006";//修改密码的时候公有云无权限

    public static String cloudFlag = "0";       //标志当前地址的云  私有云是"1" 公共云是"0"
    public static final String officialHosId = "10001201";    //官方医院的ID
    public static final String QRCODENCODE = "http://app.viewer.example/QR/index.html?key=";
    public static final String CONNECT_TYPE  = "hospital";
    public static final String VERSION_CODE = "V2.2";//版本号
}
