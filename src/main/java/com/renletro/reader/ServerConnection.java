/*
 * Carries reader traffic to one decoding server at a time over TCP. connect opens the socket and
 * picks one of two channel types by the configured access account; transmit sends one message and
 * returns the server's reply, and disconnect closes whichever channel is active. State changes go
 * to the listener: 5 while connecting, 6 when connected, 8 during a transfer and 4 after a failed
 * connect. setServer must be called before connect.
 */
package com.renletro.reader;

import android.util.Log;

import com.renletro.apdu.ApduMessage;
import com.renletro.bytes.ByteUtil;
import com.renletro.channel.ReportChannel;
import com.renletro.command.ReaderCommands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ServerConnection
{

	private ReaderServerInfo	server;

	private ReportChannel		channel;
	
	private UnicomChannel		unicomChannel;
	
	private StateListener		listener;

	private String				tag		= "ReaderServer";

	/**
	 * Starts at 4, the same value set after a failed connect.
	 */
	private int					state	= 4;
	
	/**
	 * Set by connect; it selects which channel transmit and disconnect use, so both depend on the
	 * last connect call.
	 */
	private String 				carrier = "";

	public ServerConnection(StateListener listener)
	{
		super();
		this.listener = listener;
	}

	/**
	 * Returns 0 on success, -2 without a configuration or server, -9 when any error occurs while
	 * opening, and otherwise the handshake result.
	 */
	public int connect(ManagerInfo managerInfo)
	{
		int result = 0;
		if (managerInfo == null || server == null) { return -0x02; }

		Log.e(tag, "正在连接后台...  " + server.host() + "  " + server.port());
		ReaderLog.writeLog("正在连接后台...  " + server.host() + "  " + server.port() );
		final byte[] ss = new byte[2000];
		final short[] rl = new short[1];
		
		ReaderCommands.buildCommand(new byte[0], (short) 0, ss, rl, (byte) 0x01);
		try
		{
			// connecting
			setState(5);

			// Reads time out after 10 seconds, and the connect itself times out after 5 seconds.
			final Socket socket = new Socket();
			socket.setTrafficClass(0x12);
			socket.setReceiveBufferSize(64);
			socket.setSendBufferSize(64);
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(10 * 1000);
			socket.bind(null);
			socket.connect(new InetSocketAddress(server.host(), server.port()), 5000);
			
			if(managerInfo.accessAccount().equals("unicom_china")) {
				carrier = managerInfo.accessAccount();
				unicomChannel = new UnicomChannel(socket);
				// connected
				setState(6);
			}else{
				carrier = "";
				// Other accounts go through a report channel whose handshake result becomes the
				// return value; state 6 is set only when it returns 0.
				channel = ReportChannel.open(socket, null, new DeviceInfoReporter(managerInfo, server));
				result = channel.handshake(null);
				
				if (result == 0)
				{
					setState(6);
				}
			}
		}
		catch (final Throwable th)
		{
			th.printStackTrace();
			setState(4);
			result = -9;
		}

		return result;
	}

	/**
	 * Forces command byte 0x10 on the message before sending; returns null on I/O failure and
	 * always restores state 6.
	 */
	public ApduMessage transmit(ApduMessage msg)
	{
		try
		{
			long start = System.currentTimeMillis();
			// transferring over the network
			setState(8);

			msg.setCommand((byte) 0x10);
			ApduMessage retMessage = null;
			
			if(carrier.equals("unicom_china")) {
				unicomChannel.send(msg);
				retMessage = unicomChannel.receive(msg);
			}else{
				channel.send(msg);
				retMessage = channel.receive(msg);
			}
			
			ReaderLog.writeLog("====网络数据传输  " + (System.currentTimeMillis() - start) + "毫秒");

			return retMessage;
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			return null;
		}finally{
			setState(6);
		}

	}

	public ReaderServerInfo getServer()
	{
		return server;
	}

	public ServerConnection setServer(ReaderServerInfo server)
	{
		this.server = server;
		Log.d(tag, "切换后台服务器：" + server);
		return this;
	}

	protected void setState(int state)
	{
		this.state = state;
		if (listener != null)
		{
			listener.stateChanged(state);
		}
	}

	public void disconnect()
	{
		// For this carrier, a built command frame is sent and the reply is read in full before the
		// channel is closed: one type byte, a two-byte length, length minus 2 data bytes and one
		// check byte.
		if(carrier.equals("unicom_china")) {
			try {
				byte[] ss = new byte[2000];
				short[] rl = new short[1];
				
				ReaderCommands.buildCommand(new byte[0], (short) 0, ss, rl, (byte) 0x01);
				unicomChannel.out.write(ss, 0, rl[0]);
				unicomChannel.out.flush();
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				byte[] msgType = new byte[1];
				unicomChannel.in.readFully(msgType);
				bs.write(msgType);
				byte[] len = new byte[2];
				unicomChannel.in.readFully(len);
				int dataLen = ByteUtil.readInt(false, 0, 2, len);
				bs.write(len);
				byte[] data = new byte[dataLen - 2];
				unicomChannel.in.readFully(data);
				bs.write(data);
				byte[] crc = new byte[1];
				unicomChannel.in.readFully(crc);
				bs.write(crc);
				if (unicomChannel != null) {
					unicomChannel.close(false);
					unicomChannel = null;
				}
				setState(4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			if (channel != null)
			{
				channel.close(true);
				channel = null;
			}
		}

	}
	
}
