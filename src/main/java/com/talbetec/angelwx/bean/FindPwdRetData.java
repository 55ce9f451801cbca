package com.talbetec.angelwx.bean;

/**
 * 找回密码接口返回，与注册返回同形
 */
public class FindPwdRetData extends RegisterRetData {
}
