package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's record of a finished share, handed to
 * SnsPostListener.onComplete; the app reads nothing from it.
 */
public class SocializeEntity {
}
