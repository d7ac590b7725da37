/*
 * Stand-in for the game plugin SDK's request class (outside code, not to be had here): it logs
 * the call and sends nothing.
 */
package utils.gamebox.req;

import android.content.Context;
import android.util.Log;

public class ProtocolBase {
	public static void postRequest(Context context) {
		Log.i("ProtocolBase", "postRequest " + context.getPackageName());
	}
}
