/*
 * Lists live threads by walking the thread group tree from its root. getNamedThreads and
 * isNamedThreadExist decide which worker threads ConnectionCheckTask gives connections to or takes
 * them from, and printThreadGroups renders the tree as indented text for logging. The remaining
 * methods build file system paths from the directory that the classpath root resolves to, and file
 * names from DateUtil's time string.
 */
package delicacy.connection;

import delicacy.date.util.DateUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class ThreadUtil {

    private static final Logger LOGGER = Logger.getLogger(ThreadUtil.class);

    public static ThreadGroup getTopGroup() {
        // Climbs to the topmost group so that enumeration covers threads of every group.
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        while (tg.getParent() != null) {
            tg = tg.getParent();
        }
        return tg;
    }

    public static void printThreadGroups(StringBuilder out, ThreadGroup root, int level) {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < level; i++) {
            indent.append("\t");
        }
        out.append(String.format("%2$s%1$s\n", root.getName(), indent.toString()));
        // activeCount is only an estimate, so ten spare slots absorb threads started meanwhile;
        // threads beyond the array are left out by enumerate without error.
        Thread[] threads = new Thread[root.activeCount() + 10];
        // Non-recursive: only this group's own threads, while subgroups are printed one level
        // deeper by the recursive call below.
        int numThread = root.enumerate(threads, false);
        indent.append("\t");
        for (int i = 0; i < numThread; i++) {
            out.append(String.format("%3$sThread Name = [%1$s], ID = [%2$d]\n", threads[i].getName(), threads[i].getId(), indent.toString()));
        }
        ThreadGroup[] tgs = new ThreadGroup[root.activeGroupCount() + 10];
        int numGroups = root.enumerate(tgs, false);
        for (int i = 0; i < numGroups; i++) {
            ThreadUtil.printThreadGroups(out, tgs[i], level + 1);
        }
    }

    public static List<Thread> getNamedThreads(String... prefixes) {
        List<Thread> result = new ArrayList<>();
        ThreadGroup root = getTopGroup();
        Thread[] threads = new Thread[root.activeCount() + 10];
        // Recursive enumerate, so threads in every subgroup are included.
        int numThreads = root.enumerate(threads);
        for (int i = 0; i < numThreads; i++) {
            for (String prefix : prefixes) {
                // A thread matches when its name starts with a prefix and the text after its last
                // dash is all digits: pool-2-thread-5 matches pool- with tail 5, qtp41-acceptor
                // does not. An empty tail counts as numeric, so a name ending in a dash also
                // matches; break stops a thread being added once per matching prefix.
                if (threads[i].getName().startsWith(prefix)) {
                    int idx = threads[i].getName().lastIndexOf('-');
                    if (idx != -1) {
                        String poolNo = threads[i].getName().substring(idx + 1);
                        if (isNumeric(poolNo)) {
                            result.add(threads[i]);
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public static boolean isNumeric(String str) {
        // Scans from the end; the empty string gives true, and Character.isDigit also accepts
        // digits of other scripts.
        int i = str.length();
        while (--i >= 0) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNamedThreadExist(String name) {
        ThreadGroup root = getTopGroup();
        Thread[] threads = new Thread[root.activeCount() + 10];
        int numThreads = root.enumerate(threads);
        for (int i = 0; i < numThreads; i++) {
            // Exact name match; any live thread with that name counts, not necessarily the one
            // that was registered.
            if (threads[i].getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static void printAllThread() {
        try {
            StringBuilder out = new StringBuilder();
            printThreadGroups(out, getTopGroup(), 0);
            LOGGER.info(out.toString());
        } catch (Exception ex) {
            LOGGER.info(ex.getMessage());
        }
    }

    public static void outputAllThread() {
        try {
            // Same output as printAllThread but written to standard output.
            StringBuilder out = new StringBuilder();
            printThreadGroups(out, getTopGroup(), 0);
            System.out.println(out.toString());
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    public static String getRealPath() {
        // Directory of the classpath root, with its %-escapes decoded; when it lies under WEB-INF,
        // the part before "/WEB-INF" is returned.
        String current = URI.create(new ThreadUtil().getClass().getResource("/").getPath()).getPath();
        int idx = current.indexOf("/WEB-INF");
        if (idx == -1) {
            return current;
        }
        // E.g. /opt/app/WEB-INF/classes/ gives /opt/app; only the first /WEB-INF is used.
        return current.substring(0, idx);
    }

    public static String getRootCLassPath() {
        // Appends to the application directory, e.g. /opt/app gives /opt/app/WEB-INF/classes.
        return getRealPath() + "/WEB-INF/classes";
    }

    public static String getRootLibPath() {
        return getRealPath() + "/WEB-INF/lib";
    }

    /**
     * 获取文件保存路径
     *
     * @return
     */
    public static String getFilePath() {
        StringBuilder sb = new StringBuilder();
        sb.append(getRealPath());
        sb.append("/");
        // getFormalContractFilePath starts with a slash, so /opt/app gives
        // /opt/app//files/FormalContractFile.
        sb.append(getFormalContractFilePath());
        return sb.toString();
    }

    /**
     * 获取文件路径
     *
     * @return
     */
    public static String getFormalContractFilePath() {
        StringBuilder sb = new StringBuilder();
        sb.append("/files");
        sb.append("/FormalContractFile");
        return sb.toString();
    }

    public static String getFormalContractFile(String fileType) {
        StringBuilder sb = new StringBuilder();
        // The name is DateUtil's string for the current moment, then a dot and fileType.
        sb.append(DateUtil.getJavaScriptString(new Date())).append(".").append(fileType);
        return sb.toString();
    }

    public static String getQuotationNameFilePath(String infoCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(getRealPath());
        sb.append("/");
        sb.append(getInfoCodeFilePath(infoCode));
        return sb.toString();
    }

    /**
     * 获取货物代码文件路径
     *
     * @return
     */
    public static String getInfoCodeFilePath(String infoCode) {
        StringBuilder sb = new StringBuilder();
        // E.g. infoCode A12 gives /files/A12/InfoCode.
        sb.append("/files").append("/").append(infoCode);
        sb.append("/InfoCode");
        return sb.toString();
    }

    public static String getImageFile(String fileType, String infoCode) {
        StringBuilder sb = new StringBuilder();
        sb.append(infoCode);
        // Same as getFormalContractFile with infoCode put in front.
        sb.append(DateUtil.getJavaScriptString(new Date())).append(".").append(fileType);
        return sb.toString();
    }

}
