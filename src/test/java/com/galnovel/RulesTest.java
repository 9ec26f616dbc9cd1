/*
 * Robolectric tests for three rules. The registry hands out listeners in order and replays them
 * after a rewind. fetchOdid answers from the store unless forced, and otherwise fails when there
 * is no config. decryptHex gives "" for non-hex, undecryptable and null input.
 */
package com.galnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * An application context, which the preference store needs.
     */
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Does nothing; only the identity of the instance matters to the assertions.
     */
    static AnalysisLib.OnConstIdListener listener() {
        return new AnalysisLib.OnConstIdListener() {
            public void onSuccess(String constId) {
            }

            public void onFail(String error) {
            }
        };
    }

    @Test
    public void registryReadsListenersInOrderAndRewinds() {
        // A new registry rather than getInstance, so listeners from other tests can't leak in.
        ConstIdListenerRegistry registry = new ConstIdListenerRegistry();
        AnalysisLib.OnConstIdListener first = listener();
        AnalysisLib.OnConstIdListener second = listener();
        registry.addListener(first);
        registry.addListener(second);
        assertSame(first, registry.nextListener());
        assertSame(second, registry.nextListener());
        // Reading past the end gives null.
        assertNull(registry.nextListener());
        registry.rewindListener();
        assertSame(first, registry.nextListener());
    }

    @Test
    public void fetchOdidAnswersFromStoreUnlessForced() {
        final List<String> answers = new ArrayList<>();
        OdidCallback callback = new OdidCallback() {
            public void onSuccess(String odid) {
                answers.add("ok " + odid);
            }

            public void onFail(String message) {
                answers.add("fail");
            }
        };
        // Nothing is stored and the config is null, so this call fails.
        AnalysisHelper.fetchOdid(context, null, false, callback);
        PrefsUtil.putPreference(context, "const_id", "stored-id");
        assertEquals("stored-id", AnalysisHelper.getConstId(context));
        // The stored id answers even though the config is still null.
        AnalysisHelper.fetchOdid(context, null, false, callback);
        // force skips the store, so the null config makes it fail.
        AnalysisHelper.fetchOdid(context, null, true, callback);
        assertEquals("[fail, ok stored-id, fail]", answers.toString());
    }

    @Test
    public void decryptHexGivesEmptyOnBadInput() {
        // "zz" is not hex, so parseInt throws.
        assertEquals("", AnalysisHelper.decryptHex("zz", "YOUR_AES_KEY"));
        // These 16 bytes were not made with this key, so doFinal fails and "" comes back.
        assertEquals("", AnalysisHelper.decryptHex("00112233445566778899AABBCCDDEEFF", "YOUR_AES_KEY"));
        // A null hex throws at hex.length(), and the catch handles that too.
        assertEquals("", AnalysisHelper.decryptHex(null, "YOUR_AES_KEY"));
    }
}
