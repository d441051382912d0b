package com.jalrelor.craftsmanlg.util;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Network Data Provider
 *
 * Use this as source of truth for current device connectivity state.
 *
 * To use, define as LiveData
 * <code>
 *     private NetworkLiveData connectivity = new NetworkLiveData(context);
 * </code>
 * Then set an observer
 * <code>
 * connectivity.observe( mLifecycleOwner, this::updateNetworkState );
 * </code>
 */
public class NetworkLiveData extends LiveData<NetworkInfo.State>
{

  /**
   * Same string as ConnectivityManager.CONNECTIVITY_ACTION.
   */
  private static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

  private final Context appCtx;
  private final NetworkConnectivityReceiver receiver;
  private final ConnectivityManager connMgr;
  /**
   * Makes register and unregister happen once per active/inactive transition. unregisterReceiver
   * throws if the receiver is not registered.
   */
  private AtomicBoolean registered = new AtomicBoolean(false);

  public NetworkLiveData( Context context )
  {
    // The application context keeps this long-lived receiver from holding an Activity past its
    // lifecycle.
    appCtx = context.getApplicationContext();
    connMgr = (ConnectivityManager) appCtx.getSystemService( Context.CONNECTIVITY_SERVICE );
    receiver = new NetworkConnectivityReceiver();
  }

  @SuppressLint("MissingPermission")
  @Override
  protected void onActive()
  {
    if ( registered.compareAndSet(false,true) )
    {
      IntentFilter filter = new IntentFilter();
      filter.addAction( ACTION );
      appCtx.registerReceiver( receiver, filter );
    }
    // Publishes the current state at once, so a new observer does not wait for the next broadcast.
    checkConnection();
  }

  @Override
  protected  void onInactive()
  {
    Timber.d( "LiveData Observer is INACTIVE" );
    if ( registered.compareAndSet(true,false) )
      appCtx.unregisterReceiver( receiver );
  }

  @SuppressLint("MissingPermission")
  private void checkConnection( )
  {
    // getSystemService may return null. In that case no value is ever published.
    if ( connMgr == null )
    {
      Timber.d( "ConnectivityManager Not Available" );
      return;
    }
    NetworkInfo net = connMgr.getActiveNetworkInfo();
    Timber.d( "Reported ActiveNetwork: %s", net);
    if ( net == null || ! net.isConnectedOrConnecting()  )
    {
      // Fall back to any other network that is connected or connecting
      net = getAnyConnectedNetwork();
      if ( net == null )
      {
        Timber.d( "No network connection %s", connMgr.getActiveNetworkInfo());
        setNetworkState( NetworkInfo.State.DISCONNECTED );
        return;
      }
    }
    setNetworkState( net.getState() );
    Timber.d("Active Network found %s", net );
  }

  /**
   * Updates the value only when the state differs from the current one.
   * @param state indicates a change
   */
  private synchronized void setNetworkState( NetworkInfo.State state )
  {
    // Skips repeat emissions of the same state. setValue must run on the main thread, where
    // onActive and the receiver callback run.
    if ( getValue() == null || getValue() != state )
      setValue( state );
  }

  @SuppressLint("MissingPermission")
  private NetworkInfo getAnyConnectedNetwork( )
  {
    // Returns the first connected-or-connecting network in the order the system lists them.
    NetworkInfo[] availableNetworks = connMgr.getAllNetworkInfo();
    for( NetworkInfo net : availableNetworks )
    {
      if ( net.isConnectedOrConnecting() )
      {
        Timber.d("Found Connected Network: %s", net);
        return net;
      }
    }
    return  null;
  }

  /**
   * Every matching broadcast triggers a full re-check. The intent's extras are not read.
   */
  class NetworkConnectivityReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context context, Intent intent )
    {
      checkConnection();
    }
  }
}
