/*
 * Before any test runs, the test registers its handlers by class name in the static maps of
 * AbstractProcessores. It then starts both servers on their own threads, starts the transfer
 * progress timer, and points the static ServerConfiguration.SERVERADDRESS at the two servers so
 * every client call reaches them. The tests route actions by prefix: NQ_ for queries, EP_ and BS_
 * for processors, and ST_ plus a subaction for table operations. They check uploads and downloads
 * through the storage server, the progress rows those transfers leave, and which resumable uploads
 * are listed. MARK and KEYS are the shared state that cleanup relies on.
 */
package delicacy.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import delicacy.common.BaseCollection;
import delicacy.common.BaseFactory;
import delicacy.common.BaseFileInfo;
import delicacy.common.GenericBase;
import delicacy.common.PackageWithBinaryData;
import delicacy.common.ServerAddress;
import delicacy.connection.ThreadConnection;
import delicacy.file.common.FileProgressCommon;
import delicacy.file.common.FileProgressTimer;
import delicacy.httpclient.DelicacyClient;
import delicacy.httpclient.ServerConfiguration;
import delicacy.httpclient.SocketClient;
import delicacy.httpclient.StorageClient;
import delicacy.system.bean.BaseDomainValue;
import delicacy.system.bean.BaseFileTransferProgress;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The business and storage socket servers started as the web app starts them, called by the
 * clients over loopback. Rows carry this run's marker and are removed afterwards.
 */
public class SocketServersTest {
    /**
     * The run's marker of "t7-" plus 13 UUID characters serves as select_id, as
     * request_mac_address and as the prefix of inserted progress keys.
     */
    private static final String MARK = "t7-" + UUID.randomUUID().toString().substring(0, 13);
    /**
     * Transfer keys of the uploads and downloads this run makes, collected so cleanup can wait for
     * their progress events and delete their rows.
     */
    private static final List<String> KEYS = new ArrayList<>();
    private static DelicacyServer business;
    private static StorageServer storage;
    private static FileProgressTimer timer;
    private static int storagePort;

    @BeforeClass
    public static void startServers() throws Exception {
        new SystemProcessor().initTables();
        // The servers resolve a handler by the name after the action prefix, so "EP_T18Refused"
        // reaches CommitRefused through the PROCESSORS entry put here.
        AbstractProcessores.PROCESSORS.put("T7Echo", TestHandlers.Processor.class.getName());
        AbstractProcessores.PROCESSORS.put("T18Refused", TestHandlers.CommitRefused.class.getName());
        AbstractProcessores.SOCKETPROCESSORS.put("T7Echo", TestHandlers.SocketEcho.class.getName());
        AbstractProcessores.DAOS.put("T7Table", TestHandlers.Table.class.getName());
        // as delicacy.properties' upload.T7Up and download.T7Down register them
        AbstractProcessores.UPLOADPROCESSORS.put("T7Up", TestHandlers.UpWorker.class.getName());
        AbstractProcessores.DOWNLOADPROCESSORS.put("T7Down", TestHandlers.DownWorker.class.getName());
        // start retries while the port is still bound, and returns only a server that reports
        // itself started.
        business = TestHandlers.start(DelicacyServer::new, DelicacyServer::isStarted, "business-server");
        storage = TestHandlers.start(StorageServer::new, StorageServer::isStarted, "storage-server");
        timer = new FileProgressTimer();
        timer.init();

        // The URLs come from ThreadConnection's configuration; copying them into SERVERADDRESS
        // makes the clients use the servers just started.
        URL b = new URL(ThreadConnection.getServerURL("default"));
        URL s = new URL(ThreadConnection.getStorageServerURL());
        storagePort = s.getPort();
        ServerAddress sa = ServerConfiguration.SERVERADDRESS;
        sa.setHasSocketServer(true);
        sa.setSocketServerAddress(b.toString());
        sa.setSocketServerPort(b.getPort());
        sa.setHasStorageServer(true);
        sa.setStorageServerAddress(s.toString());
        sa.setStorageServerPort(storagePort);
        // Exactly one domain row carries the marker, so a DomainValue query by selectId returns a
        // single value "North".
        update("INSERT INTO column_domains (select_id, table_name, key_column, value_column) VALUES (?, 'area', '1', 'North')", MARK);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        ServerConfiguration.SERVERADDRESS.setHasSocketServer(false);
        ServerConfiguration.SERVERADDRESS.setHasStorageServer(false);
        // Waits up to 50 × 100 ms = 5 s while any of this run's transfer keys still has a pending
        // progress event, so the timer is not destroyed before handling them.
        for (int i = 0; i < 50 && !Collections.disjoint(FileProgressCommon.FILEPROGRESSEVENTS.keySet(), KEYS); i++) {
            Thread.sleep(100);
        }
        // The timer and the servers are stopped before the rows are deleted.
        timer.destroy();
        business.stopRequest();
        storage.stopRequest();
        update("DELETE FROM column_domains WHERE select_id = ?", MARK);
        update("DELETE FROM file_transfer_progress WHERE request_mac_address = ?", MARK);
        for (String key : KEYS) {
            update("DELETE FROM file_transfer_progress WHERE file_transfer_key = ?", key);
        }
    }

    /**
     * Binds the arguments to placeholders 1, 2, … in order and runs the statement on the thread's
     * connection.
     */
    private static void update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = ThreadConnection.getConnection().getConnection().prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        }
    }

    private static <T extends GenericBase> BaseCollection<T> parse(BaseFactory<T> factory, String json) throws Exception {
        BaseCollection<T> col = new BaseCollection<>();
        col.setDataFromJSON(factory, json);
        return col;
    }

    private static void assertOneDomainValue(String json) throws Exception {
        BaseCollection<BaseDomainValue> col = parse(new BaseDomainValue(), json);
        // The raw JSON is the failure message, so a wrong status shows the whole answer.
        assertEquals(json, 0, col.getStatus());
        assertEquals(1, col.getCollections().size());
        assertEquals("North", col.getCollections().get(0).getValueColumn());
    }

    private static void assertError(String message, String json) throws Exception {
        BaseCollection<BaseDomainValue> col = parse(new BaseDomainValue(), json);
        assertEquals(json, -1, col.getStatus());
        assertEquals(message, col.getMessage());
    }

    @Test
    public void eachActionTypeReachesItsHandlerOnTheBusinessServer() throws Exception {
        String cond = "{\"selectId\":\"" + MARK + "\"}";
        assertOneDomainValue(new DelicacyClient().executeQuery("DomainValue", cond));
        // The same handler name answers differently by route: the processor registered for EP sees
        // a null request, while the one registered for sockets sees a connected socket.
        assertEquals("EP {\"a\":1} null", new DelicacyClient().executeProcessor("T7Echo", "{\"a\":1}"));
        assertEquals("BS {\"a\":2} true", SocketClient.executeProcessor("T7Echo", "{\"a\":2}"));
        // Each ST_ subaction calls the Table method of that name, which echoes its name and the
        // JSON.
        for (String sub : new String[] {"save", "update", "delete", "findUsingKey", "saveOrUpdate"}) {
            assertEquals(sub + " {\"b\":3}", SocketClient.callOperation("ST_T7Table", sub, "{\"b\":3}"));
        }
        // paging travels as further parameters of the request
        assertEquals("find {\"b\":3} 2 5 null", SocketClient.callOperation("ST_T7Table", "find&currentPage=2&pageSize=5", "{\"b\":3}"));
    }

    @Test
    public void contentIsDecodedOnceAfterTheSplitOnBothServers() throws Exception {
        // The content holds '&', '=', '+' and '%', which would be mangled by a second decode or by
        // decoding before the split on '&' and '='; getting it back unchanged shows that it is
        // decoded exactly once.
        String odd = "{\"q\":\"R&D a=b+c 100%\"}";
        assertEquals("EP " + odd + " null", new DelicacyClient().executeProcessor("T7Echo", odd));
        assertEquals("BS " + odd + " true", StorageClient.executeProcessor("T7Echo", odd));
        // Paging parameters are read by name, not position, so currentPage=1 and pageSize=5 still
        // arrive as 1 and 5, and "a+%3D+1" decodes to "a = 1".
        assertEquals("find " + odd + " 1 5 a = 1", SocketClient.callOperation("ST_T7Table", "find&pageSize=5&currentPage=1&addtionalCondition=a+%3D+1", odd));
    }

    @Test
    public void errorsComeBackAsStatusMinusOneAndClientsNeedAServer() throws Exception {
        // An unknown query, an unknown prefix, an empty action and an ST_ action without a
        // subaction each come back as status -1 with a fixed message instead of an exception.
        assertError("Could not found the Query : T7Missing", SocketClient.callOperation("NQ_T7Missing", "{}"));
        assertError("The action type is not correct !!!", SocketClient.callOperation("XX_T7Echo", "{}"));
        assertError("There are no action given ...", SocketClient.callOperation("", "{}"));
        assertError("Do you missing something like subaction.", SocketClient.callOperation("ST_T7Table", "{}"));
        // the database refuses the commit itself: the answer is the error, not the processor's result
        BaseCollection<BaseDomainValue> refused = parse(new BaseDomainValue(), SocketClient.callOperation("EP_T18Refused", "{}"));
        // CommitRefused inserts a duplicate under a deferred unique key, so the failure surfaces
        // only at commit. A status of -1 with a message naming the table shows that the server
        // commits after the handler and answers with the commit's error.
        assertEquals(-1, refused.getStatus());
        assertTrue(refused.getMessage(), refused.getMessage().contains("t18_refused"));
        // SERVERADDRESS is static and shared by every test in this class, so both flags are
        // restored in finally even if an assertion fails.
        ServerAddress sa = ServerConfiguration.SERVERADDRESS;
        try {
            sa.setHasSocketServer(false);
            sa.setHasStorageServer(false);
            try {
                SocketClient.executeQuery("DomainValue", "{}");
                fail("no socket server configured");
            } catch (SQLException ex) {
                // The socket client signals a missing server with an SQLException, and the storage
                // client with some Exception carrying its own message.
                assertEquals("No local socket server defined.", ex.getMessage());
            }
            try {
                StorageClient.executeQuery("DomainValue", "{}");
                fail("no storage server configured");
            } catch (Exception ex) {
                assertEquals("No local storage server defined.", ex.getMessage());
            }
        } finally {
            sa.setHasSocketServer(true);
            sa.setHasStorageServer(true);
        }
    }

    @Test
    public void storageClientDecodesACharacterSplitAcrossTwoReads() throws Exception {
        // In UTF-8 each of the first two characters takes 3 bytes, so a first read of 2 bytes ends
        // in the middle of a character. getRequestContent must join the bytes before decoding.
        byte[] text = "名字 ok".getBytes("UTF-8");
        SequenceInputStream in = new SequenceInputStream(new ByteArrayInputStream(text, 0, 2), new ByteArrayInputStream(text, 2, text.length - 2));
        assertEquals("名字 ok", StorageClient.getRequestContent(in, "UTF-8"));
    }

    @Test
    public void storageClientQueriesAndProcessorsWithAndWithoutAddress() throws Exception {
        // The condition is given once as a map and the server taken from the configuration, and
        // once as JSON with an explicit host, port and prefixed action.
        HashMap<String, Object> cond = new HashMap<>();
        cond.put("selectId", MARK);
        assertOneDomainValue(StorageClient.executeQuery("DomainValue", cond));
        assertOneDomainValue(StorageClient.executeQuery("127.0.0.1", storagePort, "NQ_DomainValue", "{\"selectId\":\"" + MARK + "\"}"));
        assertEquals("BS {\"a\":1} true", StorageClient.executeProcessor("T7Echo", "{\"a\":1}"));
        assertEquals("BS {\"a\":2} true", StorageClient.executeProcessor("127.0.0.1", storagePort, "BS_T7Echo", "{\"a\":2}"));
    }

    /**
     * Polls up to 100 × 100 ms = 10 s for the key's row to reach status 1, then returns the
     * transferred size, file size, upload flag and processor name.
     */
    private static Object[] progressRow(String key) throws Exception {
        Connection c = ThreadConnection.getConnection().getConnection();
        for (int i = 0; i < 100; i++) {
            try (PreparedStatement ps = c.prepareStatement("SELECT status, transfered_size, file_size, is_upload, request_processor_name"
                    + " FROM file_transfer_progress WHERE file_transfer_key = ?")) {
                ps.setString(1, key);
                ResultSet rs = ps.executeQuery();
                if (rs.next() && rs.getInt(1) == 1) {
                    Object[] row = {rs.getLong(2), rs.getLong(3), rs.getBoolean(4), rs.getString(5)};
                    // A second row for the same key would mean one transfer wrote two progress
                    // rows.
                    assertFalse("one row per transfer", rs.next());
                    return row;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no finished progress row for " + key);
    }

    @Test
    public void uploadLandsInTheTempFileWithProgressRowsAndDownloadSendsItBack() throws Exception {
        byte[] bytes = new byte[100000]; // a dozen buffers of CommonUtils.BUFF_LENGTH
        // A fixed seed keeps the uploaded bytes the same on every run.
        new Random(7).nextBytes(bytes);
        File src = File.createTempFile("t7-upload", ".bin");
        File temp = null;
        PackageWithBinaryData got = null;
        try {
            Files.write(src.toPath(), bytes);
            BaseFileInfo up = new BaseFileInfo();
            up.setFileName(src.getPath());
            // The answer's content is the server temp file name returned by UpWorker, so comparing
            // that file's bytes proves the whole upload landed there.
            PackageWithBinaryData answer = StorageClient.callUploadOperation("T7Up", up, new HashMap<>());
            // Recorded at once so cleanup finds the key even if a later assertion fails.
            KEYS.add(up.getTransferKey());
            temp = new File(answer.getContent());
            assertArrayEquals(bytes, Files.readAllBytes(temp.toPath()));
            // A finished upload reports 100000 of 100000 bytes, is_upload true, and the processor
            // name T7Up.
            assertArrayEquals(new Object[] {100000L, 100000L, true, "T7Up"}, progressRow(up.getTransferKey()));

            BaseFileInfo down = new BaseFileInfo();
            down.setFileName(temp.getPath());
            // DownWorker marks the file info for transfer and sends back the server path it was
            // given, so the bytes returned must equal the uploaded ones.
            got = StorageClient.callDownloadOperation("127.0.0.1", storagePort, "T7Down", down, new HashMap<>());
            KEYS.add(down.getTransferKey());
            assertArrayEquals(bytes, got.getData());
            assertArrayEquals(new Object[] {100000L, 100000L, false, "T7Down"}, progressRow(down.getTransferKey()));
        } finally {
            src.delete();
            if (temp != null) {
                temp.delete();
            }
            // The client writes the download into its own temp file, which is removed here.
            if (got != null && got.getFileInfo() != null) {
                new File(got.getFileInfo().getTempFileName()).delete();
            }
        }
    }

    /**
     * Inserts an unfinished upload row with status 0 and 100 of 5000 bytes done, whose end time
     * lies minutesAgo minutes in the past, tagged with MARK as its mac address.
     */
    private static void progress(String key, File temp, long minutesAgo) throws SQLException {
        update("INSERT INTO file_transfer_progress (file_transfer_key, temp_file_name, file_size, transfered_size, is_upload,"
                + " status, end_transfer_time, request_mac_address) VALUES (?, ?, 5000, 100, true, 0, ?, ?)",
                key, temp.getPath(), new Timestamp(System.currentTimeMillis() - minutesAgo * 60000), MARK);
    }

    @Test
    public void resumableUploadsAreListedForTheirMacUntilTheTempFileIsGone() throws Exception {
        File kept = File.createTempFile("t7-resume", ".cwd");
        File gone = new File(kept.getPath() + ".gone");
        try {
            Files.write(kept.toPath(), new byte[1234]);
            // The three rows are shaped so that only one is listed. "-kept" is 10 minutes old and
            // its file exists. "-gone" is just as old, but its temp file was never created.
            // "-fresh" ended only 1 minute ago.
            progress(MARK + "-kept", kept, 10);
            progress(MARK + "-gone", gone, 10);
            progress(MARK + "-fresh", kept, 1);
            String json = SocketClient.executeQuery("QueryNeedToContinuedTask", "{\"requestMacAddress\":\"" + MARK + "\"}");
            BaseCollection<BaseFileTransferProgress> col = parse(new BaseFileTransferProgress(), json);
            assertEquals(json, 1, col.getCollections().size());
            BaseFileTransferProgress row = col.getCollections().get(0);
            assertEquals(MARK + "-kept", row.getFileTransferKey());
            // The listed size is 1234, the temp file's real length, not the 100 stored in the row.
            assertEquals(Long.valueOf(1234), row.getTransferedSize());
            try (PreparedStatement ps = ThreadConnection.getConnection().getConnection()
                    .prepareStatement("SELECT file_transfer_key, status FROM file_transfer_progress WHERE request_mac_address = ? ORDER BY 1")) {
                ps.setString(1, MARK);
                ResultSet rs = ps.executeQuery();
                StringBuilder sb = new StringBuilder();
                while (rs.next()) {
                    sb.append(rs.getString(1).substring(MARK.length())).append('=').append(rs.getInt(2)).append(' ');
                }
                // Ordered by key, so the list reads fresh, gone, kept. The query also set the row
                // whose temp file is missing to status 1 and left the other two at 0.
                assertEquals("-fresh=0 -gone=1 -kept=0 ", sb.toString());
            }
        } finally {
            kept.delete();
        }
    }
}
