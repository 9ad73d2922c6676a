package com.obdanex.sdk.ersdk;

/**
 * An enum with no constants cannot be instantiated. It only groups the nested constant holders.
 */
public enum ERConst {;

    /**
     * Holds the string keys for configuration entries. Renaming a value breaks lookups that use
     * the old text.
     */
    public enum ConfigKey{
        ;

        /**
         * Configuration Key:Applet Server URL setting
         */
        public static final String CONFIG_APPLET_SERVER = "AppletServer";
        /**
         * Configuration Key:Service-Proxy Server URL setting
         */
        public static final String CONFIG_SERVICE_PROXY_SERVER = "ServiceProxyServer";
        /**
         * Configuration Key:Log Server URL setting
         */
        public static final String CONFIG_LOG_SERVER = "LogServer";
        /**
         * Configuration Key:User Server URL setting
         */
        public static final String CONFIG_USER_SERVER = "UserServer";
        /**
         * Configuration Key:Client App Id
         */
        public static final String CONFIG_CLIENT_APP_ID = "ClientAppId";

    }


}
