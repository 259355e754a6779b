/*
 * ReportChannel.handshake calls handleReport once the server accepts the session header, and
 * returns its int as the handshake result.
 */
package com.renletro.bf;

import com.renletro.bi.ServerMessage;
import com.renletro.channel.ReportChannel;

/**
 * 握手后向服务器上报设备信息
 */
public interface ReportCallback {
    int handleReport(ReportChannel channel, ServerMessage lastReply);
}
