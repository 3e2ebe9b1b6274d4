package br.lanvevo.utils;

import android.os.Handler;
import android.support.v4.view.ViewPager;

/**
 * Troque por um TimerTask.
 */
@Deprecated
public class AutoSlideViewPager implements Runnable{

	/**
	 * new Handler() binds to the constructing thread's Looper, so construct this on a thread that
	 * has one, such as the main thread.
	 */
	private Handler handler = new Handler();
	private ViewPager viewPager;
	private boolean started;
	private long timeDelay;
	
	public AutoSlideViewPager(ViewPager viewPager,long timeDelay){
		this.viewPager = viewPager;
		this.timeDelay = timeDelay;
    }
	
	public void start(){
		// The flag makes repeated start() calls post only once.
		if(!started){
			started = true;
			handler.postDelayed(this, timeDelay);
		}
	}
	
	public void stop(){
		started = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if(started){
			LogUtil.log("sampleapp", "AutoSlideViewPager.execute()");
	        // The wrap limit is the adapter's page count, not the pager's child view count. With 3
	        // pages, item 2 wraps to 0.
	        int max = viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
	        int page = viewPager.getCurrentItem() + 1;
	        if (page >= max) {
	            page = 0;
			}
	        
			viewPager.setCurrentItem(page, true);
			
			// Reposting keeps the loop going until stop() clears the flag and removes the pending
			// run.
			handler.postDelayed(this, timeDelay);
		}
	}
	
}
