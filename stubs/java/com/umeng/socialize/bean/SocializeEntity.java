package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng social SDK (not the real SDK): what a share service posted
 * (its descriptor and the share text), handed to the listener when a post completes.
 */
public class SocializeEntity {
	public final String descriptor;
	public String shareContent;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
