/*
 * Holds one download task's display state, filled from router JSON in two shapes. initMain() reads
 * a list or creation entry (id, name, percent, hint, flag), and initRuntime() overwrites fields
 * from a live query (file, status, hint, info, percent, size, speed, time). title() and detail()
 * give a row's text, with status choosing which fields detail() joins.
 */
package gl.inet.download;

import android.util.Log;

import org.json.JSONObject;

public class DownloadTask {
    public String taskId;
    private String fileName;
    public String hint = "";
    public String info = "";
    public int percent = 0;
    private int status = 0;
    public String size = "";
    public String time = "";
    public String speed = "";

    /*
     * We use flag to mark current operation, because it may be changed async.
     * 0: normal, 2: stopped
     */
    private int flag = 0;


    public String title() {
        return fileName;
    }

    public String detail() {

        // Status 4 shows the live figures: size "12M", speed "1M/s" and time "00:10" give "12M
        // 1M/s   00:10". Any other status gives hint followed by info, which is "" when both are
        // empty.
        if (status != 4) {
            return hint + info;
        } else {
            return size + "  " + speed + "   " + time;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(taskId).append(" ").append(getStatus()).append(" ")
                .append(percent).append(" ").append(size).append(" ")
                .append(speed).append(" ").append(time);
        return sb.toString();
    }

    /**
     * A missing key or bad value throws, is caught and printed, and stops reading there. Fields
     * already read keep their new values, and later ones keep their old values.
     */
    public void initMain(JSONObject obj) {
        try {
            taskId = obj.getString("id");
            fileName = obj.getString("name");
            percent = obj.getInt("percent");
            hint = obj.getString("hint");
            // The flag arrives as a string and is parsed, so "2" gives flag 2, while non-numeric
            // text throws and leaves the flag unchanged.
            int value = Integer.valueOf(obj.getString("flag"));
            setFlag(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initRuntime(JSONObject obj) {
        try {
            fileName = obj.getString("file");
            
            Log.d("initRuntime", "initRuntime fileName ==" + fileName);
            status = obj.getInt("status");
            Log.d("initRuntime", "queryTask status ==" + status);
            hint = obj.getString("hint");
            
            Log.d("initRuntime", "queryTask hint ==" + hint);
            info = obj.getString("info");
            // Unlike initMain(), percent is read here as a string and parsed.
            percent = Integer.valueOf(obj.getString("percent"));
            
            size = obj.getString("size");
            speed = obj.getString("speed");
            time = obj.getString("time");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setFileName(String finame) {
        fileName = finame;
    }

    public String getFileName() {
        return fileName;
    }

    public void setResult(String fileName) {
        this.fileName = fileName;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getStatus() {
        return status;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
