package com.vk.sdk;

/**
 * Stand-in for the VK SDK's VKAccessToken: the token string a login returns.
 */
public class VKAccessToken {

    public final String accessToken;

    public VKAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
