// Stand-in for androidx.lifecycle.LifecycleRegistry (lifecycle-runtime).
package androidx.lifecycle;

import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the library, this registry has no public setter for the current state and no unsafe
 * variant that skips the main-thread check.
 */
public class LifecycleRegistry extends Lifecycle {
    private final WeakReference<LifecycleOwner> owner;
    private final LinkedHashMap<LifecycleObserver, ObserverWithState> observers = new LinkedHashMap<>();
    private final ArrayList<State> parentStates = new ArrayList<>();
    private State state = State.INITIALIZED;
    private int addingObserverCounter;
    private boolean handlingEvent;
    private boolean newEventOccurred;

    public LifecycleRegistry(LifecycleOwner provider) {
        this.owner = new WeakReference<>(provider);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void handleLifecycleEvent(Event event) {
        enforceMainThreadIfNeeded("handleLifecycleEvent");
        moveToState(event.getTargetState());
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        enforceMainThreadIfNeeded("addObserver");
        State initialState = state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
        ObserverWithState statefulObserver = new ObserverWithState(observer, initialState);
        if (observers.containsKey(observer)) {
            return;
        }
        observers.put(observer, statefulObserver);
        LifecycleOwner lifecycleOwner = owner.get();
        if (lifecycleOwner == null) {
            return;
        }
        boolean isReentrance = addingObserverCounter != 0 || handlingEvent;
        State targetState = calculateTargetState(observer);
        addingObserverCounter++;
        while (statefulObserver.state.compareTo(targetState) < 0 && observers.containsKey(observer)) {
            pushParentState(statefulObserver.state);
            Event event = Event.upFrom(statefulObserver.state);
            if (event == null) {
                throw new IllegalStateException("no event up from " + statefulObserver.state);
            }
            statefulObserver.dispatchEvent(lifecycleOwner, event);
            popParentState();
            targetState = calculateTargetState(observer);
        }
        if (!isReentrance) {
            sync();
        }
        addingObserverCounter--;
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        enforceMainThreadIfNeeded("removeObserver");
        observers.remove(observer);
    }

    private void moveToState(State next) {
        if (state == next) {
            return;
        }
        if (state == State.INITIALIZED && next == State.DESTROYED) {
            throw new IllegalStateException("no event down from " + state + " in component " + owner.get());
        }
        state = next;
        if (handlingEvent || addingObserverCounter != 0) {
            newEventOccurred = true;
            return;
        }
        handlingEvent = true;
        sync();
        handlingEvent = false;
        if (state == State.DESTROYED) {
            observers.clear();
        }
    }

    private State calculateTargetState(LifecycleObserver observer) {
        State previous = null;
        for (Map.Entry<LifecycleObserver, ObserverWithState> entry : observers.entrySet()) {
            if (entry.getKey() == observer) {
                break;
            }
            previous = entry.getValue().state;
        }
        State parentState = parentStates.isEmpty() ? null : parentStates.get(parentStates.size() - 1);
        return min(min(state, previous), parentState);
    }

    private static State min(State a, State b) {
        return b != null && b.compareTo(a) < 0 ? b : a;
    }

    private void pushParentState(State parent) {
        parentStates.add(parent);
    }

    private void popParentState() {
        parentStates.remove(parentStates.size() - 1);
    }

    /**
     * Every observer is compared here, while the library compares only the oldest and newest,
     * because it relies on states never rising along insertion order.
     */
    private boolean isSynced() {
        for (ObserverWithState observer : observers.values()) {
            if (observer.state != state) {
                return false;
            }
        }
        return true;
    }

    private void sync() {
        LifecycleOwner lifecycleOwner = owner.get();
        if (lifecycleOwner == null) {
            throw new IllegalStateException("LifecycleOwner of this LifecycleRegistry is already garbage collected. It is too late to change lifecycle state.");
        }
        while (!isSynced()) {
            newEventOccurred = false;
            backwardPass(lifecycleOwner);
            if (!newEventOccurred) {
                forwardPass(lifecycleOwner);
            }
        }
        newEventOccurred = false;
    }

    private void forwardPass(LifecycleOwner lifecycleOwner) {
        List<Map.Entry<LifecycleObserver, ObserverWithState>> snapshot = new ArrayList<>(observers.entrySet());
        for (Map.Entry<LifecycleObserver, ObserverWithState> entry : snapshot) {
            ObserverWithState observer = entry.getValue();
            while (observer.state.compareTo(state) < 0 && !newEventOccurred && observers.get(entry.getKey()) == observer) {
                pushParentState(observer.state);
                Event event = Event.upFrom(observer.state);
                if (event == null) {
                    throw new IllegalStateException("no event up from " + observer.state);
                }
                observer.dispatchEvent(lifecycleOwner, event);
                popParentState();
            }
            if (newEventOccurred) {
                return;
            }
        }
    }

    private void backwardPass(LifecycleOwner lifecycleOwner) {
        List<Map.Entry<LifecycleObserver, ObserverWithState>> snapshot = new ArrayList<>(observers.entrySet());
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            Map.Entry<LifecycleObserver, ObserverWithState> entry = snapshot.get(i);
            ObserverWithState observer = entry.getValue();
            while (observer.state.compareTo(state) > 0 && !newEventOccurred && observers.get(entry.getKey()) == observer) {
                Event event = Event.downFrom(observer.state);
                if (event == null) {
                    throw new IllegalStateException("no event down from " + observer.state);
                }
                pushParentState(event.getTargetState());
                observer.dispatchEvent(lifecycleOwner, event);
                popParentState();
            }
            if (newEventOccurred) {
                return;
            }
        }
    }

    /**
     * This check runs on every call and compares threads directly; the library skips it for
     * registries built without main-thread enforcement and asks its task executor instead.
     */
    private void enforceMainThreadIfNeeded(String methodName) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Method " + methodName + " must be called on the main thread");
        }
    }

    static final class ObserverWithState {
        State state;
        final LifecycleEventObserver lifecycleObserver;

        ObserverWithState(LifecycleObserver observer, State initialState) {
            this.lifecycleObserver = Lifecycling.lifecycleEventObserver(observer);
            this.state = initialState;
        }

        void dispatchEvent(LifecycleOwner owner, Event event) {
            State newState = event.getTargetState();
            state = min(state, newState);
            lifecycleObserver.onStateChanged(owner, event);
            state = newState;
        }
    }
}
