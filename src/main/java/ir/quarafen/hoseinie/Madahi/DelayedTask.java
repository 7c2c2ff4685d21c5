/*
 * Calls onPosted about 50 ms after postRun, through a Handler on the calling thread's looper;
 * subclasses override onPosted.
 */
package ir.quarafen.hoseinie.Madahi;

import android.os.Handler;

public class DelayedTask {

    public void postRun(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onPosted();
            }
        },50);
    }

    protected void onPosted(){

    }

}
