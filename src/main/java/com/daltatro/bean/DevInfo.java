/*
 * Carries one camera's identity and stream details between screens; being Serializable, it travels
 * as the "devInfo" intent extra and comes back in results. MainActivity matches rows by devid, so
 * devid acts as the key, while name and netType are the only fields changed after construction.
 */
package com.daltatro.bean;

import java.io.Serializable;

/**
 * 摄像头信息
 */
public class DevInfo implements Serializable {

    /**
     * Stays null after construction until setName is called.
     */
    private String name;
    private String devid;
    private int hkid;
    private String videotype;
    private String audioType;
    private int netType;

    public DevInfo(String devid, int hkid, String videotype, String audioType, int netType, int status) {
        this.devid = devid;
        this.hkid = hkid;
        this.videotype = videotype;
        this.audioType = audioType;
        this.netType = netType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDevid() {
        return devid;
    }

    public int getHkid() {
        return hkid;
    }

    public String getVideotype() {
        return videotype;
    }

    public String getAudioType() {
        return audioType;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }
}
