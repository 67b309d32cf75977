/*
 * Wraps a real-time channel client for the SDK. After injection, init builds the client from the
 * platform's application id, provider id and whether the bridge mode is anything other than
 * production. joinTo, leaveFrom and registerEvent forward to that client. They turn a
 * ConnectFailException into false and report true otherwise, so callers get a success flag instead
 * of an exception.
 */
package jp.cyriria.sdk.services;

import android.util.Log;

import jp.cyriria.sdk.services.interfaces.IPlatform;
import jp.cyriria.sdk.services.interfaces.IRmsService;
import jp.cyriria.socketio.rms.Callback;
import jp.cyriria.socketio.rms.Client;
import jp.cyriria.socketio.rms.ClientEnvironment;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope=EBean.Scope.Singleton)
public class RmsService implements IRmsService{

    private static final String TAG = "RmsService";
    
    /**
     * Injected as the Platform bean but used only through IPlatform. init reads its ids and mode.
     */
    @Bean(Platform.class) IPlatform     platform;

    protected Client      client;


    /**
     * Runs after injection, so platform is set before the client is built.
     */
    @AfterInject
    protected void init() {
        Log.i(TAG,"init");

        // Any bridge mode other than Platform.MODE_PRODUCTION counts as dev. For example, a
        // staging mode gives devMode true.
        boolean devMode = !platform.getBridgeMode().equals(Platform.MODE_PRODUCTION);
        client = new Client(new ClientEnvironment(platform.getApplicationId(),platform.getProviderId(),devMode));
        if(client == null){
            Log.i(TAG,"initiazlied but client is null!!!");
        }
    }

	@Override
    public boolean joinTo(String channel)
	{
        Log.i(TAG, "joinTo");
        if(client == null){
            Log.i(TAG,"client is null!!!");
        }
		try {
			client.joinTo(channel);
		} catch (Client.ConnectFailException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
    public boolean leaveFrom(String channel)
	{
        Log.i(TAG, "leaveFrom");
		try {
			// Same contract as joinTo: false on a connect failure, true once the client call
			// returns.
			client.leaveFrom(channel);
		} catch (Client.ConnectFailException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
    public boolean registerEvent(String channel, String eventKey, Callback callback)
	{
        Log.i(TAG, "registerEvent");
		try {
			// Registers the callback for the event key on the channel. It returns false when the
			// client cannot connect.
			client.registerEvent(channel, eventKey, callback);
		} catch (Client.ConnectFailException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
}
