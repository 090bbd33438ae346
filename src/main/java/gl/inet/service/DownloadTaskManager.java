/*
 * Tracks download tasks, each run as its own thread that asks DownloadService for its task's state
 * every two seconds. Each reply is merged into the task's status and passed on to the controllers
 * through the BaseService given to the manager. Status 12 sends a failure and ends polling, status
 * 5 ends polling after a normal report, and statuses 4 and 6 set taskDoing, which later queries
 * pass back to the service. The manager keeps its tasks in a list guarded by one lock; removeTask
 * and clearTasks stop the threads through setDone.
 */
package gl.inet.service;

import android.util.Log;

import gl.inet.base.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadTaskManager
{
	private BaseService baseService;
	public class DownloadTask extends Thread
	{
		
		private DownloadService downloadService = DownloadService.getInstance();
		private String taskId="";	
		private DownloadTaskStatus taskStatus;
		private int index=0;
		/**
		 * Volatile because setDone is called from the manager's thread while run reads the flag in
		 * its loop.
		 */
		private volatile boolean taskDone=false;
		private boolean taskDoing = false;
		
		public DownloadTask()
		{			
		}
		
		@Override
		public void run() 
		{	
			// The flag is read once per cycle, so a stop request takes effect only after the
			// current two-second sleep ends.
			while(!taskDone)
			{
				DownloadTaskStatus tmpTaskStatus = new DownloadTaskStatus();
				downloadService.queryTask(taskId,taskDoing,tmpTaskStatus);
				update(tmpTaskStatus);
				
				
				try{
					sleep(2000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();	
				}

			}
		}
		
		public void setDone(boolean flag)
		{
			taskDone=flag;
		}
		
		/**
		 * The first reply is kept as the status object; later replies are merged into it, which
		 * keeps the first non-empty name and any size other than "0".
		 */
		public void update(DownloadTaskStatus tmpTaskStatus)
		{
			boolean flag = true;
			boolean isDone = false;
			
			if(taskStatus != null)
			{
				taskStatus.update(tmpTaskStatus);
			}
			else
			{
				taskStatus = tmpTaskStatus;
			}
			switch (taskStatus.status) 
			{
			case 12:
				flag = false;
				isDone = true;
				break;
			case 5:
				isDone = true;
				break;
			case 4:
				taskDoing =true;
				break;
			case 6:
				taskDoing =true;
				break;
			default:
				break;
			}
			// Only an ending status sets the flag, so a stop the manager asked for meanwhile holds.
			if(isDone)
			{
				setDone(true);
			}
			
			// Sent on every poll, the last one included; success is false only for status 12.
			sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_DOWNLOADING_INFO,flag,taskStatus.percent,"");
		}
		
		/**
		 * Without a status yet, progress is the empty string rather than an int.
		 */
		public HashMap<String, Object> getItem()
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(taskStatus!=null)
			{
				map.put("xgetTitle", this.taskStatus.title());
				map.put("xgetProgress", this.taskStatus.percent);
				map.put("xgetDetail", this.taskStatus.detail());
			}
			else
			{
				map.put("xgetTitle","");
				map.put("xgetProgress","");
				map.put("xgetDetail","");
				map.put("id","");
			}
			map.put("id", this.taskId);
			return map;
		}
		
		@Override
		public String toString() 
		{
			if(taskStatus!=null)
			{
				return "tkid="+taskId+" "+taskStatus.detail();
			}
			else
			{
				return "";
			}
		}
	}
	
	private Lock lock;	
	private ArrayList<DownloadTask> downloadTasks;
	
	public DownloadTaskManager(BaseService baseService)
	{
		this.baseService=baseService;
		lock=new ReentrantLock();
		downloadTasks=new ArrayList<DownloadTask>();
	}
	
	/**
	 * join waits for the thread to leave its loop, which can take up to a full sleep while the
	 * lock is held. Errors from get or join are ignored; if remove then fails on a bad index the
	 * method returns, and finally still releases the lock.
	 */
	public void removeTask(int index)
	{
		lock.lock();	
		try
		{
			DownloadTask taskT=downloadTasks.get(index);
			taskT.setDone(true);
			taskT.join();
		}
		catch(Exception e)
		{
		}
		try
		{
			downloadTasks.remove(index);
		}
		catch(Exception e)
		{
			return;
		}
		finally
		{			
			lock.unlock();	
		}
	}
	
	public void addTask(String taskId)
	{
		DownloadTask taskT=new DownloadTask();
		taskT.taskId=taskId;
		// The list index at the time of adding; later removals do not change it.
		taskT.index=downloadTasks.size();
		lock.lock();
		downloadTasks.add(taskT);	
		lock.unlock();	
		Log.d("gl.inet","downloadTasks size: "+downloadTasks.size());
		taskT.start();
	}
	
	/**
	 * Threads are only flagged, not joined, so each may still finish a poll and send one more
	 * message after the list is cleared.
	 */
	public void clearTasks()
	{
		Log.d("gl.inet","clearTasks start");
		lock.lock();
		for(int i=0;i<downloadTasks.size();i++)
		{
			DownloadTask taskT=downloadTasks.get(i);
			try
			{
				taskT.setDone(true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		downloadTasks.clear();
		lock.unlock();	
		Log.d("gl.inet","clearTasks stop");
	}
	
	public ArrayList<HashMap<String, Object>> getItem()
	{
		lock.lock();
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		for(int i=0;i<downloadTasks.size();i++)
		{
			DownloadTask taskT=downloadTasks.get(i);
			map = taskT.getItem();
			listItem.add(map);
		}
		lock.unlock();
		return listItem;
	}
	
	public HashMap<String, Object> getItemByIndex(int index)
	{		
		lock.lock();
		try
		{
			DownloadTask taskT=downloadTasks.get(index);
			HashMap<String, Object> map = taskT.getItem();
			return map;
		}
		finally
		{
			lock.unlock();
		}
	}
	

	public int size()
	{
		lock.lock();
		int size = downloadTasks.size();
		lock.unlock();
		return size;
	}
	
	public void sendMessageToControllers(int msgId,boolean success,int result,String desc)
	{
		baseService.sendMessageToControllers(msgId, success, result,desc);
	}
}
