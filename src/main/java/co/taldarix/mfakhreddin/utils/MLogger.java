/*
 * Sends a message to the libGDX application log under the shared Constants.TAG.
 */
package co.taldarix.mfakhreddin.utils;

import co.taldarix.mfakhreddin.Constants;

import com.badlogic.gdx.Gdx;

public class MLogger {

    public static void log(String message){
        Gdx.app.log(Constants.TAG, message);
    }
}
