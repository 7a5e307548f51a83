/*
 * Relays Android connectivity-change broadcasts to a network controller. The controller is given
 * at construction, and each received intent whose action is the connectivity action triggers its
 * onConnectionChanged callback; intents with other actions are ignored.
 */
package com.mad.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import unnamed.OrmmaNetworkController;

public class OrmmaNetworkBroadcastReceiver extends BroadcastReceiver
{

	private OrmmaNetworkController networkController;

	public OrmmaNetworkBroadcastReceiver( OrmmaNetworkController networkController )
	{
		this.networkController = networkController;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction( );
		if ( action.equals( ConnectivityManager.CONNECTIVITY_ACTION ) )
		{

			this.networkController.onConnectionChanged( );
		}
	}

}
