/*
 * Counts down ten seconds on a background thread. About once a second it posts what 1 with the
 * seconds left to the owner's handler, then posts what 2 when time is up or the sleep is
 * interrupted.
 */
package com.unionpay.mpay.views;

import android.os.Message;

import com.unionpay.mpay.utils.UPLog;

final class ResultCountdownThread extends Thread {
    final ResultView owner;
    final int timeoutSeconds = 10;
    
    ResultCountdownThread(ResultView view) {
        owner = view;
    }

    @Override
    public final void run() {
        long start = System.currentTimeMillis(), 
            end = start + timeoutSeconds * 1000, now;
        UPLog.debug("uppay", "start = " + start);
        
        while ((now = System.currentTimeMillis()) <= end) {

            UPLog.debug("uppay", "current = " + now);
            // At the start end - now is 10000; adding 10 gives 10010, which is 10 seconds. A tick
            // with under 990 ms left yields 0 and ends the loop.
            int timeLeft = 
                (int) ((end - now + timeoutSeconds) / 1000);
            if (timeLeft <= 0) {
                break;
            }
            
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = timeLeft;
            owner.handler.sendMessage(msg);
            
            try {
                Thread.sleep(1000);
            }
            
            catch (InterruptedException e) {
                owner.handler.sendEmptyMessage(2);
                return;
            }
        }
        
        owner.handler.sendEmptyMessage(2);
    }
}
