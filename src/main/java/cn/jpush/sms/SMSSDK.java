package cn.jpush.sms;

/**
 * The SMS SDK's switches: DEBUG_MODE turns on the SDK's log (util.Logger).
 */
public class SMSSDK {
    public static boolean DEBUG_MODE = false;
}
