/*
 * Checks TaskManager's ordering and cancelling with tasks that append their names to a shared list
 * when they run. Each test first submits a "blocker" task that waits on the gate, so the tasks
 * after it stay queued while the test submits or cancels them. Opening the gate lets the queue
 * drain, and a latch counted down per task tells the test when to compare the recorded order.
 * JUnit builds a new instance per test, so the manager, list and gate start fresh each time.
 */
package com.brivavik.cloudoor.network;

import com.brivavik.cloudoor.network.task.BaseTask;
import com.brivavik.cloudoor.network.task.TaskManager;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaskManagerTest {

    private final TaskManager manager = new TaskManager(4, 1);
    /**
     * The manager's worker thread appends to this list while the test thread reads it, hence a
     * thread-safe list.
     */
    private final List<String> ran = new CopyOnWriteArrayList<String>();
    private final CountDownLatch gate = new CountDownLatch(1);

    /** Records its name when it runs; the first one holds the single worker until the gate opens. */
    class NamedTask extends BaseTask {
        final String name;
        final CountDownLatch done;

        NamedTask(String name, int group, CountDownLatch done) {
            super(0);
            this.name = name;
            this.done = done;
            setGroup(group);
        }

        @Override
        public void execute() {
            if (name.equals("blocker")) {
                try {
                    // A timed wait, so a test that fails before opening the gate cannot hold the
                    // worker forever.
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            ran.add(name);
            done.countDown();
        }
    }

    @After
    public void tearDown() {
        manager.shutdown();
    }

    @Test
    public void queuedTasksRunInSubmissionOrder() throws Exception {
        CountDownLatch done = new CountDownLatch(4);
        manager.submit(new NamedTask("blocker", 0, done));
        for (String name : new String[]{"a", "b", "c"}) {
            manager.submit(new NamedTask(name, 0, done));
        }
        // The gate opens only after a, b and c are submitted, so all three were queued behind the
        // blocker.
        gate.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("blocker", "a", "b", "c"), ran);
    }

    @Test
    public void cancelledQueuedTasksNeverRunButGroupZeroIsNotBulkCancelled() throws Exception {
        CountDownLatch done = new CountDownLatch(4);
        manager.submit(new NamedTask("blocker", 0, done));
        NamedTask byId = new NamedTask("byId", 0, done);
        manager.submit(byId);
        manager.submit(new NamedTask("group7", 7, done));
        manager.submit(new NamedTask("group0", 0, done));
        CountDownLatch lastDone = new CountDownLatch(1);
        NamedTask last = new NamedTask("last", 7, lastDone);
        manager.cancelTask(byId.getId());
        manager.cancelGroup(7);
        manager.cancelGroup(0);
        manager.submit(last);
        gate.countDown();
        // one worker, in order: when the last has run, the cancelled ones have passed, skipped
        assertTrue(lastDone.await(10, TimeUnit.SECONDS));
        // byId and group7 were skipped, while group0 ran even though cancelGroup(0) was called.
        // last is in group 7 but was submitted after the cancel, and it still ran.
        assertEquals(Arrays.asList("blocker", "group0", "last"), ran);
    }
}
