/*
 * Stand-in for the Volley HTTP library's request queue, with the obfuscated method names that
 * ImageService calls: a() start, b() cancel all, c() stop, d() restart. Requests run on a small
 * thread pool: disk cache first, then the network; results are delivered on the main thread.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    /** A fetch of one URL's bytes. */
    public interface Request {
        String getUrl();

        boolean isCanceled();

        void cancel();

        void deliverResponse(byte[] data);

        void deliverError(VolleyError error);
    }

    private static final int THREADS = 4;

    private final DiskBasedCache cache;
    private final BasicNetwork network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Request> pending = new ArrayList<Request>();
    private ExecutorService executor;

    public RequestQueue(DiskBasedCache cache, BasicNetwork network) {
        this.cache = cache;
        this.network = network;
    }

    /** Starts the workers. */
    public synchronized void a() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREADS);
        }
    }

    /** Cancels every request not yet delivered. */
    public synchronized void b() {
        for (Request request : pending) {
            request.cancel();
        }
        pending.clear();
    }

    /** Stops the workers; queued requests are dropped. */
    public synchronized void c() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Stops and starts again. */
    public void d() {
        c();
        a();
    }

    public synchronized void add(final Request request) {
        if (executor == null) {
            a();
        }
        pending.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private void perform(final Request request) {
        if (request.isCanceled()) {
            finish(request);
            return;
        }
        byte[] data = cache.get(request.getUrl());
        VolleyError error = null;
        if (data == null) {
            try {
                data = network.performRequest(request.getUrl());
                cache.put(request.getUrl(), data);
            } catch (Exception e) {
                error = new VolleyError(e);
            }
        }
        final byte[] result = data;
        final VolleyError failure = error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(request);
                if (request.isCanceled()) {
                    return;
                }
                if (failure != null) {
                    request.deliverError(failure);
                } else {
                    request.deliverResponse(result);
                }
            }
        });
    }

    private synchronized void finish(Request request) {
        pending.remove(request);
    }
}
