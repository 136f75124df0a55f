package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/** Hands out increasing ids through an atomic field updater. */
public final class IdGenerator {
    public static final AtomicIntegerFieldUpdater<IdGenerator> counterUpdater = AtomicIntegerFieldUpdater.newUpdater(IdGenerator.class, "counter");
    public volatile int counter;
}
