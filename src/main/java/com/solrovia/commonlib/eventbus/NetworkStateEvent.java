/*
 * Carries an int network state fixed at construction, exposed only through getState.
 */
package com.solrovia.commonlib.eventbus;

public class NetworkStateEvent {

    /**Current network state*/
    private int state;

    public NetworkStateEvent(int state){
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
