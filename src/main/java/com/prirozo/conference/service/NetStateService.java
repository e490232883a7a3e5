/*
 * Background thread that every 60 seconds averages three FileUtil.checkNetSpeed probes of one URL
 * and posts the truncated average to the Handler as a what-0 message whose obj is a boxed Integer.
 */
package com.prirozo.conference.service;

import android.os.Handler;
import android.os.SystemClock;

import com.prirozo.conference.util.FileUtil;

public class NetStateService extends Thread{
	private Handler handler ;
	private boolean run = true ;
	public NetStateService(Handler handler) {
		this.handler = handler ;
	}
	
	@Override
	public void run() {
		while(run) {
			SystemClock.sleep(60000) ;
			double speed= getAvgSpeed() ;
			handler.sendMessage(handler.obtainMessage(0,(int)speed)) ;
		}
		
	}
	/**
	 * 三次测试网络速度平均值
	 * @return
	 */
	private double getAvgSpeed() {
		double total=0 ;
		for(int i=0;i<3;i++) {
			total+=FileUtil.checkNetSpeed("http://www.meeting.example/branding/default/web/image/index/logo.gif") ;
		}
		return total/3 ;
	}
	/**
	 * 中止服务
	 */
	public void stopService() {
		// The loop checks this flag only after its sleep and probes finish, so one more message
		// may still be posted.
		run = false ;
	}
}
