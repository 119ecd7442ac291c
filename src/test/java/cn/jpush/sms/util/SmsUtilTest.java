/*
 * Robolectric tests for the SMS SDK's utility classes. They cover preference round trips through
 * SpWriter and SpReader, string, long and timestamp storage in the SdkCache singleton, and Logger
 * output gated by SMSSDK.DEBUG_MODE. The cache and the debug flag are shared static state, so the
 * logging test sets the flag back to false.
 */
package cn.jpush.sms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Log;

import cn.jpush.sms.SMSSDK;
import cn.jpush.sms.model.ErrorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the SDK's util classes still do with their names hidden (they decode to ""). */
@RunWith(RobolectricTestRunner.class)
public class SmsUtilTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void typedValuesAreWrittenAndReadBack() {
        // Each value type gets its own key, so every read-back exercises its own typed path.
        SpWriter.putPreference(mContext, "s", "text");
        SpWriter.putPreference(mContext, "i", 7);
        SpWriter.putPreference(mContext, "b", true);
        SpWriter.putPreference(mContext, "f", 1.5f);
        SpWriter.putPreference(mContext, "l", 9L);
        SpWriter.putPreference(mContext, "o", 2.5d);
        assertEquals("text", SpReader.getPreference(mContext, "s", ""));
        assertEquals(7, SpWriter.getPreference(mContext, "i", 0));
        assertEquals(true, SpReader.getPreference(mContext, "b", false));
        assertEquals(1.5f, SpWriter.getPreference(mContext, "f", 0f));
        assertEquals(9L, SpReader.getPreference(mContext, "l", 0L));
        // The test expects a stored double to read back through the string getter as its text
        // form.
        assertEquals("2.5", SpReader.getPreference(mContext, "o", ""));
        // The same key read with a double default is expected to give null.
        assertNull(SpReader.getPreference(mContext, "o", 2.5d));
    }

    @Test
    public void theCacheKeepsValuesAndItsTimestamp() {
        SdkCache cache = SdkCache.getInstance();
        cache.init(mContext);
        // A freshly initialised cache is expected to report timestamp 0 before any is set.
        assertEquals(Long.valueOf(0), cache.getTimestamp());
        cache.setTimestamp(1234L);
        assertEquals(Long.valueOf(1234), cache.getTimestamp());
        cache.putString("k", "v");
        assertEquals("v", cache.getString("k"));
        // The long is put straight into the public map under limit60, which getLongValue finds
        // from its two parts, "limit" and 60.
        cache.longCache.put("limit60", 3L);
        assertEquals(Long.valueOf(3), cache.getLongValue("limit", 60));
    }

    @Test
    public void theLogIsWrittenOnlyInDebugMode() {
        // the SDK's tag is hidden too: ""
        ErrorInfo result = new ErrorInfo(3002, "invalid phone");
        // With debug off, neither a result nor a warning is expected to produce a log entry.
        SMSSDK.DEBUG_MODE = false;
        Logger.logResult(result);
        Logger.logWarn("quiet");
        assertEquals(0, ShadowLog.getLogsForTag("").size());
        SMSSDK.DEBUG_MODE = true;
        Logger.logResult(result);
        Logger.logDebug("loud");
        // The flag is reset before the asserts, so a failing assert cannot leave debug mode on for
        // later tests.
        SMSSDK.DEBUG_MODE = false;
        assertEquals(Log.INFO, ShadowLog.getLogsForTag("").get(0).type);
        // The result log is expected to join the code and the message with no separator, so 3002
        // and invalid phone give 3002invalid phone.
        assertEquals("3002invalid phone", ShadowLog.getLogsForTag("").get(0).msg);
        assertEquals("loud", ShadowLog.getLogsForTag("").get(1).msg);
    }
}
