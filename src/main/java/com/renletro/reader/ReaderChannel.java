/*
 * Declares the operations a card-reader channel offers: open and close, card power-on, command
 * transfer, ID authentication and info reads, plus state with a listener hook.
 */
package com.renletro.reader;

import com.renletro.apdu.ApduMessage;

public interface ReaderChannel
{
	int close();

	ApduMessage cardPowerOn();

	public ApduMessage transCmd(ApduMessage msg);

	public ApduMessage transmitAPDU(ApduMessage msg);

	public ApduMessage authId(ApduMessage msg);

	public ApduMessage readInfo(ApduMessage msg);

	public ApduMessage openId();

	public int closeId();

	public int open();

	public int open(String serialId);

	public int state();

	void setStateAdapter(StateListener adapter);

}
