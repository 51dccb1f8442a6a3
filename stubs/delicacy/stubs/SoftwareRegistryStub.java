/*
 * Stand-in for the software registry that SocketClient.registerSoftware calls at
 * registry.example:7137 (action BS_SoftwareRegisterProcessor). The registry is a licence check, so
 * this stand-in always refuses: it answers the sent BaseSoftwareRegister with process result 4, and
 * registerSoftware returns false. Point registry.example at this machine with the JVM setting
 * -Djdk.net.hosts.file=stubs/hosts (see README).
 */
package delicacy.stubs;

import delicacy.common.BaseCollection;
import delicacy.system.bean.BaseSoftwareRegister;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoftwareRegistryStub extends StubServer {

    public static final int PORT = 7137;

    public SoftwareRegistryStub() throws IOException {
        super(PORT);
    }

    @Override
    protected String answer(String action, String content) throws Exception {
        BaseCollection<BaseSoftwareRegister> col = new BaseCollection<>();
        if (!"BS_SoftwareRegisterProcessor".equals(action)) {
            return col.toJSON(String.format("action %1$s not defined.", action));
        }
        BaseSoftwareRegister bean = new BaseSoftwareRegister();
        bean.setDataFromJSON(content);
        bean.setProcessResult(4);//请求被拒绝
        List<BaseSoftwareRegister> list = new ArrayList<>();
        list.add(bean);
        col.setCollections(list);
        return col.toJSON();
    }

    public static void main(String[] args) throws Exception {
        new SoftwareRegistryStub().run();
    }
}
