/*
 * Stand-in for the ShareSDK social sharing library (not rebuilt): a message from WeChat; its
 * mediaObject is the payload (here only WXAppExtendObject), or null.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
