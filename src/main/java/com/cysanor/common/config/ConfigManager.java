package com.cysanor.common.config;

/**
 * 公共模块的运行配置
 */
public class ConfigManager {
    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final ConfigManager instance = new ConfigManager();
    private boolean releaseMode;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void setReleaseMode(boolean releaseMode) {
        this.releaseMode = releaseMode;
    }
}
