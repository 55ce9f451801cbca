package com.dortarix.vinnylive;

/**
 * 直播库的公共常量接口（LiveParam、CameraNewView 实现它）
 */
public interface Constants {
}
