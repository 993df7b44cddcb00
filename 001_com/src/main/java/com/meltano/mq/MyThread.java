/*
 * Starts and then stops the given CamelHelper one hundred times in a row on its own thread.
 */
package com.meltano.mq;

class MyThread extends Thread {
    CamelHelper camelHelper = null;

    public MyThread(CamelHelper camelHelper) {
        this.camelHelper = camelHelper;
    }

    public void run() {
        for (int i = 0; i < 100; ++i) {

            this.camelHelper.start();
            this.camelHelper.stop();
        }
    }
}
