/*
 * Plain holder for one contact record, an int id and four strings; ContactDBTest builds these,
 * stores them through ContactDB and reads them back.
 */
package com.velvilix.lockseal.Modal;

public class Contact {
    private int id;
    private String appid, name, password, imei;

    public void setId(int id) {
        this.id = id;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
