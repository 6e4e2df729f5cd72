/*
 * Checks, under Robolectric, that BackgroundTask and ExecutorTask run runInBackground off the main
 * thread and deliver onResult once on it, and that a second execute throws. It also checks that a
 * cancelled ExecutorTask delivers nothing, and that GalleryAdapter loads MediaStore thumbnails,
 * turned by orientation, into its cells. Probe is an ExecutorTask whose background step a latch
 * can hold. waitFor polls while idling the main looper, so posted results are handled, and drain
 * uses a last open Probe as a barrier.
 */
package app.async;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaStore;
import tool.beauty.plus.beautycamplus.R;
import tool.beauty.plus.beautycamplus.gallerylib.GalleryAdapter;
import tool.beauty.plus.beautycamplus.gallerylib.GalleryItem;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {
    /** Records where runInBackground ran and each onResult with the thread it came on. */
    static class Probe extends ExecutorTask {
        /**
         * While closed, the gate keeps runInBackground waiting; in the cancel test only the
         * interrupt caught below ends that wait.
         */
        final CountDownLatch gate = new CountDownLatch(1);
        final List<Object> results = new ArrayList<>();
        /**
         * Volatile, because the worker writes it and the test thread polls it in waitFor.
         */
        volatile Thread worker;

        Probe(boolean open) {
            // An open gate lets runInBackground return at once.
            if (open) gate.countDown();
        }

        protected Object runInBackground(Object... p) {
            worker = Thread.currentThread();
            // An interrupt ends the wait early, but a result is still returned, so only the task's
            // cancelled state can keep onResult from running.
            try {
                gate.await();
            } catch (InterruptedException e) {
                // cancelled while running
            }
            return "e" + p[0];
        }

        protected void onResult(Object r) {
            // Records "off main" instead of the result when called on another thread, so a wrong
            // thread fails the equality checks.
            results.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? r : "off main");
        }
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to 500 rounds 10 ms apart, about 5 seconds, idling the main looper each round so
        // posted results get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition never became true in time.
        assertTrue(done.getAsBoolean());
    }

    /** Delivers a last ExecutorTask, so every result posted before it has been handled. */
    private static void drain() throws Exception {
        // Open, so it finishes without waiting; its own delivered result is the signal.
        Probe last = new Probe(true);
        last.execute(0);
        waitFor(() -> !last.results.isEmpty());
    }

    /** Job 7: both task kinds work off the main thread and deliver onResult on it, once; a task runs only once. */
    @Test
    public void tasksRunInBackgroundAndDeliverOnceOnMainThread() throws Exception {
        // A one-element array lets the anonymous class store the worker thread.
        Thread[] worker = new Thread[1];
        List<Object> results = new ArrayList<>();
        BackgroundTask task = new BackgroundTask() {
            protected Object runInBackground(Object... p) {
                worker[0] = Thread.currentThread();
                return "b" + p[0];
            }

            protected void onResult(Object r) {
                results.add(Thread.currentThread() == Looper.getMainLooper().getThread() ? r : "off main");
            }
        };
        task.execute(1);
        // drain waits only on an ExecutorTask, so the BackgroundTask is awaited through its own
        // state.
        waitFor(() -> task.getState() == TaskStatus.FINISHED);
        Probe probe = new Probe(true);
        probe.execute(2);
        drain();
        assertEquals(Arrays.asList("b1"), results);
        assertEquals(Arrays.asList("e2"), probe.results);
        assertNotSame(Looper.getMainLooper().getThread(), worker[0]);
        assertNotSame(Looper.getMainLooper().getThread(), probe.worker);
        // Executing a task that has already run throws, for either kind.
        assertThrows(IllegalStateException.class, () -> task.execute(1));
        assertThrows(IllegalStateException.class, () -> probe.execute(2));
    }

    /** A cancelled ExecutorTask delivers nothing, whether it was still queued or already running; the queue goes on. */
    @Test
    public void cancelledExecutorTaskDeliversNothing() throws Exception {
        // The closed gate keeps this task running, so the next one waits in the queue behind it.
        Probe running = new Probe(false);
        Probe queued = new Probe(true);
        running.execute(1);
        queued.execute(2);
        // Cancels only once running is inside runInBackground, so one cancel hits a running task
        // and the other a queued one.
        waitFor(() -> running.worker != null);
        queued.cancel(true);
        running.cancel(true);
        drain();
        assertTrue(running.results.isEmpty());
        assertTrue(queued.results.isEmpty());
        // The queued task was cancelled before it started, so runInBackground never ran.
        assertNull(queued.worker);
    }

    private static String size(ImageView view) {
        Drawable d = view.getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // "none" while the cell has no bitmap drawable yet.
        return b == null ? "none" : b.getWidth() + "x" + b.getHeight();
    }

    /** Job 7: GalleryAdapter's cells get their MediaStore thumbnails, turned by orientation; a reused cell keeps its newer one. */
    @Test
    public void galleryThumbnailsLoadIntoTheirCells() throws Exception {
        // Every thumbnail is this 40x20 bitmap, so a cell turned by 90 degrees shows 20x40.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        List<GalleryItem> items = new ArrayList<>();
        // Gives ids 7 and 97 with orientations 0 and 90.
        for (int turn : new int[]{0, 90}) {
            GalleryItem item = new GalleryItem();
            item.imageId = 7 + turn;
            item.orientation = turn;
            item.kind = 1;
            items.add(item);
        }
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        GalleryAdapter adapter = new GalleryAdapter(RuntimeEnvironment.getApplication(), items, grid);
        ImageView first = adapter.getView(0, null, grid).findViewById(R.id.imageView);
        ImageView second = adapter.getView(1, null, grid).findViewById(R.id.imageView);
        // A third cell is bound to item 0 and then rebound to item 1 as convertView; it must end
        // with item 1's 20x40 thumbnail, not item 0's 40x20.
        ImageView reused = adapter.getView(0, null, grid).findViewById(R.id.imageView);
        adapter.getView(1, (android.view.View) reused.getParent(), grid);
        waitFor(() -> size(first).equals("40x20") && size(second).equals("20x40") && size(reused).equals("20x40"));
        // drain lets results queued before it land before the reused cell is checked again.
        drain();
        assertEquals("20x40", size(reused));
    }
}
