/*
 * Feeds raw reply bodies to handleReply. Code 0 is expected to reach onSuccess with its data
 * object, and a non-zero code to pass through as the error code. A missing code or a body that
 * isn't JSON both give 1002. A post to a host that can't be reached is expected to fail with 3002,
 * reported asynchronously, hence the wait.
 */
package com.lormevel.sdk.network;

import static org.junit.Assert.assertEquals;

import com.lormevel.sdk.SdkTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The reply-code split: code 0 succeeds, any other code, a reply that isn't JSON and I/O fail. */
public class SDKHttpRequestUtilTest extends SdkTestBase {
    private final List<String> replies = new ArrayList<>();

    private final SDKHttpRequestCallback recorder = new SDKHttpRequestCallback() {
        public void onSuccess(SDKHttpResponseModel model) { replies.add("ok " + model.getDataObject().optString("a")); }
        public void onFail(SDKHttpErrorModel error) { replies.add("fail " + error.getErrorCode()); }
    };

    @Test
    public void replyCodesSplitSuccessFromFailure() {
        SDKHttpRequestUtil.handleReply("{\"code\":0,\"msg\":\"ok\",\"data\":{\"a\":\"b\"}}", recorder);
        SDKHttpRequestUtil.handleReply("{\"code\":13004,\"msg\":\"used\"}", recorder);
        SDKHttpRequestUtil.handleReply("{\"msg\":\"no code\"}", recorder);
        SDKHttpRequestUtil.handleReply("<html>", recorder);
        // No wait is needed here: the test expects handleReply to call the recorder before it
        // returns, in input order.
        assertEquals("[ok b, fail 13004, fail 1002, fail 1002]", replies.toString());
    }

    @Test
    public void unreachableHostIsAnHttpFailure() throws Exception {
        initSdk();
        SDKHttpRequestUtil.post("https://unreachable.example/api/user/v1/guest_login", Collections.emptyMap(), recorder);
        // The reply arrives later, so this polls until the recorder holds it.
        waitUntil(() -> !replies.isEmpty());
        assertEquals("[fail 3002]", replies.toString());
    }
}
