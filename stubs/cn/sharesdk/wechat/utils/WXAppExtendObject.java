/*
 * Stand-in for the ShareSDK social sharing library (not rebuilt): an app-extend payload, the
 * extra information an app put into a message it shared to WeChat.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
    public String extInfo;
}
