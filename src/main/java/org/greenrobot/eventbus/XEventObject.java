package org.greenrobot.eventbus;

/**
 * An event that LorleZo delivers only to its subscriber.
 */
public class XEventObject {
    public Object subscriber;
}
