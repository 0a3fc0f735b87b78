package com.umeng.socialize.controller;

/**
 * Stand-in for the umeng social SDK (not the real SDK): hands out a share service.
 */
public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
