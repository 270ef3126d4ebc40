/*
 * Holds one auth card's type, display code, URL and optional image payload, built by chaining
 * setters that each return this.
 */
package com.jalnelin.tv_v2.model.auth;

public class AuthRequest {

    public enum AuthType{
        LOGIN,
        PROFILE
    }

    /**
     * Defaults to LOGIN when setType is never called.
     */
    private AuthType type = AuthType.LOGIN;
    private String   code;
    private Object   payload;
    private String   url;

    public AuthRequest setType(AuthType type) {
        this.type = type;
        return this;
    }

    public AuthRequest setPayload(Object payload) {
        this.payload = payload;
        return this;
    }

    public AuthRequest setCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * Visible within the package and to subclasses; AuthCardPresenter reads it to decide whether
     * to load an image.
     */
    protected Object getPayload() {
        return payload;
    }

    public AuthRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }

    public AuthType getType() {
        return type;
    }
}
