/*
 * Chains Worker objects into a singly linked list and runs them one after another on the main
 * thread. addWorker appends to the chain. start links the finishing worker after the last one and
 * calls the first worker's work directly on the calling thread, with a null previous worker. A
 * worker moves on by calling nextWork, which posts to its own main-looper Handler; that handler
 * calls the target's work, passing the posting worker as the previous one. finishWork jumps
 * straight to the end of the chain with a Boolean success flag.
 */
package com.skt.tcloud.lib.concorrent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class AsyncWorkTransaction {

    private Worker firstWorker = null;

    public Worker addWorker(Worker worker) {

        if (firstWorker == null) {
            firstWorker = worker;
        } else {
            // getLastWorker walks the whole chain, so each append costs time in proportion to the
            // chain's length.
            Worker lastWorker = firstWorker.getLastWorker();
            lastWorker.nextWorker = worker;
        }
        return worker;
    }

    public void start(Worker finishWorker) {
        if (firstWorker != null) {

            firstWorker.getLastWorker().nextWorker = finishWorker;
            firstWorker.work(null);

        }
    }

    public static abstract class Worker {

        private Map<Integer, Worker> subWorkers = new HashMap<Integer, Worker>();

        private Worker nextWorker;

        private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                HandlerObject handlerObject = (HandlerObject) msg.obj;
                // A null target is ignored, so nextWork on the last worker in the chain does
                // nothing.
                if (handlerObject.worker != null) {
                    // the posting worker is handed to the target as its previous worker
                    final Worker lastWorker = Worker.this;
                    handlerObject.worker.work(lastWorker, handlerObject.params);
                }
            }
        };

        public Worker addSubWorker(int workerId, Worker subWorker) {
            subWorkers.put(workerId, subWorker);
            return this;
        }

        protected void nextWork(Object... params) {
            runWorker(nextWorker, params);
        }

        protected void nextWork(Worker worker, Object... params) {
            runWorker(worker, params);
        }

        protected void finishWork(boolean isSuccessTransaction) {
            // Following nextWorker links from this worker ends at the finish worker linked by
            // start, which receives a single Boolean param.
            runWorker(getLastWorker(), isSuccessTransaction);
        }

        protected abstract void work(Worker beforeWorker, Object... params);

        private Worker getLastWorker() {
            Worker lastWorker = this;
            while (lastWorker != null) {
                if (lastWorker.nextWorker == null) {
                    break;
                }
                lastWorker = lastWorker.nextWorker;
            }

            return lastWorker;
        }

        private void runWorker(Worker worker, Object... params) {
            final HandlerObject handlerObject = new HandlerObject(worker, params);
            Message.obtain(handler, 0, handlerObject).sendToTarget();
        }

        class HandlerObject {
            final Worker worker;
            final Object[] params;

            private HandlerObject(Worker worker, Object[] params) {
                this.worker = worker;
                this.params = params;
            }
        }
    }
}
