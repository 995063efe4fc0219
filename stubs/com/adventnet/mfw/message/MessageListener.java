// Stand-in for the server's message listener interface.
package com.adventnet.mfw.message;

public interface MessageListener {

    void onMessage(Object message);
}
