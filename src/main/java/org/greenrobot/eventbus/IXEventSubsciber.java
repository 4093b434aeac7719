/*
 * Lets an addressed event's receiver name its target subscriber by id.
 */
package org.greenrobot.eventbus;

public interface IXEventSubsciber {
    /**
     * Delivery happens only when this is non-null and equals the subscriber.
     */
    Object getEventReceiveId();
}
