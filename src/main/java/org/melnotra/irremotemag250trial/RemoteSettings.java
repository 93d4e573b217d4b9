package org.melnotra.irremotemag250trial;

public class RemoteSettings {
    private String url;
    private String title;
    private String comment;
    private String token;
    private String region;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToken() {
        return token;
    }

    public void setUrl(String u) {
        url = u;
    }

    public String getRegion() {
        return region;
    }

    public void setToken(String t) {
        token = t;
    }

    public String getComment() {
        return comment;
    }

    public void setRegion(String r) {
        region = r;
    }

    public void setComment(String d) {
        comment = d;
    }

}
