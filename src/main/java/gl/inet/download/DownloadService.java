/*
 * Keeps a local list of the router's download tasks and drives them through HTTP requests to the
 * current route device's dl handler, reporting outcomes to controllers with
 * sendMessageToControllers. Most public *Async methods start a background thread that runs a
 * request method and then posts its result as a message. Remove, resume and stop turn a row index
 * into a task id under the lock, release the lock for the network call, and take it again to
 * update taskMap and taskArray. A monitor thread, started by startMonitor() and ended by
 * stopMonitor(), polls the task the router reports about once a second and sends its percent;
 * getItem() turns the list into display rows.
 */
package gl.inet.download;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import gl.inet.base.BaseService;
import gl.inet.common.Const;
import gl.inet.common.HttpService;
import gl.inet.common.JsonResult;
import gl.inet.common.RouteDevice;
import gl.inet.common.RouteService;
import gl.inet.common.ServiceMsg;
import gl.inet.home.R;
import gl.inet.storage.StorageService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends BaseService {
    /**
     * Single instance, created on the first getInstance() call.
     */
    private static DownloadService me;

    /**
     * Keyed by task id and holding the same objects as taskArray, so a task can be found again
     * after its index has shifted.
     */
    private HashMap<String, DownloadTask> taskMap = new HashMap<String, DownloadTask>();

    private boolean monitorRun;

    /**
     * Order matches the rows given out by getItem(); the index passed to remove, resume and stop
     * refers to this list.
     */
    private ArrayList<DownloadTask> taskArray = new ArrayList<DownloadTask>();
    private Thread monitorThread;
    /**
     * Index in taskArray of the task that queryTask() last matched, or -1 when none is known or
     * that task has been dropped.
     */
    private int currentRunning = -1;
    /**
     * Kept apart from the lists: createTask() adds one, each removal subtracts one, and
     * queryAllTask() sets it to the map's size.
     */
    private int taskSize;
    private RouteService routeService = RouteService.getInstance();
    /**
     * Guards taskMap, taskArray, taskSize and currentRunning, which the monitor thread, the
     * request threads and getItem() all use.
     */
    private Lock lock;

    public DownloadService() {
        reset();
        lock = new ReentrantLock();
    }

    public static DownloadService getInstance() {
        if (me == null)
            me = new DownloadService();
        return me;
    }

    @Override
    public void reset() {
        // Clears only the local copy and re-arms the monitor flag; no request is sent and no
        // thread is started.
        taskMap.clear();
        taskArray.clear();
        taskSize = 0;
        monitorRun = true;
    }

    /**
     * The flag is set before the thread starts so the loop's first check passes; stopMonitor()
     * joins the thread stored here.
     */
    public void startMonitor() {
        monitorRun = true;
        monitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                monitor();
            }
        });
        monitorThread.start();
    }

    public void stopMonitor() {
        // Clearing the flag ends the loop after its current pass, so join() can wait about a
        // second plus one query. startMonitor() must have run first, since monitorThread is
        // otherwise null.
        monitorRun = false;
        try {
            monitorThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void monitor() {
        while (monitorRun) {
            // Sleeping first means the first poll comes one second after start; an empty list
            // skips the query and sends no message.
            SystemClock.sleep(1000);
            // The lock stays held across queryTask()'s HTTP request, so remove, resume, stop,
            // create and getItem() wait until the pass ends.
            lock.lock();
            if (taskArray.size() == 0) {
                lock.unlock();
                continue;
            }

            // With no matched task these stay 0, so the switch takes default and the message
            // carries percent 0.
            int percent = 0;
            int status = 0;

            DownloadTask dt = queryTask();

            if (dt != null) {
                percent = dt.percent;
                status = dt.getStatus();
                Log.d("DownloadService", "percent ==" + percent);
                Log.d("DownloadService", "status ==" + status);
            }

            switch (status) {
                // the running task is dropped from the local lists
                case 5:
                case 12:
                {
                    // Removing from the map by id and then from the array by object keeps both in
                    // step; currentRunning is cleared so no index to a removed row remains.
                    DownloadTask task = taskMap.remove(dt.getTaskId());
                    taskArray.remove(task);
                    Log.d("DownloadService", "case 12 currentRunning ==" + currentRunning);
                    taskSize--;
                    currentRunning = -1;
                }
                break;
                default:
                    break;
            }

            // Sent on every pass over a non-empty list, including passes where the query failed.
            sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_DOWNLOADING_INFO, true, percent, "");
            lock.unlock();
        }
    }

    public int getTaskSize() {
        return taskSize;
    }

    /**
     * The result reaches controllers as ON_MSG_REMOVE_DOWNLOADTASK_INFO with the boolean returned
     * by removeTask().
     */
    public void removeTaskAsync(final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = removeTask(index);
                sendMessageToControllers(ServiceMsg.ON_MSG_REMOVE_DOWNLOADTASK_INFO, ret, 0, "");
            }
        }).start();
    }

    /**
     * For example, with three tasks, index 3 returns false without any request. The id is captured
     * under the lock, and the request runs without it.
     */
    private boolean removeTask(int index) {
        boolean ret = true;

        lock.lock();
        // The index is the row as shown, which a refresh may have dropped since.
        if (index >= taskArray.size()) {
            lock.unlock();
            return false;
        }
        DownloadTask dt = taskArray.get(index);
        String taskId = dt.getTaskId();
        lock.unlock();

        RouteDevice dev = routeService.getCurrentRouteDevice();
        StringBuffer request = new StringBuffer();
        request.append(dev.routeHostCGI());
        request.append("/dl?id=9&tkid=");
        request.append(taskId);
        String urlRequest = request.toString();

        String resp = HttpService.getInstance().get(urlRequest);
        if (resp == null || resp.isEmpty()) {
            ret = false;
        } else {
            try {
                JsonResult rt = new JsonResult(resp);
                if (rt.getSuccess()) {
                    // Local entries are removed by the captured id, so a row that moved during the
                    // request is still the one removed.
                    lock.lock();
                    DownloadTask task = taskMap.remove(taskId);
                    taskArray.remove(task);
                    taskSize--;
                    // Clears currentRunning only when the removed row's original index equals the
                    // position queryTask() last matched.
                    if (currentRunning == index)
                        currentRunning = -1;
                    lock.unlock();
                }
            } catch (JSONException e) {
                ret = false;
            }
        }
        return ret;
    }

    public void resumeTaskAsync(final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = resumeTask(index);
                sendMessageToControllers(ServiceMsg.ON_MSG_RESUME_DOWNLOADTASK_INFO, ret, 0, "");
            }
        }).start();
    }

    /**
     * Same steps as removeTask(), but success leaves the task in place with flag 0 and the
     * router's result string as hint.
     */
    private boolean resumeTask(int index) {
        boolean ret = true;

        lock.lock();
        // As in removeTask(), the row may have been dropped since it was shown.
        if (index >= taskArray.size()) {
            lock.unlock();
            return false;
        }
        DownloadTask dt = taskArray.get(index);
        String taskId = dt.getTaskId();
        lock.unlock();

        RouteDevice dev = routeService.getCurrentRouteDevice();
        StringBuffer request = new StringBuffer();
        request.append(dev.routeHostCGI());
        request.append("/dl?id=14&tkid=");
        request.append(taskId);
        String urlRequest = request.toString();

        String resp = HttpService.getInstance().get(urlRequest);
        if (resp == null || resp.isEmpty()) {
            ret = false;
        } else {
            try {
                JsonResult rt = new JsonResult(resp);
                if (rt.getSuccess()) {
                    lock.lock();
                    // The list may have shifted meanwhile, so the task is found again by its id;
                    // it is gone if it has left the list.
                    DownloadTask dt2 = taskMap.get(taskId);
                    if (dt2 != null) {
                        dt2.setFlag(0);
                        dt2.setHint(rt.getStringResult());
                    }
                    lock.unlock();
                }
            } catch (JSONException e) {
                ret = false;
            }
        }
        return ret;
    }

    public void stopTaskAsync(final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = stopTask(index);
                sendMessageToControllers(ServiceMsg.ON_MSG_STOP_DOWNLOADTASK_INFO, ret, 0, "");
            }
        }).start();
    }

    /**
     * Same steps as removeTask(); success marks the task with flag 2.
     */
    private boolean stopTask(int index) {
        boolean ret = true;

        lock.lock();
        // As in removeTask(), the row may have been dropped since it was shown.
        if (index >= taskArray.size()) {
            lock.unlock();
            return false;
        }
        DownloadTask dt = taskArray.get(index);
        String taskId = dt.getTaskId();
        lock.unlock();

        RouteDevice dev = routeService.getCurrentRouteDevice();
        StringBuffer request = new StringBuffer();
        request.append(dev.routeHostCGI());
        request.append("/dl?id=13&tkid=");
        request.append(taskId);
        String urlRequest = request.toString();

        String resp = HttpService.getInstance().get(urlRequest);
        if (resp == null || resp.isEmpty()) {
            ret = false;
        } else {
            try {
                JsonResult rt = new JsonResult(resp);
                if (rt.getSuccess()) {
                    lock.lock();
                    // The list may have shifted meanwhile, so the task is found again by its id;
                    // it is gone if it has left the list.
                    DownloadTask dt2 = taskMap.get(taskId);
                    if (dt2 != null) {
                        dt2.setFlag(2);
                        // Resetting status 4 to 0 makes detail() show hint and info, which carry
                        // the router's message, instead of size, speed and time.
                        if (dt2.getStatus() == 4)
                            dt2.setStatus(0);
                        dt2.setHint(rt.getStringResult());
                        Log.i("DownloadService", "dt2 stopTask rt.getStringResult() ==" + rt.getStringResult());
                    }

                    lock.unlock();
                }
            } catch (JSONException e) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Logs the url and the outcome, then posts ON_MSG_REQUEST_DOWNLOADTASK_INFO.
     */
    public void createTaskAsync(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("createTask", "url ==" + url);
                boolean ret = createTask(url);
                Log.i("createTask", "ret ==" + ret);
                sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_DOWNLOADTASK_INFO, ret, 0, "");
            }
        }).start();
    }

    /**
     * Returns true for any non-empty response that parses as a JsonResult, whatever its success
     * value, and false for null, empty or unparsable replies.
     */
    private boolean checkDeamon() {
        boolean ret = true;

        RouteDevice dev = routeService.getCurrentRouteDevice();
        StringBuffer request = new StringBuffer();
        request.append(dev.routeHostCGI());
        request.append("/dl?id=7");
        String urlRequest = request.toString();

        String resp = HttpService.getInstance().get(urlRequest);
        Log.d("createTask", urlRequest + " resp:" + resp);
        if (resp == null || resp.isEmpty()) {
            ret = false;
        } else {
            try {
                JsonResult rt = new JsonResult(resp);
                rt.getSuccess();
            } catch (JSONException e) {
                ret = false;
            }
        }
        return ret;
    }

    private boolean createTask(String url) {
        boolean ret = true;

        RouteDevice dev = routeService.getCurrentRouteDevice();
        // Without a current device, no request is made.
        if (dev == null)
            return false;
        StringBuffer request = new StringBuffer();
        request.append(dev.routeHostCGI());

        // url may be unicode, and it must be transformed
        String urlEncode = URLEncoder.encode(url);

        request.append("/dl?id=8&url=");
        request.append(urlEncode);
        String urlRequest = request.toString();

        String resp = HttpService.getInstance().get(urlRequest);
        Log.d("createTask", urlRequest + " resp:" + resp);
        if (resp == null || resp.isEmpty()) {
            ret = false;
        } else {
            try {
                JsonResult rt = new JsonResult(resp);
                ret = rt.getSuccess();
                if (ret) {
                    // The new task is built from the result object and appended at the end, so the
                    // indices of existing rows stay the same.
                    DownloadTask task = new DownloadTask();
                    task.initMain(rt.getJsonResult());
                    lock.lock();
                    taskSize++;
                    taskMap.put(task.getTaskId(), task);
                    taskArray.add(task);
                    lock.unlock();
                } else {
                    // A refused creation turns the router's code into a description that
                    // controllers can read after receiving false.
                    int code = rt.getResultCode();
                    formatDescription(code);
                }
            } catch (JSONException e) {
                ret = false;
            }
        }
        return ret;
    }
    
    /**
     * Codes 1 to 6 pick a string resource. Any other code sets an empty description, replacing any
     * earlier one, and the activity is used only inside the matching cases.
     */
    public void formatDescription(int code) {
        String des = "";
        Activity av = this.getActivity();
        switch (code) {
        case 1:
            des = av.getString(R.string.INET_DOWNLOAD_ERROR_CREATETASKFILE);
            break;
        case 2:
            des = av.getString(R.string.INET_DOWNLOAD_ERROR_UNSUPPORT_PROTOCOL);
            break;
        case 3:
            des = av.getString(R.string.INET_DOWNLOAD_ERROR_TOOMUCHTASK);
            break;
        case 4:
            des = av.getString(R.string.INET_DOWNLOAD_ERROR_TASK_EXISTS);
            break;
        case 5:
            des = av.getString(R.string.INET_DOWNLOAD_ERROR_QUERYTASK_NAME);
            break;
        case 6:
            des = av.getString(R.string.INET_DOWNLOAD_ERROR_QUERYTASK_INFO);
            break;
        }
        setOperationResultDescription(des);
    }

    public void setDownloadPartitionAsync(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = setDownloadPartition(path);

                sendMessageToControllers(ServiceMsg.ON_MSG_SETTING_DOWNLOADPATH_INFO, result, 0,
                        "");
            }
        }).start();
    }

    /**
     * Posts action=updatedownload with root=path to router_cgi with a timeout argument of 10000.
     * The reply's success field decides the result, and its error field becomes the description on
     * failure. A missing key throws JSONException, which yields false.
     */
    private boolean setDownloadPartition(String path) {
        RouteDevice dev = RouteService.getInstance().getCurrentRouteDevice();
        boolean result = true;
        if (dev == null) {
            result = false;
        } else {
            // send set request
            String urlRequest = dev.routeHostCGI() + "/router_cgi";
            NameValuePair param1 = new BasicNameValuePair("action", "updatedownload");
            NameValuePair param2 = new BasicNameValuePair("root", path);
            String resp = HttpService.getInstance().postWithTimeout(urlRequest, 10000, param1, param2);
            if ((resp == null) || resp.isEmpty()) {
                result = false;
            } else {
                try {
                
                    JSONObject json = new JSONObject(resp);
                    result = json.getBoolean("success");
                    if (!result) {
                        setOperationResultDescription(json.getString("error"));
                    }
                } catch (JSONException e) {
                    result = false;
                }
            }
        }
        return result;
    }

    public void getDownloadPartitionAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Partitions are fetched first. Only if that succeeds is the device config
                // reloaded, so getDownloadPartition() reflects the router, and the path is sent as
                // the message text.
                RouteService rs = RouteService.getInstance();
                RouteDevice dev = rs.getCurrentRouteDevice();
                StorageService ss = StorageService.getInstance();

                if (dev != null) {
                    boolean resultStorage = ss.getPartitions();
                    if (!resultStorage) {
                        sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO, false, 0, "");
                    } else {
                        rs.getConfig(dev);
                        String downloadPath = dev.getDownloadPartition();
                        sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO, true, 0, downloadPath);
                    }
                } else {
                    // Without a device, the failure message carries Const.INET_NO_ROUTE_AVAILABLE
                    // as its text.
                    sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_PARTITION_INFO, false, 0, Const.INET_NO_ROUTE_AVAILABLE);
                }
            }
        }).start();
    }

    /**
     * Asks the router for a single running task with tkid=0, finds the local task with the
     * returned id, records its index in currentRunning and merges the live fields into that same
     * object, which getItem() then shows. Returns null when there is no device, the reply is
     * empty, or reading the reply fails.
     */
    public DownloadTask queryTask() {
        RouteDevice dev = routeService.getCurrentRouteDevice();
        if (dev == null)
            return null;
        StringBuffer request = new StringBuffer();

        request.append(dev.routeHostCGI());
        request.append("/dl?id=12&tkid=0");
        String urlRequest = request.toString();

        DownloadTask dt = null;
        String resp = HttpService.getInstance().get(urlRequest);
        if (resp == null || resp.isEmpty()) {

        } else {
            try {
                JsonResult rt = new JsonResult(resp);
                JSONObject json = rt.getJsonResult();
                String id = json.getString("id");
                boolean success = rt.getSuccess();
                if (success) {
                    // A linear search by id; the first match wins.
                    for (int i = 0; i < taskArray.size(); i++) {
                        DownloadTask mdt = taskArray.get(i);
                        if (mdt.taskId.equals(id)) {
                            currentRunning = i;
                            dt = mdt;
                            break;
                        }
                    }
                    dt.initRuntime(json);
                } else {
                    // A failed query sets the description from the router's code, and null is
                    // returned.
                    int code = rt.getResultCode();
                    formatDescription(code);
                }
            } catch (JSONException e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dt;
    }

    public void queryAllTaskAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = queryAllTask();
                sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_ALL_DOWNLOADTASK_INFO, ret, 0, "");
            }
        }).start();
    }

    /**
     * Refreshes the list without sending a message; callers see the result only through later
     * reads such as getItem().
     */
    public void mqueryAllTaskAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                queryAllTask();
            }
        }).start();
    }

    public void queryAllFileAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = queryAllFile();
                sendMessageToControllers(ServiceMsg.ON_MSG_REQUEST_ALL_DOWNLOADFILE_INFO, ret, 0, "");
            }
        }).start();
    }

    /**
     * Points StorageService at the download partition's directory and returns true whenever a
     * device exists, without looking at what cd() does.
     */
    public boolean queryAllFile() {
        RouteDevice dev = routeService.getCurrentRouteDevice();
        if (dev == null) {
            return false;
        }

        StorageService ss = StorageService.getInstance();
        ss.cd(dev.getDownloadPartition());
        return true;
    }

    /**
     * Replaces the local list with the router's. An unsuccessful reply leaves the lists untouched.
     * A JSONException part-way through keeps the entries added so far and returns false.
     */
    public boolean queryAllTask() {
        RouteDevice dev = routeService.getCurrentRouteDevice();
        if (dev == null) {
            return false;
        }
        StringBuffer request = new StringBuffer();

        request.append(dev.routeHostCGI());
        request.append("/dl?id=10");
        String urlRequest = request.toString();

        String resp = HttpService.getInstance().get(urlRequest);
        Log.d("queryAllTask", urlRequest + " resp:" + resp);
        boolean ret = true;
        if (resp == null || resp.isEmpty()) {
            ret = false;
        } else {
            try {
                JsonResult rt = new JsonResult(resp);
                ret = rt.getSuccess();
                if (ret) {
                    JSONArray ar = rt.getArrayResult();
                    lock.lock();
                    // The lists are cleared and refilled under separate lock holds, one per entry,
                    // so getItem() or the monitor can run between them and see a partial list.
                    taskMap.clear();
                    taskArray.clear();
                    lock.unlock();
                    for (int i = 0; i < ar.length(); i++) {
                        DownloadTask task = new DownloadTask();
                        JSONObject obj = ar.getJSONObject(i);
                        task.initMain(obj);
                        lock.lock();
                        taskMap.put(task.getTaskId(), task);
                        taskArray.add(task);
                        lock.unlock();
                    }
                    // Counts distinct ids. Two entries sharing an id leave two rows in taskArray
                    // but make taskSize 1.
                    taskSize = taskMap.size();
                }
            } catch (JSONException e) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Builds the rows under the lock, each a map with title, percent (boxed as Integer), detail
     * text and flag under the keys the display reads.
     */
    public ArrayList<HashMap<String, Object>> getItem() {
        lock.lock();
        ArrayList<HashMap<String, Object>> arr = new ArrayList<HashMap<String,Object>>();
        for (int i = 0; i < taskArray.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            DownloadTask dt = taskArray.get(i);
            
            map.put("xgetTitle", dt.title());
            map.put("xgetProgress", dt.percent);
            map.put("xgetDetail", dt.detail());
            map.put("xgetFlag", dt.getFlag());

            Log.d("DownloadService", "getItem() dt.detail() ==" + dt.detail());

            arr.add(map);
        }
        
        lock.unlock();
        return arr;
    }

}
