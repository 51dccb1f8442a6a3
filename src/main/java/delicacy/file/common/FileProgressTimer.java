/*
 * Servlet loaded at startup that starts progress handling: init registers the default database
 * handler and schedules FileProgressTask to run after 10 ms and then every 300 ms, and destroy
 * cancels the timer.
 */
package delicacy.file.common;

import java.util.Timer;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

/**
 * 文件下所进度处理的定时器
 */
@WebServlet(name = "FileProgressTimer", loadOnStartup = 1, urlPatterns = {"/FileProgressTimer"})
public class FileProgressTimer extends HttpServlet {

    private final Timer fileProgressTimer = new Timer("fileProgressTimer");

    @Override
    public void init() {
        // Each call to init adds another handler instance to the shared static list.
        FileProgressCommon.addFileProgressListener(new DefaultFileTransferProgressHandler());//定义默认的文件下载进度处理类
        fileProgressTimer.schedule(new FileProgressTask(), 10, 300);
    }

    @Override
    public void destroy() {
        fileProgressTimer.cancel();
    }

}
