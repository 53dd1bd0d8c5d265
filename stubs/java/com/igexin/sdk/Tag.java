package com.igexin.sdk;

/**
 * Stand-in for the GeTui push SDK's tag: one name, as MyIGeTuiPushReceiver.setPushTag builds it.
 */
public class Tag {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
