package com.talbetec.angelwx.bean;

/**
 * 购买、加入课程返回，与注册返回同形
 */
public class BuyCourseRetData extends RegisterRetData {
}
