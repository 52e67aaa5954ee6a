/*
 * Plain holder for one release: its integer version code, display name, notes, download address
 * and the file name to save under. Nothing is validated or defaulted, so an unset String field
 * reads as null and versionCode as 0.
 */
package com.mitaro.update;

/**
 * 服务器上的最新版本信息
 */
public class UpdateInfo {
    private int versionCode;
    private String versionName;
    /** 升级说明 */
    private String updateInfo;
    /** apk 下载地址 */
    private String url;
    /** 保存的文件名 */
    private String fileName;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
