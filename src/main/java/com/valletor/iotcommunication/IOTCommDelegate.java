/*
 * Callbacks through which IOTComm reports connection success, received data, search results,
 * search completion and status or error text.
 */
package com.valletor.iotcommunication;

public abstract interface IOTCommDelegate
{
  public abstract void iotCommunicateInfo(String info, String mac);

  public abstract void receivedSearchResultData(byte[] data);

  public abstract void searchFinish();

  public abstract void tcpDidConnectSuccessWithMAC(String mac);

  public abstract void tcpDidReceivedData(byte[] data, String mac);
}
