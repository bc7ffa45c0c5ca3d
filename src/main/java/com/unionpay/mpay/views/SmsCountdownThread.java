/*
 * Counts sixty seconds down on a background thread. About once a second it posts what 0 with the
 * whole seconds left to the owner's handler, then posts what 1 when time is up or the sleep is
 * interrupted.
 */
package com.unionpay.mpay.views;

import android.os.Message;

final class SmsCountdownThread extends Thread {
    final EntrustView owner;
    
    SmsCountdownThread(EntrustView view) {
        owner = view;
    }

    @Override
    public final void run() {
        final int timeout = 60000;
        long start = System.currentTimeMillis(), 
            end = start + timeout, now;
        
        while ((now = System.currentTimeMillis()) <= end) {
            
            // At the start 60000 ms give 60. Once fewer than 1000 ms remain the value is 0 and the
            // loop ends, so the last tick shown is 1.
            int timeLeft = (int) ((end - now) / 1000);
            if (timeLeft <= 0) { 
                break;
            }
            
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = timeLeft;                
            owner.handler.sendMessage(msg);
            
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                owner.handler.sendEmptyMessage(1);
                return;
            }
        }
        
        owner.handler.sendEmptyMessage(1);
    }
}
