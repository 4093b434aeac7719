package org.greenrobot.eventbus;

public class LorleZo extends EventBus {
    public static synchronized EventBus getDefault() {
        // Replaces a plain EventBus default with an LorleZo, so later calls return the same
        // instance.
        if(defaultInstance instanceof LorleZo)
            return defaultInstance;
        LorleZo eventBus = new  LorleZo();
        EventBus.getDefault();
        defaultInstance = eventBus;
        return defaultInstance;
    }

    // XEventObject events are delivered only to the subscriber they are addressed to
    @Override
    void invokeSubscriber(Subscription subscription, Object event) {
        if(event instanceof XEventObject ){
            Object receiver = ((XEventObject) event).subscriber;
            if(receiver instanceof  IXEventSubsciber) {
                IXEventSubsciber idReceiver = (IXEventSubsciber)(receiver);
                // Matched by equals, so the returned id can stand for the subscriber object.
                if(idReceiver.getEventReceiveId()!=null&&idReceiver.getEventReceiveId().equals(subscription.subscriber)) {
                    super.invokeSubscriber(subscription, event);
                }
            }else {
                // Reference identity only; a null receiver is delivered to nobody.
                if(subscription.subscriber!=null&&subscription.subscriber==receiver)
                    super.invokeSubscriber(subscription, event);
            }
        }else {
            super.invokeSubscriber(subscription, event);
        }
    }
}
