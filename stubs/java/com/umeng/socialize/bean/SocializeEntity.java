package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng social SDK (not the real SDK): the post handed to the listener when a share completes.
 */
public class SocializeEntity {
}
