/*
 * Keeps one shared object that tracks devices by MAC address, opens local or remote connections to
 * them, runs device searches and reports every outcome to a single delegate. Search and connection
 * callbacks are not passed to the delegate directly. They are first wrapped in broadcasts limited
 * to the app's own package. Two inner receivers, registered when the object is built, unpack those
 * broadcasts and call the delegate. The devices map is shared by connecting, searching, sending
 * and clearing. Set the delegate before events arrive, or they are dropped. exit unregisters the
 * receivers and resets the shared instance.
 */
package com.valletor.iotcommunication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.valletor.iotcommunication.bean.BaseConnect;
import com.valletor.iotcommunication.bean.ErrorInfo;
import com.valletor.iotcommunication.bean.LocalConnect;
import com.valletor.iotcommunication.bean.RemoteConnect;
import com.valletor.iotcommunication.bean.UsrDevice;
import com.valletor.iotcommunication.search.IotSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IOTComm
{
  /**
   * The search callback and the filter build their intents from the same text as a literal, not
   * from this field.
   */
  public static final String FIND_A_DEVICE = "com.valletor.iotcommunication.search.FIND_A_DEVICE";
  /**
   * These private constants are unused; the code spells out the same strings as literals. Changing
   * a value here alone has no effect.
   */
  private final String ACTION_CONNECT_DEVICE = "com.valletor.iotcommunication.IOTComm.CONNECT";
  private final String CONNECT_BREAK = "connect_break";
  private final String CONNECT_RECEIVE = "connect_receive";
  private final String CONNECT_SUCCESS = "connect_success";
  private final String TAG = IOTComm.class.getSimpleName();
  private Context context;
  private IOTCommDelegate cDelegete;
  private ConnectDeviceReceiver connectDeviceReceiver;
  private FindADeviceReceiver findADeviceReceiver;
  private ErrorInfo errorInfo = new ErrorInfo();
  /**
   * Both outcomes of a search use one action. A found device carries "data" and "dev" extras, and
   * the end of a search carries only "search_info". The receiver tells them apart by that extra.
   */
  private IotSearch.SearchDataCallBack searchDataCallBack = new IotSearch.SearchDataCallBack()
  {
    @Override
    public void onDataCallBack(Context context, byte[] data, UsrDevice uDev)
    {
      if (context != null)
      {
        Intent intent = new Intent("com.valletor.iotcommunication.search.FIND_A_DEVICE");
        // Restricting the intent to the sender's own package keeps the broadcast from reaching
        // other apps.
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        bundle.putSerializable("dev", uDev);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
      }
    }

    @Override
    public void searchFinish(Context context)
    {
      if (context != null)
      {
        Intent intent = new Intent("com.valletor.iotcommunication.search.FIND_A_DEVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("search_info", "search_finish");
        context.sendBroadcast(intent);
      }
    }
  };

  private static IOTComm instance = null;
  /**
   * Keyed by MAC. Entries come from connectDeviceWithMAC and from search results, so an entry can
   * exist without a connection.
   */
  private Map<String, UsrDevice> devices = new HashMap<>();

  private IOTComm(Context context)
  {
    this.context = context;
    registerNeededReceiver();
  }

  /**
   * Only the first call uses its context. For example, if a call with context A creates the
   * instance, a later call with context B returns that same object, still bound to A, until exit
   * resets it.
   */
  public static synchronized IOTComm getIOTCommInstance(Context context)
  {
    if (instance == null)
      instance = new IOTComm(context);
    return instance;
  }

  private void registerNeededReceiver()
  {
    this.findADeviceReceiver = new FindADeviceReceiver();
    IntentFilter filter = new IntentFilter("com.valletor.iotcommunication.search.FIND_A_DEVICE");
    registerAppReceiver(this.findADeviceReceiver, filter);
    this.connectDeviceReceiver = new ConnectDeviceReceiver();
    IntentFilter connFilter = new IntentFilter("com.valletor.iotcommunication.IOTComm.CONNECT");
    registerAppReceiver(this.connectDeviceReceiver, connFilter);
  }

  /**
   * On API 33 and above the receiver is registered as not exported, so only broadcasts from this
   * app reach it. Older versions use the overload without that flag.
   */
  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    if (Build.VERSION.SDK_INT >= 33)
      this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    else
      this.context.registerReceiver(receiver, filter);
  }

  /**
   * Closes each existing connection, then empties the map. Devices known only from search results
   * are removed as well.
   */
  public void clearAllConnect()
  {
    if (this.devices != null)
    {
      Iterator<String> iterator = this.devices.keySet().iterator();
      while (iterator.hasNext())
      {
        String mac = iterator.next();
        BaseConnect connect = this.devices.get(mac).getBaseConnect();
        if (connect != null)
        {
          connect.closeConnect();
          Log.d(this.TAG, "-------->break connect mac:" + mac);
        }
      }
      this.devices.clear();
    }
  }

  public void clearAllLocalConnect()
  {
    if (this.devices != null)
    {
      // MACs are gathered first and removed after the loop. Removing through the map while
      // iterating its key set would throw ConcurrentModificationException.
      ArrayList<String> list = new ArrayList<>();
      Iterator<String> iterator = this.devices.keySet().iterator();
      while (iterator.hasNext())
      {
        String mac = iterator.next();
        BaseConnect connect = this.devices.get(mac).getBaseConnect();
        if (connect != null)
        {
          if (connect.isLocal())
          {
            connect.closeConnect();
            list.add(mac);
          }
          // This logs every entry that has a connection, including remote ones that are left open.
          Log.d(this.TAG, "-------->break connect  mac:" + mac);
        }
      }
      Iterator<String> listIterator = list.iterator();
      while (listIterator.hasNext())
      {
        String mac = listIterator.next();
        this.devices.remove(mac);
      }
    }
  }

  /**
   * Mirrors clearAllLocalConnect for non-local connections. Entries with no connection are kept.
   */
  public void clearAllRemoteConnect()
  {
    if (this.devices != null)
    {
      ArrayList<String> list = new ArrayList<>();
      Iterator<String> iterator = this.devices.keySet().iterator();
      while (iterator.hasNext())
      {
        String mac = iterator.next();
        BaseConnect connect = this.devices.get(mac).getBaseConnect();
        if (connect != null)
        {
          if (!connect.isLocal())
          {
            connect.closeConnect();
            list.add(mac);
          }
          Log.d(this.TAG, "-------->break connect  dev  mac:" + mac);
        }
      }
      Iterator<String> listIterator = list.iterator();
      while (listIterator.hasNext())
      {
        String mac = listIterator.next();
        this.devices.remove(mac);
      }
    }
  }

  /**
   * A null isLocal throws when unboxed. The new connection is stored in the map before connect is
   * attempted, so a failed attempt still leaves the entry holding that connection. The boolean
   * result comes straight from connect(timeOut).
   */
  public boolean connectDeviceWithMAC(final Context context, Boolean isLocal, String mac, String pasd, String address, int port, int timeOut)
  {
    final BaseConnect connect;
    if (isLocal.booleanValue())
      connect = new LocalConnect(address, mac, pasd, port, isLocal.booleanValue());
    else
      connect = new RemoteConnect(address, mac, pasd, port, isLocal.booleanValue());
    // The listener broadcasts through the context passed to this method, not the one given at
    // construction. Every event carries the MAC that the connection reports.
    connect.setrListener(new BaseConnect.ReceiveDataListener()
    {
      @Override
      public void connectBreak(String info, String mac)
      {
        Intent intent = new Intent("com.valletor.iotcommunication.IOTComm.CONNECT");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("action", "connect_break");
        bundle.putString("mac", mac);
        bundle.putString("info", info);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
      }

      @Override
      public void connectSuccess(String mac)
      {
        Intent intent = new Intent("com.valletor.iotcommunication.IOTComm.CONNECT");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("action", "connect_success");
        bundle.putString("mac", mac);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
      }

      @Override
      public void onReceive(byte[] data, String mac)
      {
        Intent intent = new Intent("com.valletor.iotcommunication.IOTComm.CONNECT");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        bundle.putString("action", "connect_receive");
        bundle.putString("mac", mac);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
      }
    });
    // A known MAC keeps its UsrDevice, including the IP from a search, and only swaps the
    // connection. The old one is closed first so it cannot keep delivering events.
    if (this.devices.containsKey(mac))
    {
      Log.d(this.TAG, "------------>contains:" + mac);
      if (this.devices.get(mac).getBaseConnect() != null)
        this.devices.get(mac).getBaseConnect().closeConnect();
      this.devices.get(mac).setBaseConnect(connect);
    }
    else
    {
      Log.d(this.TAG, "------------>not contains:" + mac);
      UsrDevice uDev = new UsrDevice();
      uDev.setDevMac(mac);
      uDev.setDevIp(address);
      uDev.setBaseConnect(connect);
      this.devices.put(mac, uDev);
    }
    boolean isConnected = connect.connect(timeOut);
    Log.d(this.TAG, "------------>connected:" + isConnected + " mac:" + mac);
    return isConnected;
  }

  /**
   * Clearing instance makes the next getIOTCommInstance build a new object and register new
   * receivers.
   */
  public void exit()
  {
    if (this.findADeviceReceiver != null)
      this.context.unregisterReceiver(this.findADeviceReceiver);
    if (this.connectDeviceReceiver != null)
      this.context.unregisterReceiver(this.connectDeviceReceiver);
    clearAllConnect();
    instance = null;
  }

  public String getErrorInfo(String errorCode)
  {
    return this.errorInfo.getErrorInfo(errorCode);
  }

  /**
   * Unlike the clear methods, this removes the entry even when it has no connection.
   */
  public void removeConnectWithMAC(String mac)
  {
    if (!this.devices.containsKey(mac))
    {
      Log.d(this.TAG, "-------->break connect fail not contains dev  mac:" + mac);
    }
    else
    {
      if (this.devices.get(mac).getBaseConnect() != null)
        this.devices.get(mac).getBaseConnect().closeConnect();
      this.devices.remove(mac);
      Log.d(this.TAG, "-------->break connect  mac:" + mac);
    }
  }

  /**
   * Each call builds a new IotSearch. Results come back through searchDataCallBack as broadcasts
   * to FindADeviceReceiver, not as a return value.
   */
  public void searchDevicesWithTimeout(Context context, int timeOut)
  {
    IotSearch iotSearch = new IotSearch(context, timeOut, this.searchDataCallBack);
    iotSearch.search();
  }

  /**
   * The outcome goes only to the delegate. An unknown MAC and a failed send both report
   * "error_007". An entry with no connection throws NullPointerException, which is printed and also
   * reported as "error_007".
   */
  public void sendData(String mac, byte[] data)
  {
    if (!this.devices.containsKey(mac))
    {
      Log.d(this.TAG, "-------->send data fail not contains dev  mac:" + mac);
      if (this.cDelegete != null)
        this.cDelegete.iotCommunicateInfo("error_007", mac);
    }
    else
    {
      try
      {
        boolean isSend = this.devices.get(mac).getBaseConnect().send(data);
        if (this.cDelegete != null)
        {
          if (isSend)
            this.cDelegete.iotCommunicateInfo("Success to send data", mac);
          else
            this.cDelegete.iotCommunicateInfo("error_007", mac);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        if (this.cDelegete != null)
          this.cDelegete.iotCommunicateInfo("error_007", mac);
      }
    }
  }

  /**
   * With null, every delegate call is skipped and the events are lost without notice.
   */
  public void setcDelegete(IOTCommDelegate cDelegete)
  {
    this.cDelegete = cDelegete;
  }

  /**
   * Dispatches on the "action" extra. Success goes to tcpDidConnectSuccessWithMAC, received bytes
   * to tcpDidReceivedData, and a break passes its "info" text to iotCommunicateInfo.
   */
  private class ConnectDeviceReceiver extends BroadcastReceiver
  {
    private ConnectDeviceReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getStringExtra("action");
      if ((action.equals("connect_success")) && (IOTComm.this.cDelegete != null))
      {
        String mac = intent.getStringExtra("mac");
        IOTComm.this.cDelegete.tcpDidConnectSuccessWithMAC(mac);
      }
      if ((action.equals("connect_receive")) && (IOTComm.this.cDelegete != null))
      {
        byte[] data = intent.getByteArrayExtra("data");
        String mac = intent.getStringExtra("mac");
        IOTComm.this.cDelegete.tcpDidReceivedData(data, mac);
      }
      if ((action.equals("connect_break")) && (IOTComm.this.cDelegete != null))
      {
        String mac = intent.getStringExtra("mac");
        String info = intent.getStringExtra("info");
        IOTComm.this.cDelegete.iotCommunicateInfo(info, mac);
      }
    }
  }

  /**
   * A "search_finish" marker ends the search. Any other intent is treated as a found device and
   * must carry the "data" and "dev" extras.
   */
  private class FindADeviceReceiver extends BroadcastReceiver
  {
    private FindADeviceReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      String searchInfo = intent.getStringExtra("search_info");
      if ((searchInfo != null) && (searchInfo.equals("search_finish")))
      {
        if (IOTComm.this.cDelegete != null)
          IOTComm.this.cDelegete.searchFinish();
      }
      else
      {
        Bundle bundle = intent.getExtras();
        byte[] data = bundle.getByteArray("data");
        UsrDevice uDev = (UsrDevice)bundle.getSerializable("dev");
        // This replaces any entry for that MAC; a connection held by the previous entry is carried over.
        UsrDevice oldDev = IOTComm.this.devices.get(uDev.getDevMac());
        if ((oldDev != null) && (oldDev.getBaseConnect() != null))
          uDev.setBaseConnect(oldDev.getBaseConnect());
        IOTComm.this.devices.put(uDev.getDevMac(), uDev);
        // The delegate gets only the raw reply bytes. The parsed device is kept in the map for
        // later connect and send calls.
        if (IOTComm.this.cDelegete != null)
          IOTComm.this.cDelegete.receivedSearchResultData(data);
      }
    }
  }
}
