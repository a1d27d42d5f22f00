/*
 * Dispatches named application events to registered listener objects by reflection. The static
 * block maps each Event constant to the public no-op method of the same name, so a subclass reacts
 * to an event by overriding that method. addEventHandler and removeEventHandler keep a set of
 * handlers per event under a lock on the handlers map. notifyEvent walks the set for an event and
 * calls each handler's matching method on the main thread: directly if already there, otherwise by
 * posting to the main Looper.
 */
package com.lorrivia.xiaozufan.action;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EventHandler {

    /**
     * Filled once by the static block; doNotify drops any event that has no entry here.
     */
    private static Map<Event, Method> sMethods = new HashMap<>();
    private static Map<Event, HashSet<EventHandler>> handlers;

    static {
        // 以方法名对应事件名
        Method[] methods = EventHandler.class.getMethods();
        for (Method method : methods) {
            String name = method.getName();
            // Event.valueOf throws for method names that are not constants, such as getClass or
            // addEventHandler, and the empty catch skips those methods.
            try {
                sMethods.put(Event.valueOf(name), method);
            } catch (Exception e) { }
        }
        handlers = new HashMap<Event, HashSet<EventHandler>>();
    }

    public static void addEventHandler(Event[] events, EventHandler handler) {
        synchronized (handlers) {
            // A null handler or event array is ignored. Because each event keeps a set, a handler
            // registered twice for one event is still called only once.
            if (handler == null || events == null) return;
            for (Event event : events) {
                HashSet<EventHandler> set = handlers.get(event);
                if (set == null) {
                    set = new HashSet<EventHandler>();
                    handlers.put(event, set);
                }
                set.add(handler);
            }
        }
    }

    public static void removeEventHandler(Event[] events, EventHandler handler) {
        synchronized (handlers) {
            if (events == null || handler == null) return;
            for (Event event : events) {
                Set<EventHandler> set = handlers.get(event);
                // Removing a handler from an event that was never registered does nothing.
                if (set != null) set.remove(handler);
            }
        }
    }

    public static void notifyEvent(Event event, Object... args) {
        synchronized (handlers) {
            // The whole walk holds the handlers lock, so registration from other threads waits
            // until every handler for this event has been called or posted.
            Set<EventHandler> set = handlers.get(event);
            if (set == null) return;
            for (EventHandler item : set) {
                doNotify(event, item, args);
            }
        }
    }

    private static void doNotify(Event event, final EventHandler handler, final Object... args) {
        final Method method;
        synchronized (sMethods) {
            method = sMethods.get(event);
            if (method == null) return;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // args is wrapped in an Object array so the whole varargs array becomes
                        // the single Object... parameter of the target method. Any exception,
                        // including one the handler throws, is rethrown unchecked.
                        method.invoke(handler, new Object[]{args});
                    } catch (Throwable e) {
                        throw new RuntimeException(e);
                    }
                }
            };
            // 在主线程中回调
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                runnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    }

    /**
     * These default handlers do nothing; subclasses override the ones for the events they
     * register. Each name must match an Event constant for the static block to map it.
     */
    public void updateUserInfo(Object... args) {}
    public void logout(Object... args) { }
    public void addAddress(Object... args) {}
    public void registerSuccess(Object... args) {}
    public void convertPrize(Object... args) {}
    public void chooseFanpiao(Object... args) {}
    public void addMessage(Object... args) {}
    public void msgChange(Object... args) {}
    public void msgStatusChange(Object... args) {}
    public void payRes(Object... args) {}
    public void orderStatusChange(Object... args) {}
    public void cancelOrder(Object... args) {}
    public void praiseFood(Object... args) {}
    public void go2MyGroupEvent(Object... args) {}
    public void change2CurrentGroup(Object... args) {}
    public void showEventDialog(Object... args) {}
    public void dismissEventDialog(Object... args) {}
    public void resetForgetPwd(Object... args) {}
    public void loginSuccess(Object... args) {}
    public void setTouchMode(Object... args) {}
    public void closeTopView(Object... args) {}
    public void goHome(Object... args) {}
    public void readFanpiao(Object... args) {}
    public void regetShopStatusEvent(Object... args) {}
    public void resetShopStatusEvent(Object... args) {}
    public void resetFoodNumEvent(Object... args) {}
    public void resetCartEvent(Object... args) {}

    /**
     * Constant names must equal handler method names, since the static block pairs them by calling
     * Event.valueOf on each method name.
     */
    public static enum Event {
        updateUserInfo,
        logout,
        addAddress,
        registerSuccess,
        convertPrize,
        chooseFanpiao,
        addMessage,
        msgChange,
        msgStatusChange,
        payRes,
        orderStatusChange,
        cancelOrder,
        praiseFood,
        go2MyGroupEvent,
        change2CurrentGroup,
        showEventDialog,
        dismissEventDialog,
        resetForgetPwd,
        loginSuccess,
        setTouchMode,
        closeTopView,
        goHome,
        readFanpiao,
        regetShopStatusEvent,
        resetShopStatusEvent,
        resetFoodNumEvent,
        resetCartEvent
    }

}
