/*
 * Provides one shared instance for local storage checks. getInstance creates it lazily, and the
 * static host value is shared by every caller. init reports whether external storage is mounted,
 * and lsAsync runs a task on its own thread and waits for it with a time limit.
 */
package gl.inet.common;

import android.app.Activity;
import android.os.Environment;

import gl.inet.base.BaseService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SDService extends BaseService {
	private static SDService ss;
	
	private static String host; 
	/**
	 * Lazy creation has no locking, so two threads calling this first at once could each construct
	 * an instance.
	 */
	public static SDService getInstance() {
		if (ss == null)
			ss = new SDService();
		return ss;
	}

	@Override
	public void reset() {
	}

	/**
	 * Returns true only when the external storage state equals MEDIA_MOUNTED.
	 */
	public boolean init(Activity av) {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		String exter = Environment.getExternalStorageDirectory().getPath();
		String intern = av.getFilesDir().getPath();
		return sdCardExist;
	}

	
	/**
	 * Waits at most 5000 ms for the task. Interruption, failure or timeout cancels it, and finally
	 * shuts the executor down so its thread ends either way.
	 */
	public void lsAsync(){		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		FutureTask<String> future = new FutureTask<String>(new Callable<String>() {
				@Override
				public String call() {
					return "";
				}
		 });
        executor.execute(future);
        try {
                // 取得结果，同时设置超时执行时间为5秒
               String	result = future.get(5000,TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
                // 立即中断任务
                future.cancel(true);
        } catch (ExecutionException e) {
                // 立即中断任务
        		future.cancel(true);
        } catch (TimeoutException e) {
                // 立即中断任务
        		future.cancel(true);
        } finally {
                executor.shutdown();
        }
	}
	
	public List<File> ls(String localFilePath){
		List<File> fileList=new ArrayList<File>();
		File dir = new File(localFilePath);  
		// A path that is no folder lists nothing.
		File[] files = dir.listFiles();
		for(File file:files == null ? new File[0] : files){
			
		}
		return null;
	}
	

	public static String getHost() {
		return host;
	}

	public static void setHost(String host) {
		SDService.host = host;
	}

}
