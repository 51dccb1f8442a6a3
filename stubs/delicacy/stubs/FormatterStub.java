/*
 * Stand-in for the formatter server that CommonUtils.callFormatter (action SP_Formatter) and
 * CommonUtils.callJsonFormatter (action SP_JsonFormatter) call: it formats the SQL with
 * com.github.vertical-blank:sql-formatter and pretty prints the JSON with Gson, and answers the
 * formatted text. Port: first argument, else -Dformatter.port, else 7139; the callers pass
 * 127.0.0.1 and that port.
 */
package delicacy.stubs;

import com.github.vertical_blank.sqlformatter.SqlFormatter;
import com.google.gson.GsonBuilder;

import delicacy.common.BaseCollection;

import java.io.IOException;

public class FormatterStub extends StubServer {

    public FormatterStub(int port) throws IOException {
        super(port);
    }

    @Override
    protected String answer(String action, String content) throws Exception {
        if ("SP_Formatter".equals(action)) {
            return SqlFormatter.format(content);
        }
        if ("SP_JsonFormatter".equals(action)) {
            return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(com.google.gson.JsonParser.parseString(content));
        }
        return new BaseCollection().toJSON(String.format("action %1$s not defined.", action));
    }

    public static void main(String[] args) throws Exception {
        new FormatterStub(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("formatter.port", 7139)).run();
    }
}
