package com.sydatro.base;

import java.util.Vector;

/**
 * Result of an operation: a success flag, a result object and a list of messages.
 */
public class Response
{
	/**
	 * A new Response reports failure until setResult(true) is called.
	 */
	private boolean result = false;
	private Object resultObj = null;
	/**
	 * The same Vector is returned and replaced without copying, so a caller's changes to it show
	 * in this response.
	 */
	private Vector msgList = new Vector();

	public void setResult(boolean result)
	{
		this.result = result;
	}

	public boolean isOk()
	{
		return result;
	}

	public void setResultObj(Object resultObj)
	{
		this.resultObj = resultObj;
	}

	public Object getReturnObj()
	{
		return resultObj;
	}

	public void addMsg(String msg)
	{
		msgList.add(msg);
	}

	public Vector getMsgList()
	{
		return msgList;
	}

	public void setMsgList(Vector msgList)
	{
		this.msgList = msgList;
	}
}
