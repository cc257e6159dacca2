/*
 * Unit tests for EcgPkt, built with its builder and read back through FunDoPkt.parse. They check
 * that parsing returns an EcgPkt whose bytes re-encode unchanged. They check how the response and
 * need-response flags come out of a parse for different keys. They also check that isResponseOf
 * pairs a response with its request only by key pair and matching random id.
 */
package com.valbelia.bluetooth.pkt.FunDo;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EcgPktTest {

    /**
     * A null randomId leaves the builder's own random id; isRsp is passed as given, and null
     * leaves the direction unset.
     */
    private static FunDoPkt ecg(int key, Integer randomId, boolean needResponse, Boolean isRsp) {
        FunDoPkt.Builder b = EcgPkt.newBuilder().setKey(key).setNeedResponse(needResponse).setRsp(isRsp);
        return randomId == null ? b.build() : b.setRandomId(randomId).build();
    }

    @Test
    public void buildThenParseGivesTheSamePacketOfItsCmd() {
        FunDoPkt pkt = EcgPkt.newBuilder().setKey(EcgPkt.KEY_SYNC_HISTORY_REQ).setRandomId(null)
                .setNeedResponse(true).setValueType(2).setTimestamp(1700000000123L)
                .setValue(new byte[]{1, 2, 3}).build();
        byte[] bytes = pkt.toBytes();

        FunDoPkt parsed = FunDoPkt.parse(bytes);

        assertTrue(parsed instanceof EcgPkt);
        // Comparing re-encoded bytes checks every field at once, including the value type,
        // timestamp and payload.
        assertArrayEquals(bytes, parsed.toBytes());
    }

    @Test
    public void theKeyTellsResponsesWhenTheDirectionIsUnknown() {
        // Parsed packets carry no direction: the key decides, and a response needs no response.
        FunDoPkt content = FunDoPkt.parse(ecg(EcgPkt.KEY_CONTENT, null, true, false).toBytes());
        // Sent as a request needing a response, yet after the parse the content key alone makes it
        // a response that needs none.
        assertTrue(content.isRsp());
        assertFalse(content.isNeedResponse());

        // A start of unknown direction is a request that needs no response...
        FunDoPkt start = FunDoPkt.parse(ecg(EcgPkt.KEY_START, null, true, false).toBytes());
        assertFalse(start.isRsp());
        assertFalse(start.isNeedResponse());
        // ...while other requests keep the flag they were sent with.
        FunDoPkt examine = FunDoPkt.parse(ecg(EcgPkt.KEY_EXAMIN_START, null, true, false).toBytes());
        assertFalse(examine.isRsp());
        assertTrue(examine.isNeedResponse());
    }

    @Test
    public void aResponseAnswersOnlyItsPairedRequestWithTheSameRandomId() {
        FunDoPkt start = ecg(EcgPkt.KEY_START, 7, true, false);
        FunDoPkt history = ecg(EcgPkt.KEY_SYNC_HISTORY_REQ, 9, true, false);

        assertTrue(ecg(EcgPkt.KEY_ON_START, 7, false, null).isResponseOf(start));
        assertTrue(ecg(EcgPkt.KEY_SYNC_HISTORY_RSP, 9, false, null).isResponseOf(history));
        // The right key pair for history, but random id 8 does not match the request's 9.
        assertFalse(ecg(EcgPkt.KEY_SYNC_HISTORY_RSP, 8, false, null).isResponseOf(history));
        // The random id matches, but ON_START answers START, not the history request.
        assertFalse(ecg(EcgPkt.KEY_ON_START, 9, false, null).isResponseOf(history));
        // Content is a response, but answers no request.
        assertFalse(ecg(EcgPkt.KEY_CONTENT, 7, false, null).isResponseOf(start));
    }
}
